/*
 * Stand-in for the AppBrain SDK's message runtime: written from the callers in
 * com.appbrain.settings, with the wire format handed on to protobuf-java.
 */
package com.appbrain.proto;

/** Reads a whole message from bytes into a builder. */
public abstract class AbstractBuilder {
  public abstract AbstractBuilder readFrom(CodedInput input, ExtensionLookup extensions);

  public abstract AbstractBuilder copyAbstractBuilder();

  /** Merges the message in data; bytes that are not a whole message raise InvalidMessageException. */
  public AbstractBuilder mergeFromBytes(byte[] data) throws InvalidMessageException {
    CodedInput input = new CodedInput(data);
    readFrom(input, ExtensionLookup.EMPTY);
    input.checkLastTagWas(0);
    return this;
  }
}
