// Stands in for OkGo's com.lzy.okgo.model.Response: the parsed body of one call, or the exception that ended it.
package com.lzy.okgo.model;

public final class Response<T> {

    /**
     * OkGo's Response also holds the status code, headers and raw call; here only these two are
     * kept.
     */
    private final T body;
    private final Throwable exception;

    private Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    public static <T> Response<T> success(T body) {
        return new Response<>(body, null);
    }

    public static <T> Response<T> error(Throwable exception) {
        return new Response<>(null, exception);
    }

    /**
     * The parsed answer; null for a failed call.
     */
    public T body() {
        return body;
    }

    /**
     * Why the call failed; null for a successful call.
     */
    public Throwable getException() {
        return exception;
    }
}
