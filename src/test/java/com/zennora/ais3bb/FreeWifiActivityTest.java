package com.zennora.ais3bb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FreeWifiActivityTest {

	private FreeWifiActivity launch() {
		Radio.scan("weak,[ESS],-90", "strong,[WPA2-PSK-CCMP][ESS],-40", "middle,[ESS],-61");
		return Robolectric.buildActivity(FreeWifiActivity.class).setup().get();
	}

	private static String row(ListView list, int position) {
		return list.getAdapter().getItem(position).toString();
	}

	@Test
	public void mainScreenShowsSplashStartsScanListsStrongestFirstAndKeptSms() {
		RuntimeEnvironment.getApplication().getSharedPreferences("AIS3BB_PREFERENCE", 0).edit()
				.putString("PREF_MESSAGE_FROM", "ais").putString("PREF_MESSAGE_BODY", "Wifi password 1234").commit();
		FreeWifiActivity activity = launch();

		assertTrue(ShadowDialog.getLatestDialog() instanceof SplashDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(WifiService.class.getName(),
				shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
		ListView list = (ListView) activity.findViewById(R.id.ListView_All);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("strong [WPA2-PSK-CCMP][ESS]\n Signal -> -40dBm (92.31%)", row(list, 0));
		assertTrue(row(list, 1).startsWith("middle [OPEN]"));
		assertTrue(row(list, 2).startsWith("weak [OPEN]"));
		assertEquals("ais", ((TextView) activity.findViewById(R.id.text_from)).getText().toString());
		assertEquals("Wifi password 1234", ((TextView) activity.findViewById(R.id.text_body)).getText().toString());

		Radio.scan("newcomer,[ESS],-50");
		activity.sendBroadcast(new Intent(WifiActivity.WIFI_REFRESHED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(row(list, 0).startsWith("newcomer"));
	}

	@Test
	public void menuRefreshesAndOpensSettingsWhoseOkRescans() {
		FreeWifiActivity activity = launch();
		ShadowActivity shadow = shadowOf(activity);
		shadowOf(activity.getApplication()).clearStartedServices();
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals("Refresh", menu.findItem(WifiActivity.MENU_REFRESH).getTitle().toString());
		assertEquals("Settings", menu.findItem(WifiActivity.MENU_PREFERENCE).getTitle().toString());

		activity.onOptionsItemSelected(menu.findItem(WifiActivity.MENU_REFRESH));
		assertEquals(WifiService.class.getName(),
				shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());

		activity.onOptionsItemSelected(menu.findItem(WifiActivity.MENU_PREFERENCE));
		ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
		assertEquals(PreferenceActivity.class.getName(), settings.intent.getComponent().getClassName());
		assertEquals(WifiActivity.ACTIVITY_PREFERENCE, settings.requestCode);

		shadow.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(activity.getApplication()).getNextStartedService());
		shadow.receiveResult(settings.intent, Activity.RESULT_OK, null);
		assertEquals(WifiService.class.getName(),
				shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	private static String sharedText(FreeWifiActivity activity) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void tappingANetworkOpensTheShareDialogAndShares() {
		FreeWifiActivity activity = launch();
		ListView list = (ListView) activity.findViewById(R.id.ListView_All);
		list.performItemClick(null, 0, 0);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof GoToDialog);
		assertTrue(activity.showdialog);
		assertEquals("strong [SECURED]", activity.sharewifi);
		assertEquals("00:00:00:00:00:01", activity.addressText);
		assertEquals("strong [SECURED]\n00:00:00:00:00:01",
				((TextView) dialog.findViewById(R.id.ssid_text)).getText().toString());
		list.performItemClick(null, 1, 1);
		assertTrue(ShadowDialog.getLatestDialog() == dialog);

		EditText description = (EditText) dialog.findViewById(R.id.description_text);
		description.setText("at the mall");
		dialog.findViewById(R.id.share_button).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.showdialog);
		assertEquals("strong [SECURED]-at the mall", sharedText(activity));
	}

	@Test
	public void shareDialogClearCancelAndEnter() {
		FreeWifiActivity activity = launch();
		activity.sharewifi = "middle [OPEN]";
		GoToDialog dialog = new GoToDialog(activity);
		dialog.show();
		EditText description = (EditText) dialog.findViewById(R.id.description_text);
		description.setText("typo");
		dialog.findViewById(R.id.clear_button).performClick();
		assertEquals("", description.getText().toString());

		description.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertFalse(activity.showdialog);
		assertEquals("middle [OPEN]-", sharedText(activity));

		dialog = new GoToDialog(activity);
		dialog.show();
		dialog.findViewById(R.id.cancel_button).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.showdialog);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
