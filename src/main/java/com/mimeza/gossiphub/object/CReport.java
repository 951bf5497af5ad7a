package com.mimeza.gossiphub.object;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a report reason in "list_text_report". report_id is a string because it travels
 * as a view tag that is cast back to String.
 */
public class CReport {

    /**
     * Must stay a String: the view tag is cast back with (String), and an Integer there throws
     * ClassCastException.
     */
    @SerializedName("report_id")
    private String report_id;
    @SerializedName("report_title")
    private String report_title;

    public String getReport_id() {
        return report_id;
    }

    public String getReport_title() {
        return report_title;
    }
}
