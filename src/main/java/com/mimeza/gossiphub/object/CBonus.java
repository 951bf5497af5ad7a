/*
 * Holds one bonus entry read from JSON by Gson, with each field bound to its snake_case key by
 * @SerializedName. The getters and setters only read and write the fields.
 */
package com.mimeza.gossiphub.object;

import com.google.gson.annotations.SerializedName;

public class CBonus {

    @SerializedName("bonus_id")
    private int bonus_id;
    @SerializedName("bonus_title")
    private String bonus_title;
    /**
     * If the bonus_score key is absent from the JSON, this int stays at 0.
     */
    @SerializedName("bonus_score")
    private int bonus_score;

    public int getBonus_id() {
        return bonus_id;
    }

    public void setBonus_id(int bonus_id) {
        this.bonus_id = bonus_id;
    }

    public String getBonus_title() {
        return bonus_title;
    }

    public void setBonus_title(String bonus_title) {
        this.bonus_title = bonus_title;
    }

    public int getBonus_score() {
        return bonus_score;
    }

    public void setBonus_score(int bonus_score) {
        this.bonus_score = bonus_score;
    }

}
