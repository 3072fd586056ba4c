/*
 * Turns wifi broadcasts into redraws of the small home-screen widget. onReceive stores the
 * broadcast action in the static filter (and, for network changes, the connection state and SSID),
 * then updateWifi runs onUpdate, which picks a service from filter. WidgetUpdateServiceSmall
 * redraws every view from saved preferences and schedules a repeating refresh alarm.
 * WidgetUpdateWifiSmall applies only a partial update from the static fields, or resets the counts
 * when wifi is off. The static fields are the only state shared between the provider and the
 * services, so they must be set before a service is started.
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

public class WifiWidgetSmall extends AppWidgetProvider {
	static int mWifiState = 0;
	static String mSsid = "";
	static int mConnectState = 0;
	/**
	 * Last broadcast action seen; onUpdate branches on it, so every path sets it before onUpdate
	 * runs.
	 */
	static String filter = "";
	static boolean mWifiEnable = false;

	String mBssid = "";
	/**
	 * Looked up lazily in both onUpdate and onReceive, whichever runs first.
	 */
	WifiManager wifi;

	/**
	 * Collects the ids of every widget of this provider and sends them through onUpdate, so the
	 * service choice made from filter applies to all instances.
	 */
	public void updateWifi(Context context) {

		ComponentName thisWidget = new ComponentName(context,
				WifiWidgetSmall.class);
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		this.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * The ids are not used; both services update the widget by provider component. If filter holds
	 * any other action, no service is started.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		if (wifi == null) {
			wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		}

		if (filter.equals(WifiActivity.WIFI_REFRESHED)) {
			Intent serviceIntent = new Intent(context,
					WidgetUpdateServiceSmall.class);
			context.startService(serviceIntent);
		}

		if (filter.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			// Set before the service starts because the WidgetUpdateWifiSmall thread reads
			// mWifiEnable to choose between drawing and resetting.
			mWifiEnable = wifi.isWifiEnabled();
			Intent serviceIntent = new Intent(context,
					WidgetUpdateWifiSmall.class);
			context.startService(serviceIntent);
		}

		if (filter.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			mWifiEnable = wifi.isWifiEnabled();

			// Wifi just turned on gets a full redraw from preferences; wifi turned off gets the
			// partial reset.
			if (mWifiEnable) {
				Intent serviceIntent = new Intent(context,
						WidgetUpdateServiceSmall.class);
				context.startService(serviceIntent);
			} else {
				Intent serviceIntent = new Intent(context,
						WidgetUpdateWifiSmall.class);
				context.startService(serviceIntent);
			}
		}

	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

		Intent serviceIntent = new Intent(context,
				WidgetUpdateServiceSmall.class);
		context.stopService(serviceIntent);
		// Cancelling the refresh alarm is left to WifiWidget, which checks whether any widget
		// remains.
		WifiWidget.cancelRefreshAlarmWhenNoWidgetIsLeft(context);
		super.onDeleted(context, appWidgetIds);
	}

	/**
	 * For an APPWIDGET_UPDATE broadcast, filter must be set before super.onReceive, because super
	 * dispatches to onUpdate, which reads filter.
	 */
	public void onReceive(Context context, Intent intent) {
		// For an APPWIDGET_UPDATE broadcast, super dispatches to onUpdate, which then does a full
		// refresh from the stored scan.
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) filter = WifiActivity.WIFI_REFRESHED;
		super.onReceive(context, intent);

		if (wifi == null) {
			wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		}

		if (intent.getAction().equals(WifiActivity.WIFI_REFRESHED)) {
			filter = WifiActivity.WIFI_REFRESHED;
			updateWifi(context);

		}

		String action = intent.getAction();

		// Connection state defaults to none and becomes wifi or mobile only when a network of that
		// type reports connected; for example a connected MOBILE network gives WIDGET_MOBILE. The
		// value later indexes connectimgid (noconnect, mobile, wifi).
		if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			filter = WifiManager.NETWORK_STATE_CHANGED_ACTION;
			NetworkInfo ni = intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

			mConnectState = WifiActivity.WIDGET_NO_CONNECTION;
			if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
				if (ni.isConnected()) {
					mConnectState = WifiActivity.WIDGET_WIFI;
				}
			}
			if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
				if (ni.isConnected()) {
					mConnectState = WifiActivity.WIDGET_MOBILE;
				}
			}

			 // The SSID is read from the current connection info, not from the broadcast extras.
			 WifiInfo winfo = wifi.getConnectionInfo();
			 mSsid = winfo.getSSID();

			updateWifi(context);
		}

		// The enabled flag is read again in onUpdate, which then picks the full or the reset
		// redraw.
		if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			filter = WifiManager.WIFI_STATE_CHANGED_ACTION;
			updateWifi(context);
		}

	}

	/**
	 * Full redraw service. Each start runs one worker thread that reads preferences, pushes the
	 * whole layout to the widget, reschedules the alarm and then stops the service for its own
	 * startId.
	 */
	public static class WidgetUpdateServiceSmall extends Service {

		private static final String DEBUG_TAG = WidgetUpdateServiceSmall.class
				.getSimpleName();
		Thread widgetUpdateThread = null;
		AlarmManager alarms;
		PendingIntent alarmIntent;

		@Override
		public void onCreate() {

			alarms = (AlarmManager) getSystemService(ALARM_SERVICE);

			final String ALARM_ACTION = "com.zennora.ais3bb.ACTION_REFRESH_WIFI_ALARM";
			Intent intentToFire = new Intent(ALARM_ACTION);

			// Request code 0 and the fixed action make this PendingIntent match the one made by
			// any later instance, so cancel and setRepeating replace the same alarm.
			alarmIntent = PendingIntent
					.getBroadcast(this, 0, intentToFire, 0);
		}

		@Override
		public int onStartCommand(Intent intent, int flags, final int startId) {

			widgetUpdateThread = new Thread() {
				public void run() {
					Integer[] imgid = { R.drawable.green, R.drawable.blue,
							R.drawable.yellow, R.drawable.orange,
							R.drawable.red, R.drawable.black };
					Context context = WidgetUpdateServiceSmall.this;
					Integer[] connectimgid = { R.drawable.noconnect,
							R.drawable.mobileconnect, R.drawable.wificonnect };

					// Defaults used only if getWidgetData leaves a field unset.
					WidgetData widgetData = new WidgetData(0, "N/A", 0);

					getWidgetData(widgetData);

					String packageName = context.getPackageName();

					Log.d(DEBUG_TAG, "packageName: " + packageName);

					RemoteViews remoteView = new RemoteViews(context
							.getPackageName(), R.layout.wifi_widget_small);
					remoteView.setTextViewText(R.id.widget_count, String
							.valueOf(widgetData.openCount));
					remoteView.setTextViewText(R.id.widget_ssid,
							widgetData.openSSID);
					remoteView.setTextViewText(R.id.widget_detail, String
							.valueOf(widgetData.getLevelPercent())
							+ " %");
					// getImageID returns 0 to 5, one index for each of the six colour drawables.
					remoteView.setImageViewResource(R.id.widget_image, imgid[widgetData
							.getImageID()]);
					remoteView.setImageViewResource(R.id.widget_connect,
							connectimgid[widgetData.getConnectImageID()]);
					remoteView.setTextViewText(R.id.widget_app,
							widgetData.curSSID);

					// showAds hides the open-network name, level and colour image, leaving the
					// count and the current SSID visible.
					if (widgetData.showAds) {
						remoteView.setViewVisibility(R.id.widget_ssid, View.GONE);
						remoteView.setViewVisibility(R.id.widget_detail, View.GONE);
						remoteView.setViewVisibility(R.id.widget_image, View.GONE);
					} else {
						remoteView.setViewVisibility(R.id.widget_ssid, View.VISIBLE);
						remoteView.setViewVisibility(R.id.widget_detail, View.VISIBLE);
						remoteView.setViewVisibility(R.id.widget_image, View.VISIBLE);
					}

					// A failure while building the update or scheduling the alarm is logged, and
					// the service is still stopped below.
					try {
						Intent launchAppIntent = new Intent(context,
								FreeWifiActivity.class);

						launchAppIntent.setAction(Intent.ACTION_MAIN);
						launchAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						PendingIntent launchAppPendingIntent = PendingIntent
								.getActivity(context, 0, launchAppIntent, 0);

						remoteView.setOnClickPendingIntent(R.id.widget_count,
								launchAppPendingIntent);
						remoteView.setOnClickPendingIntent(R.id.widget_ssid,
								launchAppPendingIntent);
						remoteView.setOnClickPendingIntent(R.id.widget_image,
								launchAppPendingIntent);
						remoteView.setOnClickPendingIntent(R.id.widget_detail,
								launchAppPendingIntent);
						remoteView.setOnClickPendingIntent(R.id.widget_app,
								launchAppPendingIntent);
						remoteView.setOnClickPendingIntent(R.id.widget_logo,
								launchAppPendingIntent);
						ComponentName thisWidget = new ComponentName(context,
								WifiWidgetSmall.class);
						AppWidgetManager appWidgetManager = AppWidgetManager
								.getInstance(context);
						appWidgetManager.updateAppWidget(thisWidget,
								remoteView);

						// updateFreq is in seconds: 60 makes the first alarm fire 60000 ms from
						// now and repeat every 60000 ms; 0 cancels the alarm.
						// ELAPSED_REALTIME_WAKEUP fires even while the device sleeps.
						if (widgetData.updateFreq == 0) {
							alarms.cancel(alarmIntent);
						}  else {
							int alarmType = AlarmManager.ELAPSED_REALTIME_WAKEUP;
							long timeToRefresh = SystemClock.elapsedRealtime()
									+ widgetData.updateFreq * 1000;
							alarms.setRepeating(alarmType, timeToRefresh,
									widgetData.updateFreq * 1000, alarmIntent);
						}
					} catch (Exception e) {
						Log.e(DEBUG_TAG, "Failed to update widget", e);
					}

					// stopSelfResult stops the service only if startId is the latest start, so an
					// earlier thread that finishes first leaves a newer run alive.
					if (!WidgetUpdateServiceSmall.this.stopSelfResult(startId)) {
						Log.e(DEBUG_TAG, "Failed to stop service");
					}
				}

				// Fills widgetData from the app preferences and derives showAds and the final
				// refresh period.
				private void getWidgetData(WidgetData widgetData) {

					// Restore preferences
					SharedPreferences settings = getSharedPreferences("AIS3BB_PREFERENCE", MODE_PRIVATE);
					widgetData.openCount = settings.getInt("PREF_OPEN_COUNT", 0);
					widgetData.openLevel = settings.getFloat("PREF_OPEN_LEVEL", 0);
					widgetData.openSSID = settings.getString("PREF_OPEN_SSID", "N/A");
					int wcount = settings.getInt("PREF_WIDGET_COUNT", 0);

					long clicktime = settings.getLong("PREF_LAST_AD_CLICK", 0);
					widgetData.minLevel = settings.getInt("PREF_MIN_LEVEL", 0);
					// Negative stored indexes are clamped to 0 so the array lookup below never
					// uses a negative index.
					if (widgetData.minLevel < 0)
						widgetData.minLevel = 0;
					widgetData.updateFreq = settings.getInt("PREF_UPDATE_FREQ", 1);
					if (widgetData.updateFreq < 0)
						widgetData.updateFreq = 0;

					// stored values are indexes into the resource arrays
					Resources r = getResources();
					int[] minlevelVal = r.getIntArray(R.array.min_level_values);
					int[] updateFreqVal = r.getIntArray(R.array.update_freq_values);
					widgetData.minLevel = minlevelVal[widgetData.minLevel];
					widgetData.updateFreq = updateFreqVal[widgetData.updateFreq];

					widgetData.connectionStatus = settings.getInt("PREF_CONNECTION_STATUS", 0);
					widgetData.curSSID = settings.getString("PREF_SSID", "");

					// showAds ends false on every branch; the branches differ only in whether
					// updateFreq is forced to 60 seconds, which happens when the widget count is
					// above 2.
					if (clicktime == 0) {
						if (wcount > 2) {
							widgetData.showAds = false;
							widgetData.updateFreq = 60;
						} else {
							widgetData.showAds = false;
						}
					} else {
						// Expiry is the last ad click plus 3 hours: a click at 10:00 with the
						// clock at 12:30 is before 13:00, so the first branch applies.
						Date dt = new Date(clicktime);
						Calendar cal = Calendar.getInstance();
						Date curdt = cal.getTime();
						cal.setTime(dt);

						cal.add(Calendar.HOUR, 3);
						Date expdt = cal.getTime();

						if (curdt.compareTo(expdt) < 0) {
							widgetData.showAds = false;
						} else if (wcount > 2) {
							widgetData.showAds = false;
							widgetData.updateFreq = 60;
						} else {
							widgetData.showAds = false;
						}
					}

				}
			}; // end of Thread

			// start thread
			widgetUpdateThread.start();

			// If the process is killed, the service is restarted with the last intent redelivered.
			return START_REDELIVER_INTENT;
		}

		@Override
		public void onDestroy() {
			// Only the thread from the most recent start is kept in the field, so only that one is
			// interrupted.
			widgetUpdateThread.interrupt();
			super.onDestroy();
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		/**
		 * Plain holder filled by getWidgetData; the constructor's third argument becomes
		 * openLevel.
		 */
		public static class WidgetData {
			public WidgetData(int openCount, String SSID, double levelPercent) {
				this.openCount = openCount;
				openSSID = SSID;
				openLevel = levelPercent;
			}

			int openCount = 0;
			double openLevel = 0;
			String openSSID = "";
			int minLevel = 0;
			int updateFreq = 0;
			boolean showAds = false;
			int connectionStatus = 0;
			String curSSID = "";

			public int getOpenCount() {
				return openCount;
			}

			public String getSSID() {
				return openSSID;
			}

			/**
			 * Rounds to two decimals: 73.456 becomes round(7345.6) = 7346, divided by 100 gives
			 * 73.46.
			 */
			public double getLevelPercent() {
				return roundDouble(openLevel, 2);
			}

			/**
			 * Buckets of 20 points from green down to red: 55.0 gives 2 and 85.0 gives 0. Zero,
			 * negative or above 150 gives 5, the black image.
			 */
			public int getImageID() {
				double level = getLevelPercent();
				if (level > 80 && level <= 150) {
					return 0;
				} else if (level > 60 && level <= 80) {
					return 1;
				} else if (level > 40 && level <= 60) {
					return 2;
				} else if (level > 20 && level <= 40) {
					return 3;
				} else if (level > 0 && level <= 20) {
					return 4;
				} else {
					return 5;
				}

			}

			public int getConnectionStatus() {
				return connectionStatus;
			}

			/**
			 * Status 0, 1 or 2 maps to the same index; any other value falls back to 0, the
			 * no-connection image.
			 */
			public int getConnectImageID() {
				int ret = 0;
				if (connectionStatus == 0) {
					ret = 0;
				} else if (connectionStatus == 1) {
					ret = 1;
				} else if (connectionStatus == 2) {
					ret = 2;
				}

				return ret;
			}

			private static final double roundDouble(double d, int places) {
				return Math.round(Math.pow(10, places) * d)
						/ Math.pow(10, places);
			}
		}
	}

	/**
	 * Light redraw service that reads only the static mWifiEnable, mConnectState and mSsid fields
	 * set by the provider and never touches preferences or the alarm.
	 */
	public static class WidgetUpdateWifiSmall extends Service {

		private static final String DEBUG_TAG = WidgetUpdateServiceSmall.class
				.getSimpleName();
		Thread widgetUpdateThread = null;
		AlarmManager alarms;
		PendingIntent alarmIntent;

		@Override
		public void onCreate() {

		}

		@Override
		public int onStartCommand(Intent intent, int flags, final int startId) {

			widgetUpdateThread = new Thread() {
				public void run() {
					Context context = WidgetUpdateWifiSmall.this;
					Integer[] connectimgid = { R.drawable.noconnect,
							R.drawable.mobileconnect, R.drawable.wificonnect };
					Integer[] imgid = { R.drawable.green, R.drawable.blue,
							R.drawable.yellow, R.drawable.orange,
							R.drawable.red, R.drawable.black };

					RemoteViews remoteView = new RemoteViews(context
							.getPackageName(), R.layout.wifi_widget_small);
					// Wifi enabled shows the connection icon for mConnectState and the current
					// SSID; disabled clears the SSID and resets the count, name, level and colour
					// image.
					if (mWifiEnable == true) {
						remoteView.setImageViewResource(R.id.widget_connect,
								connectimgid[mConnectState]);
						remoteView.setTextViewText(R.id.widget_app, mSsid);
					} else {
						remoteView.setImageViewResource(R.id.widget_connect,
								connectimgid[WifiActivity.WIDGET_NO_CONNECTION]);
						remoteView.setTextViewText(R.id.widget_app, "");

						// reset view
						remoteView.setTextViewText(R.id.widget_count, "0");
						remoteView.setTextViewText(R.id.widget_ssid,
								"Disabled");
						remoteView.setTextViewText(R.id.widget_detail, "0.0" + " %");
						// COLOR_BLACK indexes imgid, the same colour table the full service uses.
						remoteView.setImageViewResource(R.id.widget_image,
								imgid[WifiActivity.COLOR_BLACK]);
					}

					ComponentName thisWidget = new ComponentName(
							WidgetUpdateWifiSmall.this, WifiWidgetSmall.class);
					AppWidgetManager appWidgetManager = AppWidgetManager
							.getInstance(context);
					// Applied onto what the widget shows, so the views not set here keep their values.
					appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), remoteView);

					// Same startId rule as in the full service: only the latest start stops the
					// service.
					if (!WidgetUpdateWifiSmall.this.stopSelfResult(startId)) {
						Log.e(DEBUG_TAG, "Failed to stop service");
					}
				}
			};

			// start thread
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

	}

}
