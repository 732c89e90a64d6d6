/*
 * Plain data holder for a tab's id and display name.
 */
package com.tools.qutaomi.model;

/**
 * A home page category tab.
 */
public class TabModel {
    public int id;
    public String name;
}
