/*
 * Stand-in for the AppBrain SDK's message runtime: written from the callers in
 * com.appbrain.settings, with the wire format handed on to protobuf-java.
 */
package com.appbrain.proto;

/** A builder that reads fields from input and builds its message. */
public interface ProtoBuilder {
  ProtoBuilder mergeFromInput(CodedInput input, ExtensionLookup extensions);

  ProtoMessage buildMessage();
}
