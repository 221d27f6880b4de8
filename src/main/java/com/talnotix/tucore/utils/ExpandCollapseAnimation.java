/*
 * Animates a view's layout height frame by frame, not by scaling: each frame writes a new height
 * into the layout params and requests layout. expand measures the view first so that its target
 * height is known, then starts it at zero and makes it visible. collapse starts from the current
 * height. At the end both set wrap-content again, so later content changes resize the view
 * normally.
 */
package com.talnotix.tucore.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows a view from nothing to its wrap-content height (type 0, expand) or shrinks it to
 * nothing and hides it (type 1, collapse).
 */
public class ExpandCollapseAnimation extends Animation {

    public static final int EXPAND = 0;
    public static final int COLLAPSE = 1;
    private static final int DURATION = 200;

    private final View view;
    private final int type;
    private final int endHeight;

    public ExpandCollapseAnimation(View view, int duration, int type) {
        this.view = view;
        this.type = type;
        setDuration(duration);
        // Collapse uses the height on screen when the view has been laid out. Otherwise the
        // measured height is used, so expand or setHeightForWrapContent must measure the view
        // first.
        endHeight = type == COLLAPSE && view.getHeight() > 0 ? view.getHeight() : view.getMeasuredHeight();
        if (type == EXPAND) {
            // The height is set to zero before the view is made visible, so the first frame shows
            // nothing instead of a flash of the full view.
            view.getLayoutParams().height = 0;
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void expand(View view) {
        View parent = (View) view.getParent();
        // The view is measured against the parent's width once the parent has been laid out, else
        // against the screen width. The width is an AT_MOST limit, so text wraps as it would in
        // place.
        measure(view, parent != null && parent.getWidth() > 0 ? parent.getWidth() : view.getResources().getDisplayMetrics().widthPixels);
        view.startAnimation(new ExpandCollapseAnimation(view, DURATION, EXPAND));
    }

    public static void collapse(View view) {
        view.startAnimation(new ExpandCollapseAnimation(view, DURATION, COLLAPSE));
    }

    /**
     * Lets the view take its wrap-content height again, measured against the activity's width,
     * before an animation runs.
     */
    public static void setHeightForWrapContent(Activity activity, View view) {
        view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        measure(view, activity.getWindow().getDecorView().getWidth());
    }

    private static void measure(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (type == EXPAND) {
            // With endHeight 300, time 0.5 gives a height of 150. The last frame sets wrap-content
            // rather than 300, so the view follows later changes in its content.
            view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (endHeight * interpolatedTime);
        } else if (interpolatedTime == 1) {
            view.setVisibility(View.GONE);
            view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // The height counts down from endHeight: for 300 at time 0.25, it is 300 - 75 = 225.
            view.getLayoutParams().height = endHeight - (int) (endHeight * interpolatedTime);
        }
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Returning true tells the framework that the view's bounds change, so layout runs on each
        // frame.
        return true;
    }
}
