package com.mimeza.gossiphub.object;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a sticker in "list_sticker"; url is the image and id names its cached file.
 */
public class CStickerItem {

    /**
     * Also names the sticker's cached file, so ids must differ within a list.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title;
    @SerializedName("url")
    private String url;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
