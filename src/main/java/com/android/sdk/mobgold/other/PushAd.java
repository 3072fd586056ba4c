/*
 * Runs as a started service that decides whether to show one push-notification ad and, if so,
 * fetches and posts it. onStart reads the "pushPrefs" file that UpdatePreference also writes, and
 * checks two waiting periods. First, usr_inactive days must have passed since last_active. Second,
 * adFrequency days must have passed since lastAd_tstamp. When both have passed, onStart either
 * calls pushNotif directly or, with no device IP known yet, starts a MobApiTask and lets
 * onHttpResponse call pushNotif once the IP arrives. pushNotif stores the server's frequency and
 * inactivity settings, shows the notification, records the time and fires an optional beacon.
 */
package com.android.sdk.mobgold.other;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;

import com.android.sdk.mobgold.api.MobApiTask;
import com.android.sdk.mobgold.api.MobGoldApi;
import com.android.sdk.mobgold.setting.AdsSetting;
import com.android.sdk.mobgold.util.MobHttpListener;
import com.android.sdk.mobgold.util.MobHttpObject;

import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Implements MobHttpListener so the IP lookup started in onStart can report back through
 * onHttpResponse. Most fields are scratch state that onStart fills and pushNotif reads, so
 * pushNotif must not run before onStart.
 */
public class PushAd extends Service implements MobHttpListener {
	AdsSetting adsetting = AdsSetting.getDefault();
	/**
	 * Milliseconds in a day, kept as a Double so fractional ad_frequency values scale, for example
	 * 0.5 gives 43200000 ms.
	 */
	static final Double oneday = 86400000.0;

	// variables
	Context ctx;
	/**
	 * One of these system drawables is picked at random for each notification's icon.
	 */
	int[] icons = { android.R.drawable.star_on,
			android.R.drawable.ic_input_add,
			android.R.drawable.presence_online };
	int icon = android.R.drawable.star_on;
	int randIcon, randId;
	NotificationManager nm;
	Notification notif;
	PendingIntent gotoIntent;
	Intent gotoLink;
	int ad_per_req = 1;
	Integer adQuota = 0;
	Integer adServed = 0;
	Long lastad_tstamp;
	Long now,curr_tstamp;
	Random rand = new Random();

	// json
	JSONObject jdata;
	/**
	 * Endpoint pushNotif queries; its reply is read as a JSON object with ad_frequency, uact,
	 * title, text, link and beacon.
	 */
	String jrequest = "http://mob11.adnetwork.example/r.php?";
	String jresponse = null;

	// sharedpreferences
	SharedPreferences prefData;

	// push notification parameters
	String sicon = null;
	String stitle = "Push Notif Title";
	String stext = "Push Notification Text";
	String slink = "www.adnetwork.example";
	String sfreq = null,adfreq;
	Double adFrequency;
	String adCycle;
	Long sactive;
	
	UpdatePreference updatePrefs = new UpdatePreference();

	@Override
	public IBinder onBind(Intent arg0) {
		// Start-only service: returning null means clients cannot bind.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		ctx = getApplicationContext();

		now = System.currentTimeMillis();

		adsetting.initKey(this);
		System.out.println("check");
		
		SharedPreferences pushPrefs = ctx.getSharedPreferences("pushPrefs",
				Context.MODE_PRIVATE);
		
		Long last_active = pushPrefs.getLong("last_active", 0);
		Long usr_inactive = pushPrefs.getLong("usr_inactive", 0);
		// Example: usr_inactive 3 and last_active T give active_lapse T + 259200000, so nothing
		// happens until three days after the last recorded app use. With both keys absent the sum
		// is 0 and the check passes at once.
		Long inactive_for = (usr_inactive * 24 * 60 * 60 * 1000);
		Long active_lapse = last_active + inactive_for;

		if (active_lapse <= now) {
			// prefData is kept in a field because pushNotif later edits it to store lastAd_tstamp.
			// It is assigned only on this path, which is the only one that reaches pushNotif.
			prefData = ctx.getSharedPreferences("pushPrefs",
					Context.MODE_PRIVATE);
			adfreq = prefData.getString("adFrequency", "0");
			lastad_tstamp = prefData.getLong("lastAd_tstamp", 0);
			adFrequency = new Double(adfreq);
			
			Long graceful_period;
			// A frequency of 0, also the default when nothing is stored, falls back to one day;
			// otherwise 2 gives 172800000 ms and 0.5 gives 43200000 ms.
			if (adFrequency == 0) {
				graceful_period = oneday.longValue();
			} else {
				  graceful_period = (long) (adFrequency * oneday);
			}

			Long last_grace = lastad_tstamp + graceful_period;
			System.out.println("last_grace : " + last_grace);
			System.out.println("now : " + now);
			
			if (last_grace <= now) {
				// Without a known device IP the lookup runs asynchronously and pushNotif is
				// deferred to onHttpResponse.
				if (AdsSetting.getDeviceIp().equals("")) {
					MobGoldApi api = MobGoldApi.getIPAddress(this);
					MobApiTask task = new MobApiTask(api);
					task.execute(new Void[] { null });
				}
				else {
					pushNotif();
				}
				
			}
		}
	}

	@Override
	public void onCreate() {
	}

	/**
	 * Returns false only when the fetch, parsing or notification throws; an empty response and a
	 * shown ad both return true. Must run after onStart has set ctx, now and prefData.
	 */
	private boolean pushNotif() {
			nm = (NotificationManager) ctx
					.getSystemService(Context.NOTIFICATION_SERVICE);
			try {
				String beacon;
				HttpConn hConn = new HttpConn();
				String get_ad = hConn.getData(ctx, jrequest);
				Integer data = get_ad.length();
				System.out.println("resp: " + get_ad.toString());
				// An empty body shows nothing and leaves all stored settings untouched.
				if (data > 0) {
					JSONObject objs = new JSONObject(get_ad);
					sfreq = objs.getString("ad_frequency");
					sactive = objs.getLong("uact");
					

					// These settings are committed before the display fields are read. A response
					// missing title, text, link or beacon therefore still updates the frequency
					// and inactivity period, even though the exception then skips the
					// notification.
					SharedPreferences prefs = ctx.getSharedPreferences(
							"pushPrefs", Context.MODE_PRIVATE);
					SharedPreferences.Editor prefsedit = prefs.edit();
					prefsedit.putString("adFrequency", sfreq);
					prefsedit.putLong("usr_inactive", sactive);
					prefsedit.commit();

					randIcon = rand.nextInt(icons.length);
					// A fresh random id makes each ad a separate notification instead of replacing
					// the previous one.
					randId = rand.nextInt();
					icon = icons[randIcon];

					stitle = objs.getString("title");
					stext = objs.getString("text");
					slink = objs.getString("link");
					beacon = objs.getString("beacon");
					// initializing notification parameters
					gotoLink = new Intent(Intent.ACTION_VIEW, Uri.parse(slink));
					gotoIntent = PendingIntent.getActivity(ctx, 0, gotoLink, 0);
					CharSequence from = stitle;
					CharSequence message = stext;
					long when = System.currentTimeMillis();

					// creating notification
					notif = new Notification(icon, stitle, when);
					notif.setLatestEventInfo(ctx, from, message, gotoIntent);

					// Sound and vibration come from the system defaults; auto-cancel removes the
					// notification once it is tapped.
					notif.defaults |= Notification.DEFAULT_SOUND;
					notif.defaults |= Notification.DEFAULT_VIBRATE;
					notif.flags |= Notification.FLAG_AUTO_CANCEL;

					// generate notification
					nm.notify(randId, notif);
					
					// update lastAd_tstamp
					SharedPreferences.Editor updatePrefData = prefData.edit();
					// The stored time is when onStart began, not when the notification was posted,
					// so the next waiting period is measured from that moment.
					lastad_tstamp = now;
					System.out.println("udpate lastAdStamo");
					updatePrefData.putLong("lastAd_tstamp", lastad_tstamp);
					updatePrefData.commit();

					// An empty beacon skips the ping. Ping failures are logged and do not undo the
					// notification or the stored timestamp.
					if (!beacon.equalsIgnoreCase("")) {
							System.out.println("beacon" + beacon);
							try {
								HttpPost httppost = new HttpPost(beacon);

								// Execute HTTP Post Request
								HttpParams httpParameters = new BasicHttpParams();

								HttpClient httpclient = new DefaultHttpClient(
										httpParameters);
								HttpResponse response = httpclient
										.execute(httppost);
								System.out.println("beacon resp : "
										+ response.toString());
							} catch (Exception e) {
								System.out.println("beacon exception: " + e.toString());
							}
					}
					return true;
				}
			} catch (Exception e) {
				System.out.println("exception: " + e.toString());
				return false;
			}
			return true;
	}

	@Override
	public void onHttpResponse(MobHttpObject httpResponse) {
		// Only a reply whose apiType is /getserver.php is acted on; other types are ignored. The
		// reply body becomes the device IP, which makes later onStart calls skip the lookup.
		if (httpResponse.apiType.equals("/getserver.php")) {
			
			AdsSetting.setDeviceIp(httpResponse.response);
			pushNotif();
		} 
	}

	@Override
	public void onError(String errorMessage) {
	}
}
