/*
 * Reads user_id from a JSON string into m_userID; a missing key gives an empty string, and invalid
 * JSON prints the stack trace and leaves the field null.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushUserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String m_userID;

    public JpushUserInfo(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            m_userID = json.optString("user_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JpushUserInfo() {
        super();
    }
}
