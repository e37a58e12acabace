/*
 * ScrollView that intercepts a touch only when its normal interception and a vertical-gesture
 * check both agree, which leaves mostly horizontal drags with the child views. Fading edges are
 * turned off.
 */
package com.dorlador.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    private GestureDetector mGestureDetector;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new YScrollDetector());
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Because && short-circuits, the detector is fed only events that the parent logic would
        // already intercept.
        return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
    }

    /**
     * Detects scroll gestures that are more vertical than horizontal.
     */
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // True only when the step is mainly vertical; for example, dx 3 with dy 10 returns
            // true, and dx 10 with dy 3 returns false.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }
}
