/*
 * OkHttp interceptor that passes each request through unchanged and then saves any non-empty
 * Authorization response header through UserManager.
 */
package app.api

import app.utils.UserManager
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor:Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request=chain.request()
        val response=chain.proceed(request)
        val token=response.headers["Authorization"]
        if(!token.isNullOrEmpty()){
            UserManager.saveToken(token)
        }
        return response
    }
}
