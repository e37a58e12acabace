/*
 * A logout confirmation for MainActivity. No cancels the dialog. Yes cancels it and then calls
 * onLogoutYesClick on the activity. LogoutEventListener declares that same callback.
 */
package com.dorlador.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;

public class LogoutDialog extends Dialog {

    private MainActivity mainActivity;
    private Button noButton;
    private Button yesButton;

    public LogoutDialog(MainActivity mainActivity)
    {
        super(mainActivity);
        this.mainActivity=mainActivity;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.logout_dialog_layout);
        initView();
        registerEvents();
    }

    private void registerEvents()
    {
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling before the callback means the dialog is already closed when
                // onLogoutYesClick runs.
                cancel();
                mainActivity.onLogoutYesClick();
            }
        });
    }

    private void initView()
    {
        noButton = findViewById(R.id.noButton);
        yesButton = findViewById(R.id.yesButton);
    }


    /**
     * Declares the yes callback; the click handler calls it on the MainActivity it holds rather
     * than through this type.
     */
    public interface LogoutEventListener
    {
        void onLogoutYesClick();
    }

}
