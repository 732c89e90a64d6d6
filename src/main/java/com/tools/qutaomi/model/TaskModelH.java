/*
 * Carries a fuller view of one task: the shared identity, reward and publish fields of TaskModel
 * plus company, contact, claim, content and step data, with plain getters and setters and no
 * logic. steps holds an ordered list of StepsBean title and content pairs, and tags uses this
 * class's own TagsBean type. It lacks several TaskModel fields, among them details_url, ad_link
 * and is_outerlink, so building one from the other copies only the shared fields.
 */
package com.tools.qutaomi.model;

import java.util.List;

public class TaskModelH {

    public int id;
    public int merchant_id;
    public String title;
    public String avatar;
    /**
     * company_logo, company_name and company_map are independent strings; any of them may be null
     * when not set.
     */
    public String company_logo;
    public String company_name;
    public String company_map;
    public int contact_type;
    /**
     * A String rather than a number, so leading zeros and symbols such as + are kept exactly as
     * received.
     */
    public String contact_number;
    public String contact_text;
    /**
     * contact_visible and contact_type are kept as ints and are not checked against each other or
     * against contact_number here.
     */
    public int contact_visible;
    public String introduce;
    public String remuneration;
    public String unit;
    public String claim;
    public int join_number;
    public int is_auth;
    public String nickname;
    public int is_follow;
    /**
     * follow_number is not updated by setIs_follow; the two are set separately.
     */
    public int follow_number;
    public int forward_number;
    /**
     * publish_date and publish_date_text are both strings as given; neither is derived from the
     * other here.
     */
    public String publish_date;
    public String publish_date_text;
    public String share_url;
    /**
     * A String, so comparing or averaging scores needs a parse first; as text, "10" sorts before
     * "4.5".
     */
    public String company_score;
    /**
     * Keeps steps in list order; the index of each StepsBean is its position in the sequence, and
     * the field is null until set.
     */
    public List<StepsBean> steps;
    public String picture;
    public List<TagsBean> tags;
    public List<String> user_avatars;

    /**
     * Separate from introduce and from each step's content; setting one does not touch the others.
     */
    public String content;

    public String getAvatar() {
        return avatar;
    }

    public String getClaim() {
        return claim;
    }

    public String getCompany_logo() {
        return company_logo;
    }

    public String getCompany_map() {
        return company_map;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getCompany_score() {
        return company_score;
    }

    public String getContact_number() {
        return contact_number;
    }

    public String getContact_text() {
        return contact_text;
    }

    public int getContact_type() {
        return contact_type;
    }

    public int getContact_visible() {
        return contact_visible;
    }

    public String getContent() {
        return content;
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

    public int getIs_auth() {
        return is_auth;
    }

    public int getIs_follow() {
        return is_follow;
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

    public String getPicture() {
        return picture;
    }

    public String getPublish_date() {
        return publish_date;
    }

    public String getPublish_date_text() {
        return publish_date_text;
    }

    public String getRemuneration() {
        return remuneration;
    }

    public String getShare_url() {
        return share_url;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<StepsBean> getSteps() {
        return steps;
    }

    public List<TagsBean> getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * The live list of avatar strings, or null if never set.
     */
    public List<String> getUser_avatars() {
        return user_avatars;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setClaim(String claim) {
        this.claim = claim;
    }

    public void setCompany_logo(String company_logo) {
        this.company_logo = company_logo;
    }

    public void setCompany_map(String company_map) {
        this.company_map = company_map;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public void setCompany_score(String company_score) {
        this.company_score = company_score;
    }

    public void setContact_number(String contact_number) {
        this.contact_number = contact_number;
    }

    public void setContact_text(String contact_text) {
        this.contact_text = contact_text;
    }

    public void setContact_type(int contact_type) {
        this.contact_type = contact_type;
    }

    public void setContact_visible(int contact_visible) {
        this.contact_visible = contact_visible;
    }

    public void setContent(String content) {
        this.content = content;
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

    public void setIs_auth(int is_auth) {
        this.is_auth = is_auth;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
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

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setPublish_date(String publish_date) {
        this.publish_date = publish_date;
    }

    public void setPublish_date_text(String publish_date_text) {
        this.publish_date_text = publish_date_text;
    }

    public void setRemuneration(String remuneration) {
        this.remuneration = remuneration;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    /**
     * Keeps the caller's list, so reordering it later reorders the steps seen through getSteps.
     */
    public void setSteps(List<StepsBean> steps) {
        this.steps = steps;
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

    public void setUser_avatars(List<String> user_avatars) {
        this.user_avatars = user_avatars;
    }

    /**
     * One step as a title and content pair; a step's number comes only from its index in steps, as
     * it has no field of its own.
     */
    public static class StepsBean {

        public String title;
        public String content;

        public String getContent() {
            return content;
        }

        public String getTitle() {
            return title;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Same fields as the other TagsBean types but distinct from them, so lists cannot be passed
     * across without copying.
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
