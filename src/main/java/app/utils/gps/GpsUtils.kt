/*
 * Checks, through the app-wide context, whether the device can get a location, counting either
 * satellite or network location as on.
 */
package app.utils.gps

import android.content.Context
import android.location.LocationManager
import com.tools.qutaomi.App

object GpsUtils {

    /** Whether the GPS or the network location provider is switched on. */
    fun isGpsEnabled(): Boolean {
        // A missing location service means off.
        val manager = App.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
            ?: return false
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
            manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }
}
