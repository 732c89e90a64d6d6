/*
 * Looks up the channel id and the device id kept in AppPrefs, and makes a random UUID when no
 * device id is saved.
 */
package app.utils

import android.content.Context
import java.util.UUID

object ChannelHelper {

    fun getChannelId(): Int {
        return AppPrefs.getChannelId()
    }

    /**
     * The saved unique device id; when none is saved, a new UUID is handed to onNew and its result
     * returned (callers save it there).
     */
    fun getDeviceId(context: Context, onNew: (String) -> String): String {
        val saved = AppPrefs.getUniqueDeviceId()
        // An empty string counts as not saved.
        if (saved.isNotEmpty()) {
            return saved
        }
        return onNew(UUID.randomUUID().toString())
    }
}
