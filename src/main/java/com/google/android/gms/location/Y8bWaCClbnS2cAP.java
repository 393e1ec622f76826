package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.MYMHzPeitjDyvco;
import com.google.android.gms.common.internal.safeparcel.iRdNMca4SG;

public final class Y8bWaCClbnS2cAP extends iRdNMca4SG {

    public static final Parcelable.Creator<Y8bWaCClbnS2cAP> CREATOR = new A2FcQDBjwPeBR1UxfIvH1Z3w1a();

    private final boolean PDOj0ADZBh5aJqDkDbmn8x0, uVnVkZPDt1DOhx, SoyNKhxSeKEw9FXAsDDoj0, Uos23QDuzb,
            Bvk4PRBk6fYABIA6OpqExlwF, GiOlV4CQdm6wz1frR2kLjPUI;

    public Y8bWaCClbnS2cAP(
            boolean firstFlag,
            boolean secondFlag,
            boolean thirdFlag,
            boolean fourthFlag,
            boolean fifthFlag,
            boolean sixthFlag) {
        this.PDOj0ADZBh5aJqDkDbmn8x0 = firstFlag;
        this.uVnVkZPDt1DOhx = secondFlag;
        this.SoyNKhxSeKEw9FXAsDDoj0 = thirdFlag;
        this.Uos23QDuzb = fourthFlag;
        this.Bvk4PRBk6fYABIA6OpqExlwF = fifthFlag;
        this.GiOlV4CQdm6wz1frR2kLjPUI = sixthFlag;
    }

    public final boolean Gv1Dg2QKekUOIAdPNr() {
        return Bvk4PRBk6fYABIA6OpqExlwF;
    }

    public final boolean JO92etlX3ZaO7NgX82OeULyxuke() {
        return uVnVkZPDt1DOhx;
    }

    /**
     * Returns the sixth constructor flag, not the field that shares this method's name; it is
     * written as field id 6.
     */
    public final boolean PDOj0ADZBh5aJqDkDbmn8x0() {
        return GiOlV4CQdm6wz1frR2kLjPUI;
    }

    public final boolean SoyNKhxSeKEw9FXAsDDoj0() {
        return SoyNKhxSeKEw9FXAsDDoj0;
    }

    public final boolean YgkyNfP2moo2() {
        return Uos23QDuzb;
    }

    /**
     * Returns the first constructor flag, which is written as field id 1.
     */
    public final boolean b3HiE3WUuwJiFDLOR4mue() {
        return PDOj0ADZBh5aJqDkDbmn8x0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = MYMHzPeitjDyvco.apcIwPJOiHVYHeaWpeaYN(parcel);
        // Field ids 1 to 6 follow constructor argument order, so changing an id or getter here
        // breaks reading by the matching CREATOR.
        MYMHzPeitjDyvco.Hbp5rIFEPKGHM(parcel, 1, b3HiE3WUuwJiFDLOR4mue());
        MYMHzPeitjDyvco.Hbp5rIFEPKGHM(parcel, 2, JO92etlX3ZaO7NgX82OeULyxuke());
        MYMHzPeitjDyvco.Hbp5rIFEPKGHM(parcel, 3, SoyNKhxSeKEw9FXAsDDoj0());
        MYMHzPeitjDyvco.Hbp5rIFEPKGHM(parcel, 4, YgkyNfP2moo2());
        MYMHzPeitjDyvco.Hbp5rIFEPKGHM(parcel, 5, Gv1Dg2QKekUOIAdPNr());
        MYMHzPeitjDyvco.Hbp5rIFEPKGHM(parcel, 6, PDOj0ADZBh5aJqDkDbmn8x0());
        // Closes the block opened by start above, so every field write must sit between the two
        // calls.
        MYMHzPeitjDyvco.XodWmybPBEFFY(parcel, start);
    }
}
