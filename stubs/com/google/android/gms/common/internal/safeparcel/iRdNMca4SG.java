// Stand-in for the parcelable base of Play services, which no registry serves, under the hidden
// name the location code extends.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcelable;

public abstract class iRdNMca4SG implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
