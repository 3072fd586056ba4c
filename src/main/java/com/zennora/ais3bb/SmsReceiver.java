/*
 * Rebuilds each incoming SMS broadcast from its PDUs into one message body. When the sender is
 * "ais" and the text contains "Wifi", it saves the sender and body to the app's preferences. Any
 * exception during parsing or saving is swallowed, so a bad broadcast is simply ignored.
 */
package com.zennora.ais3bb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.gsm.SmsMessage;

public class SmsReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String from = "";
                String body = "";
                // The "pdus" extra holds one raw PDU per part of a multipart message. If the key
                // is missing, pdus is null and reading its length throws, which the catch below
                // absorbs.
                Object[] pdus = (Object[]) bundle.get("pdus");
                SmsMessage[] msgs = new SmsMessage[pdus.length];
                for (int i = 0; i < msgs.length; i++) {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    // Parts are appended in array order, so a three-part message yields one joined
                    // body.
                    body = body + msgs[i].getMessageBody().toString();
                    // The loop overwrites from on every pass, so it ends holding the last part's
                    // originating address.
                    from = msgs[i].getOriginatingAddress();
                }
                // Only Wifi messages from the "ais" sender are kept for the app
                if (from.equalsIgnoreCase("ais") && body.indexOf("Wifi") > -1) {
                    // MODE_PRIVATE keeps the file private to the app; commit writes synchronously.
                    SharedPreferences.Editor edit = context.getSharedPreferences("AIS3BB_PREFERENCE", Context.MODE_PRIVATE).edit();
                    // Both keys are overwritten on every match, so the preferences hold only the
                    // newest matching message.
                    edit.putString("PREF_MESSAGE_FROM", from);
                    edit.putString("PREF_MESSAGE_BODY", body);
                    edit.commit();
                }
            }
        } catch (Exception e) {
        }
    }
}
