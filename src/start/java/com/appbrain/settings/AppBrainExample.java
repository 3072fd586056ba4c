package com.appbrain.settings;

import java.util.Arrays;

import org.junit.Test;

/**
 * Example (not part of the test run): builds a Config and an Options, writes them to bytes and
 * reads them back.
 */
public class AppBrainExample {
	@Test
	public void roundTrip() throws Exception {
		Config config = Config.newBuilder().setMessage(ConfigPayload.newBuilder()).setEnabled(true).setCount(42).build();
		byte[] configBytes = config.toByteArray();
		Config configBack = Config.parseFrom(configBytes);
		System.out.println("Config bytes " + Arrays.toString(configBytes));
		System.out.println("  read back: message " + configBack.hasMessage() + ", enabled " + configBack.getEnabled()
				+ ", count " + configBack.getCount());

		Options options = Options.newBuilder().setMessage(OptionsPayload.newBuilder())
				.addItem(OptionItem.newBuilder()).addItem(OptionItem.newBuilder()).build();
		byte[] optionsBytes = options.toByteArray();
		Options optionsBack = Options.newBuilder().mergeFrom(optionsBytes).build();
		System.out.println("Options bytes " + Arrays.toString(optionsBytes));
		System.out.println("  read back: message " + optionsBack.hasMessage() + ", items " + optionsBack.items.size()
				+ ", enabled " + optionsBack.hasEnabled() + ", flag " + optionsBack.hasFlag());
	}
}
