/*
 * Gathers a user's score figures, level and bonuses as Gson reads them from JSON, with the bonus
 * entries parsed into CBonus objects.
 */
package com.mimeza.gossiphub.object;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CUserScore {

    /**
     * Each of the three int fields defaults to 0 when its key is absent from the JSON.
     */
    @SerializedName("left_score")
    private int left_score;
    @SerializedName("classic_score")
    private int classic_score;
    @SerializedName("level")
    private int level;
    /**
     * The list_bonus key fills arrayBonus. The list is null if the key is missing, and the getter
     * returns it without copying.
     */
    @SerializedName("list_bonus")
    private ArrayList<CBonus> arrayBonus;

    public int getLeft_score() {
        return left_score;
    }

    public void setLeft_score(int left_score) {
        this.left_score = left_score;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getClassic_score() {
        return classic_score;
    }

    public void setClassic_score(int classic_score) {
        this.classic_score = classic_score;
    }

    public ArrayList<CBonus> getArrayBonus() {
        return arrayBonus;
    }

    public void setArrayBonus(ArrayList<CBonus> arrayBonus) {
        this.arrayBonus = arrayBonus;
    }

}
