package com.Zaltetix.sdk360;

import org.json.JSONObject;

/**
 * The signed-in user, as parsed from the login result's user_me object.
 */
public class QihooUserInfo {
    private String id;

    // A missing id reads as an empty string.
    public static QihooUserInfo parseUserInfo(JSONObject joUserMe) {
        QihooUserInfo info = new QihooUserInfo();
        info.setId(joUserMe.optString("id"));
        return info;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
