package com.mimeza.gossiphub.object;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a user, parsed from "user_info" and nested in stories and comments. mode is
 * "free" or "premium"; left_day is the number of trial days left.
 */
public class CUserInfo {

    /**
     * id and level read as 0 when missing.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("alias")
    private String alias;
    @SerializedName("email")
    private String email;
    @SerializedName("image")
    private String image;
    /**
     * null when the key is absent, so compare with the literal first, e.g. "premium".equals(mode).
     */
    @SerializedName("mode")
    private String mode;
    /**
     * An int: absent reads as 0, the same as no trial days left.
     */
    @SerializedName("left_day")
    private int left_day;
    @SerializedName("level")
    private int level;
    @SerializedName("level_name")
    private String level_name;

    public int getId() {
        return id;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getEmail() {
        return email;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public int getLeft_day() {
        return left_day;
    }

    public int getLevel() {
        return level;
    }

    public String getLevel_name() {
        return level_name;
    }
}
