/*
 * Carries one cut-task entry as public fields with plain getters and setters. It shares most
 * fields with the stored CutTask but adds is_outerlink and outerlink_text, uses an int id, and
 * lists tags as its own TagsBean type, so filling a CutTask from it means copying field by field
 * and turning each TagsBean into a Tags.
 */
package com.tools.qutaomi.model;

import java.util.List;

public class CutTaskModel {

    /**
     * An int here but a long in CutTask; assigning this to CutTask.id widens without loss, for
     * example 42 becomes 42L.
     */
    public int id;
    public int merchant_id;
    public String title;
    public String unit;
    public String avatar;
    public String introduce;
    public String remuneration;
    public int is_auth;
    public String nickname;
    public String details_url;
    public int is_outerlink;
    public String outerlink_text;
    /**
     * Has no initial value, so getTags returns null until a list is set.
     */
    public List<TagsBean> tags;

    public String getAvatar() {
        return avatar;
    }

    public String getDetails_url() {
        return details_url;
    }

    public int getId() {
        return id;
    }

    public String getIntroduce() {
        return introduce;
    }

    public int getIs_auth() {
        return is_auth;
    }

    public int getIs_outerlink() {
        return is_outerlink;
    }

    public int getMerchant_id() {
        return merchant_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOuterlink_text() {
        return outerlink_text;
    }

    public String getRemuneration() {
        return remuneration;
    }

    /**
     * Returns the stored list itself, not a copy, so changes through it alter this object.
     */
    public List<TagsBean> getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public String getUnit() {
        return unit;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDetails_url(String details_url) {
        this.details_url = details_url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setIs_auth(int is_auth) {
        this.is_auth = is_auth;
    }

    public void setIs_outerlink(int is_outerlink) {
        this.is_outerlink = is_outerlink;
    }

    public void setMerchant_id(int merchant_id) {
        this.merchant_id = merchant_id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOuterlink_text(String outerlink_text) {
        this.outerlink_text = outerlink_text;
    }

    public void setRemuneration(String remuneration) {
        this.remuneration = remuneration;
    }

    public void setTags(List<TagsBean> tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Same two fields as TaskModel.TagsBean and TaskModelH.TagsBean, but a separate type, so a
     * List of one cannot be assigned to a List of another.
     */
    public static class TagsBean {

        public String name;
        public String icon;

        public String getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
