/*
 * Wraps a reply in code, status and a typed data value; serializing it only succeeds when data is
 * itself Serializable or null.
 */
package com.tools.qutaomi.model;

import java.io.Serializable;

public class LzyResponse<T> implements Serializable {
    public static final long serialVersionUID = 5213230387175987834L;
    public int code;
    public String status;
    public T data;

    @Override
    public String toString() {
        return "LzyResponse{" +
                "\n\tcode=" + code +
                "\n\tstatus='" + status + '\'' +
                "\n\tdata=" + data +
                "\n}";
    }
}
