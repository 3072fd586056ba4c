/*
 * Stand-in for the AppBrain SDK's message runtime: written from the callers in
 * com.appbrain.settings, with the wire format handed on to protobuf-java.
 */
package com.appbrain.proto;

/**
 * Builder base. A message with no known fields reads by skipping every field up to the end of its
 * input; builders with fields override mergeFromInput and readFrom.
 */
public abstract class BaseBuilder extends AbstractBuilder implements ProtoBuilder {
  public abstract BaseBuilder copyBuilder();

  @Override
  public ProtoBuilder mergeFromInput(CodedInput input, ExtensionLookup extensions) {
    while (true) {
      int tag = input.readTag();
      if (tag == 0 || !input.skipField(tag))
        return this;
    }
  }

  @Override
  public AbstractBuilder readFrom(CodedInput input, ExtensionLookup extensions) {
    mergeFromInput(input, extensions);
    return this;
  }

  @Override
  public AbstractBuilder copyAbstractBuilder() {
    return copyBuilder();
  }
}
