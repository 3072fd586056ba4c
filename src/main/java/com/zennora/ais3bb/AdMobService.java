/*
 * Background service that counts its start commands in the private AIS3BB_PREFERENCE file. Each
 * start reads the stored PREF_ADMOB_COUNT, adds one, and writes it back together with the current
 * time under PREF_LAST_AD_CLICK. Because the stored value is reloaded first, the count carries
 * across the service being destroyed and recreated.
 */
package com.zennora.ais3bb;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.Date;

public class AdMobService extends Service {
	/**
	 * Overwritten from preferences on each start; it only carries the count between the read and
	 * the write.
	 */
	int admobCount = 0;

	@Override
	public void onCreate() {

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		updateFromPreferences();

		admobCount++;

		updateAdMob(admobCount);

		// With START_STICKY the system restarts the service after killing it and calls
		// onStartCommand again, which counts as a further start.
		return Service.START_STICKY;
	}

	private void updateFromPreferences() {
		try {

			SharedPreferences prefs = this.getSharedPreferences(
					"AIS3BB_PREFERENCE", android.content.Context.MODE_PRIVATE);

			admobCount = prefs.getInt("PREF_ADMOB_COUNT", 0);

		} catch (Exception e) {
			// A failed read resets the count to zero, so the next write stores 1.
			admobCount = 0;

		}
	}

	private void updateAdMob(int _admobCount) {

		try {
			SharedPreferences prefs = this.getSharedPreferences(
					"AIS3BB_PREFERENCE", android.content.Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = prefs.edit();

			editor.putInt("PREF_ADMOB_COUNT", _admobCount);

			editor.putLong("PREF_LAST_AD_CLICK", (new Date()).getTime());

			// commit writes both values in one synchronous step; if an exception occurs, the
			// stored values stay as they were.
			editor.commit();

		} catch (Exception e) {
			;
		}
	}
}
