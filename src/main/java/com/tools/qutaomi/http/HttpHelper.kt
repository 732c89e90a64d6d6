/*
 * Wraps OkHttp with an okgo-shaped callback API. get, post and delete build a request and add it
 * to a shared list of active calls. Then, on the main thread, they call onStart and enqueue the
 * request. Answers are parsed on OkHttp's thread into the type that the callback's class fixes.
 * Each result then hops back to the main thread, where only calls still in the list get their
 * callbacks. The active list, guarded by its own lock, is the only state shared between threads.
 */
package com.tools.qutaomi.http

import android.app.Application
import android.os.Handler
import android.os.Looper
import app.api.AppConstants
import app.api.AuthInterceptor
import app.utils.UserManager
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.tools.qutaomi.http.callback.JsonCallback
import com.tools.qutaomi.model.SimpleResponse
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable

/**
 * Sends every API call through one OkHttpClient. Calls are asynchronous and their callbacks run
 * on the main thread (see JsonCallback for the order). GET and DELETE send the params in the
 * query string, POST as a form body. The base URL is the system property "api.base.url" when
 * set, else AppConstants.API_BASE_URL. init must run before the first call.
 */
object HttpHelper {
    /**
     * Rows per page in paged requests; RefreshController treats a shorter page as the last one.
     */
    const val PAGE_SIZE = 10

    lateinit var client: OkHttpClient

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private val gson = Gson()

    /**
     * Calls not yet answered: waiting for onStart, or sent and waiting for their callbacks. A
     * call is left out while its onStart runs, so a cancelTag made there spares it.
     */
    private val active = mutableListOf<ActiveCall>()

    /**
     * One entry per send. Entries are told apart by identity, not by tag, so two calls with the
     * same tag stay separate.
     */
    private class ActiveCall(val tag: Any?) {
        // Null until the main-thread step creates the OkHttp call. A cancelTag made before then
        // finds no call to cancel, but it removes the entry, so that step stops.
        var call: Call? = null
    }

    /**
     * Builds the client once; later calls keep it, so cancelTag reaches every call.
     */
    fun init(app: Application) {
        if (::client.isInitialized) {
            return
        }
        // Interceptors run in order. On the way out, the first one adds the saved token as the
        // Authorization header; on the way back, the second one sees the answer first.
        client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = UserManager.getToken()
                if (token.isEmpty()) {
                    chain.proceed(chain.request())
                } else {
                    // header replaces any Authorization value the request already had. The token
                    // is sent as saved, with no scheme prefix.
                    chain.proceed(chain.request().newBuilder().header("Authorization", token).build())
                }
            }
            // Saves the token an answer carries in its Authorization header.
            .addInterceptor(AuthInterceptor())
            .build()
    }

    fun <T> get(path: String, callback: JsonCallback<T>, tag: Any? = null, params: HttpParams = createParams()) {
        send("GET", path, callback, tag, params)
    }

    fun <T> post(path: String, callback: JsonCallback<T>, tag: Any? = null, params: HttpParams = createParams()) {
        send("POST", path, callback, tag, params)
    }

    fun <T> delete(path: String, callback: JsonCallback<T>, tag: Any? = null, params: HttpParams = createParams()) {
        send("DELETE", path, callback, tag, params)
    }

    /**
     * Empty params, or with pageNum the paging params "page" and "page_size" (PAGE_SIZE).
     */
    fun createParams(pageNum: Int? = null): HttpParams {
        val params = HttpParams()
        if (pageNum != null) {
            params.put("page", pageNum)
            params.put("page_size", PAGE_SIZE)
        }
        return params
    }

    /**
     * Cancels every call sent with this tag that has not called back yet; a cancelled call calls
     * nothing back. A null tag cancels nothing.
     */
    fun cancelTag(tag: Any?) {
        if (tag == null) {
            return
        }
        // Entries are removed under the lock, so a pending main-thread step or deliver finds them
        // gone and calls nothing back.
        val cancelled = synchronized(active) {
            val matching = active.filter { it.tag == tag }
            active.removeAll(matching)
            matching
        }
        // Cancelling happens outside the lock. An entry still waiting for onStart has no call yet
        // and is only dropped.
        cancelled.forEach { it.call?.cancel() }
    }

    /**
     * Posts a statistics event to "action"; the answer is ignored.
     */
    fun reportEvent(
        eventId: String, taskId: Int = 0, bannerId: Int = 0, type: Int = 0, merchantId: Int = 0,
        mediaId: Int = 0, categoryId: Int = 0
    ) {
        val params = createParams()
        params.put("event_id", eventId)
        params.put("task_id", taskId)
        params.put("banner_id", bannerId)
        params.put("type", type)
        params.put("merchant_id", merchantId)
        params.put("media_id", mediaId)
        params.put("category_id", categoryId)
        // Sent with a null tag, so cancelTag never stops it.
        post(AppConstants.ACTION_PATH, IgnoreCallback(), null, params)
    }

    private class IgnoreCallback : JsonCallback<Any>() {
        override fun onSuccess(response: Response<Any>?) {
        }
    }

    /**
     * Two hops to the main thread: the first runs onStart and sends the request, the second
     * (deliver) runs the remaining callbacks. The entry leaves the list while onStart runs and
     * rejoins before the call is enqueued, so the answer always finds it.
     */
    private fun <T> send(method: String, path: String, callback: JsonCallback<T>, tag: Any?, params: HttpParams) {
        // Built now, so later changes to params do not reach this call.
        val request = buildRequest(method, path, params, tag)
        val entry = ActiveCall(tag)
        // Listed before the hop, so a cancelTag made before onStart runs stops the call entirely.
        synchronized(active) { active.add(entry) }
        mainHandler.post {
            // remove returns false when cancelTag took the entry first; then neither onStart nor
            // the request happens.
            val waiting = synchronized(active) { active.remove(entry) }
            if (!waiting) {
                return@post
            }
            callback.onStart(Request<T, Request<*, *>>(request.url.toString(), tag))
            val call = client.newCall(request)
            // The call is stored before the entry is re-listed, so any later cancelTag can cancel
            // the live call.
            entry.call = call
            synchronized(active) { active.add(entry) }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    deliver(entry, callback, Response.error(e))
                }

                override fun onResponse(call: Call, response: okhttp3.Response) {
                    deliver(entry, callback, parse(response, callback))
                }
            })
        }
    }

    private fun buildRequest(method: String, path: String, params: HttpParams, tag: Any?): okhttp3.Request {
        // The property is read on every request, so setting it at run time redirects later calls.
        // path is appended with no separator added.
        val url = (System.getProperty("api.base.url") ?: AppConstants.API_BASE_URL) + path
        val builder = okhttp3.Request.Builder().tag(tag)
        if (method == "POST") {
            val form = FormBody.Builder()
            params.urlParamsMap.forEach { (name, value) -> form.add(name, value) }
            builder.url(url).post(form.build())
        } else {
            val urlBuilder = url.toHttpUrl().newBuilder()
            params.urlParamsMap.forEach { (name, value) -> urlBuilder.addQueryParameter(name, value) }
            builder.url(urlBuilder.build()).method(method, null)
        }
        return builder.build()
    }

    /**
     * Runs on okhttp's thread: a 2xx answer whose body parses into T is a success, anything else
     * an error carrying the reason; so is an answer whose body carries a "code" other than 0,
     * with its "status" as the reason.
     */
    private fun <T> parse(response: okhttp3.Response, callback: JsonCallback<T>): Response<T> {
        return try {
            response.use {
                if (!it.isSuccessful) {
                    throw IOException("HTTP ${it.code} for ${it.request.url}")
                }
                val text = it.body?.string() ?: throw IOException("No body for ${it.request.url}")
                // Parsed to a tree first, so the envelope check and the typed parse share one
                // reading of the text.
                val answer = gson.fromJson(text, JsonElement::class.java)
                // Only an object with a code field is checked: {"code":0} passes,
                // {"code":5,"status":"x"} fails with message x, and an array or an object without
                // code skips the check.
                if (answer?.isJsonObject == true && answer.asJsonObject.has("code")) {
                    val envelope = gson.fromJson(answer, SimpleResponse::class.java)
                    if (envelope.code != 0) throw IOException(envelope.status)
                }
                @Suppress("UNCHECKED_CAST")
                val typeToken = TypeToken.get(resultType(callback)) as TypeToken<T>
                val body: T = gson.fromJson(answer, typeToken)
                    ?: throw JsonParseException("Empty body for ${it.request.url}")
                Response.success(body)
            }
        } catch (e: Exception) {
            // Every exception from reading, the envelope check or parsing becomes an error result
            // rather than escaping on OkHttp's thread.
            Response.error(e)
        }
    }

    private fun <T> deliver(entry: ActiveCall, callback: JsonCallback<T>, result: Response<T>) {
        // Back on the main thread, the entry can be removed only once, so a result is delivered at
        // most once.
        mainHandler.post {
            val waiting = synchronized(active) { active.remove(entry) }
            // Skipped when cancelTag removed the entry or the call itself was cancelled; in that
            // case not even onFinish runs.
            if (!waiting || entry.call?.isCanceled() == true) {
                return@post
            }
            if (result.exception == null) {
                callback.onSuccess(result)
            } else {
                callback.onError(result)
            }
            callback.onFinish()
            callback.onRetry()
        }
    }

    /**
     * The T the callback's class gives JsonCallback, found by walking its generic superclasses
     * and replacing type variables bound on the way (e.g. DialogCallback<T> under
     * `object : DialogCallback<LzyResponse<List<TaskModel>>>`). Any when T is never fixed.
     */
    private fun resultType(callback: JsonCallback<*>): Type {
        val bindings = HashMap<TypeVariable<*>, Type>()
        var type: Type? = callback.javaClass
        while (type != null) {
            val rawClass = (if (type is ParameterizedType) type.rawType else type) as Class<*>
            if (type is ParameterizedType) {
                val arguments = type.actualTypeArguments
                // Arguments are resolved through earlier bindings. For object : B<X>() with B<E> :
                // JsonCallback<List<E>>, E is bound to X, and List<E> is then rebuilt as List<X>.
                rawClass.typeParameters.forEachIndexed { index, variable ->
                    bindings[variable] = bind(arguments[index], bindings)
                }
            }
            if (rawClass == JsonCallback::class.java) {
                return bindings[rawClass.typeParameters[0]] ?: Any::class.java
            }
            type = rawClass.genericSuperclass
        }
        return Any::class.java
    }

    private fun bind(type: Type, bindings: Map<TypeVariable<*>, Type>): Type {
        return when (type) {
            is TypeVariable<*> -> bindings[type] ?: type
            is ParameterizedType -> {
                val arguments = type.actualTypeArguments
                val bound = arguments.map { bind(it, bindings) }
                // The original type is kept when no argument changed; otherwise a new
                // parameterized type with the same raw type is built.
                if (bound == arguments.toList()) type
                else TypeToken.getParameterized(type.rawType, *bound.toTypedArray()).type
            }
            else -> type
        }
    }
}
