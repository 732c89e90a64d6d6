/*
 * Persists app settings and a recent-search history in one named key-value store through the
 * library's SPUtils, with a getter and a setter for each setting. Every accessor goes through the
 * prefs property, so all reads and writes hit the file named by CONFIG_FILE_NAME. The search
 * history is kept as one comma-joined string, newest first, which addSearchLogTask rebuilds and
 * getSearchLogTasks splits back into a list.
 */
package app.utils

import android.text.TextUtils
import com.blankj.utilcode.util.SPUtils

object AppPrefs {
    const val UNIQUE_DEVICE_ID_KEY: String = "unique_device_id"
    const val CHANNEL_ID_KEY: String = "channel_id"
    const val CONFIG_FILE_NAME: String = "config_xml"
    const val AUTHORIZE_PRIVACY_KEY: String = "authorize_privacy"
    const val LOCATION_CITY_KEY: String = "location_city"
    const val PHONE_NUMBER_KEY: String = "phone_number"
    const val SEARCH_LOG_TASK_KEY: String = "search_log_task"
    const val LIST_SEPARATOR: String = ","
    const val MAX_SEARCH_LOG_SIZE: Int = 10

    /**
     * Looked up again on every access instead of being stored, so every member works on the same
     * named file.
     */
    private val prefs: SPUtils
        get() = SPUtils.getInstance(CONFIG_FILE_NAME)

    fun setChannelId(channelId: Int) {
        prefs.put(CHANNEL_ID_KEY, channelId)
    }

    fun isPrivacyAuthorized(): Boolean {
        return prefs.getBoolean(AUTHORIZE_PRIVACY_KEY, false)
    }

    fun getChannelId(): Int {
        return prefs.getInt(CHANNEL_ID_KEY)
    }

    fun getLocationCity(): String {
        return prefs.getString(LOCATION_CITY_KEY)
    }

    fun setUniqueDeviceId(deviceId: String?) {
        prefs.put(UNIQUE_DEVICE_ID_KEY, deviceId)
    }

    fun getSearchLogTasks(): List<String> {
        // Splitting rule: an empty stored string gives an empty list, and a string without a
        // separator gives one element, so "a,b" yields [a, b] and "a" yields [a].
        val search: String = prefs.getString(SEARCH_LOG_TASK_KEY)
        return if (search.contains(LIST_SEPARATOR)) {
            search.split(LIST_SEPARATOR)
        } else if (TextUtils.isEmpty(search)) {
            emptyList()
        } else {
            listOf(search)
        }
    }

    fun getUniqueDeviceId(): String {
        return prefs.getString(UNIQUE_DEVICE_ID_KEY)
    }

    fun setPrivacyAuthorized(authorized: Boolean) {
        prefs.put(AUTHORIZE_PRIVACY_KEY, authorized)
    }

    fun setLocationCity(city: String?) {
        prefs.put(LOCATION_CITY_KEY, city)
    }

    fun setPhoneNumber(phoneNumber: String?) {
        prefs.put(PHONE_NUMBER_KEY, phoneNumber)
    }

    fun addSearchLogTask(value: String) {
        // Empty values are ignored. The value moves to the front, any earlier copy is dropped, and
        // only the first MAX_SEARCH_LOG_SIZE entries are written back: stored "a,b,c" plus "b"
        // becomes "b,a,c", and with ten stored entries a new one pushes out the last.
        if (!TextUtils.isEmpty(value)) {
            val resultBuilder = java.lang.StringBuilder()
            val tasks = getSearchLogTasks().toMutableList()

            // Remove if already exists
            if (tasks.contains(value)) {
                tasks.remove(value)
            }
            tasks.add(0, value)

            tasks.forEachIndexed { index, string ->
                if (index < MAX_SEARCH_LOG_SIZE) {
                    if (index == 0) {
                        resultBuilder.append(string)
                    } else {
                        resultBuilder.append(LIST_SEPARATOR)
                        resultBuilder.append(string)
                    }
                }
            }
            prefs.put(SEARCH_LOG_TASK_KEY, resultBuilder.toString())
        }
    }

    fun getPhoneNumber(): String {
        return prefs.getString(PHONE_NUMBER_KEY)
    }

    fun clearSearchLogTasks() {
        prefs.put(SEARCH_LOG_TASK_KEY, "")
    }

    fun setTaskLogDeleted(version: String, deleted: Boolean) {
        // The key embeds version, so each version keeps its own flag, and isTaskLogDeleted reports
        // true for a version that was never set.
        prefs.put("is_delete_task_log_$version", deleted)
    }

    fun isTaskLogDeleted(version: String): Boolean {
        return prefs.getBoolean("is_delete_task_log_$version", true)
    }
}
