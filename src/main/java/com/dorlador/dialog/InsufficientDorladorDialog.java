/*
 * An error dialog that reuses the error layout to show the caller's message. Its OK button, rather
 * than only closing, opens MainActivity and finishes the activity that opened the dialog.
 */
package com.dorlador.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;

public class InsufficientDorladorDialog extends Dialog {


    private Activity activity;
    private String errorMessage;
    private TextView errorTextView;
    private Button okButton;

    public InsufficientDorladorDialog(Activity activity, String errorMessage)
    {
        super(activity);
        this.activity = activity;
        this.errorMessage = errorMessage;

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This is the same layout ErrorDialog uses, so the views are found under the same
        // errorTextView and okButton ids.
        setContentView(R.layout.error_dialog_layout);
        initView();
        setErrorMessage();
        registerEvents();
    }

    private void setErrorMessage()
    {
        errorTextView.setText(errorMessage);
    }

    private void registerEvents()
    {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts MainActivity, then dismisses the dialog and finishes the current activity
                // so back does not come back to it.
                Intent intent = new Intent(activity, MainActivity.class);
                activity.startActivity(intent);
                // The dialog is dismissed before finish, because an activity that finishes while
                // its dialog is still showing leaks that dialog's window.
                dismiss();
                activity.finish();
            }
        });
    }

    private void initView()
    {
        errorTextView = findViewById(R.id.errorTextView);

        okButton = findViewById(R.id.okButton);
    }
}
