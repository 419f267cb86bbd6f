/*
 * Checks that ApiException's message joins the status code and the status message with ": ", and
 * leaves the message part empty when the status has none.
 */
package app.auth.core;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.common.api.Status;

import org.junit.Test;

public class ApiExceptionTest {

  @Test
  public void messageIsCodeAndStatusMessage() {
    assertEquals("7: network down", new ApiException(new Status(7, "network down")).getMessage());
    assertEquals("16: ", new ApiException(new Status(16)).getMessage());
  }
}
