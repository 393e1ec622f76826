/*
 * Checks that LocationSettingsStates writes its six flags to a Parcel and reads them back, each
 * into its own getter, with none swapped.
 */
package com.google.android.gms.location

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocationSettingsStatesTest {
    @Test
    fun flagsRoundTripThroughParcelInOrder() {
        // Flag i is bit b of i: over three patterns every flag has its own code.
        for (b in 0..2) {
            // The flags for 1..6 are 1,0,1,0,1,0 for b = 0, then 0,1,1,0,0,1 for b = 1 and
            // 0,0,0,1,1,1 for b = 2, so no two flags share all three values.
            val f = (1..6).map { (it shr b) and 1 == 1 }
            val p = Parcel.obtain()
            LocationSettingsStates(f[0], f[1], f[2], f[3], f[4], f[5]).writeToParcel(p, 0)
            // Reading starts where writing stopped unless the position is rewound to 0.
            p.setDataPosition(0)
            val r = LocationSettingsStates.CREATOR.createFromParcel(p)
            p.recycle()
            // Getters of constructor flags 1..6.
            assertEquals(f, listOf(r.isGpsUsable, r.isNetworkLocationUsable, r.isBleUsable,
                r.isGpsPresent, r.isNetworkLocationPresent, r.isBlePresent))
        }
    }
}
