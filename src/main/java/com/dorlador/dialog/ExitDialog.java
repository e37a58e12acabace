/*
 * A confirmation dialog for MainActivity. No cancels the dialog. Yes calls onExitYesClick on the
 * activity and does not close the dialog itself. The nested ExitEventListener declares that one
 * callback.
 */
package com.dorlador.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dorlador.dorlador.MainActivity;
import com.dorlador.dorlador.R;

public class ExitDialog extends Dialog {

    private MainActivity mainActivity;
    private Button noButton;
    private Button yesButton;

    public ExitDialog(MainActivity mainActivity)
    {
        super(mainActivity);
        this.mainActivity=mainActivity;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exit_dialog_layout);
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
                // Unlike the No handler, this does not cancel, so what happens to the dialog is
                // left to MainActivity's handler.
                mainActivity.onExitYesClick();
            }
        });
    }

    private void initView()
    {
        noButton = findViewById(R.id.noButton);
        yesButton = findViewById(R.id.yesButton);
    }


    /**
     * Declares the yes callback, although the click handler calls it directly on the MainActivity
     * it holds rather than through this type.
     */
    public interface ExitEventListener
    {
        void onExitYesClick();
    }
}
