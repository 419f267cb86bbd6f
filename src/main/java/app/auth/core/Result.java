package app.auth.core;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Status;

/**
 * Interface of a result that carries a {@link Status}.
 */
public interface Result {

  /**
   * Retrieves the {@link Status} object for this result.
   *
   * @return the {@link Status} object
   */
  @NonNull
  Status getStatus();
}
