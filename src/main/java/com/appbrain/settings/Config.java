/*
 * Immutable message with three optional fields: an embedded ConfigPayload (field 1), a boolean
 * (field 2) and an int (field 3), whose presence is kept in bits as 0x1, 0x2 and 0x4. Instances
 * come from ConfigBuilder.buildPartial, which fills the package-private fields directly, or from
 * parseFrom, which decodes bytes through a builder. getSerializedSize caches its sum in
 * memoizedSerializedSize. writeTo emits only the fields whose bit is set, in field-number order.
 */
package com.appbrain.settings;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.UninitializedMessageException;
import java.io.IOException;

public final class Config extends com.google.protobuf.GeneratedMessageLite
  implements ConfigOrBuilder
{
  /**
   * Shared empty instance; the static block gives it a default payload, so getMessage on it
   * returns that payload rather than null.
   */
  private static final Config defaultInstance = new Config((byte)0);
  int bits;
  ConfigPayload message;
  boolean enabled;
  int count;
  /**
   * -1 means not yet checked; only the value 1 is ever stored.
   */
  private byte memoizedIsInitialized = -1;
  /**
   * -1 until getSerializedSize first runs; later calls return the stored sum.
   */
  private int memoizedSerializedSize = -1;

  static
  {
    defaultInstance.message = ConfigPayload.getDefaultInstance();
    defaultInstance.enabled = false;
    defaultInstance.count = 0;
  }

  private Config()
  {
  }

  // Only used for the default instance
  private Config(byte noInit)
  {
  }

  /**
   * Used by ConfigBuilder.buildPartial; the char parameter only tells it apart from the byte
   * constructor.
   */
  Config(char unused)
  {
    this();
  }

  public static Config getDefaultInstance()
  {
    return defaultInstance;
  }

  public static Config parseFrom(byte[] data)
    throws InvalidProtocolBufferException
  {
    // The initialization check runs after a partial build so its failure surfaces as
    // InvalidProtocolBufferException.
    Config config = new ConfigBuilder().mergeFrom(data).buildPartial();
    if (!config.isInitialized())
      throw new UninitializedMessageException(config).asInvalidProtocolBufferException();
    return config;
  }

  public static ConfigBuilder newBuilder()
  {
    return new ConfigBuilder();
  }

  @Override
  public final Config getDefaultInstanceForType()
  {
    return defaultInstance;
  }

  @Override
  public final ConfigBuilder newBuilderForType()
  {
    return newBuilder();
  }

  public final boolean hasMessage()
  {
    return (bits & 0x1) == 1;
  }

  @Override
  public final ConfigPayload getMessage()
  {
    return message;
  }

  public final boolean hasEnabled()
  {
    return (bits & 0x2) == 2;
  }

  public final boolean getEnabled()
  {
    return enabled;
  }

  public final boolean hasCount()
  {
    return (bits & 0x4) == 4;
  }

  @Override
  public final int getCount()
  {
    return count;
  }

  /**
   * Config has no required fields, so the check can only pass: the first call records 1 and every
   * call returns true.
   */
  public final boolean isInitialized()
  {
    boolean result = true;
    byte initialized = memoizedIsInitialized;
    if (initialized != -1)
    {
      if (initialized != 1)
        result = false;
    }
    else
      memoizedIsInitialized = 1;
    return result;
  }

  @Override
  public final int getSerializedSize()
  {
    int size = memoizedSerializedSize;
    // Example: with only enabled and count set, count being 300, the bool takes 2 bytes (tag plus
    // one byte) and the int 3 (tag plus two varint bytes), giving 5. The first branch assigns
    // rather than adds because size is still 0 there.
    if (size == -1)
    {
      size = 0;
      if ((bits & 0x1) == 1)
        size = CodedOutputStream.computeMessageSize(1, message);
      if ((bits & 0x2) == 2)
        size += CodedOutputStream.computeBoolSize(2, enabled);
      if ((bits & 0x4) == 4)
        size += CodedOutputStream.computeInt32Size(3, count);
      memoizedSerializedSize = size;
    }
    return size;
  }

  @Override
  public final ConfigBuilder toBuilder()
  {
    return new ConfigBuilder().mergeFrom(this);
  }

  @Override
  public final void writeTo(CodedOutputStream output)
    throws IOException
  {
    // Fills memoizedSerializedSize before any field is written.
    getSerializedSize();
    if ((bits & 0x1) == 1)
      output.writeMessage(1, message);
    if ((bits & 0x2) == 2)
      output.writeBool(2, enabled);
    if ((bits & 0x4) == 4)
      output.writeInt32(3, count);
  }
}
