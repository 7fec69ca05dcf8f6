/*
 * Parses a JSON string into five public special-list fields, using optInt and optString so a
 * missing key leaves 0 or an empty string; if the string is not valid JSON, the stack trace is
 * printed and every field keeps its default.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushSpecialInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    public int m_specialID;
    public String m_specialName;
    public String m_specialLogo;
    public String m_specialInfo;
    public String m_specialType;

    public JpushSpecialInfo() {
        super();
    }

    public JpushSpecialInfo(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            m_specialID = json.optInt("special_id");
            m_specialName = json.optString("special_name");
            m_specialLogo = json.optString("special_logo");
            m_specialInfo = json.optString("special_info");
            m_specialType = json.optString("special_type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
