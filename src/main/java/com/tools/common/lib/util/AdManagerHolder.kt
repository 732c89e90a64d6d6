/*
 * Gives callers the ad manager that TTAdSdk provides.
 */
package com.tools.common.lib.util

import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk

object AdManagerHolder {

    fun getAdManager(): TTAdManager {
        return TTAdSdk.getAdManager()
    }
}
