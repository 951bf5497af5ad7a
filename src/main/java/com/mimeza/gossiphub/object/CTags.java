/*
 * Describes one tag with its favourite flag and post count, and implements Serializable so it can
 * go through Java serialization.
 */
package com.mimeza.gossiphub.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;

public class CTags implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("tag")
    private String tag;
    @SerializedName("isfav")
    private String isfav;
    /**
     * The JSON key post_count fills totalItems, so the field name and the key differ.
     */
    @SerializedName("post_count")
    private int totalItems;
    /**
     * A value of -1 means no id has been assigned yet.
     */
    long itemId = -1;

    public CTags() {
        itemId = -1;
    }

    public CTags(String tag, String isfav) {
        this.tag = tag;
        this.isfav = isfav;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getIsfav() {
        return isfav;
    }

    public void setIsfav(String isfav) {
        this.isfav = isfav;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }

    /**
     * The first call stores the current time in milliseconds, and later calls return that same
     * value. For example, a first call at 1000 ms yields 1000 from then on.
     */
    public long getItemId() {
        if (itemId == -1) {
            itemId = Calendar.getInstance().getTimeInMillis();
        }
        return itemId;
    }
}
