package com.dorlador.dorlador;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class IncomingSmsBroadcastReceiver extends BroadcastReceiver {

    // Get the object of SmsManager
    final SmsManager sms = SmsManager.getDefault();

    @Override
    public void onReceive(Context context, Intent intent) {

        // Retrieves a map of extended data from the intent.
        final Bundle bundle = intent.getExtras();

        try {
            if (bundle != null) {

                final Object[] pdusObj = (Object[]) bundle.get("pdus");

                for (int i = 0; i < pdusObj.length; i++) {

                    SmsMessage currentMessage = SmsMessage
                            .createFromPdu((byte[]) pdusObj[i]);
                    String phoneNumber = currentMessage
                            .getDisplayOriginatingAddress();

                    String senderNum = phoneNumber;
                    String message = currentMessage.getDisplayMessageBody();


                    String message1 = message;
                    int length = message1.length();
                    String newMessage = message1.substring(0, length);

                    Log.i("SmsReceiver", "senderNum: " + senderNum);

                    Intent intent1 = new Intent("android.intent.action.MAIN").putExtra("message",newMessage);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);

                } // end for loop
            }

        } catch (Exception e) {
            Log.e("SmsReceiver", "Exception smsReceiver", e);

        }
    }
}
