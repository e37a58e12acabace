package com.dorlador.dorlador;

import androidx.appcompat.app.AppCompatActivity;

public class UtilityBillFormActivity extends AppCompatActivity {

    public void setOperator(String operator) {
    }

    public void operatorDialogOnCose(int position, String type) {
    }
}
