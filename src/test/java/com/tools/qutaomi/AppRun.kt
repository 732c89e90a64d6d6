/*
 * Helpers for Robolectric tests. startServer starts ApiServer on a seed, sets the api.base.url
 * property to its address and initialises HttpHelper. grantLocation grants both location
 * permissions to the test application. waitUntil alternates between running the main looper and
 * checking a condition until it holds.
 */
package com.tools.qutaomi

import android.Manifest
import android.os.Looper
import apiserver.ApiServer
import com.tools.qutaomi.http.HttpHelper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Test helper: the stand-in server on a seed, HttpHelper pointed at it, and waits on the main looper. */
object AppRun {

    fun startServer(seed: String): ApiServer {
        val server = ApiServer.start(seed)
        System.setProperty("api.base.url", server.baseUrl())
        HttpHelper.init(RuntimeEnvironment.getApplication())
        return server
    }

    fun grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /** Runs the main looper until [done] holds, while okhttp calls are in flight on other threads. */
    fun waitUntil(what: String = "condition", done: () -> Boolean) {
        // A 10-second limit, after which check throws IllegalStateException naming what was
        // awaited.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // Running posted tasks lets answers that other threads posted to the main thread reach
            // their callbacks before done is checked.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // The sleep gives the network threads time to finish between passes.
            Thread.sleep(10)
        }
    }
}
