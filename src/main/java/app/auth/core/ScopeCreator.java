package app.auth.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

import parcel.ParcelUtil;

/**
 * Reads a Scope written as a header-prefixed block of id-tagged fields, in any order.
 */
public final class ScopeCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        // Fields absent from the parcel keep these defaults, 0 and null.
        int i = 0;
        String str = null;
        // Returns the end position of the block, so the loop stops at the block end rather than
        // the parcel end.
        int length = ParcelUtil.readHeader(in);
        while (in.dataPosition() < length) {
            int readInt = in.readInt();
            // The low 16 bits of the header hold the field id.
            switch ((char) readInt) {
                case 1:
                    i = ParcelUtil.readInt(in, readInt);
                    break;
                case 2:
                    str = ParcelUtil.readString(in, readInt);
                    break;
                default:
                    ParcelUtil.skipField(in, readInt);
                    break;
            }
        }
        // Checks that reading ended exactly at the block end.
        ParcelUtil.checkEnd(in, length);
        return new Scope(i, str);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Scope[size];
    }
}
