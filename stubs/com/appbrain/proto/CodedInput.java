/*
 * Stand-in for the AppBrain SDK's message runtime: written from the callers in
 * com.appbrain.settings, with the wire format handed on to protobuf-java.
 */
package com.appbrain.proto;

import com.google.protobuf.CodedInputStream;
import java.io.IOException;

/**
 * Reads fields through protobuf-java's CodedInputStream. Malformed input raises the unchecked
 * InvalidMessageException, so builders read without declaring it.
 */
public final class CodedInput {
  private interface Read {
    int run() throws IOException;
  }

  private final CodedInputStream in;

  CodedInput(byte[] data) {
    in = CodedInputStream.newInstance(data);
  }

  private static int read(Read read) {
    try {
      return read.run();
    } catch (IOException e) {
      throw new InvalidMessageException(e.getMessage());
    }
  }

  /** The next field's tag, or 0 at the end of the input or of the current message. */
  public int readTag() {
    return read(in::readTag);
  }

  public boolean readBool() {
    return read(() -> in.readBool() ? 1 : 0) == 1;
  }

  public int readInt32() {
    return read(in::readInt32);
  }

  /** Skips the field of this tag; false for an end-group tag. */
  public boolean skipField(int tag) {
    return read(() -> in.skipField(tag) ? 1 : 0) == 1;
  }

  /** Reads a length-prefixed message into builder. */
  public void readMessage(ProtoBuilder builder, ExtensionLookup extensions) {
    int length = read(in::readRawVarint32);
    int oldLimit = read(() -> in.pushLimit(length));
    builder.mergeFromInput(this, extensions);
    checkLastTagWas(0);
    in.popLimit(oldLimit);
  }

  void checkLastTagWas(int tag) {
    read(() -> {
      in.checkLastTagWas(tag);
      return tag;
    });
  }
}
