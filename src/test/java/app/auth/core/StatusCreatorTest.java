/*
 * Builds parcels with SafeParcelWriter, where each block has a header and numbered fields in any
 * order, and reads them back with StatusCreator or ScopeCreator. Each test checks which field
 * number fills which value, that unknown numbers are skipped, and where the read position ends.
 */
package app.auth.core;

import static com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.*;
import static org.junit.Assert.*;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Parcel;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** StatusCreator and ScopeCreator against blocks written by SafeParcelWriter. */
@RunWith(RobolectricTestRunner.class)
public class StatusCreatorTest {

  /**
   * Each call makes a PendingIntent for its own action, so the assertions can tell which one
   * became the resolution.
   */
  private static PendingIntent intent(String action) {
    return PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(action), PendingIntent.FLAG_IMMUTABLE);
  }

  @Test
  public void readsStatusFieldsSkippingUnknownOnes() {
    PendingIntent resolution = intent("resolve");
    Parcel p = Parcel.obtain();
    // Fields go out of number order, with unknown numbers 9 and 1000 mixed in. The asserts show
    // that field 1 is the code, 2 the message and 3 the resolution.
    int header = beginObjectHeader(p);
    writeLong(p, 9, 77L);
    writeString(p, 2, "need sign-in", false);
    writeParcelable(p, 3, resolution, 0, false);
    writeInt(p, 1, 4);
    writeInt(p, 1000, 1);
    finishObjectHeader(p, header);
    p.setDataPosition(0);
    Status status = (Status) new StatusCreator().createFromParcel(p);
    assertEquals(4, status.getStatusCode());
    assertEquals("need sign-in", status.getStatusMessage());
    assertEquals(resolution, status.getResolution());
    assertNull(status.getConnectionResult());
    // The reader consumed the whole block, unknown fields included.
    assertEquals(p.dataSize(), p.dataPosition());

    // with a connection result, its resolution is the status's
    PendingIntent fix = intent("fix");
    p = Parcel.obtain();
    header = beginObjectHeader(p);
    writeInt(p, 1, 6);
    // No field 2 or 3 is written here, so the message stays null and the resolution can only come
    // from the ConnectionResult in field 4.
    writeParcelable(p, 4, new ConnectionResult(ConnectionResult.RESOLUTION_REQUIRED, fix), 0, false);
    finishObjectHeader(p, header);
    p.setDataPosition(0);
    status = (Status) new StatusCreator().createFromParcel(p);
    assertEquals(6, status.getStatusCode());
    assertNull(status.getStatusMessage());
    assertEquals(ConnectionResult.RESOLUTION_REQUIRED, status.getConnectionResult().getErrorCode());
    assertEquals(fix, status.getResolution());
  }

  @Test
  public void readsScopeSkippingUnknownFields() {
    Parcel p = Parcel.obtain();
    int header = beginObjectHeader(p);
    writeInt(p, 1, 1);
    // Unknown field 5 sits before the URI in field 2 and must not stop the URI from being read.
    writeString(p, 5, "ignored", false);
    writeString(p, 2, "https://www.googleapis.com/auth/drive", false);
    finishObjectHeader(p, header);
    // Marks where the block ends before a stray field is written after it, which the reader has to
    // leave unread.
    int end = p.dataPosition();
    writeInt(p, 1, 99);
    p.setDataPosition(0);
    Scope scope = (Scope) new ScopeCreator().createFromParcel(p);
    assertEquals("https://www.googleapis.com/auth/drive", scope.getScopeUri());
    // reading stops at the block end, not the parcel end
    assertEquals(end, p.dataPosition());
  }
}
