/*
 * Carries one media entry, including picture size, advert and outer-link fields, and moves it
 * between Android components as a Parcelable. writeToParcel flattens the fields into a Parcel and
 * CREATOR rebuilds an object through the Parcel constructor, so the two must handle the same
 * sequence of values. Getters and setters read and write fields directly.
 */
package com.tools.qutaomi.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaModel implements Parcelable {

    public int id;
    public String title;
    public String picture;
    public int join_number;
    public String nickname;
    public String avatar;
    public int is_auth;
    public int merchant_id;
    public String details_url;
    public int width;
    public int height;

    /**
     * Declared here but written and read last; field declaration order has no effect on the parcel
     * layout, only the order of the write and read calls does.
     */
    public int contact_list_open;

    public int is_ad;
    public String ad_link;

    //是否有外链
    public int is_outerlink;
    //外链按钮
    public String outerlink_text;


    /**
     * The only constructor reads from a Parcel. Every field must be read in exactly the order
     * writeToParcel wrote it: int, string, string, int, string, string, int, int, string, int,
     * int, int, string, int, string, int. One swap shifts every later field.
     */
    public MediaModel(Parcel in) {
        // Parcel stores no field names, so each read just consumes the next value in sequence.
        this.id = in.readInt();
        this.title = in.readString();
        this.picture = in.readString();
        this.join_number = in.readInt();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.is_auth = in.readInt();
        this.merchant_id = in.readInt();
        this.details_url = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.is_ad = in.readInt();
        this.ad_link = in.readString();

        // These fields are read last because they are written last. A new field must go at the
        // same position in both methods.
        this.is_outerlink = in.readInt();
        this.outerlink_text = in.readString();
        this.contact_list_open = in.readInt();
    }

    public String getAd_link() {
        return ad_link;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getContact_list_open() {
        return contact_list_open;
    }

    public String getDetails_url() {
        return details_url;
    }

    public int getHeight() {
        return height;
    }

    public int getId() {
        return id;
    }

    public int getIs_ad() {
        return is_ad;
    }

    public int getIs_auth() {
        return is_auth;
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

    public String getTitle() {
        return title;
    }

    public int getWidth() {
        return width;
    }

    public void setAd_link(String ad_link) {
        this.ad_link = ad_link;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setContact_list_open(int contact_list_open) {
        this.contact_list_open = contact_list_open;
    }

    public void setDetails_url(String details_url) {
        this.details_url = details_url;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_ad(int is_ad) {
        this.is_ad = is_ad;
    }

    public void setIs_auth(int is_auth) {
        this.is_auth = is_auth;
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

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWidth(int width) {
        this.width = width;
    }


    /**
     * Returns 0 because nothing but ints and strings is written, so the parcel holds no file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field by the name CREATOR when unparcelling, so it must
     * keep that name and stay static.
     */
    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which reads the fields back in write order.
            return new MediaModel(source);
        }

        @Override
        public MediaModel[] newArray(int size) {
            // Only allocates; every slot starts as null.
            return new MediaModel[size];
        }
    };

    /**
     * The flags argument is not consulted; every field is written the same way whatever flags are
     * passed.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        // writeString accepts null and the matching readString in the constructor returns null, so
        // a null title survives the round trip; the same holds for each string field.
        dest.writeString(this.title);
        dest.writeString(this.picture);
        dest.writeInt(this.join_number);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeInt(this.is_auth);
        dest.writeInt(this.merchant_id);
        dest.writeString(this.details_url);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.is_ad);
        dest.writeString(this.ad_link);
        // These three follow ad_link so they line up with the last three reads in the constructor.
        dest.writeInt(this.is_outerlink);
        dest.writeString(this.outerlink_text);
        dest.writeInt(this.contact_list_open);

    }
}
