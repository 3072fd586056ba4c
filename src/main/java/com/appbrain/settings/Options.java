/*
 * Immutable message with an embedded OptionsPayload (field 1), a boolean (field 2), a repeated
 * list of OptionItem messages (field 3) and a second boolean (field 4). Presence for the three
 * singular fields is kept in bits as 0x1, 0x2 and 0x4. The list has no bit: an empty list means
 * the field is absent. OptionsBuilder.buildPartial fills the fields directly. getSerializedSize
 * and writeTo walk them in field-number order, and each list element is written as its own field 3
 * entry.
 */
package com.appbrain.settings;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public final class Options extends com.google.protobuf.GeneratedMessageLite
{
  private static final Options defaultInstance = new Options((byte)0);
  /**
   * Here 0x4 marks flag, while OptionsBuilder keeps flag in 0x8 and uses its own 0x4 for list
   * ownership; buildPartial translates between the two.
   */
  int bits;
  OptionsPayload message;
  boolean enabled;
  /**
   * Raw list of OptionItem messages; on the default instance it is the immutable empty list.
   */
  List items;
  boolean flag;
  private byte memoizedIsInitialized = -1;
  private int memoizedSerializedSize = -1;

  static
  {
    defaultInstance.message = OptionsPayload.getDefaultInstance();
    defaultInstance.enabled = false;
    defaultInstance.items = Collections.emptyList();
    defaultInstance.flag = false;
  }

  private Options()
  {
  }

  // Only used for the default instance
  private Options(byte noInit)
  {
  }

  /**
   * Used by OptionsBuilder.buildPartial; the char parameter only tells it apart from the byte
   * constructor.
   */
  Options(char unused)
  {
    this();
  }

  public static Options getDefaultInstance()
  {
    return defaultInstance;
  }

  public static OptionsBuilder newBuilder()
  {
    return new OptionsBuilder();
  }

  @Override
  public final Options getDefaultInstanceForType()
  {
    return defaultInstance;
  }

  @Override
  public final OptionsBuilder newBuilderForType()
  {
    return newBuilder();
  }

  public final boolean hasMessage()
  {
    return (bits & 0x1) == 1;
  }

  public final OptionsPayload getMessage()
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

  public final boolean hasFlag()
  {
    return (bits & 0x4) == 4;
  }

  public final boolean getFlag()
  {
    return flag;
  }

  /**
   * Options declares no required fields, so the first call records 1 and every call returns true.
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
    if (size == -1)
    {
      if ((bits & 0x1) == 1)
        size = CodedOutputStream.computeMessageSize(1, message);
      else
        size = 0;
      if ((bits & 0x2) == 2)
        size += CodedOutputStream.computeBoolSize(2, enabled);
      // Each element adds its own tag and length prefix. Example: two items with 3-byte bodies add
      // 2 × (1 + 1 + 3) = 10 bytes.
      for (int index = 0; index < items.size(); index++)
        size = size + CodedOutputStream.computeMessageSize(3, (MessageLite)items.get(index));
      if ((bits & 0x4) == 4)
        size += CodedOutputStream.computeBoolSize(4, flag);
      memoizedSerializedSize = size;
    }
    return size;
  }

  @Override
  public final OptionsBuilder toBuilder()
  {
    return new OptionsBuilder().mergeFrom(this);
  }

  @Override
  public final void writeTo(CodedOutputStream output)
    throws IOException
  {
    getSerializedSize();
    if ((bits & 0x1) == 1)
      output.writeMessage(1, message);
    if ((bits & 0x2) == 2)
      output.writeBool(2, enabled);
    // Items are written in list order, after field 2 and before field 4.
    for (int index = 0; index < items.size(); index++)
      output.writeMessage(3, (MessageLite)items.get(index));
    if ((bits & 0x4) == 4)
      output.writeBool(4, flag);
  }
}
