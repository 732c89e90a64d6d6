/*
 * Pairs an int tag with an untyped payload; receivers must cast data themselves.
 */
package com.tools.qutaomi.model;

public class ObjMessage {
    public int tag;
    public Object data;
}
