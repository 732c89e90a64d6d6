/*
 * Holds a reply's code and status only; toLzyResponse copies both into a new LzyResponse whose
 * data stays null.
 */
package com.tools.qutaomi.model;

import java.io.Serializable;

public class SimpleResponse implements Serializable {
    public static final long serialVersionUID = -1477609349345966116L;
    public int code;
    public String status;

    public LzyResponse toLzyResponse() {
        LzyResponse lzyResponse = new LzyResponse();
        lzyResponse.code = this.code;
        lzyResponse.status = this.status;
        return lzyResponse;
    }
}
