package com.appbrain.settings;

import com.appbrain.proto.CodedOutput;
import com.appbrain.proto.InvalidMessageException;
import com.appbrain.proto.MissingFieldsException;
import com.appbrain.proto.ProtoBuilder;
import java.io.IOException;

/**
 * Immutable message with three optional fields. Presence is kept in bits: 0x1 message (field 1),
 * 0x2 enabled (field 2), 0x4 count (field 3).
 */
public final class Config extends com.appbrain.proto.BaseMessage
  implements ConfigOrBuilder
{
  /**
   * Shared instance with every field unset. Builders compare against it by identity to skip a
   * merge.
   */
  private static final Config defaultInstance = new Config((byte)0);
  int bits;
  ConfigPayload message;
  boolean enabled;
  int count;
  /**
   * -1 means not computed yet; memoizedSerializedSize uses the same marker.
   */
  private byte memoizedIsInitialized = -1;
  private int memoizedSerializedSize = -1;

  static
  {
    defaultInstance.message = ConfigPayload.getDefaultInstance();
    defaultInstance.enabled = false;
    defaultInstance.count = 0;
  }

  private Config()
  {
    super((byte)0);
  }

  // Only used for the default instance
  private Config(byte noInit)
  {
  }

  Config(char unused)
  {
    this();
  }

  public static Config getDefaultInstance()
  {
    return defaultInstance;
  }

  public static Config parseFrom(byte[] data)
    throws InvalidMessageException
  {
    // The initialization check runs after a partial build so its failure surfaces as
    // InvalidMessageException.
    Config config = ((ConfigBuilder)new ConfigBuilder().mergeFromBytes(data)).buildPartial();
    if (!config.isInitialized())
      throw new MissingFieldsException().toInvalidMessageException();
    return config;
  }

  public static ConfigBuilder newBuilder()
  {
    return new ConfigBuilder();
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
   * Always returns true; the first call only records 1 in the cache.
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
    // Computed once and reused by later calls, including writeTo.
    int size = memoizedSerializedSize;
    if (size == -1)
    {
      size = 0;
      if ((bits & 0x1) == 1)
        size = 0 + CodedOutput.computeMessageSize(1, message);
      if ((bits & 0x2) == 2)
      {
        boolean bool = enabled;
        size += CodedOutput.computeBoolSize(2);
      }
      if ((bits & 0x4) == 4)
        size += CodedOutput.computeInt32Size(3, count);
      memoizedSerializedSize = size;
    }
    return size;
  }

  public final ConfigBuilder toBuilder()
  {
    return new ConfigBuilder().mergeFrom(this);
  }

  @Override
  public final ProtoBuilder asBuilder()
  {
    return toBuilder();
  }

  @Override
  public final void writeTo(CodedOutput output)
    throws IOException
  {
    // Fills the size cache before writing; writeMessage length-prefixes nested messages with their
    // size.
    getSerializedSize();
    if ((bits & 0x1) == 1)
      output.writeMessage(1, message);
    if ((bits & 0x2) == 2)
      output.writeBool(2, enabled);
    if ((bits & 0x4) == 4)
      output.writeInt32(3, count);
  }
}
