package app.auth.core;

import com.google.android.gms.common.api.Status;

/**
 * An {@link ApiException} that represents a failing {@link Status}.
 */
public final class StatusException extends ApiException {
  /**
   * Adds no state of its own; the message comes from ApiException.
   */
  public StatusException(Status status) {
    super(status);
  }
}
