/*
 * Holds, for GPS, network location and BLE, whether each is present and whether each is usable,
 * fixed at construction. The getters expose the six flags. writeToParcel writes them as
 * safe-parcel booleans under ids 1 to 6. CREATOR is the Parcelable factory the platform uses to
 * rebuild instances from a parcel.
 */
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class LocationSettingsStates extends AbstractSafeParcelable {

    public static final Parcelable.Creator<LocationSettingsStates> CREATOR = new LocationSettingsStatesCreator();

    /**
     * Each source has two independent flags, one for presence and one for usability.
     */
    private final boolean gpsUsable, networkLocationUsable, bleUsable, gpsPresent,
            networkLocationPresent, blePresent;

    /**
     * Arguments come as the three usable flags, then the three present flags, each in GPS,
     * network, BLE order, matching ids 1 to 6.
     */
    public LocationSettingsStates(
            boolean gpsUsable,
            boolean networkLocationUsable,
            boolean bleUsable,
            boolean gpsPresent,
            boolean networkLocationPresent,
            boolean blePresent) {
        this.gpsUsable = gpsUsable;
        this.networkLocationUsable = networkLocationUsable;
        this.bleUsable = bleUsable;
        this.gpsPresent = gpsPresent;
        this.networkLocationPresent = networkLocationPresent;
        this.blePresent = blePresent;
    }

    /**
     * The getters run network, BLE, then GPS, while the constructor and parcel ids run GPS,
     * network, BLE.
     */
    public final boolean isNetworkLocationPresent() {
        return networkLocationPresent;
    }

    public final boolean isNetworkLocationUsable() {
        return networkLocationUsable;
    }

    public final boolean isBlePresent() {
        return blePresent;
    }

    public final boolean isBleUsable() {
        return bleUsable;
    }

    public final boolean isGpsPresent() {
        return gpsPresent;
    }

    public final boolean isGpsUsable() {
        return gpsUsable;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // Field ids 1 to 6 follow constructor argument order, so changing an id or getter here
        // breaks reading by the matching CREATOR.
        SafeParcelWriter.writeBoolean(parcel, 1, isGpsUsable());
        SafeParcelWriter.writeBoolean(parcel, 2, isNetworkLocationUsable());
        SafeParcelWriter.writeBoolean(parcel, 3, isBleUsable());
        SafeParcelWriter.writeBoolean(parcel, 4, isGpsPresent());
        SafeParcelWriter.writeBoolean(parcel, 5, isNetworkLocationPresent());
        SafeParcelWriter.writeBoolean(parcel, 6, isBlePresent());
        // Closes the block opened by start above, so every field write must sit between the two
        // calls.
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
