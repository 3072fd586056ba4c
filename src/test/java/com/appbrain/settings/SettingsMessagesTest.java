package com.appbrain.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.protobuf.InvalidProtocolBufferException;

import org.junit.Test;

public class SettingsMessagesTest {
	private static byte[] bytes(int... values) {
		byte[] out = new byte[values.length];
		for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
		return out;
	}

	private static Options parseOptions(byte[] data) throws InvalidProtocolBufferException {
		return Options.newBuilder().mergeFrom(data).build();
	}

	@Test
	public void configRoundTrip() throws Exception {
		Config config = Config.newBuilder().setMessage(ConfigPayload.newBuilder()).setEnabled(true).setCount(300).build();
		byte[] data = config.toByteArray();
		assertArrayEquals(bytes(0x0a, 0x00, 0x10, 0x01, 0x18, 0xac, 0x02), data);
		Config back = Config.parseFrom(data);
		assertTrue(back.hasMessage() && back.hasEnabled() && back.hasCount());
		assertTrue(back.getEnabled());
		assertEquals(300, back.getCount());
	}

	@Test
	public void optionsRoundTrip() throws Exception {
		Options options = Options.newBuilder().setMessage(OptionsPayload.newBuilder())
				.addItem(OptionItem.newBuilder()).addItem(OptionItem.newBuilder()).build();
		byte[] data = options.toByteArray();
		assertArrayEquals(bytes(0x0a, 0x00, 0x1a, 0x00, 0x1a, 0x00), data);
		Options back = parseOptions(data);
		assertTrue(back.hasMessage());
		assertEquals(2, back.items.size());

		byte[] flags = bytes(0x10, 0x01, 0x1a, 0x00, 0x20, 0x01);
		Options parsed = parseOptions(flags);
		assertTrue(parsed.hasEnabled() && parsed.getEnabled());
		assertTrue(parsed.hasFlag() && parsed.getFlag());
		assertFalse(parsed.hasMessage());
		assertArrayEquals(flags, parsed.toByteArray());
	}

	@Test
	public void onlySetFieldsArePresentAndWritten() {
		Config empty = Config.newBuilder().build();
		assertFalse(empty.hasMessage() || empty.hasEnabled() || empty.hasCount());
		assertEquals(0, empty.toByteArray().length);
		Config zero = Config.newBuilder().setCount(0).setEnabled(false).build();
		assertTrue(zero.hasCount() && zero.hasEnabled());
		assertArrayEquals(bytes(0x10, 0x00, 0x18, 0x00), zero.toByteArray());
	}

	@Test
	public void mergingAppendsItemsOverridesSetFieldsAndIgnoresTheDefault() throws Exception {
		Options three = parseOptions(bytes(0x1a, 0x00, 0x1a, 0x00, 0x1a, 0x00));
		OptionsBuilder builder = Options.newBuilder().addItem(OptionItem.newBuilder()).addItem(OptionItem.newBuilder());
		assertEquals(5, builder.mergeFrom(three).build().items.size());

		OptionsBuilder empty = Options.newBuilder().mergeFrom(three);
		empty.addItem(OptionItem.newBuilder());
		assertEquals(4, empty.build().items.size());
		assertEquals(3, three.items.size());

		ConfigBuilder config = Config.newBuilder().setCount(1).setEnabled(true);
		config.mergeFrom(Config.getDefaultInstance());
		config.mergeFrom(Config.newBuilder().setCount(2).build());
		Config merged = config.build();
		assertEquals(2, merged.getCount());
		assertTrue(merged.getEnabled());
		assertFalse(merged.hasMessage());
		assertSame(ConfigPayload.getDefaultInstance(), merged.getMessage());
	}

	@Test
	public void unknownFieldsAreSkipped() throws Exception {
		Config config = Config.parseFrom(bytes(0x48, 0x07, 0x0a, 0x03, 0x52, 0x01, 0x41, 0x18, 0x05, 0x3d, 1, 2, 3, 4));
		assertTrue(config.hasMessage());
		assertEquals(0, config.getMessage().getSerializedSize());
		assertEquals(5, config.getCount());
		assertArrayEquals(bytes(0x0a, 0x00, 0x18, 0x05), config.toByteArray());
	}

	@Test
	public void malformedBytesAreInvalid() {
		byte[][] malformed = { bytes(0x18), bytes(0x0a, 0x05, 0x00), bytes(0x18, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0x01),
				bytes(0x0c), bytes(0x07) };
		for (byte[] data : malformed) {
			try {
				Config.parseFrom(data);
				fail("parsed " + data.length + " malformed bytes");
			} catch (InvalidProtocolBufferException expected) {
			}
		}
	}
}
