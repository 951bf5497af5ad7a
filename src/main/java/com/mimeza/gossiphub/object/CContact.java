package com.mimeza.gossiphub.object;

import com.google.gson.annotations.SerializedName;

/**
 * A phone contact, kept as JSON with the keys name, phone and isLipon in the contact group
 * preference. isLipon marks a contact selected for sending.
 */
public class CContact {

    @SerializedName("name")
    private String name;
    @SerializedName("phone")
    private String phone;
    /**
     * Stored groups are read back by this key, so it must stay "isLipon"; a missing key reads as
     * false, i.e. not selected.
     */
    @SerializedName("isLipon")
    private boolean isLipon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isLipon() {
        return isLipon;
    }

    public void setLipon(boolean isLipon) {
        this.isLipon = isLipon;
    }
}
