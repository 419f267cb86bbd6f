/*
 * Rebuilds Scope objects from a Parcel in the safe-parcel layout: an object header, then tagged
 * fields in any order up to the object's end position. Only field 2, the scope string, reaches the
 * new Scope, and unknown field ids are skipped.
 */
package app.auth.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ScopeCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int versionCode = 0;
        String scopeUri = null;
        // The returned value is the parcel position where this object ends. Reading stops there,
        // and ensureAtEnd then checks that the position matches.
        int length = SafeParcelReader.validateObjectHeader(in);
        while (in.dataPosition() < length) {
            int header = in.readInt();
            // The low 16 bits of the header hold the field id.
            switch ((char) header) {
                case 1:
                    versionCode = SafeParcelReader.readInt(in, header);
                    break;
                case 2:
                    scopeUri = SafeParcelReader.createString(in, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(in, length);
        return new Scope(scopeUri);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Scope[size];
    }
}
