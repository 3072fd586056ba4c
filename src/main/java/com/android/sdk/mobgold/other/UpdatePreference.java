/*
 * Maintains the settings in the "pushPrefs" preferences file that PushAd reads: the ad frequency,
 * the one-time ad delay and inactivity period, and the last time the app was active. setPrefs must
 * be called first, since it sets the static context and timestamp the other methods use, and it
 * ends by calling setDelay. setShared refreshes the frequency from a JSON string. updateAppCall
 * records the current time as last_active, which PushAd's inactivity check compares against.
 */
package com.android.sdk.mobgold.other;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePreference {
	/**
	 * All fields except data are static although they are assigned through this, so every instance
	 * shares the context, timestamp and settings from the last setPrefs call.
	 */
	private static Long currTstamp = 0L;
	/**
	 * 21600000 ms, six hours: the minimum age of param_tstamp before setShared refreshes a
	 * frequency that is already stored.
	 */
	private static Long expireGap = 21600000L;
	private static Integer adServed = 0;
	private static boolean test_mode;
	private static String app_id;
	private static String adFrequency;
	private static Context ctx;
	JSONObject data;

	protected void setPrefs(Context ctx, String app_id, boolean test_mode) {
		this.ctx = ctx;
		this.app_id = app_id;
		this.test_mode = test_mode;
		SharedPreferences pushPrefs;

		currTstamp = System.currentTimeMillis();

		pushPrefs = ctx.getSharedPreferences("pushPrefs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor pushPrefsEditor = pushPrefs.edit();
		pushPrefsEditor.putString("app_id", app_id);
		pushPrefsEditor.putBoolean("test_mode", test_mode);
		pushPrefsEditor.putLong("param_tstamp", currTstamp);
		pushPrefsEditor.commit();
		setDelay();
	}

	/**
	 * Expects jstring shaped like {"prefData":{"ad_frequency":...}}. With no stored frequency it
	 * stores the parsed one; otherwise it acts only once expireGap has passed since param_tstamp.
	 * Any exception, including one from a null ctx, is caught and printed.
	 */
	protected void setShared(String jstring) {
		try {
			boolean conn_ok;
			SharedPreferences pushPrefs;

			pushPrefs = ctx.getSharedPreferences("pushPrefs",
					Context.MODE_PRIVATE);
			String curr_frequency = pushPrefs.getString("adFrequency", "");

			if (curr_frequency.equals("")) {
				conn_ok = false;
				try {
					JSONObject jdata = new JSONObject(jstring);
					data = jdata.getJSONObject("prefData");
					adFrequency = data.getString("ad_frequency");
					conn_ok = true;
				} catch (JSONException e) {
					System.out.println("except 0: " + e.toString());
				}

				SharedPreferences.Editor pushPrefsEditor = pushPrefs.edit();
				// param_tstamp is rewritten even when parsing failed, so a bad response still
				// restarts the expiry window.
				pushPrefsEditor.putLong("param_tstamp", currTstamp);
				if (conn_ok) {
					if (!curr_frequency.equalsIgnoreCase(adFrequency)) {
						pushPrefsEditor.putString("adFrequency", adFrequency);
						pushPrefsEditor.putInt("adServed", adServed);
					}
				}
				
				pushPrefsEditor.commit();
				
			} else {
				Long lastTstamp = pushPrefs.getLong("param_tstamp", 0);
				// evaluate expiring gap...
				if ((currTstamp - lastTstamp) >= expireGap) {
					// update param_tstamp and reset adServed to zero
					conn_ok = false;
					try {
						JSONObject jdata = new JSONObject(jstring);
						data = jdata.getJSONObject("prefData");
						adFrequency = data.getString("ad_frequency");
						conn_ok = true;
					} catch (JSONException e) {
						System.out.println("except 1: " + e.toString());
					}

					SharedPreferences.Editor pushPrefsEditor = pushPrefs.edit();
					pushPrefsEditor.putLong("param_tstamp", currTstamp);
					if (conn_ok) {
						if (!curr_frequency.equalsIgnoreCase(adFrequency)) {
							pushPrefsEditor.putString("adFrequency",
									adFrequency);
							// A changed frequency restarts the adServed count at zero. An
							// unchanged one, compared ignoring case, keeps both stored values.
							pushPrefsEditor.putInt("adServed", 0);
						}
					}
					pushPrefsEditor.commit();

				}

			}

		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * Fetches ad_delay and uact from the server only while no ad_delay is stored, so after one
	 * successful parse it never contacts the server again. uact is saved as usr_inactive, the day
	 * count PushAd turns into its inactivity wait.
	 */
	protected void setDelay() {
		SharedPreferences pushPrefs;
		pushPrefs = ctx.getSharedPreferences("pushPrefs",
				Context.MODE_PRIVATE);
		String ad_delay = pushPrefs.getString("ad_delay", "");
		Long usr_act = pushPrefs.getLong("usr_inactive", 0L);
		String act_cnt;

		System.out.println("ad_delay:" + ad_delay);

		if (ad_delay.equalsIgnoreCase("")) {
			String jrequest = "http://mob11.adnetwork.example/r.php?st=1&";
			HttpConn jConn = new HttpConn();
			String jresponse = jConn.getData(ctx, jrequest);
			// An empty reply leaves ad_delay unset, so the fetch is tried again on the next
			// setPrefs.
			if (jresponse.length() > 0) {
				try {
					JSONObject jdata = new JSONObject(jresponse);
					ad_delay = jdata.getString("ad_delay");
					act_cnt = jdata.getString("uact");
					usr_act = new Long(act_cnt);

					// shared preferences
					SharedPreferences.Editor pushPrefsEdit = pushPrefs.edit();
					pushPrefsEdit.putString("ad_delay", ad_delay);
					pushPrefsEdit.putLong("usr_inactive", usr_act);
					pushPrefsEdit.commit();

				} catch (JSONException e) {
					System.out.println("except 3: " + e.toString());
				}
			}
		}
	}

	/**
	 * Stamps last_active with the current time, restarting the usr_inactive-day wait before PushAd
	 * may show another ad.
	 */
	protected void updateAppCall() {
		Long last_active = System.currentTimeMillis();
		SharedPreferences pushPrefs;
		pushPrefs = ctx.getSharedPreferences("pushPrefs",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor pushPrefsEdit = pushPrefs.edit();
		pushPrefsEdit.putLong("last_active", last_active);
		pushPrefsEdit.commit();
	}
}
