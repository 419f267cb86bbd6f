/*
 * Rebuilds Status objects from a safe-parcel Parcel. The loop reads tagged fields until the end
 * position given by the object header: 1 is the status code, 2 the message, 3 a PendingIntent and
 * 4 a ConnectionResult, and unknown ids are skipped. Any field that is absent leaves its local at
 * its default of 0 or null. After the end check, one of two Status constructors is chosen from the
 * fields that arrived.
 */
package app.auth.core;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StatusCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        ConnectionResult connectionResult = null;
        PendingIntent pendingIntent = null;
        String statusMessage = null;
        int statusCode = 0;
        int length = SafeParcelReader.validateObjectHeader(in);
        while (in.dataPosition() < length) {
            int header = in.readInt();
            // The low 16 bits of the header hold the field id.
            switch ((char) header) {
                case 1:
                    statusCode = SafeParcelReader.readInt(in, header);
                    break;
                case 2:
                    statusMessage = SafeParcelReader.createString(in, header);
                    break;
                case 3:
                    pendingIntent = SafeParcelReader.createParcelable(in, header, PendingIntent.CREATOR);
                    break;
                case 4:
                    connectionResult = SafeParcelReader.createParcelable(in, header, ConnectionResult.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(in, length);
        // A ConnectionResult takes precedence, and in that case any PendingIntent read from field
        // 3 is not passed on.
        if (connectionResult != null) {
            return new Status(connectionResult, statusMessage, statusCode);
        }
        // For example, a parcel holding only fields 1 and 2 yields Status(code, message, null).
        return new Status(statusCode, statusMessage, pendingIntent);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Status[size];
    }
}
