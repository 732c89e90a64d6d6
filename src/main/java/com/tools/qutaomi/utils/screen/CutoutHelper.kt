/*
 * Sets one window flag for callers such as VendorCutoutHelper. FLAG_LAYOUT_NO_LIMITS lets the
 * window lay out past the screen bounds, not only into the cutout.
 */
package com.tools.qutaomi.utils.screen

import android.view.Window
import android.view.WindowManager

object CutoutHelper {

    /**
     * Lets the window's content extend into the cutout area (notch devices below API 28).
     */
    fun applyCutout(window: Window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    }
}
