/*
 * toLogin gets the device id, stores it, posts it to the flash-login path, and calls onLogin
 * through LoginCallback once the post succeeds.
 */
package com.tools.qutaomi.utils

import app.api.AppConstants
import app.utils.AppPrefs
import app.utils.ChannelHelper
import com.lzy.okgo.model.Response
import com.tools.qutaomi.App
import com.tools.qutaomi.http.HttpHelper
import com.tools.qutaomi.http.callback.JsonCallback
import com.tools.qutaomi.model.LzyResponse

/**
 * Stands in for the sign-in screens, which are not in this code: instead of asking the user it
 * signs this device in at once with a flash login. The server's answer carries the new token in
 * its Authorization header, which AuthInterceptor saves.
 */
object LoginHelper {

    /**
     * onLogin runs on the main thread once the server has signed the device in; nothing runs when
     * it refuses or cannot be reached.
     */
    fun toLogin(onLogin: () -> Unit) {
        // The lambda stores the id it receives through AppPrefs and returns that same id.
        val deviceId = ChannelHelper.getDeviceId(App.context) {
            AppPrefs.setUniqueDeviceId(it)
            it
        }
        val params = HttpHelper.createParams()
        params.put("device_id", deviceId)
        HttpHelper.post(AppConstants.FLASH_LOGIN_PATH, LoginCallback(onLogin), null, params)
    }

    /**
     * Only onSuccess is overridden, so any failure leaves onLogin uncalled.
     */
    private class LoginCallback(private val onLogin: () -> Unit) : JsonCallback<LzyResponse<Boolean>>() {
        override fun onSuccess(response: Response<LzyResponse<Boolean>>?) {
            // HttpHelper sends an answer whose code is not 0 to onError, so this is a sign-in.
            onLogin()
        }
    }
}
