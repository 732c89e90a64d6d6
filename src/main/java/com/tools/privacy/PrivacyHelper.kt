/*
 * Reads the saved channel id straight from SharedPreferences through a context passed in, without
 * going through AppPrefs' own getters.
 */
package com.tools.privacy

import android.content.Context
import app.utils.AppPrefs

object PrivacyHelper {

    /** The channel id saved in AppPrefs' store, -1 when none (as SPUtils.getInt gives). */
    fun getSavedChannelId(context: Context): Int {
        return context.getSharedPreferences(AppPrefs.CONFIG_FILE_NAME, Context.MODE_PRIVATE)
            .getInt(AppPrefs.CHANNEL_ID_KEY, -1)
    }
}
