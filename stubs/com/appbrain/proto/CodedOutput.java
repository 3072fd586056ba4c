/*
 * Stand-in for the AppBrain SDK's message runtime: written from the callers in
 * com.appbrain.settings, with the wire format handed on to protobuf-java.
 */
package com.appbrain.proto;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;
import java.io.IOException;

/** Writes fields to a byte array through protobuf-java's CodedOutputStream. */
public final class CodedOutput {
  private final CodedOutputStream out;

  CodedOutput(byte[] buffer) {
    out = CodedOutputStream.newInstance(buffer);
  }

  public static int computeMessageSize(int field, ProtoMessage message) {
    int size = message.getSerializedSize();
    return CodedOutputStream.computeTagSize(field) + CodedOutputStream.computeUInt32SizeNoTag(size) + size;
  }

  /** A bool's size does not depend on its value. */
  public static int computeBoolSize(int field) {
    return CodedOutputStream.computeBoolSize(field, false);
  }

  public static int computeInt32Size(int field, int value) {
    return CodedOutputStream.computeInt32Size(field, value);
  }

  /** Writes the message length-prefixed, from its (cached) serialized size. */
  public void writeMessage(int field, ProtoMessage message) throws IOException {
    out.writeTag(field, WireFormat.WIRETYPE_LENGTH_DELIMITED);
    out.writeUInt32NoTag(message.getSerializedSize());
    message.writeTo(this);
  }

  public void writeBool(int field, boolean value) throws IOException {
    out.writeBool(field, value);
  }

  public void writeInt32(int field, int value) throws IOException {
    out.writeInt32(field, value);
  }

  void checkNoSpaceLeft() {
    out.checkNoSpaceLeft();
  }
}
