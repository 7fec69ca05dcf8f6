/*
 * Collects VodUnit play records in a list and turns them into JSON, either as an org.json
 * JSONArray or as a string built by hand. The list is created by the first record call, so both
 * serializers return null until something has been recorded. record and both serializers work on
 * the list inside a block synchronized on the list itself.
 */
package com.torrono.imusic.kalaok.report;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VodRecorder {
    
    /**
     * Null until the first non-null record call.
     */
    private ArrayList<VodUnit> units;

    /**
     * 记录一条点播信息
     */
    public void record(VodUnit up) 
    {
        if (up == null) {
            return;
        }
        if (units == null) {
            units = new ArrayList<VodUnit>();
        }

        synchronized (units) {
        	units.add(up);
        }
    }

    /**
     * Builds one JSONObject per unit. A null field makes put remove that key, so the key is
     * missing from that object. A JSONException is caught per unit, and the object built up to
     * that point is still added.
     */
    public JSONArray toJSONArray()
    {
        if (units == null)
            return null;

        JSONArray array = new JSONArray();
        synchronized (units) {
            for (int y = 0; y < units.size(); y++) {
            	VodUnit t_up = units.get(y);
                JSONObject obj = new JSONObject();
                try {	                   
                	obj.put("order_type", t_up.m_order_type);
                	obj.put("code", t_up.m_code);
                	obj.put("content_type", t_up.m_content_type);
                	obj.put("content_id", t_up.m_content_id);
                	obj.put("vod_datetime", t_up.m_vod_datetime);
                	obj.put("duration", t_up.m_duration);                	
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                array.put(obj);
            }
        }
        return array;
    }

    /**
     * Unlike toJSONArray, this keeps null fields: a null string field is written inside quotes as
     * "null", and a null duration is written unquoted as null. One free unit gives
     * [{"order_type":"free","code":"","content_type":"1","content_id":"9","vod_datetime":"t","duration":30}].
     */
    public String toJson()
	{
        if (units == null)
            return null;

        StringBuilder builder = new StringBuilder();
        synchronized (units) {
            for (int y = 0; y < units.size(); y++) {
                VodUnit t_up = units.get(y);

                // A comma goes before every element except the first, so no trailing comma is
                // left.
                if (y > 0) {
                    builder.append(',');
                }
                builder.append("{\"order_type\":\"");
                builder.append(t_up.m_order_type);
                builder.append("\",\"code\":\"");
                builder.append(t_up.m_code);
                builder.append("\",\"content_type\":\"");
                builder.append(t_up.m_content_type);
                builder.append("\",\"content_id\":\"");
                builder.append(t_up.m_content_id);                
                builder.append("\",\"vod_datetime\":\"");                
                builder.append(t_up.m_vod_datetime);                
                builder.append("\",\"duration\":");     
                builder.append(t_up.m_duration);                
                builder.append("}");
            }
        }
        // The brackets are added after the loop, so an empty list gives "[]".
        builder.insert(0, '[');
        builder.append(']');

        return builder.toString();

    }

    /**
     * 清除保存的内容
     */
    public void clear() 
    {
        // The list stays allocated, so after clear both serializers return an empty array rather
        // than null.
        if (units != null) {
            units.clear();
        }
    }
}
