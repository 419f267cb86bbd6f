package app.auth.core;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads a Status block; fields absent from the parcel stay 0 or null.
 */
public final class StatusCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        ConnectionResult connectionResult = null;
        PendingIntent pendingIntent = null;
        String str = null;
        int i = 0;
        int length = SafeParcelReader.validateObjectHeader(in);
        while (in.dataPosition() < length) {
            int readInt = in.readInt();
            // The low 16 bits of the header hold the field id.
            switch ((char) readInt) {
                case 1:
                    i = SafeParcelReader.readInt(in, readInt);
                    break;
                case 2:
                    str = SafeParcelReader.createString(in, readInt);
                    break;
                case 3:
                    // Nested parcelables are read through their own creators inside this block's
                    // bounds.
                    pendingIntent = SafeParcelReader.createParcelable(in, readInt, PendingIntent.CREATOR);
                    break;
                case 4:
                    connectionResult = SafeParcelReader.createParcelable(in, readInt, ConnectionResult.CREATOR);
                    break;
                default:
                    // Skipping lets the reader ignore fields it does not know without losing its
                    // place in the parcel.
                    SafeParcelReader.skipUnknownField(in, readInt);
                    break;
            }
        }
        // Checks that reading ended exactly at the block end.
        SafeParcelReader.ensureAtEnd(in, length);
        if (connectionResult != null) {
            return new Status(connectionResult, str, i);
        }
        return new Status(i, str, pendingIntent);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Status[size];
    }
}
