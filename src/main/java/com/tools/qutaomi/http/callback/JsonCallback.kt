/*
 * Base type for HttpHelper callbacks. Only onSuccess must be written; the other hooks do nothing
 * by default.
 */
package com.tools.qutaomi.http.callback

import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request

/**
 * Receives one HttpHelper call. The answer is parsed into T, which HttpHelper reads from the
 * subclass's generic superclass, so T must be fixed by a subclass (`object : JsonCallback<X>()`).
 * Every method runs on the main thread, in this order: onStart before the call is sent, then
 * onSuccess or onError, then onFinish, then onRetry. A cancelled call calls nothing back after
 * onStart.
 */
abstract class JsonCallback<T> {

    open fun onStart(request: Request<T, out Request<*, *>>?) {
    }

    /**
     * The parsed value is never null here, because HttpHelper turns a null parse into an error.
     */
    abstract fun onSuccess(response: Response<T>?)

    /**
     * A failed call, a non-2xx answer, a body that cannot be parsed or one whose code is not 0;
     * response.exception says which.
     */
    open fun onError(response: Response<T>?) {
    }

    open fun onFinish() {
    }

    /**
     * Called after onFinish for every delivered result, success or not.
     */
    open fun onRetry() {
    }
}
