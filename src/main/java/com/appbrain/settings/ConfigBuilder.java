/*
 * Mutable counterpart of Config that collects field values and presence bits (0x1 payload, 0x2
 * boolean, 0x4 count) until buildPartial copies them into a new Config. Values arrive from the
 * wire through mergeFrom(CodedInputStream), from another Config through mergeFrom(Config), or from
 * the setters. On each of these paths a field's bit is set together with its value, so
 * buildPartial then reports the field as present. The bits map one-to-one onto Config's bits.
 * clone works by merging a built snapshot into a fresh builder.
 */
package com.appbrain.settings;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.UninitializedMessageException;
import java.io.IOException;

public final class ConfigBuilder extends com.google.protobuf.GeneratedMessageLite.Builder<Config, ConfigBuilder>
  implements ConfigOrBuilder
{
  private int bits;
  /**
   * Starts at the default payload rather than null, so a Config built without field 1 still gets a
   * payload object.
   */
  private ConfigPayload message = ConfigPayload.getDefaultInstance();
  private boolean enabled;
  private int count;

  ConfigBuilder()
  {
  }

  @Override
  public final ConfigBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensions)
    throws IOException
  {
    // Reads tags until the end of input or an unskippable tag. A tag is the field number shifted
    // left by three plus the wire type: 10 is field 1 length-delimited, 16 is field 2 varint and
    // 24 is field 3 varint.
    while (true)
    {
      int tag = input.readTag();
      switch (tag)
      {
      // readTag returns 0 at the end of input; the break leaves the switch and reaches return
      // this.
      case 0:
        break;
      case 10:
      {
        // A repeated field 1 merges into the payload already held instead of replacing it.
        ConfigPayloadBuilder payloadBuilder = ConfigPayload.newBuilder();
        if ((bits & 0x1) == 1)
          payloadBuilder.mergeFrom(message);
        input.readMessage(payloadBuilder, extensions);
        ConfigPayload payload = payloadBuilder.buildPartial();
        if (payload == null)
          throw new NullPointerException();
        this.message = payload;
        this.bits = (0x1 | this.bits);
        continue;
      }
      case 16:
        this.bits = (0x2 | this.bits);
        this.enabled = input.readBool();
        continue;
      case 24:
        this.bits = (0x4 | this.bits);
        this.count = input.readInt32();
        continue;
      default:
        // Stop at an end-group tag or a field that cannot be skipped
        if (!input.skipField(tag))
          break;
        continue;
      }
      // Reached only through a break, meaning the end of input or an unskippable tag.
      return this;
    }
  }

  private ConfigBuilder copy()
  {
    // Going through buildPartial gives the copy the same values and presence bits.
    return new ConfigBuilder().mergeFrom(buildPartial());
  }

  @Override
  public final Config buildPartial()
  {
    // Values are copied whether or not their bit is set; only the bits decide what hasX reports
    // and what gets serialized.
    Config config = new Config('\0');
    int from = bits;
    int to = 0;
    if ((from & 0x1) == 1)
      to = 0x0 | 0x1;
    config.message = message;
    if ((from & 0x2) == 2)
      to |= 2;
    config.enabled = enabled;
    if ((from & 0x4) == 4)
      to |= 4;
    config.count = count;
    config.bits = to;
    return config;
  }

  @Override
  public final ConfigPayload getMessage()
  {
    return message;
  }

  /**
   * Setting a value also marks it present, so setEnabled(false) still writes field 2 when
   * serialized.
   */
  public final ConfigBuilder setEnabled(boolean value)
  {
    this.bits = (0x2 | this.bits);
    this.enabled = value;
    return this;
  }

  public final ConfigBuilder setCount(int value)
  {
    this.bits = (0x4 | this.bits);
    this.count = value;
    return this;
  }

  @Override
  public final int getCount()
  {
    return count;
  }

  public final ConfigBuilder mergeFrom(Config other)
  {
    if (other != Config.getDefaultInstance())
    {
      if (other.hasMessage())
      {
        ConfigPayload payload = other.getMessage();
        // Two payloads merge field by field; if this builder holds nothing or only the default
        // payload, the incoming one is taken as it is.
        if ((0x1 & this.bits) == 1 && message != ConfigPayload.getDefaultInstance())
          this.message = ConfigPayload.newBuilderFrom(this.message).mergeFrom(payload).buildPartial();
        else
          this.message = payload;
        this.bits = (0x1 | this.bits);
      }
      if (other.hasEnabled())
        setEnabled(other.getEnabled());
      if (other.hasCount())
        setCount(other.getCount());
    }
    return this;
  }

  /**
   * Throws UninitializedMessageException when the result is not initialized.
   */
  @Override
  public final Config build()
  {
    Config config = buildPartial();
    if (!config.isInitialized())
      throw new UninitializedMessageException(config);
    return config;
  }

  public final ConfigBuilder setMessage(ConfigPayloadBuilder payloadBuilder)
  {
    this.message = payloadBuilder.build();
    this.bits = (0x1 | this.bits);
    return this;
  }

  @Override
  public final ConfigBuilder clone()
  {
    return copy();
  }

  @Override
  public final Config getDefaultInstanceForType()
  {
    return Config.getDefaultInstance();
  }

  /**
   * Config has no required fields.
   */
  @Override
  public final boolean isInitialized()
  {
    return true;
  }
}
