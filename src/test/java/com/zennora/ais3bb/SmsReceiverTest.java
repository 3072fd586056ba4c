/*
 * Builds a raw GSM SMS-DELIVER PDU by hand and broadcasts it as SMS_RECEIVED with the "pdus"
 * extra. It then checks which messages the app's receiver keeps under PREF_MESSAGE_FROM and
 * PREF_MESSAGE_BODY in "AIS3BB_PREFERENCE".
 */
package com.zennora.ais3bb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.internal.telephony.GsmAlphabet;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("AIS3BB_PREFERENCE", 0);

	/** A GSM SMS-DELIVER PDU from an alphanumeric sender. */
	private static byte[] pdu(String sender, String body) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The packed array starts with a septet-count byte followed by the packed characters.
		byte[] address = GsmAlphabet.stringToGsm7BitPacked(sender);
		out.write(0x00); // no service centre
		out.write(0x04); // SMS-DELIVER
		// The address length is counted in semi-octets: septets times 7 bits, divided by 4 and
		// rounded up. For example, a 3-character sender gives (21 + 3) / 4 = 6.
		out.write((sender.length() * 7 + 3) / 4);
		out.write(0xD0); // alphanumeric address
		// Skips the count byte, because the address length was already written above in
		// semi-octets.
		out.write(address, 1, address.length - 1);
		out.write(0x00); // protocol
		out.write(0x00); // GSM 7-bit
		// Fills the seven-byte timestamp field. The tests never read its value.
		out.write(new byte[] { 0x62, 0x21, 0x51, 0x41, 0x00, 0x00, 0x00 }, 0, 7);
		byte[] text = GsmAlphabet.stringToGsm7BitPacked(body);
		// Unlike the address, the body keeps its leading count byte, which serves as the user-data
		// length (in septets) ahead of the packed text.
		out.write(text, 0, text.length);
		return out.toByteArray();
	}

	private void deliver(String sender, String body) throws Exception {
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { pdu(sender, body) });
		app.sendBroadcast(sms);
		// sendBroadcast only queues delivery on the main looper. Idling the looper runs the
		// receiver before the asserts read the preferences.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void keepsAWifiTextFromAis() throws Exception {
		deliver("AIS", "Wifi code 4821");
		assertEquals("AIS", prefs.getString("PREF_MESSAGE_FROM", null));
		assertEquals("Wifi code 4821", prefs.getString("PREF_MESSAGE_BODY", null));
	}

	@Test
	public void ignoresOtherSendersAndOtherTexts() throws Exception {
		// The body matches the kept case but the sender differs. Since nothing is stored, a
		// matching body alone is not enough.
		deliver("Bank", "Wifi code 4821");
		deliver("ais", "Your bill is ready");
		assertFalse(prefs.contains("PREF_MESSAGE_FROM"));
		assertFalse(prefs.contains("PREF_MESSAGE_BODY"));
	}
}
