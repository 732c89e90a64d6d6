/*
 * Wraps a reply in status and typed data, without the code field LzyResponse has.
 */
package com.tools.qutaomi.model;

import java.io.Serializable;

public class LzyResponseNew<T> implements Serializable {

    public String status;
    public T data;

    @Override
    public String toString() {
        return "LzyResponse{" +
                "\n\tstatus='" + status + '\'' +
                "\n\tdata=" + data +
                "\n}";
    }
}
