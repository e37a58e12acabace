/*
 * A yes/no dialog that shows a title and message given by the caller. Yes closes the dialog and
 * opens DorladorWalletsActivity, passing a flag and two ids as intent extras; No only cancels.
 * onCreate sets the layout, finds the views, fills in the texts and attaches the click handlers in
 * that order, because the later steps use the views found by initView.
 */
package com.dorlador.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dorlador.dorlador.DorladorWalletsActivity;
import com.dorlador.dorlador.R;

public class DorladorBalanceDialog extends Dialog {

    private Context mContext;
    private Button yesButton;
    private Button noButton;
    /**
     * Ids and flag go to DorladorWalletsActivity exactly as given; null values stay null.
     */
    private String dorlador_id, puid, txt_flag, title, message;
    private TextView titleTextView,messageTextView;

    /**
     * The constructor only stores values; the layout is built in onCreate, which Dialog calls on
     * the first show.
     */
    public DorladorBalanceDialog(Context mContext, String title, String message, String txt_flag, String dorlador_id, String puid)
    {
        super(mContext);
        this.mContext = mContext;
        this.title = title;
        this.message = message;
        this.txt_flag = txt_flag;
        this.dorlador_id = dorlador_id;
        this.puid = puid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dorlador_balance_dialog_layout);
        initView();
        setMessage();
        registerEvents();
    }

    private void setMessage()
    {
        titleTextView.setText(title);
        messageTextView.setText(message);
    }

    private void registerEvents()
    {
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel also notifies any OnCancelListener before the dialog is dismissed.
                cancel();
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                // mContext should be an Activity, because starting an activity from a non-Activity
                // context without FLAG_ACTIVITY_NEW_TASK fails.
                Intent intent = new Intent(mContext, DorladorWalletsActivity.class);
                // The receiving activity must read these extras under the same keys: "txt_flag",
                // "dorlador_id" and "puid".
                intent.putExtra("txt_flag", txt_flag);
                intent.putExtra("dorlador_id", dorlador_id);
                intent.putExtra("puid", puid);
                mContext.startActivity(intent);
            }
        });
    }

    private void initView()
    {
        titleTextView = findViewById(R.id.titleTextView);
        messageTextView = findViewById(R.id.messageTextView);
        noButton = findViewById(R.id.noButton);
        yesButton = findViewById(R.id.yesButton);
    }
}
