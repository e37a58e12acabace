/*
 * Runs a payment-method choice screen for the order passed in the "PData" parcelable extra.
 * onCreate reads that extra, binds three buttons and then wires their listeners. The wallet button
 * opens a balance confirmation dialog built from the order's total, flag and ids. The two gateway
 * buttons pass "PData" and any "recharge_params" extra on to PTMActivity or PUActivity. The wallet
 * button is hidden when a non-null "recharge_params" extra is present, and the PAYTM button is
 * hidden on every start.
 */
package com.dorlador.PClasses;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlador.dialog.DorladorBalanceDialog;
import com.dorlador.dorlador.R;
import com.dorlador.util.Constants;

public class PActivity extends AppCompatActivity {
    private PDataClass pDataClass;
    private Button button_DorladorWallet;
    private Button button_PAYTM;
    private Button button_PayUMoney;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p);
        // The launching activity must put a PDataClass under "PData"; a missing extra yields null
        // here.
        pDataClass=getIntent().getParcelableExtra("PData");
        if(pDataClass==null)
        {
            Toast.makeText(this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
        // initViews must run before initClickListeners, because the listeners are attached to the
        // button fields that initViews assigns.
        initViews();
        initClickListeners();
        // This runs after initViews, so the PAYTM button is always hidden, although its listener
        // is still attached.
        button_PAYTM.setVisibility(View.GONE);
    }

    private void initClickListeners() {
        button_DorladorWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // total_dorlador is stored as a string and is formatted by
                // Constants.getRupeesStringByString before it goes into the dialog title.
                String tmap = "Total Swych Balance :" + Constants.getRupeesStringByString(pDataClass.getTotal_dorlador());
                DorladorBalanceDialog balanceDialog = new DorladorBalanceDialog(PActivity.this,tmap,"You can buy only Swych coupon from Swych balance. Do you want to continue?",pDataClass.getTxt_flag(),pDataClass.getDorlador_id(),pDataClass.getPuid());
                balanceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Touches outside the dialog do not dismiss it, so the user has to answer it.
                balanceDialog.setCanceledOnTouchOutside(false);
                balanceDialog.show();
            }
        });
        button_PAYTM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(PActivity.this,PTMActivity.class);
                // recharge_params is read again from this activity's own intent and passed on
                // unchanged; if it is absent, null is forwarded.
                intent.putExtra("recharge_params",getIntent().getSerializableExtra("recharge_params"));
                intent.putExtra("PData",pDataClass);
                startActivity(intent);
            }
        });
        button_PayUMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(PActivity.this,PUActivity.class);
                intent.putExtra("recharge_params",getIntent().getSerializableExtra("recharge_params"));
                intent.putExtra("PData",pDataClass);
                startActivity(intent);
            }
        });
    }

    private void initViews()
    {
        button_DorladorWallet=findViewById(R.id.button_DorladorWallet);
        button_PAYTM=findViewById(R.id.button_PAYTM);
        button_PayUMoney=findViewById(R.id.button_PayUMoney);
        // hasExtra alone is true even for an extra stored as null, so the null check keeps the
        // wallet button visible in that case.
        if(getIntent().hasExtra("recharge_params")&&getIntent().getSerializableExtra("recharge_params")!=null) {
             button_DorladorWallet.setVisibility(View.GONE);
        }else
        {
            button_DorladorWallet.setVisibility(View.VISIBLE);
        }

    }
}
