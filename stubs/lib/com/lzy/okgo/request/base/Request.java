// Stands in for OkGo's com.lzy.okgo.request.base.Request: what a callback's onStart is told about the call being sent.
package com.lzy.okgo.request.base;

@SuppressWarnings("rawtypes")
public class Request<T, R extends Request> {

    private final String url;
    private final Object tag;

    public Request(String url, Object tag) {
        this.url = url;
        this.tag = tag;
    }

    /**
     * The full address, with the query string for GET and DELETE.
     */
    public String getUrl() {
        return url;
    }

    /**
     * The tag the call was sent under (null when none), as given to HttpHelper.cancelTag.
     */
    public Object getTag() {
        return tag;
    }
}
