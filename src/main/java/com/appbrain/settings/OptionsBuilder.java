/*
 * Mutable builder for Options that gathers the payload, two booleans and a list of OptionItem
 * until buildPartial hands them to a new Options. Its bits mix presence and ownership: 0x1
 * (payload), 0x2 (enabled) and 0x8 (flag) mark fields as set, while 0x4 means items is a private
 * ArrayList that this builder may change. The list can be shared with built messages and with
 * merged Options. buildPartial wraps the list as unmodifiable and clears 0x4, and
 * ensureItemsMutable copies the list before the next change.
 */
package com.appbrain.settings;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.UninitializedMessageException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class OptionsBuilder extends com.google.protobuf.GeneratedMessageLite.Builder<Options, OptionsBuilder>
{
  private int bits;
  private OptionsPayload message = OptionsPayload.getDefaultInstance();
  private boolean enabled;
  /**
   * Starts as the immutable empty list with 0x4 clear, so the first add copies it into an
   * ArrayList.
   */
  private List items = Collections.emptyList();
  private boolean flag;

  OptionsBuilder()
  {
  }

  @Override
  public final OptionsBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensions)
    throws IOException
  {
    while (true)
    {
      int tag = input.readTag();
      switch (tag)
      {
      case 0:
        break;
      case 10:
      {
        // A second field 1 merges into the payload held so far rather than replacing it.
        OptionsPayloadBuilder payloadBuilder = OptionsPayload.newBuilder();
        if ((bits & 0x1) == 1)
          payloadBuilder.mergeFrom(message);
        input.readMessage(payloadBuilder, extensions);
        OptionsPayload payload = payloadBuilder.buildPartial();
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
      // Tag 26 is field 3 length-delimited; each occurrence appends one item, so duplicates are
      // kept, in input order.
      case 26:
      {
        OptionItemBuilder itemBuilder = OptionItem.newBuilder();
        input.readMessage(itemBuilder, extensions);
        OptionItem item = itemBuilder.buildPartial();
        if (item == null)
          throw new NullPointerException();
        ensureItemsMutable();
        items.add(item);
        continue;
      }
      // Tag 32 is field 4 varint; flag's presence bit in this builder is 0x8, because 0x4 is taken
      // by list ownership.
      case 32:
        this.bits = (0x8 | this.bits);
        this.flag = input.readBool();
        continue;
      default:
        // Stop at an end-group tag or a field that cannot be skipped
        if (!input.skipField(tag))
          break;
        continue;
      }
      return this;
    }
  }

  private OptionsBuilder copy()
  {
    return new OptionsBuilder().mergeFrom(buildPartial());
  }

  @Override
  public final Options buildPartial()
  {
    Options options = new Options('\0');
    int from = bits;
    int to = 0;
    if ((from & 0x1) == 1)
      to = 0x0 | 0x1;
    options.message = message;
    if ((from & 0x2) == 2)
      to |= 2;
    options.enabled = enabled;
    // Reads bits rather than the snapshot in from, because it changes bits. After wrapping, 0x4 is
    // cleared (-5 is ~4), so the built Options and this builder share one read-only list until the
    // builder copies it.
    if ((bits & 0x4) == 4)
    {
      items = Collections.unmodifiableList(items);
      bits &= -5;
    }
    options.items = items;
    // Builder bit 0x8 becomes message bit 0x4. Example: builder bits 0x1|0x4|0x8 = 13 give message
    // bits 0x1|0x4 = 5, because the ownership bit 0x4 is not carried over.
    if ((from & 0x8) == 8)
      to |= 4;
    options.flag = flag;
    options.bits = to;
    return options;
  }

  // Replaces a shared or unmodifiable list with an own copy before it is changed
  private void ensureItemsMutable()
  {
    // Example: after buildPartial has cleared 0x4, addItem copies the two shared items into a new
    // ArrayList, sets 0x4 and appends the new item, while the built Options keeps its two items.
    if ((bits & 0x4) != 4)
    {
      items = new ArrayList(items);
      bits = (0x4 | bits);
    }
  }

  public final OptionsBuilder addItem(OptionItemBuilder itemBuilder)
  {
    ensureItemsMutable();
    items.add(itemBuilder.build());
    return this;
  }

  public final OptionsBuilder setMessage(OptionsPayloadBuilder payloadBuilder)
  {
    this.message = payloadBuilder.build();
    this.bits = (0x1 | this.bits);
    return this;
  }

  public final OptionsBuilder mergeFrom(Options other)
  {
    if (other != Options.getDefaultInstance())
    {
      if (other.hasMessage())
      {
        OptionsPayload payload = other.getMessage();
        // Merges field by field when a non-default payload is already held; otherwise the incoming
        // payload is taken as it is.
        if ((0x1 & this.bits) == 1 && message != OptionsPayload.getDefaultInstance())
          this.message = OptionsPayload.newBuilderFrom(this.message).mergeFrom(payload).buildPartial();
        else
          this.message = payload;
        this.bits = (0x1 | this.bits);
      }
      if (other.hasEnabled())
      {
        this.bits = (0x2 | this.bits);
        this.enabled = other.getEnabled();
      }
      // An empty builder list adopts the other message's list without copying and clears 0x4, so a
      // later add copies it first. A non-empty list gets the other items appended after its own.
      if (!other.items.isEmpty())
      {
        if (items.isEmpty())
        {
          items = other.items;
          this.bits = (-5 & this.bits);
        }
        else
        {
          ensureItemsMutable();
          items.addAll(other.items);
        }
      }
      if (other.hasFlag())
      {
        // Uses the builder's flag bit 0x8, while other.hasFlag reads the message's 0x4.
        this.bits = (0x8 | this.bits);
        this.flag = other.getFlag();
      }
    }
    return this;
  }

  @Override
  public final Options build()
  {
    Options options = buildPartial();
    // Throws UninitializedMessageException when the result is not initialized.
    if (!options.isInitialized())
      throw new UninitializedMessageException(options);
    return options;
  }

  @Override
  public final OptionsBuilder clone()
  {
    return copy();
  }

  @Override
  public final Options getDefaultInstanceForType()
  {
    return Options.getDefaultInstance();
  }

  /**
   * Options has no required fields.
   */
  @Override
  public final boolean isInitialized()
  {
    return true;
  }
}
