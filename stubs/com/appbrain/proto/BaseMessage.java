/*
 * Stand-in for the AppBrain SDK's message runtime: written from the callers in
 * com.appbrain.settings, with the wire format handed on to protobuf-java.
 */
package com.appbrain.proto;

import java.io.IOException;

/** Message base: turns a message into its wire bytes. */
public abstract class BaseMessage implements ProtoMessage {
  protected BaseMessage() {
  }

  /** Used by built (not default) instances; the value carries nothing. */
  protected BaseMessage(byte unused) {
  }

  @Override
  public byte[] toByteArray() {
    byte[] bytes = new byte[getSerializedSize()];
    CodedOutput output = new CodedOutput(bytes);
    try {
      writeTo(output);
    } catch (IOException e) {
      throw new IllegalStateException("writing to a byte array failed", e);
    }
    output.checkNoSpaceLeft();
    return bytes;
  }
}
