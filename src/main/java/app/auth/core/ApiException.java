package app.auth.core;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Status;

/** An exception indicating that the operation was not successful. */
public class ApiException extends Exception {

  /** The {@link Status} associated with this {@link ApiException}. */
  @Deprecated @NonNull public final Status status;

  public ApiException(@NonNull Status status) {
    // The message is the status field d, then ": ", then e_2, with an empty string in place of a
    // null e_2.
    super(status.d + ": " +
            (status.e_2 == null ? "" : status.e_2));

    this.status = status;
  }
}
