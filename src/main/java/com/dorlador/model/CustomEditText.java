/*
 * EditText that clears its own focus when Back reaches it before the input method, and that can
 * hide a bottom view and a redeem button while notifying MainActivity. setBottomView must run
 * before hideBottomView, because hideBottomView uses the three references it stores.
 */
package com.dorlador.model;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorlador.dorlador.MainActivity;

public class CustomEditText extends EditText {
    Context context;
    View bottomView;
    Button redeemNowButton;
    MainActivity mainActivity;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Back clears focus and returns false, so the event keeps flowing on to the input method; any
     * other key is routed through dispatchKeyEvent instead of the pre-IME handler.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        Log.d("ewksfh", "Hide");
        // Just catch when the user presses the back button
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clearFocus();
            return false;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    public void setBottomView(View bottomView, Button redeemNowButton, MainActivity mainActivity) {
        this.bottomView = bottomView;
        this.redeemNowButton = redeemNowButton;
        this.mainActivity = mainActivity;
    }

    public void hideBottomView() {
        bottomView.setVisibility(GONE);
        redeemNowButton.setVisibility(GONE);
        mainActivity.isKeyBoardVisible(true);
    }
}
