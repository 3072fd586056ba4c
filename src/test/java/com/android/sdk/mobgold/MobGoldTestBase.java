package com.android.sdk.mobgold;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.sdk.mobgold.server.MobGoldServer;
import com.android.sdk.mobgold.setting.AdsSetting;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Runs each test against a fresh stand-in ad server, with the device address not yet known. */
public abstract class MobGoldTestBase {
	protected MobGoldServer server;
	protected String base;

	protected void startServer(MobGoldServer newServer) throws Exception {
		AdsSetting.setDeviceIp("");
		server = newServer;
		base = server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Lets background fetches and the main looper run until done holds, for at most ten seconds. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
