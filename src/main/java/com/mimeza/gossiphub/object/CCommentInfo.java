package com.mimeza.gossiphub.object;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for "comment_info", the reply to posting a comment or a sticker.
 */
public class CCommentInfo {

    /**
     * Gson fills this by reflection, so only a getter exists.
     */
    @SerializedName("comment_id")
    private String comment_id;

    public String getComment_id() {
        return comment_id;
    }
}
