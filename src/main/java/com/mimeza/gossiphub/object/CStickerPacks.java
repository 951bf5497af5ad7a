package com.mimeza.gossiphub.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model for a sticker pack in "purchase_list"."sticker_packs". status is "paid" or "notyet";
 * alias_item is the in-app purchase SKU. items starts empty, as packs built locally are filled
 * with addAll.
 */
public class CStickerPacks {

    @SerializedName("price")
    private String price;
    @SerializedName("status")
    private String status;
    /**
     * The purchase key; it must match the store's SKU exactly.
     */
    @SerializedName("alias_item")
    private String alias_item;
    @SerializedName("mainthumb")
    private String mainthumb;
    @SerializedName("smallthumb")
    private String smallthumb;
    /**
     * Initialised so locally built packs can addAll into it; Gson overwrites it when "items" is
     * present.
     */
    @SerializedName("items")
    private ArrayList<CStickerItem> items = new ArrayList<CStickerItem>();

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

    public String getMainthumb() {
        return mainthumb;
    }

    public String getSmallthumb() {
        return smallthumb;
    }

    /**
     * Returns this list itself, so adding through it changes the pack.
     */
    public ArrayList<CStickerItem> getItems() {
        return items;
    }
}
