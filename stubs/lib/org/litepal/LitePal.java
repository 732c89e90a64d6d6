// Stand-in for LitePal (served by no registry): entry point of a small SQLite mapper, database "litepal.db".
package org.litepal;

import android.content.Context;

import org.litepal.crud.Rows;

/**
 * initialize(Context) once (from Application.onCreate), then where(...) or order(...) start a
 * FluentQuery; rows are written and removed through LitePalSupport.save() and delete().
 */
public final class LitePal {

    private LitePal() {
    }

    /**
     * Unlike LitePal, no litepal.xml is read: the database name and version are fixed, and each
     * table is created on first use.
     */
    public static void initialize(Context context) {
        Rows.init(context);
    }

    /** Starts a query with a condition, e.g. where("taskId = ?", "7"); the values are bound. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    /** Starts a query with an order, e.g. order("id desc"). */
    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }
}
