/*
 * Keeps one in-memory JSON object of string values, keyed by the KEY_ constants, and mirrors it to
 * a text file in the record directory. The file is read once when getInstance first builds the
 * instance. After that, addData and removeData change the object and rewrite the whole file, while
 * getData reads only from memory. packageArrayToJson and getArrayFromJson wrap and unwrap a string
 * list under an "array" key, so a list can be stored as one string value.
 */
package com.torrono.imusic.kalaok.util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonLocalCache {
    private static JsonLocalCache mInstance;
    private static final String J_PATH = "Json_cache.dat";
    /**
     * Null until a file with valid JSON is read or the first write happens; getData returns null
     * while it is null.
     */
    private JSONObject cacheObject;
    /**
     * Computed when the instance is built, so HomeConstant.getRecordDir() must already be usable
     * at the first getInstance call.
     */
    private String filePath = HomeConstant.getRecordDir() + "/" + J_PATH;
    
    public static final String KEY_PLAY_MODE = "play_mode";
    public static final String KEY_HOME_HOT = "home_hot";
    public static final String KEY_HOME_NEW = "home_new";
    public static final String KEY_HOME_REC = "home_rec";
    public static final String KEY_SPECIAL_LIS = "special_lis";
    public static final String KEY_CRBT_REC = "crtb_rec";
    public static final String KEY_RECORD_REC = "record_rec";
    
    private JsonLocalCache() {
        String load = CommonTools.loadTextfile(filePath);
        // Empty, whitespace-only or literal "null" contents leave the cache null; a parse failure
        // also leaves it null, so a corrupt file acts as an empty cache and is overwritten by the
        // next write.
        if (load != null && !"".equals(load.trim()) && !"null".equalsIgnoreCase(load)) {
            if (cacheObject != null) {
                cacheObject = null;
            }
            try {
                cacheObject = new JSONObject(load);
            } catch (JSONException e) {
                cacheObject = null;
                e.printStackTrace();
            }
        }
    }
    
    public static JsonLocalCache getInstance() {
        if (mInstance != null) {
            return mInstance;
        } else {
            mInstance = new JsonLocalCache();
            return mInstance;
        }
    }
    
    /**
     * Repeats the constructor's loading steps, replacing the in-memory object with whatever the
     * file now holds.
     */
    private void loadFromFile() {
        String load = CommonTools.loadTextfile(filePath);
        if (load != null && !"".equals(load.trim()) && !"null".equalsIgnoreCase(load)) {
            if (cacheObject != null) {
                cacheObject = null;
            }
            try {
                cacheObject = new JSONObject(load);
            } catch (JSONException e) {
                cacheObject = null;
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Key and value are both trimmed, so " a " and "a" name the same entry; a null key or value
     * does nothing, and each successful call rewrites the whole file.
     */
    public void addData(String key, String data) {
        if (key != null && data != null) {
            try {
                key = key.trim();
                data = data.trim();
                
                if (cacheObject == null) {
                    cacheObject = new JSONObject();
                }
                cacheObject.remove(key);
                cacheObject.put(key, data);
                saveToFile(cacheObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Unlike addData and getData, the key is used untrimmed; the file is rewritten even when the
     * key was absent.
     */
    public void removeData(String key) {
        if (null != key) {
            if (cacheObject == null) {
                cacheObject = new JSONObject();
            }
            cacheObject.remove(key);
            saveToFile(cacheObject);
        }
    }
    
    /**
     * For example ["a","b"] becomes {"array":["a","b"]}, an empty list gives {"array":[]}, and a
     * null list gives null.
     */
    public String packageArrayToJson(ArrayList<String> urls) {
        if (urls != null) {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            int count = urls.size();
            for (int i = 0; i < count; i++) {
                jsonArray.put(urls.get(i));
            }
            try {
                jsonObject.put("array", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }
        return null;
        
    }
    
    /**
     * Reverses packageArrayToJson: a missing "array" key yields an empty list, while null input or
     * unparseable JSON yields null.
     */
    public ArrayList<String> getArrayFromJson(String jsonString) {
        if (jsonString != null) {
            ArrayList<String> array = new ArrayList<String>();
            int count = 0;
            JSONArray jsonArray = null;
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(jsonString);
                jsonArray = jsonObject.optJSONArray("array");
                if (jsonArray != null) {
                    count = jsonArray.length();
                    for (int i = 0; i < count; i++) {
                        array.add(jsonArray.optString(i));
                    }
                    return array;
                } else {
                    return array;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        return null;
    }
    
    /**
     * optString gives "" for a key that was never stored, so callers see "" for a missing key but
     * null when no cache exists at all.
     */
    public String getData(String key) {
        if (key != null) {
            key = key.trim();
            if (cacheObject != null) {
                return cacheObject.optString(key);
            }
        }
        return null;
        
    }
    
    private void saveToFile(JSONObject jsonObject) {
        if (jsonObject != null) {
            CommonTools.saveTextfile(filePath, jsonObject.toString());
        }
    }
}
