/*
 * Holds a title prefix as an int id and a name, filled by Gson from the prefix_title_id and name
 * keys. The accessors only get and set these two fields.
 */
package com.mimeza.gossiphub.object;

import com.google.gson.annotations.SerializedName;

public class CTitleComplaint {

    @SerializedName("prefix_title_id")
    private int prefix_title_id;
    @SerializedName("name")
    private String name;

    public int getPrefix_title_id() {
        return prefix_title_id;
    }

    public void setPrefix_title_id(int prefix_title_id) {
        this.prefix_title_id = prefix_title_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
