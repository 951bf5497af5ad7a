/*
 * Holds one story as Gson fills it from JSON, matching each field to the key named in its
 * SerializedName. The getters and setters read and replace the fields one at a time, with no
 * checks. Apart from complaint_id, every numeric-looking value is kept as a string, so a missing
 * key leaves null rather than 0.
 */
package com.mimeza.gossiphub.object;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a story in the "complaints" lists. Unlike COneComplaint, leftday is a string
 * here; callers parse it with Integer.parseInt when it is not empty.
 */
public class CComplaints {

    /**
     * This is a primitive int, so a reply without this key leaves 0.
     */
    @SerializedName("complaint_id")
    private int complaint_id;
    @SerializedName("title")
    private String title;
    @SerializedName("message")
    private String message;
    /**
     * Null when the key is absent; otherwise Gson builds a new array from the JSON list.
     */
    @SerializedName("tags")
    private String[] tags;
    @SerializedName("status")
    private String status;
    @SerializedName("image")
    private String image;
    /**
     * Kept as text; callers that need a count must parse it and handle null.
     */
    @SerializedName("total_comments")
    private String total_comments;
    @SerializedName("post_date")
    private String post_date;
    @SerializedName("post_modified")
    private String post_modified;
    /**
     * The follower count as text; it is null when absent.
     */
    @SerializedName("follower")
    private String follower;
    /**
     * A string flag, so callers compare its text rather than test a boolean.
     */
    @SerializedName("isfollow")
    private String isfollow;
    @SerializedName("leftday")
    private String leftday;
    /**
     * Parsed as a nested CUserInfo; it is null when the story carries no user object.
     */
    @SerializedName("user_info")
    private CUserInfo user_info;

    public int getComplaint_id() {
        return complaint_id;
    }

    public void setComplaint_id(int complaint_id) {
        this.complaint_id = complaint_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the stored array itself, so changes to its elements show in this object.
     */
    public String[] getTags() {
        return tags;
    }

    /**
     * Keeps the caller's array reference without copying it.
     */
    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTotal_comments() {
        return total_comments;
    }

    public void setTotal_comments(String total_comments) {
        this.total_comments = total_comments;
    }

    public String getPost_date() {
        return post_date;
    }

    public void setPost_date(String post_date) {
        this.post_date = post_date;
    }

    public String getPost_modified() {
        return post_modified;
    }

    public void setPost_modified(String post_modified) {
        this.post_modified = post_modified;
    }

    public String getFollower() {
        return follower;
    }

    public void setFollower(String follower) {
        this.follower = follower;
    }

    public String getIsfollow() {
        return isfollow;
    }

    public void setIsfollow(String isfollow) {
        this.isfollow = isfollow;
    }

    public String getLeftday() {
        return leftday;
    }

    public void setLeftday(String leftday) {
        this.leftday = leftday;
    }

    public CUserInfo getUser_info() {
        return user_info;
    }

    public void setUser_info(CUserInfo user_info) {
        this.user_info = user_info;
    }
}
