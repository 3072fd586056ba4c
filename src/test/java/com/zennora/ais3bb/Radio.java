/*
 * Turns "SSID,capabilities,level" strings into ScanResult objects and installs them as the scan
 * results of Robolectric's shadow WifiManager. It returns that manager so a test can change it
 * further, for example turn Wi-Fi off.
 */
package com.zennora.ais3bb;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Feeds the shadow Wi-Fi radio its scan results: each network as "SSID,capabilities,level". */
final class Radio {
	static WifiManager scan(String... networks) {
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (String network : networks) {
			// Each entry needs exactly three comma-free parts. A missing part throws
			// ArrayIndexOutOfBoundsException, and a non-numeric level throws
			// NumberFormatException.
			String[] parts = network.split(",");
			ScanResult result = new ScanResult();
			result.SSID = parts[0];
			// The index makes the BSSIDs differ: the first result gets ...:00 and the second
			// ...:01.
			result.BSSID = "00:00:00:00:00:0" + results.size();
			result.capabilities = parts[1];
			result.level = Integer.parseInt(parts[2]);
			results.add(result);
		}
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// This replaces any earlier list. Calling scan() with no arguments leaves the radio with
		// no results.
		shadowOf(wifi).setScanResults(results);
		return wifi;
	}
}
