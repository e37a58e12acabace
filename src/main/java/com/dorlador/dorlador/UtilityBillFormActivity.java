package com.dorlador.dorlador;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The activity OperatorListViewAdapter calls back when it is given no fragment; nothing starts it.
 */
public class UtilityBillFormActivity extends AppCompatActivity {

    /**
     * Both methods are empty, so calls from the adapter change nothing.
     */
    public void setOperator(String operator) {
    }

    public void operatorDialogOnCose(int position, String type) {
    }
}
