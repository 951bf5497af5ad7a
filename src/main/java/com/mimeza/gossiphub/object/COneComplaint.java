package com.mimeza.gossiphub.object;

import java.util.ArrayList;

/**
 * Gson model for one story with its comments, parsed from "complaint": the fields of a followed
 * complaint. comment_list starts empty, as callers read its size and refill it without a null
 * check.
 */
public class COneComplaint extends CFollowComplaint {

    public COneComplaint() {
        // Gson replaces this list only when the reply carries "comment_list"; otherwise it stays
        // empty.
        setComment_list(new ArrayList<CComment>());
    }
}
