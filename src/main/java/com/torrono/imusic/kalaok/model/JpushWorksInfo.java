/*
 * Parses a works record from a JSON string into public fields, trimming each string; invalid JSON
 * prints the stack trace and leaves the fields null or 0.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushWorksInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    public String user_id;
    public String works_code;
    public String media_code;
    public String works_url;
    public String nick_name;
    public String works_name;
    public int if_mv;
    public String works_mv_url;

    public JpushWorksInfo() {
        super();
    }

    public JpushWorksInfo(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            // optString yields an empty string rather than null for a missing key, so each trim
            // call has a value to work on.
            this.user_id = json.optString("user_id").trim();

            // The JSON key works_id fills works_code, and works_media_url below fills works_url.
            this.works_code = json.optString("works_id").trim();
            this.media_code = json.optString("media_code").trim();

            this.works_url = json.optString("works_media_url").trim();
            this.nick_name = json.optString("nick_name").trim();
            this.works_name = json.optString("works_name").trim();

            this.if_mv = json.optInt("if_mv");
            this.works_mv_url = json.optString("works_mv_url").trim();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
