package com.android.sdk.mobgold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.sdk.mobgold.other.AirGold;
import com.android.sdk.mobgold.other.PushAd;
import com.android.sdk.mobgold.server.MobGoldServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushAdTest extends MobGoldTestBase {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences pushPrefs = app.getSharedPreferences("pushPrefs", 0);
	private ShadowNotificationManager notifications;

	@Before
	public void signUp() throws Exception {
		startServer(new MobGoldServer());
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		new AirGold(app, "wifi-app");
	}

	@Test
	public void signUpRecordsTheAppAndDuePushAdIsPostedStampedAndCounted() throws Exception {
		assertEquals("wifi-app", pushPrefs.getString("app_id", null));
		assertFalse(pushPrefs.getBoolean("test_mode", true));
		assertEquals("0", pushPrefs.getString("ad_delay", null));
		assertTrue(pushPrefs.getLong("last_active", 0) > 0);
		assertEquals(PushAd.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		long before = System.currentTimeMillis();
		Robolectric.buildService(PushAd.class).create().startCommand(0, 1);
		waitFor(() -> notifications.size() == 1);
		Notification ad = notifications.getAllNotifications().get(0);
		assertEquals("New hotspots near you", shadowOf(ad).getContentTitle().toString());
		assertEquals("12 free Wifi spots were added this week", shadowOf(ad).getContentText().toString());
		assertTrue(pushPrefs.getLong("lastAd_tstamp", 0) >= before);
		assertEquals("1", pushPrefs.getString("adFrequency", null));
		assertEquals(1, server.hits("/beacon.php"));
	}

	@Test
	public void pushAdNotYetDueFetchesNothing() throws Exception {
		pushPrefs.edit().putLong("lastAd_tstamp", System.currentTimeMillis()).commit();
		int asked = server.hits("/r.php");
		Robolectric.buildService(PushAd.class).create().startCommand(0, 1);
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertEquals(asked, server.hits("/r.php"));
		assertEquals(0, server.hits("/getserver.php"));
		assertEquals(0, notifications.size());
	}
}
