/*
 * Checks the texts the Wifi model builds for scanned and saved networks, its signal percentage and
 * image bucket, and the ordering given by LevelPercentComparable and LevelComparable.
 */
package com.zennora.ais3bb;

import static org.junit.Assert.assertEquals;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiTest {
	/**
	 * The BSSID is fixed because none of the asserted texts include it.
	 */
	private static Wifi scanned(String ssid, String capabilities, int level) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.BSSID = "aa:bb";
		result.capabilities = capabilities;
		result.level = level;
		return new Wifi(result);
	}

	@Test
	public void scannedNetworkTexts() {
		Wifi open = scanned("3BB", "[ESS]", -61);
		// "[ESS]" alone counts as open, and -61 dBm gives 60.0 %. toString and getDetail lay out
		// the same numbers differently.
		assertEquals("3BB [OPEN]\n Signal -> -61dBm (60.0%)", open.toString());
		assertEquals("3BB [OPEN]", open.getTitle());
		assertEquals("Signal: -61dBm  (60.0%)", open.getDetail());
		// The surrounding quotes are dropped from the SSID. The title says SECURED, while toString
		// and the detail show the raw capability string. -35 dBm gives 100.0 %.
		Wifi secured = scanned("\"AIS\"", "[WPA2-PSK]", -35);
		assertEquals("AIS [WPA2-PSK]\n Signal -> -35dBm (100.0%)", secured.toString());
		assertEquals("AIS [SECURED]", secured.getTitle());
		assertEquals("[WPA2-PSK] Signal: -35dBm  (100.0%)", secured.getDetail());
	}

	@Test
	public void savedNetworkTextsLeaveOutTheSignalUntilItIsKnown() {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"home\"";
		config.status = WifiConfiguration.Status.ENABLED;
		// A saved configuration has no signal yet: no signal line appears and the percentage is
		// 0.0. Status ENABLED reads "Enabled".
		Wifi saved = new Wifi(config);
		assertEquals("home [OPEN]  -> Enabled", saved.toString());
		assertEquals(0.0, saved.getLevelPercent(), 0);
		saved.updateLevel(-61);
		// Later level and capability updates add the signal line and switch the title to SECURED.
		saved.updateCapabilities("[WEP]");
		assertEquals("home [SECURED]  -> Enabled\n Signal -> -61dBm (60.0%)", saved.toString());
		assertEquals("[WEP] Signal: -61dBm  (60.0%)", saved.getDetail());
	}

	@Test
	public void levelPercentBucketsAndOrder() {
		// -30 dBm gives 107.69, so the percentage is not capped at 100. The points -61 → 60, -35 →
		// 100 and -30 → 107.69 lie on one line of about 1.54 points per dBm.
		assertEquals(107.69, scanned("a", "", -30).getLevelPercent(), 0);
		int[] levels = { -40, -50, -61, -75, -90, -100, 0 };
		// The buckets run 0 to 4 from -40 down to -90. Both -100 and 0 dBm land in bucket 5.
		int[] buckets = { 0, 1, 2, 3, 4, 5, 5 };
		List<Wifi> all = new ArrayList<Wifi>();
		for (int i = 0; i < levels.length; i++) {
			all.add(scanned("n" + i, "", levels[i]));
			assertEquals(buckets[i], all.get(i).getImageID());
		}
		// Shuffling makes the asserts depend on the comparator, not on insertion order.
		Collections.shuffle(all);
		Collections.sort(all, new LevelPercentComparable());
		// By percentage, -40 comes first and -90 fifth, so the 0 dBm entry sorts among the last
		// two.
		assertEquals("n0", all.get(0).getSSID());
		assertEquals("n4", all.get(4).getSSID());
		Collections.sort(all, new LevelComparable());
		// By raw level, the 0 dBm entry comes first, ahead of -40 and -50.
		assertEquals(Arrays.asList("n6", "n0", "n1"), Arrays.asList(all.get(0).getSSID(), all.get(1).getSSID(), all.get(2).getSSID()));
	}
}
