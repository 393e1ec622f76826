// Stand-in for the parcel reader of Play services, which no registry serves: it reads back what
// MYMHzPeitjDyvco writes.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

public final class SafeParcelReader {
    private SafeParcelReader() {
    }

    static int header(int id, int size) {
        return (id << 16) | size;
    }

    /** Reads a block's length and returns the position where the block ends. */
    public static int readBlockEnd(Parcel parcel) {
        int length = parcel.readInt();
        return parcel.dataPosition() + length;
    }

    public static int readHeader(Parcel parcel) {
        return parcel.readInt();
    }

    public static int getFieldId(int header) {
        return header >>> 16;
    }

    public static boolean readBoolean(Parcel parcel, int header) {
        return parcel.readInt() != 0;
    }

    /** Passes over a field this reader doesn't know. */
    public static void skipField(Parcel parcel, int header) {
        parcel.setDataPosition(parcel.dataPosition() + (header & 0xFFFF));
    }
}
