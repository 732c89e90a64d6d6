/*
 * Plain data holder with public fields for one banner; it carries no logic.
 */
package com.tools.qutaomi.model;

/**
 * A square page banner. type 1 opens value as an outer link, 2 searches for value, else value is
 * opened in the web view.
 */
public class BannerModel {
    public int id;
    public int type;
    public String value;
    public String picture;
}
