/*
 * Rebuilds a LocationSettingsStates from a safe-parcel. The object header gives the end position,
 * then each field header is read in turn, and its id picks a slot in a six-entry flag array. The
 * flags go to the constructor in id order, and any field absent from the parcel stays false.
 */
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads the location settings states back: the six flags under field ids 1 to 6. */
public final class LocationSettingsStatesCreator implements Parcelable.Creator<LocationSettingsStates> {
    @Override
    public LocationSettingsStates createFromParcel(Parcel parcel) {
        boolean[] flags = new boolean[6];
        int end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int id = SafeParcelReader.getFieldId(header);
            // Ids outside 1 to 6 are skipped by their stored size, and an id read twice keeps the
            // later value. For example, id 3 fills flags[2], which becomes the third constructor
            // argument.
            if (id >= 1 && id <= 6) {
                flags[id - 1] = SafeParcelReader.readBoolean(parcel, header);
            } else {
                SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        return new LocationSettingsStates(flags[0], flags[1], flags[2], flags[3], flags[4], flags[5]);
    }

    @Override
    public LocationSettingsStates[] newArray(int size) {
        return new LocationSettingsStates[size];
    }
}
