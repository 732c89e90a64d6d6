/*
 * Binding starts location updates from the GPS and network providers, and unbinding or destroying
 * the service stops them. Fixes arrive on the main looper at onFix, which records each fix as the
 * latest position. A single background thread then looks up the address and passes the previous
 * and current coordinates, with the address parts, to the callback. A client binds, takes the
 * service from LocationBinder.getService and sets the callback. The callback runs on the geocoding
 * thread, not on the main thread.
 */
package com.tools.qutaomi.utils.location

import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Bound service that follows the device location while bound and reports each fix with its
 * country, locality and street (looked up with Geocoder on a background thread).
 */
class LocationService : Service() {

    inner class LocationBinder : Binder() {
        fun getService(): LocationService = this@LocationService
    }

    interface LocationCallback {
        fun onLocationChanged(
            lastLatitude: String,
            lastLongitude: String,
            latitude: String,
            longitude: String,
            country: String,
            locality: String,
            street: String
        )
    }

    private val binder = LocationBinder()

    /**
     * Volatile because it is written from the client's thread and read on the geocoding thread.
     */
    @Volatile
    private var callback: LocationCallback? = null
    /**
     * Both start empty, so the first callback reports an empty previous position.
     */
    private var lastLatitude = ""
    private var lastLongitude = ""
    /**
     * Created when updates start, then shut down and cleared when they stop, so each binding gets
     * a fresh thread.
     */
    private var geocodeExecutor: ExecutorService? = null

    private val listener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            onFix(location)
        }

        @Deprecated("Deprecated in Java")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onProviderDisabled(provider: String) {
        }
    }

    fun setLocationCallback(cb: LocationCallback?) {
        callback = cb
    }

    override fun onBind(intent: Intent?): IBinder {
        startUpdates()
        return binder
    }

    override fun onUnbind(intent: Intent?): Boolean {
        stopUpdates()
        return false
    }

    override fun onDestroy() {
        stopUpdates()
        super.onDestroy()
    }

    private fun locationManager(): LocationManager? =
        getSystemService(Context.LOCATION_SERVICE) as LocationManager?

    private fun startUpdates() {
        if (geocodeExecutor == null) {
            geocodeExecutor = Executors.newSingleThreadExecutor()
        }
        val manager = locationManager() ?: return
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            try {
                if (manager.isProviderEnabled(provider)) {
                    // A 1000 ms minimum interval and a 0 m minimum distance report fixes even when
                    // the device does not move. When both providers are enabled, their fixes
                    // interleave. Updates come on the main looper, so lastLatitude and
                    // lastLongitude are only touched on the main thread.
                    manager.requestLocationUpdates(provider, 1000L, 0f, listener, Looper.getMainLooper())
                }
            } catch (e: SecurityException) {
                // No location permission: this provider gives nothing.
            } catch (e: IllegalArgumentException) {
                // The device has no such provider.
            }
        }
    }

    private fun stopUpdates() {
        locationManager()?.removeUpdates(listener)
        geocodeExecutor?.shutdownNow()
        geocodeExecutor = null
    }

    private fun onFix(location: Location) {
        // The old values are captured before they are overwritten. For example, a first fix at
        // 1.0, 2.0 reports an empty previous position, and the next fix reports "1.0" and "2.0" as
        // previous.
        val previousLatitude = lastLatitude
        val previousLongitude = lastLongitude
        val latitude = location.latitude
        val longitude = location.longitude
        // Stored before geocoding, so the next fix takes this one as its previous position even if
        // the address lookup fails.
        lastLatitude = latitude.toString()
        lastLongitude = longitude.toString()

        val executor = geocodeExecutor ?: return
        // execute on a shut-down executor throws RejectedExecutionException, so a fix that arrives
        // after stopUpdates is dropped here.
        if (executor.isShutdown) return
        executor.execute {
            // Any exception, a null result or an empty result ends the task without a callback.
            val address = try {
                @Suppress("DEPRECATION")
                Geocoder(this, Locale.getDefault()).getFromLocation(latitude, longitude, 1)?.firstOrNull()
            } catch (e: Exception) {
                null
            } ?: return@execute
            // The street is the thoroughfare; if that is missing, the first address line is used
            // when there is one (maxAddressLineIndex is -1 when there is none); otherwise it is
            // empty.
            val street = address.thoroughfare
                ?: if (address.maxAddressLineIndex >= 0) address.getAddressLine(0) else null
            // The callback is read when the task runs, so a callback cleared in the meantime
            // receives nothing.
            callback?.onLocationChanged(
                previousLatitude,
                previousLongitude,
                latitude.toString(),
                longitude.toString(),
                address.countryName ?: "",
                address.locality ?: "",
                street ?: ""
            )
        }
    }
}
