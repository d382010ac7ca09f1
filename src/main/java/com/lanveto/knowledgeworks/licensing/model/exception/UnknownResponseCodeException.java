/*
 * Unchecked exception that carries an unrecognized integer response code in its message.
 */
package com.lanveto.knowledgeworks.licensing.model.exception;

public final class UnknownResponseCodeException extends RuntimeException {
  public UnknownResponseCodeException(int code) {
    super("Unknown response code - " + code);
  }
}
