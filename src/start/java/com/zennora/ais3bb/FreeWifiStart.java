package com.zennora.ais3bb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start, run under Robolectric as its host (not part of the test run): the launcher
 * opens FreeWifiActivity, the host runs the scan service it starts and the radio delivers the
 * scan results of stubs/data/scan-results.csv. Prints the main screen and saves
 * target/freewifi-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeWifiStart {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (String line : Files.readAllLines(new File("stubs/data/scan-results.csv").toPath())) {
			if (line.startsWith("#") || line.trim().isEmpty()) continue;
			String[] fields = line.split(",");
			ScanResult result = new ScanResult();
			result.SSID = fields[0];
			result.BSSID = fields[1];
			result.capabilities = fields[2];
			result.level = Integer.parseInt(fields[3]);
			results.add(result);
		}
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);

		FreeWifiActivity activity = Robolectric.buildActivity(FreeWifiActivity.class).setup().visible().get();
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (started.getComponent().getClassName().equals(WifiService.class.getName()))
				Robolectric.buildService(WifiService.class, started).create().startCommand(0, 1);
		}
		ShadowLooper.idleMainLooper();

		ListView list = (ListView) activity.findViewById(R.id.ListView_All);
		System.out.println("Main screen lists " + list.getAdapter().getCount() + " networks:");
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			System.out.println("  " + list.getAdapter().getItem(i).toString().replace("\n", " |"));
		System.out.println("Kept AIS text: " + ((TextView) activity.findViewById(R.id.text_from)).getText()
				+ " " + ((TextView) activity.findViewById(R.id.text_body)).getText());
		System.out.println("Widget values: " + app.getSharedPreferences("AIS3BB_PREFERENCE", 0).getAll());

		View screen = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File png = new File("target/freewifi-main.png");
		try (OutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png);
	}
}
