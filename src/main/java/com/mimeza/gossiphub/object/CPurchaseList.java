/*
 * Groups the themes and sticker packs read from JSON into two lists. Both lists start empty, so
 * when Gson builds this object through the default constructor and a key is absent, the getter
 * returns an empty list instead of null.
 */
package com.mimeza.gossiphub.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CPurchaseList {

    @SerializedName("themes")
    private ArrayList<CThemes> themes = new ArrayList<>();
    @SerializedName("sticker_packs")
    private ArrayList<CStickerPacks> sticker_packs = new ArrayList<>();

    public ArrayList<CStickerPacks> getSticker_packs() {
        return sticker_packs;
    }

    public void setSticker_packs(ArrayList<CStickerPacks> sticker_packs) {
        this.sticker_packs = sticker_packs;
    }

    public ArrayList<CThemes> getThemes() {
        return themes;
    }

    public void setThemes(ArrayList<CThemes> themes) {
        this.themes = themes;
    }
}
