package com.zennora.ais3bb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdServicesTest {
	@Test
	public void eachStartCountsOneAndStampsTheLastAdClick() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AIS3BB_PREFERENCE", 0);
		long before = System.currentTimeMillis();
		Robolectric.buildService(AdMobService.class).create().startCommand(0, 1);
		Robolectric.buildService(AdMobService.class).create().startCommand(0, 1);
		Robolectric.buildService(AdWhirlService.class).create().startCommand(0, 1);
		assertEquals(2, prefs.getInt("PREF_ADMOB_COUNT", -1));
		assertEquals(1, prefs.getInt("PREF_ADWHIRL_COUNT", -1));
		assertTrue(prefs.getLong("PREF_LAST_AD_CLICK", 0) >= before);
	}
}
