/*
 * Stand-in for the AppBrain SDK's message runtime: written from the callers in
 * com.appbrain.settings, with the wire format handed on to protobuf-java.
 */
package com.appbrain.proto;

import java.io.IOException;

/** A message that knows its size, writes itself and makes a builder from itself. */
public interface ProtoMessage {
  int getSerializedSize();

  void writeTo(CodedOutput output) throws IOException;

  ProtoBuilder asBuilder();

  /** The message's wire bytes. */
  byte[] toByteArray();
}
