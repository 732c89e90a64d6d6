/*
 * Holds one banner entry as an id, a picture id and a picture path, with plain getters and setters
 * and no logic.
 */
package com.tools.qutaomi.model;

public class BannerHomeModel {

    public int id;
    public int one_picture_id;
    /**
     * Kept as a String as received; nothing here checks or resolves it.
     */
    public String one_picture_path;

    public int getId() {
        return id;
    }

    public int getOne_picture_id() {
        return one_picture_id;
    }

    public String getOne_picture_path() {
        return one_picture_path;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOne_picture_id(int one_picture_id) {
        this.one_picture_id = one_picture_id;
    }

    public void setOne_picture_path(String one_picture_path) {
        this.one_picture_path = one_picture_path;
    }
}
