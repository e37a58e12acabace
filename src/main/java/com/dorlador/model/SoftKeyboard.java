package com.dorlador.model;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Reports when the soft keyboard shows or hides over a layout. The window is resized for the
 * keyboard, so the layout losing more than a quarter of its full height means the keyboard is up.
 */
public class SoftKeyboard {

    private ViewGroup layout;
    private InputMethodManager im;
    private SoftKeyboardChanged callback;
    private int fullHeight = 0;
    private boolean keyboardShown = false;

    public SoftKeyboard(ViewGroup layout, InputMethodManager im) {
        this.layout = layout;
        this.im = im;
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onLayoutChanged();
            }
        });
    }

    public void setSoftKeyboardCallback(SoftKeyboardChanged callback) {
        this.callback = callback;
    }

    private void onLayoutChanged() {
        int height = layout.getHeight();
        // The tallest height seen counts as the keyboard-free height, so a layout first measured
        // with the keyboard up cannot report it.
        fullHeight = Math.max(fullHeight, height);
        // Integer arithmetic: with fullHeight 1000, the keyboard counts as shown below 750.
        boolean shown = height < fullHeight * 3 / 4;
        // Callbacks fire only on a change; repeated layouts in one state report once.
        if (shown != keyboardShown) {
            keyboardShown = shown;
            // A change seen before a callback is set is recorded but never reported.
            if (callback != null) {
                if (shown) {
                    callback.onSoftKeyboardShow();
                } else {
                    callback.onSoftKeyboardHide();
                }
            }
        }
    }

    public interface SoftKeyboardChanged {
        void onSoftKeyboardHide();

        void onSoftKeyboardShow();
    }
}
