/*
 * Stand-in for the AppBrain SDK's message runtime: written from the callers in
 * com.appbrain.settings, with the wire format handed on to protobuf-java.
 */
package com.appbrain.proto;

/** Extensions known to a reader; the settings messages have none, so it is only handed on. */
public final class ExtensionLookup {
  static final ExtensionLookup EMPTY = new ExtensionLookup();

  private ExtensionLookup() {
  }
}
