package com.android.sdk.mobgold;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.sdk.mobgold.server.MobGoldServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Example (not part of the test run): a host activity holds a MobRequest banner, which asks the
 * stand-in MobGold server for the device address and an ad, then shows it. Prints the ad shown.
 */
@RunWith(RobolectricTestRunner.class)
public class MobGoldExample {
	@Test
	public void showBanner() throws Exception {
		MobGoldServer server = new MobGoldServer();
		System.out.println("Stand-in ad server: " + server.start());
		try {
			Activity host = Robolectric.buildActivity(Activity.class).setup().get();
			MobRequest banner = new MobRequest(host);
			host.setContentView(banner);
			long end = System.currentTimeMillis() + 10000;
			while (banner.getChildCount() == 0 && System.currentTimeMillis() < end) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(20);
			}
			if (banner.getChildCount() == 0) {
				System.out.println("No ad was shown within 10 s.");
				return;
			}
			ImageView shown = (ImageView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
			System.out.println("Banner shows: \"" + banner.myAds.attrText + "\" (" + banner.myAds.AdBy + ")");
			System.out.println("  image " + banner.myAds.banner + " drawn: " + (shown.getDrawable() != null));
			System.out.println("  a tap opens " + banner.myAds.attrLink);
			// the beacon is posted in the background
			while (server.hits("/beacon.php") == 0 && System.currentTimeMillis() < end) Thread.sleep(20);
			System.out.println("  beacon posted: " + server.hits("/beacon.php") + " time(s)");
		} finally {
			server.stop();
		}
	}
}
