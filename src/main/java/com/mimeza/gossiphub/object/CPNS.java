package com.mimeza.gossiphub.object;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a Parse push payload (intent extra "com.parse.Data"). push_type 5 opens the Play
 * Store; push_id is a primitive because duplicate pushes are found with ==.
 */
public class CPNS {

    @SerializedName("alert")
    private String alert;
    /**
     * Absent keys read as 0, for push_id as well.
     */
    @SerializedName("push_type")
    private int push_type;
    /**
     * An int, so duplicate checks compare values directly with ==.
     */
    @SerializedName("push_id")
    private int push_id;

    public String getAlert() {
        return alert;
    }

    public int getPush_type() {
        return push_type;
    }

    public int getPush_id() {
        return push_id;
    }
}
