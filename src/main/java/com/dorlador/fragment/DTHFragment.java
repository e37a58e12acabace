package com.dorlador.fragment;

import androidx.fragment.app.Fragment;

import com.dorlador.dorlador.MainActivity;

public class DTHFragment extends Fragment {

    public void getActivityReferenceVariable(MainActivity mainActivity) {
    }

    public void setOperator(String operator) {
    }

    public void operatorDialogOnCose(int position, String type) {
    }
}
