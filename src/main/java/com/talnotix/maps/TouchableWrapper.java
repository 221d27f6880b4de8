/*
 * A frame layout that tells a listener when a finger first goes down and when it lifts, while
 * still passing every touch on to its children.
 */
package com.talnotix.maps;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {
    private OnTouchListener onTouchListener;

    public interface OnTouchListener {
        void onTouch();
        void onRelease();
    }

    public TouchableWrapper(Context context) {
        super(context);
    }

    public void setTouchListener(OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only DOWN and UP are reported; the listener is called without a null check, so it must
        // be set before the first touch.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchListener.onTouch();
                break;
            case MotionEvent.ACTION_UP:
                onTouchListener.onRelease();
                break;
        }
        // Delegating to the superclass keeps the child views receiving every event.
        return super.dispatchTouchEvent(event);
    }
}
