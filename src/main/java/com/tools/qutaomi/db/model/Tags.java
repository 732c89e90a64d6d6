/*
 * Stores one named tag with an icon for LitePal; its cutTask field points back to the owning
 * CutTask, whose tags list holds the many side of the same link.
 */
package com.tools.qutaomi.db.model;

import org.litepal.crud.LitePalSupport;

public class Tags extends LitePalSupport {

    public String name;

    public String icon;

    public CutTask cutTask;

    public CutTask getCutTask() {
        return cutTask;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public void setCutTask(CutTask cutTask) {
        this.cutTask = cutTask;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }
}
