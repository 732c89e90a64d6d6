/*
 * Screen helpers: a cutout check through the root window insets, and conversions between dp and
 * pixels from the display metrics.
 */
package com.tools.qutaomi.utils.screen

import android.app.Activity
import android.content.Context
import android.os.Build

object DisplayUtil {

    /**
     * True when the window's root insets report a display cutout (API 28+); false otherwise.
     */
    fun hasNotch(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return false
        val activity = context as? Activity ?: return false
        // rootWindowInsets is null until the decor view is attached, so a call made too early
        // returns false.
        val insets = activity.window?.decorView?.rootWindowInsets ?: return false
        return insets.displayCutout != null
    }

    fun getScreenWidthDp(context: Context): Int {
        val metrics = context.resources.displayMetrics
        // Truncates: 1080 px at density 2.75 is 392.7, which gives 392.
        return (metrics.widthPixels / metrics.density).toInt()
    }

    fun getScreenHeightDp(context: Context): Int {
        val metrics = context.resources.displayMetrics
        return (metrics.heightPixels / metrics.density).toInt()
    }

    fun dp2px(context: Context, dp: Int): Int {
        // Adding 0.5 rounds to the nearest pixel: 5 dp at density 2.75 is 13.75, which gives 14.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
