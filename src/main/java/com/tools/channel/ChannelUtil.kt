/*
 * Reads the distribution channel packed into the manifest's application meta-data under the
 * CHANNEL key, and returns an empty string whenever the lookup finds nothing.
 */
package com.tools.channel

import android.content.Context
import android.content.pm.PackageManager

object ChannelUtil {

    private const val CHANNEL_KEY = "CHANNEL"

    /**
     * The channel name packaged in the manifest's application meta-data, or "" when absent.
     * A purely numeric value is stored by aapt as a number, so it is read untyped.
     */
    @Suppress("DEPRECATION")
    fun getChannel(context: Context): String {
        return try {
            val info = context.packageManager.getApplicationInfo(
                context.packageName, PackageManager.GET_META_DATA
            )
            // Null meta-data and a missing key both give "". A numeric value such as 1001 comes
            // back as "1001".
            info.metaData?.get(CHANNEL_KEY)?.toString() ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }
}
