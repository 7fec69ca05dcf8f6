/*
 * Keeps a capped, newest-first list of search strings for each of four search types, stored as one
 * JSON file under the record directory. The constructor loads the file into storageMap. The
 * getters hand out the live lists, and insertOneLog, deleteOneLog and clear change them and then
 * rewrite the whole file through saveStorage. The file is a flat JSON array of objects with
 * "search_key" (the type) and "search_value" (the text), written type by type in list order, so a
 * reload rebuilds the same order.
 */
package com.torrono.imusic.kalaok.model;

import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.HomeConstant;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHistoryStorage
{
    public static final int STORAGE_TYPE_MP3 = 0;

    public static final int STORAGE_TYPE_WORK = 1;

    public static final int STORAGE_TYPE_MV = 2;

    public static final int STORAGE_TYPE_PERSON = 3;

    /**
     * Cap for each type: loading and inserting both keep at most 5 entries per type.
     */
    public static final int STORAGE_TYPE_COUNT = 5;

    public static final String STORAGE_SEARCH_FILENAME = "search_data.dat";

    private String storagePath = HomeConstant.getRecordDir() + "/" +
            STORAGE_SEARCH_FILENAME;

    /**
     * Maps each type to its history list, newest first. The map stays empty when the file is
     * missing, blank or unparsable, and then the getters return null.
     */
    private HashMap<Integer, ArrayList<String>> storageMap;

    public SearchHistoryStorage()
    {
        loadStorage();
    }

    /**
     * Returns the map's own list, not a copy, so the caller sees later inserts and clears, and any
     * change the caller makes is written on the next save.
     */
    public ArrayList<String> getMp3Storage()
    {
        if (storageMap == null)
            loadStorage();
        return storageMap.get(STORAGE_TYPE_MP3);
    }

    public ArrayList<String> getWorkStorage()
    {
        if (storageMap == null)
            loadStorage();
        return storageMap.get(STORAGE_TYPE_WORK);
    }

    public ArrayList<String> getMVStorage()
    {
        if (storageMap == null)
            loadStorage();
        return storageMap.get(STORAGE_TYPE_MV);
    }

    public ArrayList<String> getPersonStorage()
    {
        if (storageMap == null)
            loadStorage();
        return storageMap.get(STORAGE_TYPE_PERSON);
    }

    /**
     * Moves or adds newKey to the front of the type's list and saves at once. Any equal entry is
     * removed first, so the key appears only once: [a,b,c] with b gives [b,a,c]. saveStorage
     * writes only types 0 to 3, so a list for any other type lives only in memory.
     */
    public void insertOneLog(int type, String newKey)
    {
        if (storageMap == null)
            loadStorage();

        ArrayList<String> historyList = storageMap.get(type);

        if (historyList == null)
            historyList = new ArrayList<String>();
        else
        {
            if (historyList.contains(newKey))
            {
                historyList.remove(newKey);
            }
        }
        sortInsertLog(historyList, newKey);

        storageMap.put(type, historyList);
        saveStorage();
    }

    /**
     * Shifts every entry one slot toward the end and puts newKey at index 0. Below the cap the
     * list first grows by one, so nothing is lost: [a,b] with c goes [a,b,c], [a,b,b], [a,a,b],
     * [c,a,b]. At the cap the list does not grow, so the last entry falls off: [a,b,c,d,e] with f
     * gives [f,a,b,c,d].
     */
    private static void sortInsertLog(ArrayList<String> historyList,
            String newKey)
    {
        if (historyList == null)
            return;
        if (historyList.size() < STORAGE_TYPE_COUNT)
            historyList.add(newKey);

        for (int i = historyList.size() - 1; i >= 0; i--)
        {
            if (i > 0)
                historyList.set(i, historyList.get(i - 1));
            else
                historyList.set(0, newKey);
        }
    }

    /**
     * Removes the first entry equal to targetKey and saves. A type that has no list causes no
     * write.
     */
    public void deleteOneLog(int type, String targetKey)
    {
        if (storageMap == null)
            loadStorage();

        ArrayList<String> historyList = storageMap.get(type);
        if (historyList != null)
        {
            historyList.remove(targetKey);
            storageMap.put(type, historyList);
            saveStorage();
        }
    }

    /**
     * Empties the four lists in place instead of replacing them, so lists that the getters
     * returned earlier also become empty. Then it writes the empty result to the file.
     */
    public void clear()
    {
        if (storageMap == null)
            loadStorage();
        ArrayList<String> stroageMp3 = storageMap.get(STORAGE_TYPE_MP3);
        ArrayList<String> storageWork = storageMap.get(STORAGE_TYPE_WORK);
        ArrayList<String> storageMV = storageMap.get(STORAGE_TYPE_MV);
        ArrayList<String> storagePerson = storageMap.get(STORAGE_TYPE_PERSON);
        clearList(stroageMp3);
        clearList(storageWork);
        clearList(storageMV);
        clearList(storagePerson);
        saveStorage();
    }

    private static void clearList(ArrayList<String> list)
    {
        if (list != null)
            list.clear();
    }

    /**
     * Each type keeps only its first 5 entries in file order, and objects with any other key are
     * skipped. A missing "search_key" reads as 0 through optInt, which is the MP3 type. On a parse
     * error nothing is added to the map.
     */
    private void loadStorage()
    {
        if (storageMap == null)
        {
            storageMap = new HashMap<Integer, ArrayList<String>>();
        }
        String jsonDate = CommonTools.loadTextfile(storagePath);
        if (jsonDate == null || "".equals(jsonDate.trim()) ||
                "null".equalsIgnoreCase(jsonDate))
            return;
        try
        {
            JSONArray jsonArray = new JSONArray(jsonDate);
            ArrayList<String> storageMp3 = new ArrayList<String>();
            ArrayList<String> storageWork = new ArrayList<String>();
            ArrayList<String> storageMV = new ArrayList<String>();
            ArrayList<String> storagePerson = new ArrayList<String>();
            int size = jsonArray.length();
            for (int i = 0; i < size; i++)
            {
                JSONObject obj = jsonArray.optJSONObject(i);
                if (obj != null)
                {
                    int key = obj.optInt("search_key");
                    String value = obj.optString("search_value");

                    if (key == STORAGE_TYPE_MP3 &&
                            storageMp3.size() < STORAGE_TYPE_COUNT)
                        storageMp3.add(value);
                    else if (key == STORAGE_TYPE_WORK &&
                            storageWork.size() < STORAGE_TYPE_COUNT)
                        storageWork.add(value);
                    else if (key == STORAGE_TYPE_MV &&
                            storageMV.size() < STORAGE_TYPE_COUNT)
                        storageMV.add(value);
                    else if (key == STORAGE_TYPE_PERSON &&
                            storagePerson.size() < STORAGE_TYPE_COUNT)
                        storagePerson.add(value);
                }
            }
            storageMap.put(STORAGE_TYPE_MP3, storageMp3);
            storageMap.put(STORAGE_TYPE_WORK, storageWork);
            storageMap.put(STORAGE_TYPE_MV, storageMV);
            storageMap.put(STORAGE_TYPE_PERSON, storagePerson);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes the four types in the fixed order MP3, work, MV, person and overwrites the file with
     * the result.
     */
    private void saveStorage()
    {
        if (storageMap != null)
        {
            JSONArray jsonArray = new JSONArray();
            ArrayList<String> stroageMp3 = storageMap.get(STORAGE_TYPE_MP3);
            ArrayList<String> storageWork = storageMap.get(STORAGE_TYPE_WORK);
            ArrayList<String> storageMV = storageMap.get(STORAGE_TYPE_MV);
            ArrayList<String> storagePerson = storageMap
                    .get(STORAGE_TYPE_PERSON);
            packageJsonSotrage(jsonArray, STORAGE_TYPE_MP3, stroageMp3);
            packageJsonSotrage(jsonArray, STORAGE_TYPE_WORK, storageWork);
            packageJsonSotrage(jsonArray, STORAGE_TYPE_MV, storageMV);
            packageJsonSotrage(jsonArray, STORAGE_TYPE_PERSON, storagePerson);

            String stream = jsonArray.toString();
            CommonTools.saveTextfile(storagePath, stream);
        }
    }

    /**
     * Appends one object per list entry, in list order. Null, empty and "null" strings are
     * dropped, so such a key can be inserted in memory but does not survive a reload.
     */
    private static void packageJsonSotrage(JSONArray jsonArray, int key,
            ArrayList<String> value)
    {
        if (jsonArray == null || value == null)
            return;
        int size = value.size();
        for (int i = 0; i < size; i++)
        {
            String valueStr = value.get(i);

            if (valueStr != null && !"".equals(valueStr) &&
                    !valueStr.equalsIgnoreCase("null"))
            {
                JSONObject obj = new JSONObject();
                try
                {
                    obj.put("search_key", key);
                    obj.put("search_value", valueStr);
                    jsonArray.put(obj);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
