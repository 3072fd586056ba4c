/*
 * Android service that scans nearby Wi-Fi networks each time it is started and saves a summary for
 * other screens to read. On each start it reloads settings, asks WifiManager for a scan and
 * registers a receiver that waits for the results. The receiver splits the networks that pass the
 * filters into open and secured lists and sorts each list with LevelPercentComparable. It then
 * writes the counts, the first network of each list and the connection status into the
 * "AIS3BB_PREFERENCE" store, may post notifications, and broadcasts WIFI_REFRESHED. When Wi-Fi is
 * off, it writes "Disabled" placeholders to the same store instead.
 */
package com.zennora.ais3bb;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class WifiService extends Service {
	
	WifiManager wifi;
	BroadcastReceiver rcvWifiScan = null;
	
	AlarmManager alarms;
	PendingIntent alarmIntent;
	
	/**
	 * Refilled on every scan result. wifiAll receives only networks whose getOpenorSecured is not
	 * "SECURED"; secured ones go to wifiSecured. Both lists must pass the filters in
	 * addNewWifiAll.
	 */
	ArrayList<Wifi> wifiAll = new ArrayList<Wifi>();
	ArrayList<Wifi> wifiSecured = new ArrayList<Wifi>();
	
	public static final int OPEN_NOTIFICATION_ID = 1;
	public static final int SECURED_NOTIFICATION_ID = 2;
	
	/**
	 * minLevel and updateFreq hold values looked up in resource arrays, not the stored indexes.
	 */
	int minLevel = 0;
	int updateFreq = 0;
	boolean autoUpdate = false;
	boolean notification = false;
	int widgetCount = 0;
	long lastClick = 0;	
	
	String ssidFilter1 = "";
	String mSSID = "";
	String ssidFilter2 = "";
	String ssidFilter3 = "";
	
	/**
	 * notificationFilterFlag is false only when all three notification filters are empty strings.
	 */
	String notificationFilter = "";
	String notificationFilter2 = "";
	String notificationFilter3 = "";
	boolean notificationFilterFlag;

	/**
	 * Last SSID notified for each notification ID. It lives only as long as the service instance
	 * and stops the same network from being announced twice in a row.
	 */
	String lastOpenSSID = "";
	String lastSecuredSSID = "";
	
	/**
	 * Rewritten by every call to checkNetworkConnection.
	 */
	boolean HaveConnectedWifi = false;
	boolean HaveConnectedMobile = false;
	
	ConnectivityManager cm;
	
	@Override
	public void onCreate() {
		wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {										
			
		// Settings are reread on every start command, so a preference change takes effect on the
		// next start.
		updateFromPreferences();
		
		boolean Isrun = true;
		
		// Drops any receiver left from an earlier start whose scan brought no results.
		stopScan();
		// Handles a scan result. It reads the connection state first, rebuilds both lists,
		// unregisters itself, then publishes the summary.
		rcvWifiScan = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					checkNetworkConnection();
					
					int connectionStatus;
					// Wi-Fi wins when both are connected.
					if (HaveConnectedWifi) connectionStatus = WifiActivity.CONNECTION_WIFI;
					else if (HaveConnectedMobile) connectionStatus = WifiActivity.CONNECTION_MOBILE;
					else connectionStatus = WifiActivity.CONNECTION_NO_CONNECTION;
					

					// The SSID of the current connection is saved as PREF_SSID, apart from the
					// scan list.
					WifiInfo winfo = wifi.getConnectionInfo();
					String SSID = winfo.getSSID();
									
					List<ScanResult> resultList = wifi.getScanResults();
					int count = resultList.size();
					wifiAll.clear();
					wifiSecured.clear();
					
					ListIterator<ScanResult> results = resultList.listIterator();
					while (results.hasNext()) {
						ScanResult info = results.next();
						Wifi wifi = new Wifi(info);
						addNewWifiAll(wifi);
						publishProgress(wifi);
					}
					
					// Unregistering here means later scan broadcasts are ignored until the next
					// start command registers a receiver again. If an exception is thrown before
					// this line, the receiver stays registered until the next stopScan.
					stopScan();
					
					if (wifiAll.size() > 0)
						Collections.sort(wifiAll, new LevelPercentComparable());
															
					if (wifiSecured.size() > 0)
						Collections.sort(wifiSecured, new LevelPercentComparable());					
					
					// An empty Wifi stands in when a list is empty; updateWidget then takes its
					// count-zero branch and never reads it.
					Wifi _wifiAll = (wifiAll.size() > 0 ? wifiAll.get(0) : new Wifi());
					Wifi _wifiSecured = (wifiSecured.size() > 0 ? wifiSecured.get(0) : new Wifi());
					
					updateWidget(wifiAll.size(), _wifiAll, wifiSecured.size(), _wifiSecured, connectionStatus, SSID);

					// An exception anywhere above is swallowed, and this broadcast is then
					// skipped.
					sendBroadcast(new Intent(WifiActivity.WIFI_REFRESHED));
				} catch(Exception ex) {
				} 
			}
		};

		if (Isrun) {
			if (wifi.isWifiEnabled()){
							
				// The receiver is registered only when startScan reports that the scan request was
				// accepted.
				if (wifi.startScan())
					registerReceiver(rcvWifiScan, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));			
				
				else 
				{
					// Tries reassociate and falls back to reconnect; the earlier receiver was
					// dropped at the start.
					if ( !wifi.reassociate() )
						wifi.reconnect();
					sendBroadcast(new Intent(WifiActivity.WIFI_REFRESHED));
				}
				
			} else {
				
				// Wi-Fi is off, so no scan is made; only the connection status is real data here.
				checkNetworkConnection();
				
				int connectionStatus;
				if (HaveConnectedWifi) connectionStatus = WifiActivity.CONNECTION_WIFI;
				else if (HaveConnectedMobile) connectionStatus = WifiActivity.CONNECTION_MOBILE;
				else connectionStatus = WifiActivity.CONNECTION_NO_CONNECTION;
				
				// Uses the same keys as updateWidget, so readers find every field present
				// whichever branch ran.
				SharedPreferences preferences = getSharedPreferences("AIS3BB_PREFERENCE", Context.MODE_PRIVATE);				
				SharedPreferences.Editor editor = preferences.edit();					
				editor.putInt("PREF_OPEN_COUNT", 0);
				editor.putString("PREF_OPEN_SSID", "Disabled");
				editor.putFloat("PREF_OPEN_LEVEL", 0);
				editor.putInt("PREF_SECURED_COUNT", 0);
				editor.putString("PREF_SECURED_SSID", "Disabled");
				editor.putFloat("PREF_SECURED_LEVEL", 0);				
				editor.putInt("PREF_CONNECTION_STATUS", connectionStatus);
				editor.putString("PREF_SSID", "");
				editor.commit();
				
				sendBroadcast(new Intent(WifiActivity.WIFI_REFRESHED));
			}						
		}
		
		// START_STICKY lets the system recreate the service after it is killed, which runs this
		// method again.
		return START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Tolerates a receiver that was never registered or was already removed, so it can be called
	 * at any point.
	 */
	private void stopScan()
	{
		if (rcvWifiScan != null) {
			try {
				unregisterReceiver(rcvWifiScan);
			} catch (IllegalArgumentException ex) {
				// receiver was not registered
			}
		}
	}
	
	/**
	 * Empty hook called once for every scan result before filtering decides whether the network is
	 * kept.
	 */
	protected void publishProgress(Wifi wifi) {}

	private void addNewWifiAll(Wifi _wifi) {
		boolean filter;
		// Keeps a network only if its level is strictly above minLevel and getSSID2 contains any
		// non-empty filter, ignoring case. For example, filter "3bb" matches "Home3BB-5G". Secured
		// networks go to wifiSecured, open ones to wifiAll.
		if (_wifi.getLevelPercent() > minLevel) {					
			filter = false;
			if (!ssidFilter1.equals("") && _wifi.getSSID2().toLowerCase().indexOf(ssidFilter1.toLowerCase())>-1)
				filter = true;
			if (!ssidFilter2.equals("") && _wifi.getSSID2().toLowerCase().indexOf(ssidFilter2.toLowerCase())>-1)
				filter = true;
			if (!ssidFilter3.equals("") && _wifi.getSSID2().toLowerCase().indexOf(ssidFilter3.toLowerCase())>-1)
				filter = true;
			if (filter) {
				if (_wifi.getOpenorSecured().equals("SECURED")) wifiSecured.add(_wifi);
				else wifiAll.add(_wifi);
			}
		}
	}

	/**
	 * If either index is out of range for its resource array, the exception resets autoUpdate,
	 * notification, minLevel and updateFreq. The filters already read keep their new values.
	 */
	private void updateFromPreferences()
	{	
		try {
			int minLevelIndex, freqIndex;
			SharedPreferences preferences = getSharedPreferences("AIS3BB_PREFERENCE", Context.MODE_PRIVATE);
			widgetCount = preferences.getInt("PREF_WIDGET_COUNT", 0);
			lastClick = preferences.getLong("PREF_LAST_AD_CLICK", 0);
			minLevelIndex = preferences.getInt("PREF_MIN_LEVEL", 0);			
			// Negative stored indexes are clamped to 0. Too-large ones are not checked and fall to
			// the catch below.
			if (minLevelIndex<0) minLevelIndex=0;				
			freqIndex = preferences.getInt("PREF_UPDATE_FREQ", 0);
			if (freqIndex<0) freqIndex=0;			
			autoUpdate = preferences.getBoolean("PREF_AUTO_UPDATE", false);
			notification = preferences.getBoolean("PREF_NOTIFICATION", false);
			
			ssidFilter1 = preferences.getString("PREF_SSID_FILTER1", "3bb");
			// A blank or whitespace-only SSID filter 1 or 2 reverts to its default, so scan
			// filtering always has at least two non-empty filters. Filter 3 and the notification
			// filters may stay empty.
			if(ssidFilter1.trim().equals("")) ssidFilter1="3bb";
			ssidFilter2 = preferences.getString("PREF_SSID_FILTER2", "ais");
			if(ssidFilter2.trim().equals("")) ssidFilter2="ais";
			ssidFilter3 = preferences.getString("PREF_SSID_FILTER3", "");
			
			notificationFilter = preferences.getString("PREF_NOTIFICATION_FILTER", "3bb");
			notificationFilter2 = preferences.getString("PREF_NOTIFICATION_FILTER2", "ais");
			notificationFilter3 = preferences.getString("PREF_NOTIFICATION_FILTER3", "");
			
			if(notificationFilter.equals("") && notificationFilter2.equals(""	) && notificationFilter3.equals("")) 
				notificationFilterFlag = false;
			else
				notificationFilterFlag = true;
			
			Resources r = getResources();
			int[] minLevelValues = r.getIntArray(R.array.min_level_values);
			int[] freqValues = r.getIntArray(R.array.update_freq_values);
			// For example, a stored PREF_MIN_LEVEL of 2 selects min_level_values[2] as the
			// threshold.
			minLevel = minLevelValues[minLevelIndex];
			updateFreq = freqValues[freqIndex];
		} catch (Exception ex) {
			autoUpdate = false;
			notification = false;
			minLevel = 0;
			updateFreq = 0;
		}		
	}

	/**
	 * Stages every value in one editor and commits once at the end. Any exception discards the
	 * whole update.
	 */
	private void updateWidget(int openCount, Wifi wifi, int securedCount, Wifi wifiSec, int connectionStatus, String SSID) {						
		try {
			Wifi notifiedWifi = null;
			SharedPreferences preferences = getSharedPreferences("AIS3BB_PREFERENCE", Context.MODE_PRIVATE);				
			SharedPreferences.Editor editor = preferences.edit();
						
			if (openCount == 0) {
				editor.putInt("PREF_OPEN_COUNT", openCount);
				editor.putString("PREF_OPEN_SSID", "N/A");
				editor.putFloat("PREF_OPEN_LEVEL", 0);
			} else {
				editor.putInt("PREF_OPEN_COUNT", openCount);
				editor.putString("PREF_OPEN_SSID", wifi.getSSID2());												
				// The level goes through its String form to a float. For example, 75 becomes "75"
				// and then 75.0f.
				editor.putFloat("PREF_OPEN_LEVEL", Float.parseFloat(String.valueOf(wifi.getLevelPercent())));
				
				// With notification filters set, this picks the first network in the sorted list
				// whose getSSID contains any non-empty filter, ignoring case. No notification is
				// posted when none match.
				if(notificationFilterFlag) {
					Boolean found = false;
					for (Wifi _wifi : wifiAll) {
						if (!notificationFilter.equals("") && _wifi.getSSID().toLowerCase().contains(notificationFilter.toLowerCase())) {
							found = true;
							notifiedWifi = _wifi;
							break;
						}
						if (!notificationFilter2.equals("") && _wifi.getSSID().toLowerCase().contains(notificationFilter2.toLowerCase())) {
							found = true;
							notifiedWifi = _wifi;
							break;
						}
						if (!notificationFilter3.equals("") && _wifi.getSSID().toLowerCase().contains(notificationFilter3.toLowerCase())) {
							found = true;
							notifiedWifi = _wifi;
							break;
						}						
					}
					if (found) addNotification(notifiedWifi, OPEN_NOTIFICATION_ID);
				} else {
					// Without notification filters, the first network of the sorted list is
					// announced.
					notifiedWifi = wifi;
					addNotification(notifiedWifi, OPEN_NOTIFICATION_ID);
				}
			}
			
			if (securedCount == 0) {
				editor.putInt("PREF_SECURED_COUNT", securedCount);
				editor.putString("PREF_SECURED_SSID", "N/A");
				editor.putFloat("PREF_SECURED_LEVEL", 0);
			} else {
				editor.putInt("PREF_SECURED_COUNT", securedCount);
				editor.putString("PREF_SECURED_SSID", wifiSec.getSSID2());
				editor.putFloat("PREF_SECURED_LEVEL", Float.parseFloat(String.valueOf(wifiSec.getLevelPercent())));
				
				if(notificationFilterFlag) {
					Boolean found = false;
					for (Wifi _wifi : wifiSecured) {
						if (!notificationFilter.equals("") && _wifi.getSSID().toLowerCase().contains(notificationFilter.toLowerCase())) {
							found = true;
							notifiedWifi = _wifi;
							break;
						}	
						if (!notificationFilter2.equals("") && _wifi.getSSID().toLowerCase().contains(notificationFilter2.toLowerCase())) {
							found = true;
							notifiedWifi = _wifi;
							break;
						}
						if (!notificationFilter3.equals("") && _wifi.getSSID().toLowerCase().contains(notificationFilter3.toLowerCase())) {
							found = true;
							notifiedWifi = _wifi;
							break;
						}
					}
					if (found) addNotification(notifiedWifi, SECURED_NOTIFICATION_ID);
				} else {
					notifiedWifi = wifiSec;
					addNotification(notifiedWifi, SECURED_NOTIFICATION_ID);
				}
			}
			
			// Cycles the stored counter through 1, 2, 3. For example, a stored 3 resets to 0 and
			// is saved as 1.
			if (widgetCount>2) widgetCount=0;
			++widgetCount;
			editor.putInt("PREF_WIDGET_COUNT", widgetCount);
			
			editor.putInt("PREF_CONNECTION_STATUS", connectionStatus);
			editor.putString("PREF_SSID", SSID);
			
			// commit writes synchronously, so the values are stored before WIFI_REFRESHED is
			// broadcast.
			editor.commit();
		} catch(Exception ex) {}
	}
	
	/**
	 * The notification ID is also the request code, so each notification keeps its own
	 * PendingIntent and "noitification_id" extra.
	 */
	private PendingIntent makePendingIntent(int notificaitonID) {
		// FLAG_UPDATE_CURRENT keeps an existing PendingIntent with the same request code but
		// replaces its extras with these.
		PendingIntent launchIntent = PendingIntent.getActivity(
				this, notificaitonID,
				new Intent(this, FreeWifiActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("noitification_id", notificaitonID),
				PendingIntent.FLAG_UPDATE_CURRENT);
		return launchIntent;
	}
	
	/**
	 * Clears both flags first, so if the lookup fails both stay false and the result is false.
	 * Networks are matched by type name, and any connected network of a type sets its flag.
	 */
	private boolean checkNetworkConnection()
	{
		HaveConnectedWifi = false;
		HaveConnectedMobile = false;
		try {			
			cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] netInfo = cm.getAllNetworkInfo();

			for (NetworkInfo ni : netInfo) {
				if (ni.getTypeName().equalsIgnoreCase("WIFI"))
					if (ni.isConnected())
						HaveConnectedWifi = true;

				if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
					if (ni.isConnected())
						HaveConnectedMobile = true;
			}
		}
		catch (Exception ex) {}
		return HaveConnectedWifi || HaveConnectedMobile;
	}
	
	/**
	 * Reused by each call; it holds the last notification built.
	 */
	private Notification newWifiNotification;
	public void addNotification(Wifi _wifi, int notificationID) {
		String tickerText = "";
		int icon = 0;
		String svcName;
		NotificationManager notificationManager;
		long when;
		String expandedTitle;
		String expandedText;
		PendingIntent launchIntent;
	    
		// When notifications are off, nothing is posted and the last-SSID fields are left
		// unchanged.
		if (notification) {
			Context context = getApplicationContext();
			
			if (notificationID == OPEN_NOTIFICATION_ID) {
				tickerText = "3BB Wifi Detected";
				icon = R.drawable.icon;
				
				// Skips the open notification when its SSID matches the last one announced,
				// ignoring case.
				if (lastOpenSSID.equalsIgnoreCase(_wifi.getSSID())) return;				
			}
			
			if (notificationID == SECURED_NOTIFICATION_ID) {
				tickerText = "Wifi Detected";
				icon = R.drawable.iconsecured;
				
				// Same repeat check for the secured notification.
				if (lastSecuredSSID.equalsIgnoreCase(_wifi.getSSID())) return;				
			}
			
			// Prepare intent which is triggered if the notification is selected
			launchIntent = makePendingIntent(notificationID);
			
			svcName = Context.NOTIFICATION_SERVICE;
			notificationManager = (NotificationManager) getSystemService(svcName);
			
			expandedTitle = _wifi.getSSID2();
			// Shows the network's getCapabilities2 text and its level as a percentage.
			expandedText = _wifi.getCapabilities2() + " Signal strength " + _wifi.getLevelPercent() + "%";
					
			when = System.currentTimeMillis();
			newWifiNotification = new Notification(icon, tickerText, when);
			// Vibrate
			newWifiNotification.defaults |= Notification.DEFAULT_VIBRATE;
			// remove notification icon on click
			newWifiNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			newWifiNotification.setLatestEventInfo(context, expandedTitle,
					expandedText, launchIntent);
			newWifiNotification.when = System.currentTimeMillis();
			// Reusing the ID replaces any notification already shown for the same category instead
			// of adding another.
			notificationManager.notify(notificationID, newWifiNotification);
			// The SSID is recorded only after notify, so a failure earlier leaves the repeat check
			// unchanged.
			if (notificationID == OPEN_NOTIFICATION_ID) lastOpenSSID = _wifi.getSSID();
			if (notificationID == SECURED_NOTIFICATION_ID) lastSecuredSSID = _wifi.getSSID();
		}
	}
}
