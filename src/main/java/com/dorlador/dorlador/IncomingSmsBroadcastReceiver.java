/*
 * Receives incoming SMS broadcasts, joins the bodies of the parts in one delivery into a single
 * string, and forwards it within the app through LocalBroadcastManager as an ACTION_MAIN intent
 * with a "message" extra.
 */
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

                // "pdus" holds one byte array per message part, and a long SMS arrives as several
                // parts.
                final Object[] pdusObj = (Object[]) bundle.get("pdus");
                String newMessage = "";

                // Parts are appended in array order, so the parts "Your code is " and "1234" give
                // "Your code is 1234".
                for (int i = 0; i < pdusObj.length; i++) {

                    SmsMessage currentMessage = SmsMessage
                            .createFromPdu((byte[]) pdusObj[i]);
                    String phoneNumber = currentMessage
                            .getDisplayOriginatingAddress();

                    String message = currentMessage.getDisplayMessageBody();


                    int length = message.length();
                    newMessage += message.substring(0, length);

                    Log.i("SmsReceiver", "senderNum: " + phoneNumber);

                } // end for loop

                // the parts of one delivery make one message
                Intent intent1 = new Intent(Intent.ACTION_MAIN).putExtra("message",newMessage);
                // The local broadcast reaches only receivers registered in this app's process for
                // ACTION_MAIN.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
            }

        } catch (Exception e) {
            // Any exception, such as a missing "pdus" entry leaving the array null, is logged and
            // nothing is forwarded.
            Log.e("SmsReceiver", "Exception smsReceiver", e);

        }
    }
}
