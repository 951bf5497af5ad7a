/*
 * Base frame view for list rows, holding a complaint record, a row kind from ItemLayoutType and an
 * index string, each with a plain getter and setter; subclasses set type when they build their
 * views.
 */
package com.mimeza.gossiphub.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mimeza.gossiphub.object.CComplaints;

public class ItemLayout extends FrameLayout {

    public enum ItemLayoutType {
        CREATE, SEARCH_HASHTAG, POST, FACEBOOK_NOT_CONNECT, FACEBOOK_CONNECT, FRIEND_INVITE
    }

    CComplaints data;
    ItemLayoutType type;
    /**
     * Starts as an empty string, so getIndex returns null only after setIndex(null).
     */
    String index = "";

    public ItemLayout(Context context) {
        super(context);
    }

    public ItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public ItemLayoutType getType() {
        return type;
    }

    public void setType(ItemLayoutType type) {
        this.type = type;
    }

    public CComplaints getData() {
        return data;
    }

    public void setData(CComplaints data) {
        this.data = data;
    }

}
