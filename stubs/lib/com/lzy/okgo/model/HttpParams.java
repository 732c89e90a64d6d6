// Stands in for OkGo's com.lzy.okgo.model.HttpParams: the named parameters of one request, in insertion order.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

/**
 * OkGo keeps a List of values per name in urlParamsMap; this stub keeps one String.
 */
public class HttpParams {

    /**
     * One value per name; putting a name again replaces its value but keeps its place.
     */
    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();

    /**
     * A null name or value is ignored.
     */
    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParamsMap.put(key, value);
        }
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }
}
