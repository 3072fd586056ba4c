/*
 * Drives the home-screen widget providers and their update services with WidgetHostShadow as the
 * host. A broadcast, a placement or a direct start makes a provider start an update service. That
 * service's drawing thread fills the widget's RemoteViews from the scan values in
 * "AIS3BB_PREFERENCE" and sets the refresh alarm. storeAScan seeds those values before every test.
 * runStartedService plays the host by building the queued service and joining its thread before
 * any view is read.
 */
package com.zennora.ais3bb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class WifiWidgetTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("AIS3BB_PREFERENCE", 0);
	private AppWidgetManager widgets;
	private AlarmManager alarms;

	@Before
	public void storeAScan() {
		widgets = AppWidgetManager.getInstance(app);
		alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// As on a device, a full update replaces what the widget shows.
		shadowOf(widgets).setAlwaysRecreateViewsDuringUpdate(true);
		// Seeds three open networks, a level of 72.456, connection status 2, a quoted SSID and
		// update frequency index 2.
		prefs.edit().putInt("PREF_OPEN_COUNT", 3).putString("PREF_OPEN_SSID", "3BB_WiFi")
				.putFloat("PREF_OPEN_LEVEL", 72.456f).putInt("PREF_CONNECTION_STATUS", 2)
				.putString("PREF_SSID", "\"home\"").putInt("PREF_UPDATE_FREQ", 2).commit();
	}

	/** Runs the service the widget started, as the host would, and waits for its drawing thread. */
	private void runStartedService() throws Exception {
		// getNextStartedService removes and returns the oldest queued start intent, so each call
		// consumes one start.
		Intent started = shadowOf(app).getNextStartedService();
		@SuppressWarnings("unchecked")
		Class<? extends Service> type = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
		// The service is built with the original intent, so it sees the same component and extras.
		Service service = Robolectric.buildService(type, started).create().startCommand(0, 1).get();
		// getDeclaredField finds only a field declared on that exact class, and get fails with
		// IllegalAccessException unless the field is accessible from this package.
		Thread thread = (Thread) type.getDeclaredField("widgetUpdateThread").get(service);
		// Waits at most ten seconds. If the thread is still running, the test goes on and may read
		// views that are not yet drawn.
		thread.join(10000);
	}

	private String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	private int image(View widget, int id) {
		// Gives the drawable resource id the ImageView was last set from.
		return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void refreshDrawsTheStoredScanAndSetsTheAlarm() throws Exception {
		int id = shadowOf(widgets).createWidget(WifiWidget.class, R.layout.wifi_widget);
		// Placing the widget queues its own start, which is cleared here so the next start
		// examined is the one the refresh causes.
		shadowOf(app).clearStartedServices();
		// The same broadcast WifiService sends after a scan.
		app.sendBroadcast(new Intent(WifiActivity.WIFI_REFRESHED));
		ShadowLooper.idleMainLooper();
		assertEquals(WifiWidget.WidgetUpdateService.class.getName(),
				shadowOf(app).peekNextStartedService().getComponent().getClassName());
		runStartedService();

		View widget = shadowOf(widgets).getViewFor(id);
		assertEquals("3", text(widget, R.id.widget_count));
		assertEquals("3BB_WiFi", text(widget, R.id.widget_ssid));
		// 72.456 is shown rounded to two decimals with a " %" suffix.
		assertEquals("72.46 %", text(widget, R.id.widget_detail));
		// The connected SSID is shown with its quotes, as stored.
		assertEquals("\"home\"", text(widget, R.id.widget_app));
		assertEquals(R.drawable.blue, image(widget, R.id.widget_image));
		assertEquals(R.drawable.wificonnect, image(widget, R.id.widget_connect));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// Frequency index 2 gives a 300-second repeat. ELAPSED_REALTIME_WAKEUP wakes the device
		// when it fires.
		assertEquals(300 * 1000L, alarm.getIntervalMs());
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
	}

	@Test
	public void alarmFollowsTheUpdateFrequencyAndAdClicks() throws Exception {
		shadowOf(widgets).createWidget(WifiWidget.class, R.layout.wifi_widget);
		shadowOf(app).clearStartedServices();
		prefs.edit().putInt("PREF_UPDATE_FREQ", 0).commit();
		app.startService(new Intent(app, WifiWidget.WidgetUpdateService.class));
		runStartedService();
		// At frequency index 0, no alarm is scheduled.
		assertNull(shadowOf(alarms).getNextScheduledAlarm());

		prefs.edit().putInt("PREF_WIDGET_COUNT", 3).commit();
		app.startService(new Intent(app, WifiWidget.WidgetUpdateService.class));
		runStartedService();
		// With PREF_WIDGET_COUNT at 3, a 60-second alarm appears even though the frequency is
		// still index 0.
		assertEquals(60 * 1000L, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());

		Robolectric.buildService(AdMobService.class).create().startCommand(0, 1);
		app.startService(new Intent(app, WifiWidget.WidgetUpdateService.class));
		runStartedService();
		// Once AdMobService has run, the same update schedules no alarm again.
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	private static Intent networkState(int type, String typeName) {
		// The arguments are: no detailed state, the given type, subtype 0, available, connected.
		NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, NetworkInfo.State.CONNECTED);
		// newInstance takes no type name, so it is set by reflection for code that reads
		// getTypeName.
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
	}

	@Test
	public void connectionChangesDrawTheConnectionOrTheDisabledState() throws Exception {
		int id = shadowOf(widgets).createWidget(WifiWidget.class, R.layout.wifi_widget);
		shadowOf(app).clearStartedServices();
		app.startService(new Intent(app, WifiWidget.WidgetUpdateService.class));
		runStartedService();
		// A connected mobile network makes the provider start WidgetUpdateWifi rather than the
		// full update service.
		app.sendBroadcast(networkState(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
		ShadowLooper.idleMainLooper();
		assertEquals(WifiWidget.WidgetUpdateWifi.class.getName(),
				shadowOf(app).peekNextStartedService().getComponent().getClassName());
		runStartedService();
		View widget = shadowOf(widgets).getViewFor(id);
		// Only the connection icon changes to the mobile one; the count and image drawn earlier
		// remain.
		assertEquals(R.drawable.mobileconnect, image(widget, R.id.widget_connect));
		assertEquals("3", text(widget, R.id.widget_count));
		assertEquals(R.drawable.blue, image(widget, R.id.widget_image));

		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		// Drops queued starts so runStartedService picks the one caused by the Wi-Fi state
		// broadcast.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		ShadowLooper.idleMainLooper();
		runStartedService();
		widget = shadowOf(widgets).getViewFor(id);
		// With Wi-Fi off, the widget shows the disabled placeholders, a zero count, 0.0 % and the
		// black and no-connection images, although the preferences were seeded with three
		// networks.
		assertEquals("Disabled", text(widget, R.id.widget_ssid));
		assertEquals("0", text(widget, R.id.widget_count));
		assertEquals("0.0 %", text(widget, R.id.widget_detail));
		assertEquals(R.drawable.black, image(widget, R.id.widget_image));
		assertEquals(R.drawable.noconnect, image(widget, R.id.widget_connect));
	}

	@Test
	public void placedWidgetsAreDrawnAtOnceInAFreshProcess() throws Exception {
		// These static fields keep their values for as long as the class stays loaded, so they are
		// cleared here to start from an empty filter.
		WifiWidget.filter = "";
		WifiWidgetSmall.filter = "";
		int id = shadowOf(widgets).createWidget(WifiWidget.class, R.layout.wifi_widget);
		// No clearStartedServices is called, so this runs the start that placing the widget queued
		// itself.
		runStartedService();
		int small = shadowOf(widgets).createWidget(WifiWidgetSmall.class, R.layout.wifi_widget_small);
		runStartedService();
		assertEquals("3", text(shadowOf(widgets).getViewFor(id), R.id.widget_count));
		// Both sizes show the stored count right after placement, without any refresh broadcast.
		assertEquals("3", text(shadowOf(widgets).getViewFor(small), R.id.widget_count));
	}

	@Test
	public void removingTheLastWidgetCancelsTheRefreshAlarm() throws Exception {
		// Marks widget id 1 as deleted.
		Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1);
		// Each provider is tried in turn. Before each, an update run schedules the alarm, and with
		// no widget placed, the deletion must cancel it.
		for (AppWidgetProvider provider : new AppWidgetProvider[] { new WifiWidget(), new WifiWidgetSmall() }) {
			app.startService(new Intent(app, WifiWidget.WidgetUpdateService.class));
			runStartedService();
			provider.onReceive(app, deleted);
			assertNull(shadowOf(alarms).getNextScheduledAlarm());
		}

		shadowOf(widgets).createWidget(WifiWidgetSmall.class, R.layout.wifi_widget_small);
		runStartedService();
		// A small widget is still placed, so deleting through the large provider leaves the alarm
		// set.
		new WifiWidget().onReceive(app, deleted);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@Test
	public void smallWidgetDrawsTheStoredScan() throws Exception {
		int id = shadowOf(widgets).createWidget(WifiWidgetSmall.class, R.layout.wifi_widget_small);
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(WifiActivity.WIFI_REFRESHED));
		ShadowLooper.idleMainLooper();
		// The refresh queues more than one start. The first is dropped so the peek below sees the
		// small widget's service.
		shadowOf(app).getNextStartedService();
		assertEquals(WifiWidgetSmall.WidgetUpdateServiceSmall.class.getName(),
				shadowOf(app).peekNextStartedService().getComponent().getClassName());
		runStartedService();
		View widget = shadowOf(widgets).getViewFor(id);
		assertEquals("3", text(widget, R.id.widget_count));
		assertEquals("3BB_WiFi", text(widget, R.id.widget_ssid));
		assertEquals(R.drawable.blue, image(widget, R.id.widget_image));
	}

	@Test
	public void refreshAlarmStartsTheScan() {
		// The alarm's action alone starts WifiService; no widget needs to be placed.
		app.sendBroadcast(new Intent(WifiAlarmReceiver.ACTION_REFRESH_WIFI_ALARM));
		ShadowLooper.idleMainLooper();
		assertEquals(WifiService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
