package app.auth.core;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Status;

/** An exception indicating that the operation was not successful. */
public class ApiException extends Exception {

  /** The {@link Status} associated with this {@link ApiException}. */
  @Deprecated @NonNull public final Status status;

  public ApiException(@NonNull Status status) {
    // The message is the status code, then ": ", then the status message, with an empty string in
    // place of a null message.
    super(status.getStatusCode() + ": " +
            (status.getStatusMessage() == null ? "" : status.getStatusMessage()));

    this.status = status;
  }
}
