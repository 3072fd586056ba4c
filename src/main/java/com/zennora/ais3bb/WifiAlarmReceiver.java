/*
 * Starts WifiService whenever any broadcast reaches this receiver. The intent's action is never
 * checked, so every delivered intent starts the service.
 */
package com.zennora.ais3bb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WifiAlarmReceiver extends BroadcastReceiver {
      
	public static final String ACTION_REFRESH_WIFI_ALARM = "com.zennora.ais3bb.ACTION_REFRESH_WIFI_ALARM";
	
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        Intent startIntent = new Intent(context, WifiService.class);
		context.startService(startIntent);               
    }

}
