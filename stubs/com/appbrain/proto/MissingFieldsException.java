/*
 * Stand-in for the AppBrain SDK's message runtime: written from the callers in
 * com.appbrain.settings, with the wire format handed on to protobuf-java.
 */
package com.appbrain.proto;

/** A message built without all of its required fields. */
public class MissingFieldsException extends RuntimeException {
  public MissingFieldsException() {
    super("Message missing required fields");
  }

  public InvalidMessageException toInvalidMessageException() {
    return new InvalidMessageException(getMessage());
  }
}
