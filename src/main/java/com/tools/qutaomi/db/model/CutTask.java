/*
 * Holds one task record for local storage with LitePal: extending LitePalSupport gives instances
 * that library's save, update and delete calls, and LitePal maps the fields to table columns. The
 * tags list here and the cutTask field in Tags are the two sides of a one-to-many link between
 * tasks and their tags. Every accessor reads or writes its field directly, with no checks or
 * copies.
 */
package com.tools.qutaomi.db.model;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.LitePalSupport;

public class CutTask extends LitePalSupport {
    // 定义表结构
    // 任务id
    public int taskId;
    // id标识
    public long id;
    // 用户名称
    public String nickname;
    // 标题
    public String title;
    // 单位
    public String unit;
    // 头像
    public String avatar;
    // 内容
    public String introduce;
    // 报酬
    public String remuneration;
    // 是否认证
    public int is_auth;
    // 详情
    public String details_url;
    // 发布日期
    public long publishdate;
    public int merchant_id;
    /**
     * Starts as an empty list, so getTags on a new task returns an empty list rather than null;
     * setTags(null) can still make it null.
     */
    public List<Tags> tags = new ArrayList<>();

    public CutTask() {
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDetails_url() {
        return details_url;
    }

    public long getId() {
        return id;
    }

    public String getIntroduce() {
        return introduce;
    }

    public int getIs_auth() {
        return is_auth;
    }

    public int getMerchant_id() {
        return merchant_id;
    }

    public String getNickname() {
        return nickname;
    }

    public long getPublishdate() {
        return publishdate;
    }

    public String getRemuneration() {
        return remuneration;
    }

    public List<Tags> getTags() {
        return tags;
    }

    public int getTaskId() {
        return taskId;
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

    public void setId(long id) {
        this.id = id;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setIs_auth(int is_auth) {
        this.is_auth = is_auth;
    }

    public void setMerchant_id(int merchant_id) {
        this.merchant_id = merchant_id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPublishdate(long publishdate) {
        this.publishdate = publishdate;
    }

    public void setRemuneration(String remuneration) {
        this.remuneration = remuneration;
    }

    public void setTags(List<Tags> tags) {
        this.tags = tags;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
