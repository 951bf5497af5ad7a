/*
 * Describes one theme as read from JSON by Gson: its int id, name, price, status and alias, two
 * thumbnail images, and backgrounds for one iOS size and three Android sizes. Each field is bound
 * to its JSON key by @SerializedName. Every accessor only returns or replaces its field, so no
 * value is validated or converted.
 */
package com.mimeza.gossiphub.object;

import com.google.gson.annotations.SerializedName;

public class CThemes {

    @SerializedName("id")
    private  int id;
    @SerializedName("name")
    private String name;
    /**
     * The price is stored as text, so any sum or comparison needs the caller to parse it first,
     * and the caller must handle null when the key is absent.
     */
    @SerializedName("price")
    private String price;
    /**
     * status is kept as raw text, and the class defines no set of allowed values.
     */
    @SerializedName("status")
    private String status;
    @SerializedName("alias_item")
    private String alias_item;
    @SerializedName("mainthumb")
    private String mainthumb;
    @SerializedName("smallthumb")
    private String smallthumb;
    /**
     * There is only one iOS background field, against three Android sizes below, and each of those
     * is read from its own key.
     */
    @SerializedName("background_ios")
    private String background_ios;
    /**
     * A caller picking a background for a screen must choose among these three fields itself,
     * since no method here selects one.
     */
    @SerializedName("small_background_android")
    private String small_background_android;
    @SerializedName("medium_background_android")
    private String medium_background_android;
    @SerializedName("large_background_android")
    private String large_background_android;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAlias_item() {
        return alias_item;
    }

    public void setAlias_item(String alias_item) {
        this.alias_item = alias_item;
    }

    public String getMainthumb() {
        return mainthumb;
    }

    public void setMainthumb(String mainthumb) {
        this.mainthumb = mainthumb;
    }

    public String getSmallthumb() {
        return smallthumb;
    }

    public void setSmallthumb(String smallthumb) {
        this.smallthumb = smallthumb;
    }

    public String getBackground_ios() {
        return background_ios;
    }

    public void setBackground_ios(String background_ios) {
        this.background_ios = background_ios;
    }

    public String getSmall_background_android() {
        return small_background_android;
    }

    public void setSmall_background_android(String small_background_android) {
        this.small_background_android = small_background_android;
    }

    public String getMedium_background_android() {
        return medium_background_android;
    }

    public void setMedium_background_android(String medium_background_android) {
        this.medium_background_android = medium_background_android;
    }

    public String getLarge_background_android() {
        return large_background_android;
    }

    public void setLarge_background_android(String large_background_android) {
        this.large_background_android = large_background_android;
    }

}
