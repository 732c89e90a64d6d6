/*
 * Reads a system property by reflection on the hidden SystemProperties class, which is not public
 * API. applyCutout only delegates to CutoutHelper.
 */
package com.tools.qutaomi.utils.screen

import android.content.Context
import android.view.Window

object VendorCutoutHelper {

    /**
     * True when the system property "ro.miui.notch" is "1"; false on any failure.
     */
    fun hasCutout(context: Context): Boolean {
        // A missing class or method, or a failed call, lands in the catch and gives false.
        return try {
            val clazz = Class.forName("android.os.SystemProperties")
            val get = clazz.getMethod("get", String::class.java)
            get.invoke(null, "ro.miui.notch") == "1"
        } catch (e: Exception) {
            false
        }
    }

    fun applyCutout(window: Window) {
        CutoutHelper.applyCutout(window)
    }
}
