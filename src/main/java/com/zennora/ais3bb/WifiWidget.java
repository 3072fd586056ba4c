/*
 * Keeps the home-screen Wi-Fi widget in step with system broadcasts. onReceive records the
 * triggering action in the static filter and the connection state in other static fields, then
 * updateWifi passes every widget id of this provider to onUpdate, which starts one of two services
 * according to filter. WidgetUpdateWifi redraws only the connection icon and network name from
 * those static fields. WidgetUpdateService redraws the whole widget from values stored in shared
 * preferences and schedules or cancels the repeating refresh alarm. Both services work on a new
 * thread and stop themselves with their start id, so the static fields must be set before a
 * service starts.
 */
package com.zennora.ais3bb;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Date;

public class WifiWidget extends AppWidgetProvider {
    WifiManager wifi;
    static int mWifiState;
    /**
     * Written in onReceive on each network state broadcast and shown by WidgetUpdateWifi as the
     * connected network name.
     */
    static String mSsid = "";
    String mBssid = "";
    /**
     * Index into the three connection icons of WidgetUpdateWifi, so the WifiActivity constants
     * stored here must lie between 0 and 2.
     */
    static int mConnectState = 0; 
    
    /**
     * Last action recorded by onReceive; onUpdate picks the service from it, and while it matches
     * none of the three actions, onUpdate starts nothing.
     */
    static String filter = "";
    /**
     * Refreshed from WifiManager in onUpdate for the network and Wi-Fi state actions, then read by
     * WidgetUpdateWifi to choose between the connected look and the disabled look.
     */
    static boolean mWifiEnable = false;
    
    /**
     * Redraws all placed instances of this provider by handing their ids to onUpdate; what gets
     * drawn depends on filter, so callers set filter first.
     */
    public void updateWifi(Context context) {
    	
        ComponentName thisWidget = new ComponentName(context, WifiWidget.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        
        onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	// The WifiManager is fetched lazily on the instance, both here and in onReceive, before
    	// any branch below reads the Wi-Fi state.
    	if (wifi == null) wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        
        // full widget update from stored scan results
        if (filter.equals(WifiActivity.WIFI_REFRESHED)) {
	        Intent serviceIntent = new Intent(context, WidgetUpdateService.class);
	        context.startService(serviceIntent);        
		}

        // mWifiEnable is refreshed before WidgetUpdateWifi starts, because that service reads it
        // on its own thread.
        if (filter.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
	        mWifiEnable = wifi.isWifiEnabled();        	
	        
	        // connection state update only
			Intent serviceIntent = new Intent(context, WidgetUpdateWifi.class);
			context.startService(serviceIntent);
        }
        
        if (filter.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
	        mWifiEnable = wifi.isWifiEnabled();
			// When Wi-Fi comes on, a full redraw restores the values that the disabled look
			// overwrote; when it goes off, only the placeholders are drawn.
			if (mWifiEnable) {
				// full widget update from stored scan results
				Intent serviceIntent = new Intent(context, WidgetUpdateService.class);
				context.startService(serviceIntent);        					
			} else {
				// connection state update only
				Intent serviceIntent = new Intent(context, WidgetUpdateWifi.class);
				context.startService(serviceIntent);				
			}
		}
    }
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Intent serviceIntent = new Intent(context,
                WidgetUpdateService.class);
        // Stops a full redraw that may still be running for the removed widget.
        context.stopService(serviceIntent);
        cancelRefreshAlarmWhenNoWidgetIsLeft(context);
        super.onDeleted(context, appWidgetIds);
    }
    
    /**
     * The refresh alarm serves both widget kinds, so it is cancelled only once neither has a
     * widget left.
     */
    static void cancelRefreshAlarmWhenNoWidgetIsLeft(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (appWidgetManager.getAppWidgetIds(new ComponentName(context, WifiWidget.class)).length == 0
                && appWidgetManager.getAppWidgetIds(new ComponentName(context, WifiWidgetSmall.class)).length == 0) {
            AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // cancel only matches a PendingIntent equal to this one, so the action and request
            // code 0 must agree with those used in WidgetUpdateService.onCreate when the alarm was
            // set.
            alarms.cancel(PendingIntent.getBroadcast(context, 0, new Intent(WifiAlarmReceiver.ACTION_REFRESH_WIFI_ALARM), 0));
        }
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // A widget placed or updated by the system gets a full refresh from the stored scan.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) filter = WifiActivity.WIFI_REFRESHED;
        // super hands the system update action on to onUpdate, which is why filter has to be set
        // before this call.
        super.onReceive(context, intent);
        
        if (wifi == null) wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                
        // A broadcast of WIFI_REFRESHED asks for a full redraw from the stored scan values.
        if (intent.getAction().equals(WifiActivity.WIFI_REFRESHED)) {
        	filter = WifiActivity.WIFI_REFRESHED; 
        	updateWifi(context);
        }
         
		String action = intent.getAction();
		
		// Scan result broadcasts are accepted but change nothing here.
		if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                        
        } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
        	filter = WifiManager.NETWORK_STATE_CHANGED_ACTION; 
	        NetworkInfo ni = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
	        // Starts from no connection and overrides it only for a connected Wi-Fi or mobile
	        // network. For example, a Wi-Fi network that is still connecting leaves the
	        // no-connection icon.
	        mConnectState = WifiActivity.WIDGET_NO_CONNECTION;
	        if (ni.getTypeName().equalsIgnoreCase("WIFI") && ni.isConnected()) mConnectState = WifiActivity.WIDGET_WIFI;
	        if (ni.getTypeName().equalsIgnoreCase("MOBILE") && ni.isConnected()) mConnectState = WifiActivity.WIDGET_MOBILE;
	
	        WifiInfo winfo = wifi.getConnectionInfo();
	        // The name comes from the current connection info, not from the broadcast.
	        mSsid = winfo.getSSID();
	        
	        updateWifi(context);
        } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
        	filter = WifiManager.WIFI_STATE_CHANGED_ACTION; 
        	updateWifi(context);
        }        
	}    
    
    
    
    
    /**
     * Partial redraw for state changes: only the views it sets are replaced, so the counts and
     * colour drawn by WidgetUpdateService stay as they are while Wi-Fi is on.
     */
    public static class WidgetUpdateWifi extends Service {
        private static final String DEBUG_TAG = "WidgetUpdateService";

        PendingIntent alarmIntent;
        AlarmManager alarms;
        Thread widgetUpdateThread = null;
        

        @Override
        public void onCreate() {
        	
        }

        @Override
        public int onStartCommand(Intent intent, int flags, final int startId) {
            widgetUpdateThread = new Thread() {
                @Override
                public void run() {
                	
                	Context context = WidgetUpdateWifi.this;
                	
                	// Icon order fixes the indexes: 0 no connection, 1 mobile, 2 Wi-Fi.
                	Integer[] connectimgid = new Integer[] { R.drawable.noconnect, R.drawable.mobileconnect, R.drawable.wificonnect };
                	// Colour order matches WidgetData.getImageID: 0 green through 4 red, then 5
                	// black.
                	Integer[] imgid = new Integer[] { R.drawable.green, R.drawable.blue, R.drawable.yellow, R.drawable.orange, R.drawable.red, R.drawable.black };
                	                	
                    RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.wifi_widget);
                                        
                    if (mWifiEnable) {
                    	remoteView.setImageViewResource(R.id.widget_connect, connectimgid[mConnectState]);
                    	remoteView.setTextViewText(R.id.widget_app, mSsid);
                    } else {
                    	// With Wi-Fi off, the icon shows no connection whatever mConnectState
                    	// holds.
                    	remoteView.setImageViewResource(R.id.widget_connect, connectimgid[WifiActivity.WIDGET_NO_CONNECTION]);
                        remoteView.setTextViewText(R.id.widget_app, "");
                        
                        
                        remoteView.setTextViewText(R.id.widget_count, String.valueOf(0));
                        remoteView.setTextViewText(R.id.widget_ssid, "Disabled");                             
                        remoteView.setTextViewText(R.id.widget_detail, "0.0" + " %");
                        
                        // COLOR_BLACK is used as an index into the six colours, so it must lie
                        // between 0 and 5.
                        remoteView.setImageViewResource(R.id.widget_image, imgid[WifiActivity.COLOR_BLACK]);
                    } 

                    ComponentName thisWidget = new ComponentName(context, WifiWidget.class);
                    AppWidgetManager appWidgetmanager = AppWidgetManager.getInstance(context);
                    // Applied onto what the widget shows, so the views not set here keep their values.
                    appWidgetmanager.partiallyUpdateAppWidget(appWidgetmanager.getAppWidgetIds(thisWidget), remoteView);
                    
                    // stopSelfResult stops the service only if startId is the newest start; if a
                    // later start arrived meanwhile, it returns false and the service keeps
                    // running for that start.
                    if (!stopSelfResult(startId)) {
                        Log.e(DEBUG_TAG, "Failed to stop service");
                    }
                }
            };
            widgetUpdateThread.start();
            // If the process is killed before stopSelfResult runs, the system restarts the service
            // with the same intent.
            return START_REDELIVER_INTENT;
        }
        
        @Override
        public void onDestroy() {
        	// Only the thread from the latest start is held, so earlier threads are not
        	// interrupted.
        	widgetUpdateThread.interrupt();
            super.onDestroy();
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
        
    }    
    
    /**
     * Full redraw: reads the stored scan summary and settings, rebuilds every view and click
     * target, then sets or cancels the repeating refresh alarm.
     */
    public static class WidgetUpdateService extends Service {
        private static final String DEBUG_TAG = "WidgetUpdateService";

        Thread widgetUpdateThread = null;
        PendingIntent alarmIntent;
        AlarmManager alarms;
        

        @Override
        public void onCreate() {
        	alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
            String ALARM_ACTION = "com.zennora.ais3bb.ACTION_REFRESH_WIFI_ALARM";
            Intent intentToFire = new Intent(ALARM_ACTION);
            // Built once per service instance and reused for both setRepeating and cancel, so the
            // two always refer to the same alarm.
            alarmIntent = PendingIntent.getBroadcast(this, 0, intentToFire, 0);            
        }

        @Override
        public int onStartCommand(Intent intent, int flags, final int startId) {
            widgetUpdateThread = new Thread() {
                @Override
                public void run() {
                	Integer[] imgid = new Integer[] { R.drawable.green, R.drawable.blue, R.drawable.yellow, R.drawable.orange, R.drawable.red, R.drawable.black };
                	Integer[] connectimgid = new Integer[] { R.drawable.noconnect, R.drawable.mobileconnect, R.drawable.wificonnect };
                	                	
                    Context context = WidgetUpdateService.this;
                    // Defaults are overwritten at once by getWidgetData from the preferences.
                    WidgetData widgetData = new WidgetData(0, "N/A", 0.0);
                    getWidgetData(widgetData);
                    
                    String packageName = context.getPackageName();
                    Log.d(DEBUG_TAG, "packageName: " + packageName);
                    RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.wifi_widget);
                    
                    remoteView.setTextViewText(R.id.widget_count, String.valueOf(widgetData.openCount));
                    remoteView.setTextViewText(R.id.widget_ssid, widgetData.openSSID);                             
                    // Shows the level rounded to two places, e.g. a stored 73.456 shows as "73.46
                    // %".
                    remoteView.setTextViewText(R.id.widget_detail, String.valueOf(widgetData.getLevelPercent()) + " %");
                    
                    remoteView.setImageViewResource(R.id.widget_image, imgid[widgetData.getImageID()]);
                    // getConnectImageID maps any unknown status to 0, so this index stays within
                    // the three icons.
                    remoteView.setImageViewResource(R.id.widget_connect, connectimgid[widgetData.getConnectImageID()]);
                    remoteView.setTextViewText(R.id.widget_app, widgetData.curSSID);
                    
                    if (widgetData.showAds) {
                    	remoteView.setViewVisibility(R.id.widget_ssid, View.GONE);
                        remoteView.setViewVisibility(R.id.widget_detail, View.GONE);
                        remoteView.setViewVisibility(R.id.widget_image, View.GONE);
                        
                    } else {
                        remoteView.setViewVisibility(R.id.widget_ssid, View.VISIBLE);
                        remoteView.setViewVisibility(R.id.widget_detail, View.VISIBLE);
                        remoteView.setViewVisibility(R.id.widget_image, View.VISIBLE);
                    } 

                    try {                         
                        Intent launchAppIntent = new Intent(context, FreeWifiActivity.class);
                        launchAppIntent.setAction(Intent.ACTION_MAIN);
                        launchAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        
                        // Request code 0 and no flags: every redraw gets the same launcher
                        // PendingIntent for all six views.
                        PendingIntent launchAppPendingIntent = PendingIntent.getActivity(context, 0, launchAppIntent, 0);
                                                
                        remoteView.setOnClickPendingIntent(R.id.widget_count, launchAppPendingIntent);
                        remoteView.setOnClickPendingIntent(R.id.widget_ssid, launchAppPendingIntent);
                        remoteView.setOnClickPendingIntent(R.id.widget_image, launchAppPendingIntent);
                        remoteView.setOnClickPendingIntent(R.id.widget_detail, launchAppPendingIntent);
                        
                        remoteView.setOnClickPendingIntent(R.id.widget_app, launchAppPendingIntent);
                        remoteView.setOnClickPendingIntent(R.id.widget_logo, launchAppPendingIntent);
                        
                        ComponentName thisWidget = new ComponentName(context, WifiWidget.class);
                        AppWidgetManager appWidgetmanager = AppWidgetManager.getInstance(context);
                        // A full update replaces the whole layout on every instance, which is why
                        // all texts, visibilities and click targets are set again on each run.
                        appWidgetmanager.updateAppWidget(thisWidget, remoteView);
                        
                        // schedule the next refresh, or cancel it when disabled
                        if (widgetData.updateFreq == 0) {
                        	// A frequency of 0 means no automatic refresh, so any pending alarm is
                        	// dropped.
                        	alarms.cancel(alarmIntent);
                        } else {
                        	int alarmType = AlarmManager.ELAPSED_REALTIME_WAKEUP;
                        	// updateFreq is in seconds, and the int product must stay below
                        	// 2147483648, so the value must be at most 2147483. For example, 60
                        	// gives a first alarm 60000 ms from now, then one every 60000 ms,
                        	// waking the device.
                        	long timeToRefresh = SystemClock.elapsedRealtime() + widgetData.updateFreq * 1000;
                        	alarms.setRepeating(alarmType, timeToRefresh, widgetData.updateFreq * 1000, alarmIntent);
                        }
                        
                    } catch (Exception e) {
                        // Any failure while building the views or the alarm is only logged, and
                        // the service still stops below.
                        Log.e(DEBUG_TAG, "Failed to update widget", e);
                    }
                    if (!stopSelfResult(startId)) {
                        Log.e(DEBUG_TAG, "Failed to stop service");
                    }
                }
                // Fills widgetData from the private preference file and the resource arrays, then
                // adjusts the update frequency by the stored widget count and ad-click time.
                private void getWidgetData(final WidgetData widgetData) {
                    SharedPreferences prefs = getSharedPreferences("AIS3BB_PREFERENCE", MODE_PRIVATE);
                    
                    widgetData.openCount = prefs.getInt("PREF_OPEN_COUNT", 0);
                    widgetData.openLevel = prefs.getFloat("PREF_OPEN_LEVEL", 0);
                    widgetData.openSSID = prefs.getString("PREF_OPEN_SSID", "N/A");
                    int widgetCount = prefs.getInt("PREF_WIDGET_COUNT", 0);
                    long lastClick = prefs.getLong("PREF_LAST_AD_CLICK", 0);                    
                    int minLevelIndex = prefs.getInt("PREF_MIN_LEVEL", 0);
                    // Stored indexes are clamped only from below, so a value past the end of the
                    // resource array would throw here.
                    if (minLevelIndex < 0) minLevelIndex = 0;
                    // Without a stored choice, the second entry of update_freq_values is used.
                    int freqIndex = prefs.getInt("PREF_UPDATE_FREQ", 1);
                    if (freqIndex < 0) freqIndex = 0;
                    
                    Resources r = getResources();
                    int[] min_level_values = r.getIntArray(R.array.min_level_values);
                    int[] update_freq_values = r.getIntArray(R.array.update_freq_values);
                    
                    widgetData.minLevel = min_level_values[minLevelIndex];
                    widgetData.updateFreq = update_freq_values[freqIndex];
                    widgetData.connectionStatus = prefs.getInt("PREF_CONNECTION_STATUS", 0);
                    widgetData.curSSID = prefs.getString("PREF_SSID", "");
                    
                    // With no recorded click and more than two counted widgets, the refresh is
                    // forced to 60 seconds regardless of the stored choice.
                    if (lastClick == 0) {
                    	if (widgetCount > 2) {
                             widgetData.showAds = false;
                             widgetData.updateFreq = 60;
                        	
                        } else {
                        	 widgetData.showAds = false;
                        }                         
                    } else {
                    	Date dt = new Date(lastClick);
                    	Calendar cal = Calendar.getInstance();
                		// The current time is taken before setTime moves the calendar to the click
                		// time; reading it afterwards would yield the click time plus three hours
                		// instead.
                		Date curdt = cal.getTime();
                		
                		cal.setTime(dt);                		
                		cal.add(Calendar.HOUR, 3);
                		
                		Date expdt = cal.getTime();
                		
                		// Within three hours of the last click the stored frequency is kept. For
                		// example, two hours after a click now is before the expiry; four hours
                		// after, with three widgets counted, updateFreq becomes 60.
                		if (curdt.compareTo(expdt) < 0) {
                            widgetData.showAds = false;
                            
                    	} else {
                    		if (widgetCount > 2) {
                                widgetData.showAds = false;
                                widgetData.updateFreq = 60;
                        	} else {
                                widgetData.showAds = false;
                        	}
                    	}
                    }
                }
            };
            widgetUpdateThread.start();
            return START_REDELIVER_INTENT;
        }
        
        @Override
        public void onDestroy() {
        	widgetUpdateThread.interrupt();
            super.onDestroy();
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
        
        /**
         * Carries the values read by getWidgetData to the drawing code and maps them to icon
         * indexes.
         */
        public static class WidgetData {
            int openCount = 0;
            double openLevel = 0;
            String openSSID = "";
            int minLevel = 0;
            int updateFreq = 0;
            boolean showAds = false;
            int connectionStatus = 0;
            String curSSID = "";

            public WidgetData(int openCount, String SSID, double levelPercent) {
                this.openCount = openCount;
                this.openSSID = SSID;
                this.openLevel = levelPercent;
            }

            public int getOpenCount() {
                return openCount;
            }

            public String getSSID() {
                return this.openSSID;
            }

            public double getLevelPercent() {
                // Rounds to two decimal places; see roundDouble.
                return roundDouble(this.openLevel, 2);
            }
            
            public int getImageID() {
            	double level = getLevelPercent();
            	
            	// Buckets are closed at the top: 80 gives 1 (blue) and 80.01 gives 0 (green),
            	// while 0, negative values and anything above 150 give 5 (black).
            	if (level > 80 && level <= 150)
            		return 0;
            	else if (level > 60 && level <= 80)
            		return 1;
            	else if (level > 40 && level <= 60)
            		return 2;
            	else if (level > 20 && level <= 40)
            		return 3;
            	else if (level > 0 && level <= 20)
            		return 4;            	
            	else
            		return 5;
            }
            
            public int getConnectionStatus() {
                return connectionStatus;
            }
            
            public int getConnectImageID() {
            	int connectimgid = 0;
            	
            	 // Statuses 0 to 2 map to the same index, and any other value falls back to 0, the
            	 // no-connection icon.
            	 if (connectionStatus == 0) {
            		connectimgid = 0;
            	} else if (connectionStatus == 1) {
            		connectimgid = 1;
            	} else if (connectionStatus == 2) {
            		connectimgid = 2;	            			
            	}
            	
            	return connectimgid;
            }
            
            /**
             * Scales by 10 to the power places, rounds to the nearest long and scales back, e.g.
             * 12.345 with places 2 gives round(1234.5) = 1235, then 12.35.
             */
            private static final double roundDouble(double d, int places) {
                return Math.round(Math.pow(10.0, places) * d)
                        / Math.pow(10.0, places);
            }
        }
        
    }    
}
