/*
 * A dialog with no title bar that shows one caller-supplied error message. Its single OK button
 * cancels the dialog. The views are looked up in onCreate before the text and the click handler
 * are set on them.
 */
package com.dorlador.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dorlador.dorlador.R;

public class ErrorDialog extends Dialog {

    private Activity activity;
    private String errorMessage;
    private TextView errorTextView;
    private Button okButton;

    public ErrorDialog(Activity activity, String errorMessage)
    {
        super(activity);
        this.activity = activity;
        this.errorMessage = errorMessage;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.error_dialog_layout);
        initView();
        setErrorMessage();
        registerEvents();
    }

    private void setErrorMessage()
    {
        // TextView displays a null message as empty text, so a null errorMessage produces a blank
        // dialog instead of an exception.
        errorTextView.setText(errorMessage);
    }

    private void registerEvents()
    {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling only closes the dialog; the activity underneath is left as it is.
                cancel();
            }
        });
    }

    private void initView()
    {
         errorTextView = findViewById(R.id.errorTextView);

         okButton = findViewById(R.id.okButton);
    }
}
