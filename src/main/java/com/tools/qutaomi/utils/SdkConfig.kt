/*
 * A fixed switch read through isInitDisabled, which here always returns false.
 */
package com.tools.qutaomi.utils

object SdkConfig {

    // SDK init is enabled in this build.
    private const val INIT_DISABLED = false

    fun isInitDisabled(): Boolean {
        return INIT_DISABLED
    }
}
