/*
 * Plain data holder; its fields are public and carry no logic or checks.
 */
package com.tools.qutaomi.model;

/**
 * A business contact: its number, icon and type.
 */
public class ContactModel {
    public String number;
    public String icon;
    public int type;
}
