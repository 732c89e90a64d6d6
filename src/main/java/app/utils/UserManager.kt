/*
 * Stores the sign-in token in the shared AppPrefs config file through SPUtils, and derives the
 * signed-in state from it.
 */
package app.utils

import com.blankj.utilcode.util.SPUtils

/**
 * Keeps the sign-in token the server issued (AuthInterceptor saves it from the Authorization
 * header of an answer). Signed in means a token is saved.
 */
object UserManager {
    private const val TOKEN_KEY = "token"

    /**
     * Fetched by file name on every access.
     */
    private val prefs: SPUtils
        get() = SPUtils.getInstance(AppPrefs.CONFIG_FILE_NAME)

    fun saveToken(token: String) {
        // Overwrites any earlier token.
        prefs.put(TOKEN_KEY, token)
    }

    /**
     * The saved token, or "" when none.
     */
    fun getToken(): String {
        return prefs.getString(TOKEN_KEY, "")
    }

    fun isLogin(): Boolean {
        return getToken().isNotEmpty()
    }
}
