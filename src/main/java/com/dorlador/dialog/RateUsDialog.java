/*
 * A dialog with three actions, each of which closes it first. Close simply dismisses it. Rate Now
 * opens the store listing built from the host's own package name. Feedback opens a FeedbackDialog
 * on the same host activity. The views are looked up in initView before registerEvents attaches
 * listeners to them.
 */
package com.dorlador.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.dorlador.dorlador.R;
import com.dorlador.dorlador.ThankYouActivity;

/**
 * Asks for a rating on the store page, or for feedback through FeedbackDialog.
 */
public class RateUsDialog extends Dialog {

    /**
     * The host activity is needed to start the store intent and is passed on to FeedbackDialog.
     */
    private Activity activity;
    private ImageView closeDialogImageView;
    private Button rateNowButton;
    private Button feedbackButton;

    public RateUsDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because a window feature cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rate_us_dialog_layout);
        initView();
        registerEvents();
    }

    private void registerEvents()
    {
        closeDialogImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rateNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The URL ends with the running app's package name, so the page shown is always
                // this app's own listing, whichever build is installed.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
            }
        });

        // Only ThankYouActivity opens this dialog, and FeedbackDialog reports back to it.
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The host must be a ThankYouActivity, or this cast throws ClassCastException.
                FeedbackDialog feedbackDialog = new FeedbackDialog((ThankYouActivity) activity);
                // A transparent window background lets the layout's own shape show. Disabling
                // outside taps means only the dialog's own controls can close it.
                feedbackDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                feedbackDialog.setCanceledOnTouchOutside(false);
                feedbackDialog.show();
            }
        });
    }

    private void initView()
    {
        closeDialogImageView = findViewById(R.id.closeDialogImageView);
        rateNowButton = findViewById(R.id.rateNowButton);
        feedbackButton = findViewById(R.id.feedbackButton);
    }
}
