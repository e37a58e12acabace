package com.dorlador.dialog;

import android.app.Activity;
import android.app.Dialog;

public class RedeemQuantityDialog extends Dialog {

    public RedeemQuantityDialog(Activity activity, String brandId, int denominationAmount, String denominationUUID,
                                String brandUUID, String cardImage, String brandHash, String type) {
        super(activity);
    }

    public interface MyBrandsViewer {
        void onRedeemDorlador();
    }
}
