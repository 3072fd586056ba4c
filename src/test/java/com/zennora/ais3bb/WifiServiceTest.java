/*
 * Runs WifiService against the shadow radio that Radio fills. Each test seeds preferences and scan
 * results, starts the service and idles the main looper. It then reads what the service left:
 * counts, strongest SSID and level for open and secured networks, the WIFI_REFRESHED broadcast and
 * the posted notifications.
 */
package com.zennora.ais3bb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class WifiServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("AIS3BB_PREFERENCE", 0);

	/** Starts the service as the host does and delivers the scan results the radio posts. */
	private void runScan() {
		// Each call builds a new service instance, so nothing carries over between runs except the
		// preferences and the radio's state.
		Robolectric.buildService(WifiService.class).create().startCommand(0, 1);
		// Without this idle, the scan-results receiver would not have run when the asserts read
		// the preferences.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean refreshedSent() {
		// Checks every broadcast sent since the test began, so a refresh from any earlier run also
		// counts.
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (WifiActivity.WIFI_REFRESHED.equals(intent.getAction())) return true;
		return false;
	}

	private Notification notification(int id) {
		// Gives null when no notification with that id is posted, which the assertNull checks rely
		// on.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	@Test
	public void scanStoresTheStrongestFilteredNetworkAndCountsAndNotifies() {
		prefs.edit().putBoolean("PREF_NOTIFICATION", true).commit();
		// Only the second network matches no default filter, and it is dropped although it is the
		// strongest. Two open matches remain at -61 and -70, and -61 wins. The one WPA2 network is
		// counted as secured. Matching ignores case and accepts a filter inside a longer name.
		Radio.scan("Home-3BB-5G,[WPA2-PSK][ESS],-80", "cafe,[ESS],-40", "3BB_WiFi,[ESS],-61", ".@ AIS,[ESS],-70");
		runScan();

		assertEquals(2, prefs.getInt("PREF_OPEN_COUNT", -1));
		assertEquals("3BB_WiFi", prefs.getString("PREF_OPEN_SSID", null));
		// -61 dBm is stored as 60.0, the same percentage the Wifi model gives in WifiTest.
		assertEquals(60.0f, prefs.getFloat("PREF_OPEN_LEVEL", -1), 0.001);
		assertEquals(1, prefs.getInt("PREF_SECURED_COUNT", -1));
		assertEquals("Home-3BB-5G", prefs.getString("PREF_SECURED_SSID", null));
		assertEquals(1, prefs.getInt("PREF_WIDGET_COUNT", -1));
		assertTrue(refreshedSent());
		// The open notification's title is the chosen SSID, and open and secured notifications
		// carry different ticker texts.
		Notification found = notification(WifiService.OPEN_NOTIFICATION_ID);
		assertEquals("3BB_WiFi", shadowOf(found).getContentTitle().toString());
		assertEquals("3BB Wifi Detected", found.tickerText.toString());
		assertEquals(R.drawable.icon, found.icon);
		assertEquals("Wifi Detected", notification(WifiService.SECURED_NOTIFICATION_ID).tickerText.toString());
	}

	@Test
	public void ownFilterAndMinimumLevelDecideWhatIsKept() {
		// Adds a third SSID filter and raises the minimum level to index 3.
		prefs.edit().putString("PREF_SSID_FILTER3", "cafe").putInt("PREF_MIN_LEVEL", 3).commit();
		Radio.scan("cafe,[ESS],-40", "3BB_WiFi,[ESS],-61", "CAFE 2,[ESS],-50", "other,[ESS],-30");
		runScan();
		// The filtered "cafe" network at -40 and the default-filtered network at -61 are kept.
		// "CAFE 2" is stronger than -61 yet not counted, so this user filter does not match it,
		// and the unfiltered "other" is dropped.
		assertEquals(2, prefs.getInt("PREF_OPEN_COUNT", -1));
		assertEquals("cafe", prefs.getString("PREF_OPEN_SSID", null));

		// At index 4 the -61 network is too weak, so the open group is stored as count 0 with SSID
		// "N/A".
		prefs.edit().putInt("PREF_MIN_LEVEL", 4).commit();
		Radio.scan("3BB_WiFi,[ESS],-61");
		runScan();
		assertEquals(0, prefs.getInt("PREF_OPEN_COUNT", -1));
		assertEquals("N/A", prefs.getString("PREF_OPEN_SSID", null));
	}

	@Test
	public void notificationFiltersPickTheFirstMatchOrTheTopEntryWhenAllAreEmpty() {
		// The first notification filter matches nothing, the second is empty and the third matches
		// only the weaker network.
		prefs.edit().putBoolean("PREF_NOTIFICATION", true).putString("PREF_NOTIFICATION_FILTER", "zzz")
				.putString("PREF_NOTIFICATION_FILTER2", "").putString("PREF_NOTIFICATION_FILTER3", "ais").commit();
		Radio.scan("3BB_WiFi,[ESS],-45", "AIS SUPER,[ESS],-61");
		runScan();
		// The weaker network is notified, so a later filter's match wins over signal strength.
		assertEquals("AIS SUPER", shadowOf(notification(WifiService.OPEN_NOTIFICATION_ID)).getContentTitle().toString());

		prefs.edit().putString("PREF_NOTIFICATION_FILTER", "nothing").putString("PREF_NOTIFICATION_FILTER3", "").commit();
		// Clears the earlier notification so the assertNull below means this run posted none.
		app.getSystemService(NotificationManager.class).cancelAll();
		// The radio still holds the last scan, so the same two networks are offered again.
		runScan();
		assertNull(notification(WifiService.OPEN_NOTIFICATION_ID));

		prefs.edit().putString("PREF_NOTIFICATION_FILTER", "").commit();
		runScan();
		// With every notification filter empty, the first listed network, here also the strongest
		// at -45, is notified.
		assertEquals("3BB_WiFi", shadowOf(notification(WifiService.OPEN_NOTIFICATION_ID)).getContentTitle().toString());

		prefs.edit().putBoolean("PREF_NOTIFICATION", false).commit();
		app.getSystemService(NotificationManager.class).cancelAll();
		runScan();
		// With notifications off, nothing is posted even though the empty filters would otherwise
		// pick a network.
		assertNull(notification(WifiService.OPEN_NOTIFICATION_ID));
	}

	@Test
	public void wifiOffStoresDisabledPlaceholders() {
		WifiManager wifi = Radio.scan("3BB_WiFi,[ESS],-45");
		// Wi-Fi is turned off after the results are set, so the service sees the disabled state
		// despite a network being in range.
		wifi.setWifiEnabled(false);
		runScan();
		assertEquals("Disabled", prefs.getString("PREF_OPEN_SSID", null));
		assertEquals("Disabled", prefs.getString("PREF_SECURED_SSID", null));
		assertEquals(0, prefs.getInt("PREF_OPEN_COUNT", -1));
		assertEquals("", prefs.getString("PREF_SSID", null));
		// Only the presence of the status key is checked, not its value.
		assertTrue(prefs.contains("PREF_CONNECTION_STATUS"));
		assertTrue(refreshedSent());
	}

	@Test
	public void refusedScanReconnectsAndStoresNothing() {
		// An earlier start's scan began but brought no results, so its receiver is still registered.
		WifiManager wifi = Radio.scan();
		// This first start begins a scan, but the looper is not idled, so its results receiver is
		// never called and stays registered.
		ServiceController<WifiService> service = Robolectric.buildService(WifiService.class).create().startCommand(0, 1);
		Radio.scan("3BB_WiFi,[ESS],-45");
		// From now on startScan returns false.
		shadowOf(wifi).setStartScanSucceeds(false);
		WifiConfiguration home = new WifiConfiguration();
		home.SSID = "\"home\"";
		// A saved, enabled network gives the service something to reconnect to. addNetwork returns
		// the network id that enableNetwork takes.
		wifi.enableNetwork(wifi.addNetwork(home), false);
		service.startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		// The shadow reports the saved network's quoted SSID, so the refused scan led to a
		// reconnect.
		assertEquals("\"home\"", wifi.getConnectionInfo().getSSID());
		assertTrue(refreshedSent());
		// Nothing is stored, although the radio now holds a result.
		assertFalse(prefs.contains("PREF_OPEN_SSID"));
		// No receiver for scan results is left, so the refused start also removed the one the
		// first start registered.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)).isEmpty());
	}
}
