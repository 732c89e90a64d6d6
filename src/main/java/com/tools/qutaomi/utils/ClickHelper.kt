/*
 * lastClickTime is one value shared by every caller, so an allowed click anywhere blocks clicks on
 * every other view for 500 ms.
 */
package com.tools.qutaomi.utils

import android.os.SystemClock

/**
 * Guards against double clicks.
 */
object ClickHelper {
    private const val MIN_INTERVAL_MS = 500L

    /** Starts far enough back that the very first click is always allowed. */
    private var lastClickTime = -MIN_INTERVAL_MS

    /** False for a click within 500 ms of the last allowed one. */
    fun canClick(): Boolean {
        // elapsedRealtime does not jump when the wall clock is changed.
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return false
        }
        lastClickTime = now
        return true
    }
}
