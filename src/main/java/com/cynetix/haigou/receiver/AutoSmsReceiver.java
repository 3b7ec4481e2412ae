/*
 * Receiver that reads incoming SMS PDUs from the broadcast extras and forwards a six-character
 * code to a handler. For each message from a sender whose address starts with the given prefix, it
 * splits the body on the full-width colon and takes the second piece. If that piece has at least
 * six characters, its first six are sent to the handler under a fixed message code.
 */
package com.cynetix.haigou.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;

public class AutoSmsReceiver extends BroadcastReceiver {

    public static final String TAG = AutoSmsReceiver.class.getSimpleName();
    private Handler handler;

    public AutoSmsReceiver() {
    }

    public AutoSmsReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Object smsArray[] = (Object[]) bundle.get("pdus");
            SmsMessage smsMessage[] = new SmsMessage[smsArray.length];
            for (int i = 0; i < smsMessage.length; i++) {
                smsMessage[i] = SmsMessage.createFromPdu((byte[]) smsArray[i]);
            }

            for (SmsMessage sms : smsMessage) {
                String msg = sms.getMessageBody();

                if (sms.getOriginatingAddress().startsWith("10690")) {
                    String[] arr = msg.split("：");
                    // For example, a body of some text, a full-width colon, then 123456 and more
                    // text yields 123456, and a shorter piece is ignored.
                    if (arr.length > 1 && arr[1].length() >= 6) {
                        msg = arr[1].substring(0, 6);
                        handler.obtainMessage(15728979, msg).sendToTarget();
                    }
                }
            }
        }
    }
}
