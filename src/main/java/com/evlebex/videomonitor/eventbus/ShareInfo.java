/*
 * Parses a JSON string into share details. The constructor passes the text through
 * StringUtils.toJsonString, then reads the nested "information" object and takes its ShareUrl,
 * Title and Description strings, each read through JsonUtils with "" as the default.
 */
package com.evlebex.videomonitor.eventbus;

import com.evlebex.videomonitor.myutils.JsonUtils;
import com.evlebex.videomonitor.myutils.collection.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareInfo {
    private String shareUrl;
    private String title;
    private String description;

    public ShareInfo(String info) {
        info = StringUtils.toJsonString(info);
        try {
            JSONObject object = new JSONObject(info);
            object = JsonUtils.getJSONObject(object, "information", "");
            shareUrl = JsonUtils.getString(object, "ShareUrl", "");
            title = JsonUtils.getString(object, "Title", "");
            description = JsonUtils.getString(object, "Description", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
