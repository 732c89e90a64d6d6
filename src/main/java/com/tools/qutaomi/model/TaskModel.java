/*
 * Carries one task entry as public fields with plain getters and setters and no logic. It adds
 * advert, follow, forward, share, region and publish-date fields to the core set in CutTaskModel,
 * and lists tags as its own TagsBean type plus a list of user avatar strings. It implements
 * neither Parcelable nor Serializable, so it cannot be put into an Intent or Bundle as it stands;
 * MediaModel is the Parcelable type with overlapping fields.
 */
package com.tools.qutaomi.model;

import java.util.List;

/**
 * 任务模型
 */
public class TaskModel {

    public int id;
    public int merchant_id;
    public int type_id;
    public String picture;
    /**
     * ad_link, ad_visit_way and is_ad are separate fields; nothing here requires ad_link to be set
     * when is_ad is set.
     */
    public String ad_link;
    public int ad_visit_way;
    public String avatar;
    public String title;
    public String introduce;
    public String remuneration;
    public String unit;
    /**
     * join_number and remaining_number are stored independently; nothing here keeps them
     * consistent, so changing one does not adjust the other.
     */
    public int join_number;
    public int remaining_number;
    public int is_auth;
    public String nickname;
    public String details_url;
    public int is_follow;
    /**
     * follow_number and forward_number are plain counts set from outside; setIs_follow does not
     * change follow_number.
     */
    public int follow_number;
    public int forward_number;
    public int is_outerlink;
    public String outerlink_text;
    public String service_region;
    /**
     * Both publish_date and publish_date_text are plain strings taken as given; neither is derived
     * from the other here, and neither is a long like CutTask.publishdate.
     */
    public String publish_date;
    public String publish_date_text;
    public String share_url;
    public String copy_content;
    /**
     * tasks_type and type_id are two distinct int fields; setting one leaves the other unchanged.
     */
    public int tasks_type;
    /**
     * Same name and type as in MediaModel, so it can be copied across directly when building one
     * from the other.
     */
    public int contact_list_open;
    public int is_ad;
    /**
     * Has no initial value, so getTags returns null until a list is set; the same is true of
     * user_avatars.
     */
    public List<TagsBean> tags;
    public List<String> user_avatars;

    public String getAd_link() {
        return ad_link;
    }

    public int getAd_visit_way() {
        return ad_visit_way;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getContact_list_open() {
        return contact_list_open;
    }

    public String getCopy_content() {
        return copy_content;
    }

    public String getDetails_url() {
        return details_url;
    }

    public int getFollow_number() {
        return follow_number;
    }

    public int getForward_number() {
        return forward_number;
    }

    public int getId() {
        return id;
    }

    public String getIntroduce() {
        return introduce;
    }

    public int getIs_ad() {
        return is_ad;
    }

    public int getIs_auth() {
        return is_auth;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public int getIs_outerlink() {
        return is_outerlink;
    }

    public int getJoin_number() {
        return join_number;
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

    public String getPicture() {
        return picture;
    }

    public String getPublish_date() {
        return publish_date;
    }

    public String getPublish_date_text() {
        return publish_date_text;
    }

    public int getRemaining_number() {
        return remaining_number;
    }

    public String getRemuneration() {
        return remuneration;
    }

    public String getService_region() {
        return service_region;
    }

    public String getShare_url() {
        return share_url;
    }

    /**
     * Returns the stored list itself, so edits to the result change this task.
     */
    public List<TagsBean> getTags() {
        return tags;
    }

    public int getTasks_type() {
        return tasks_type;
    }

    public String getTitle() {
        return title;
    }

    public int getType_id() {
        return type_id;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * Same as getTags: the live list, or null if never set.
     */
    public List<String> getUser_avatars() {
        return user_avatars;
    }

    public void setAd_link(String ad_link) {
        this.ad_link = ad_link;
    }

    public void setAd_visit_way(int ad_visit_way) {
        this.ad_visit_way = ad_visit_way;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setContact_list_open(int contact_list_open) {
        this.contact_list_open = contact_list_open;
    }

    public void setCopy_content(String copy_content) {
        this.copy_content = copy_content;
    }

    public void setDetails_url(String details_url) {
        this.details_url = details_url;
    }

    public void setFollow_number(int follow_number) {
        this.follow_number = follow_number;
    }

    public void setForward_number(int forward_number) {
        this.forward_number = forward_number;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setIs_ad(int is_ad) {
        this.is_ad = is_ad;
    }

    public void setIs_auth(int is_auth) {
        this.is_auth = is_auth;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    public void setIs_outerlink(int is_outerlink) {
        this.is_outerlink = is_outerlink;
    }

    public void setJoin_number(int join_number) {
        this.join_number = join_number;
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

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setPublish_date(String publish_date) {
        this.publish_date = publish_date;
    }

    public void setPublish_date_text(String publish_date_text) {
        this.publish_date_text = publish_date_text;
    }

    public void setRemaining_number(int remaining_number) {
        this.remaining_number = remaining_number;
    }

    public void setRemuneration(String remuneration) {
        this.remuneration = remuneration;
    }

    public void setService_region(String service_region) {
        this.service_region = service_region;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    /**
     * Keeps the caller's list, not a copy, so later edits by the caller show through getTags.
     */
    public void setTags(List<TagsBean> tags) {
        this.tags = tags;
    }

    public void setTasks_type(int tasks_type) {
        this.tasks_type = tasks_type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Keeps the caller's list, not a copy.
     */
    public void setUser_avatars(List<String> user_avatars) {
        this.user_avatars = user_avatars;
    }

    /**
     * Same two fields as CutTaskModel.TagsBean but a distinct type; converting between them means
     * copying name and icon by hand.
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
