/*
 * A ViewPager that sizes its height to one chosen child. measureCurrentView stores the view and
 * requests a layout, and the next onMeasure measures that view at its natural height and forces
 * the pager to exactly that height. Until a view is given, the parent's specs pass through
 * unchanged.
 */
package com.dorlador.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose height follows the page being shown, so it can sit inside a scrolling screen.
 */
public class CustomPager extends ViewPager {

    private View currentView;

    public CustomPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (currentView != null) {
            // An UNSPECIFIED height lets the child report its full content height instead of being
            // capped by the pager's own spec.
            currentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(currentView.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void measureCurrentView(View currentView) {
        this.currentView = currentView;
        // Storing the view alone would not resize the pager; requestLayout is what runs onMeasure
        // again.
        requestLayout();
    }
}
