package com.android.sdk.mobgold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.android.sdk.mobgold.other.Bookmark;
import com.android.sdk.mobgold.server.MobGoldServer;
import com.android.sdk.mobgold.setting.AdsSetting;
import com.android.sdk.mobgold.util.GoldListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MobRequestTest extends MobGoldTestBase {

	/** Records what the host hears. */
	static class Events implements GoldListener {
		final List<String> heard = new ArrayList<String>();

		public void onReady() {
			heard.add("ready");
		}

		public void onFailedToReceiveAd(String reason) {
			heard.add("failed: " + reason);
		}

		public void onCloseScreen() {
			heard.add("closed");
		}
	}

	private static ImageView shownAd(MobRequest ad, int index) {
		return (ImageView) ((ViewGroup) ad.getChildAt(index)).getChildAt(0);
	}

	@Test
	public void bannerIsFetchedShownCountedAndOpensItsLink() throws Exception {
		startServer(new MobGoldServer());
		Activity activity = host();
		MobRequest ad = new MobRequest(activity);
		activity.setContentView(ad);
		waitFor(() -> ad.getChildCount() > 0);

		assertEquals("127.0.0.1", AdsSetting.getDeviceIp());
		assertEquals("Wifi Map: find free hotspots", ad.myAds.attrText);
		assertEquals(base + "/img/banner.png", ad.myAds.banner);
		assertNotNull(shownAd(ad, 0).getDrawable());
		waitFor(() -> server.hits("/beacon.php") == 1);

		shownAd(ad, 0).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://promo.example/wifimap", open.getDataString());
	}

	@Test
	public void bannerWhoseImageAndBeaconFailIsShownEmptyAndTheFailureLogged() throws Exception {
		startServer(new MobGoldServer("{\"banner\": {\"text\": \"Wifi Map\", \"icon_ad\": \"\", \"icon_app\": \"\","
				+ " \"link\": \"http://promo.example/wifimap\", \"banner\": \"/img/missing.png\","
				+ " \"beacon\": \"http://127.0.0.1:1/beacon.php?ad=banner\", \"adtype\": \"B\", \"ad_by\": \"\", \"bg_col\": \"\"}}"));
		Activity activity = host();
		MobRequest ad = new MobRequest(activity);
		waitFor(() -> ad.getChildCount() > 0);
		assertNull(shownAd(ad, 0).getDrawable());
		waitFor(() -> !ShadowLog.getLogsForTag("BEACON").isEmpty());
	}

	@Test
	public void emptyAnswerSaysNoAdsAvailable() throws Exception {
		startServer(new MobGoldServer("{}"));
		Activity activity = host();
		MobRequest ad = new MobRequest(activity);
		waitFor(() -> "No Ads Available".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ad.getChildCount());

		Events events = new Events();
		ad.setListener(events);
		waitFor(() -> !events.heard.isEmpty());
		assertEquals("failed: No Ads Available", events.heard.get(0));
	}

	@Test
	public void interstitialLoadsItsPageAndTellsWhenClosed() throws Exception {
		startServer(new MobGoldServer());
		AdsSetting.setDeviceIp("127.0.0.1");
		Activity activity = host();
		MobRequest ad = new MobRequest(activity);
		Events events = new Events();
		ad.setListener(events);
		waitFor(() -> events.heard.contains("ready"));

		ad.showInterstitial(activity);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(GoldActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<GoldActivity> screen = Robolectric.buildActivity(GoldActivity.class, intent).setup();
		ViewGroup content = screen.get().content;
		assertEquals(base + "/page/interstitial.html", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());

		content.getChildAt(1).performClick();
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();
		ShadowLooper.idleMainLooper();
		assertEquals("closed", events.heard.get(events.heard.size() - 1));

		// restored in a new process, where no request handed the screen its ad view
		ReflectionHelpers.setStaticField(GoldActivity.class, "adView", null);
		Robolectric.buildActivity(GoldActivity.class, intent).setup().destroy();
	}

	@Test
	public void popUpShowsTheAwarenessAnswer() throws Exception {
		startServer(new MobGoldServer());
		AdsSetting.setDeviceIp("127.0.0.1");
		Activity activity = host();
		MobRequest ad = new MobRequest(activity);
		waitFor(() -> ad.getChildCount() == 1);

		ad.getPopUp(activity);
		waitFor(() -> ad.myPopupAds != null);
		assertEquals("Battery Saver: Wifi off when you sleep", ad.myPopupAds.attrText);
		ad.showPopUp(activity);
		ShadowLooper.idleMainLooper();
		assertEquals(2, ad.getChildCount());
		assertNotNull(shownAd(ad, 1).getDrawable());
		waitFor(() -> server.hits("/beacon.php") == 2);
	}

	private static List<Intent> shortcuts(Activity activity) {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent sent : shadowOf(activity.getApplication()).getBroadcastIntents())
			if (Bookmark.ACTION_INSTALL_SHORTCUT.equals(sent.getAction())) found.add(sent);
		return found;
	}

	@Test
	public void shortcutIsInstalledOnceOnFirstRun() throws Exception {
		startServer(new MobGoldServer());
		Activity activity = host();
		new MobRequest(activity);
		new MobRequest(activity);
		List<Intent> sent = shortcuts(activity);
		assertEquals(1, sent.size());
		assertEquals("Promo", sent.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = sent.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals("http://promo-wall.example/wall?sm=", target.getDataString());

		new MobRequest(activity).createShortcut(activity);
		assertEquals(2, shortcuts(activity).size());
	}
}
