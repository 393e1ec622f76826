package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads the location settings states back: the six flags under field ids 1 to 6. */
public final class A2FcQDBjwPeBR1UxfIvH1Z3w1a implements Parcelable.Creator<Y8bWaCClbnS2cAP> {
    @Override
    public Y8bWaCClbnS2cAP createFromParcel(Parcel parcel) {
        boolean[] flags = new boolean[6];
        int end = SafeParcelReader.readBlockEnd(parcel);
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int id = SafeParcelReader.getFieldId(header);
            if (id >= 1 && id <= 6) {
                flags[id - 1] = SafeParcelReader.readBoolean(parcel, header);
            } else {
                SafeParcelReader.skipField(parcel, header);
            }
        }
        return new Y8bWaCClbnS2cAP(flags[0], flags[1], flags[2], flags[3], flags[4], flags[5]);
    }

    @Override
    public Y8bWaCClbnS2cAP[] newArray(int size) {
        return new Y8bWaCClbnS2cAP[size];
    }
}
