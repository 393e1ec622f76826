/*
 * Records when the weather was last refreshed, but only while coarse location is granted. The
 * permission is checked again on every read, so a revoked grant stops refreshes at once.
 */
package dralalio.launcher.weather

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

/** The weather on the home screen; it is read for the device's location. */
class WeatherController(private val context: Context) {
    var lastRefresh = 0L
        private set

    /** Weather needs the location permission. */
    val isAvailable: Boolean
        get() = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    fun refresh() {
        // Without the permission, lastRefresh stays at its last value, or at 0 if no refresh has
        // ever succeeded.
        if (isAvailable) lastRefresh = System.currentTimeMillis()
    }
}
