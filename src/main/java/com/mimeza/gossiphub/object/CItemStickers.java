/*
 * Pairs a sticker's int id with its image string, filled from the sticker_id and image JSON keys
 * by Gson. The accessors only read and write these two fields.
 */
package com.mimeza.gossiphub.object;

import com.google.gson.annotations.SerializedName;

public class CItemStickers {

    @SerializedName("sticker_id")
    private int sticker_id;
    @SerializedName("image")
    private String image;

    public int getSticker_id() {
        return sticker_id;
    }

    public void setSticker_id(int sticker_id) {
        this.sticker_id = sticker_id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
