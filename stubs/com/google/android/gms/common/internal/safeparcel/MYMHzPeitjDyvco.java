// Stand-in for the parcel writer of Play services, which no registry serves, under the hidden
// name the location code calls. A parcel block is an int length followed by its fields; each field
// is an int header (field id in the high half, byte size in the low half) and its value.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

public final class MYMHzPeitjDyvco {
    private MYMHzPeitjDyvco() {
    }

    /** Opens a block: writes room for its length and returns where the block starts. */
    public static int apcIwPJOiHVYHeaWpeaYN(Parcel parcel) {
        int start = parcel.dataPosition();
        parcel.writeInt(0);
        return start;
    }

    /** Writes a boolean field under id. */
    public static void Hbp5rIFEPKGHM(Parcel parcel, int id, boolean value) {
        parcel.writeInt(SafeParcelReader.header(id, 4));
        parcel.writeInt(value ? 1 : 0);
    }

    /** Closes the block opened at start by writing its length there. */
    public static void XodWmybPBEFFY(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start);
        parcel.writeInt(end - start - 4);
        parcel.setDataPosition(end);
    }
}
