/*
 * Carries one comment as Gson maps it from JSON: the complaint it belongs to, its author as a
 * nested CUserInfo, the text, and like data. Nothing is parsed beyond what Gson does, so the date
 * and the like figures stay as the raw strings the JSON holds.
 */
package com.mimeza.gossiphub.object;

import com.google.gson.annotations.SerializedName;

public class CComment {

    @SerializedName("complaint_id")
    private int complaint_id;
    @SerializedName("user_info")
    private CUserInfo user_info;
    @SerializedName("comment_content")
    private String comment_content;
    @SerializedName("date")
    private String date;
    /**
     * comment_id is kept as a String, unlike the int complaint_id, so callers must compare it with
     * equals rather than ==.
     */
    @SerializedName("comment_id")
    private String comment_id;
    @SerializedName("islike")
    private String islike;
    @SerializedName("like")
    private String like;
    /**
     * Holds whatever string the image_sticker key carries, or null when the key is absent.
     */
    @SerializedName("image_sticker")
    private String image_sticker;


    public String getComment_content() {
        return comment_content;
    }

    public void setComment_content(String comment_content) {
        this.comment_content = comment_content;
    }

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getComplaint_id() {
        return complaint_id;
    }

    public void setComplaint_id(int complaint_id) {
        this.complaint_id = complaint_id;
    }

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public String getIslike() {
        return islike;
    }

    public void setIslike(String islike) {
        this.islike = islike;
    }

    public String getImage_sticker() {
        return image_sticker;
    }

    public void setImage_sticker(String image_sticker) {
        this.image_sticker = image_sticker;
    }


    public CUserInfo getUser_info() {
        return user_info;
    }

    public void setUser_info(CUserInfo user_info) {
        this.user_info = user_info;
    }
}
