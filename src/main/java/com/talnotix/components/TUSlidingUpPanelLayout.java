/*
 * Extends the sliding panel layout with a switch that intercepts all touches, and with simple
 * panel calls (hide, show, collapse, anchor at a fraction, state checks) mapped onto the library's
 * panel state. animatePanel posts two delayed steps on one Handler: at 500 ms it anchors the panel
 * at 0.15, and at 1500 ms it collapses it, giving a short peek.
 */
package com.talnotix.components;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class TUSlidingUpPanelLayout extends SlidingUpPanelLayout {

    private boolean disableSliding = false;

    public TUSlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(disableSliding) {
            // While disabled, every touch is intercepted, so it goes to this layout's own touch
            // handling instead of its children, and the library's intercept logic is skipped.
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    public boolean isDisableSliding() {
        return disableSliding;
    }

    public void setDisableSliding(boolean disableSliding) {
        this.disableSliding = disableSliding;
    }

    public void animatePanel() {
        // new Handler() binds to the calling thread's Looper, so animatePanel must run on a thread
        // that has one, such as the main thread.
        Handler h = new Handler();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                expandPanel(0.15f);
            }
        };
        h.postDelayed(run, 500);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                collapsePanel();
            }
        };
        h.postDelayed(r, 1500);
    }

    // The panel calls of slidinguppanel 2.x, over the 3.x panel state.
    public void hidePanel() {
        setPanelState(PanelState.HIDDEN);
    }

    public void showPanel() {
        // Only a hidden panel changes; an expanded or anchored panel stays as it is.
        if (getPanelState() == PanelState.HIDDEN) {
            setPanelState(PanelState.COLLAPSED);
        }
    }

    public void collapsePanel() {
        setPanelState(PanelState.COLLAPSED);
    }

    public void expandPanel(float anchorPoint) {
        // The anchor point is set before the state, so ANCHORED uses the new fraction.
        setAnchorPoint(anchorPoint);
        setPanelState(PanelState.ANCHORED);
    }

    public boolean isPanelExpanded() {
        return getPanelState() == PanelState.EXPANDED;
    }

    public boolean isPanelAnchored() {
        return getPanelState() == PanelState.ANCHORED;
    }

}
