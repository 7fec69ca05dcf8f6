/*
 * Holds the user's saved works in a single shared instance, keyed by works ID and stored in
 * Song_data.dat under the record directory. getSongData reloads the table from the file on every
 * call and returns a fresh list sorted newest first by local ID. The add methods build a new
 * pendingTable from the incoming songs plus the current ones, swap it in as songTable and save.
 * The remove methods change songTable and save. Each row in the file is an eight-element JSON
 * array, so loadSongStorage and saveSongStorage must keep the same positions.
 */
package com.torrono.imusic.kalaok.model;

import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.HomeConstant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;

public class SongListStorage
{
    private static SongListStorage mInstance;

    /**
     * Creates the instance on first call. After close, the next call builds a new instance whose
     * tables start unloaded.
     */
    public static SongListStorage getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new SongListStorage();
        }
        return mInstance;
    }

    private static final String STORAGE_SONG_FILENAME = "Song_data.dat";

    private String storagePath = HomeConstant.getRecordDir() + "/" +
            STORAGE_SONG_FILENAME;

    private Hashtable<String, SimpleSong> songTable; // 存储用户关注的复本

    private Hashtable<String, SimpleSong> pendingTable; // 添加过程中存储交换表

    private SongListStorage()
    {

    }

    /**
     * Drops the instance and both tables without writing, so the file stays as last saved.
     */
    public void close()
    {
        mInstance = null;
        if (songTable != null)
        {
            songTable.clear();
            songTable = null;
        }
        if (pendingTable != null)
        {
            pendingTable.clear();
            pendingTable = null;
        }
    }

    /**
     * Returns a new list on every call, filled from a fresh load, and empty when the file holds no
     * songs.
     */
    public ArrayList<SimpleSong> getSongData()
    {
        ArrayList<SimpleSong> songList = new ArrayList<SimpleSong>();
        loadSongStorage();

        if (songTable != null && songTable.size() > 0)
        {
            songList.addAll(songTable.values());
        }
        Collections.sort(songList, new SimpleSongComParetor());
        return songList;

    }

    /**
     * Keys each copied value by its own works ID rather than its source key and skips null values.
     * A key already in desTable is replaced.
     */
    private static void copyHashData(
            Hashtable<String, SimpleSong> sourceTable,
            Hashtable<String, SimpleSong> desTable)
    {
        if (sourceTable == null || desTable == null)
            return;
        Collection<SimpleSong> values = sourceTable.values();
        for (SimpleSong value : values)
        {
            if (value != null)
            {
                desTable.put(value.getmWorksID(), value);
            }
        }
    }

    public void addOneSong(SimpleSong simpleSong)
    {

        if (simpleSong != null)
        {
            if (songTable == null)
            {
                loadSongStorage();
            }

            if (pendingTable == null)
            {
                pendingTable = new Hashtable<String, SimpleSong>();
            }
            boolean isOverrite = false;

            if (songTable != null &&
                    songTable.get(simpleSong.getmWorksID()) != null)
            {
                isOverrite = true;
            }

            // Only a works ID not yet in the table gets the current time as its local ID, which
            // the comparator uses to put it first.
            if (!isOverrite)
            {
                simpleSong.setmLocalID(System.currentTimeMillis());
            }

            pendingTable.put(simpleSong.getmWorksID(), simpleSong);

            // The copy must run before songTable is cleared below, or the songs already stored
            // would be missing from the new table.
            copyHashData(songTable, pendingTable);

            // songTable is not null here, because loadSongStorage always assigns a new table.
            songTable.clear();
            songTable = null;
            songTable = pendingTable;
            pendingTable = null;

            saveSongStorage();

        }
    }

    /**
     * Unlike addOneSong, this keeps the local IDs the incoming songs already carry. Null entries
     * are skipped, and a null or empty list changes nothing.
     */
    public void addSongList(ArrayList<SimpleSong> songList)
    {
        if (songList == null || songList.size() <= 0)
            return;
        if (songTable == null)
        {
            loadSongStorage();
        }

        if (pendingTable == null)
        {
            pendingTable = new Hashtable<String, SimpleSong>();
        }

        int currentSize = songList.size();

        for (int i = 0; i < currentSize; i++)
        {
            SimpleSong simpleSong = songList.get(i);
            if (simpleSong != null)
            {
                String workID = simpleSong.getmWorksID();

                pendingTable.put(workID, simpleSong);
            }
        }

        copyHashData(songTable, pendingTable);

        songTable.clear();
        songTable = null;
        songTable = pendingTable;
        pendingTable = null;
        saveSongStorage();

    }

    /**
     * Works only on a table already loaded by getSongData or an add. If none is loaded, nothing is
     * removed and nothing is written.
     */
    public void removeOneSong(String workID)
    {
        if (songTable != null)
        {
            songTable.remove(workID);
        }
        saveSongStorage();
    }

    public void removeOneSong(SimpleSong userInfo)
    {

        // 表以作品ID为键
        if (songTable != null && userInfo != null)
        {
            songTable.remove(userInfo.getmWorksID());
        }
        saveSongStorage();
    }

    public void removeAllSong()
    {
        if (songTable != null)
        {
            songTable.clear();
        }
        saveSongStorage();
    }

    /**
     * Always starts from a new empty table, so a missing, blank or unparsable file yields an empty
     * table. Positions 0 to 7 hold author ID, MV flag, MV URL, nickname, work name, works ID, work
     * URL and local ID, and missing positions read as an empty string or 0.
     */
    protected void loadSongStorage()
    {
        songTable = new Hashtable<String, SimpleSong>();
        String jsonDate = CommonTools.loadTextfile(storagePath);
        if (jsonDate == null || "".equals(jsonDate.trim()) ||
                "null".equalsIgnoreCase(jsonDate))
        {
            return;
        }
        try
        {
            JSONArray jsonArray = new JSONArray(jsonDate);
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONArray object = jsonArray.optJSONArray(i);
                SimpleSong simpleSong = new SimpleSong();
                simpleSong.setmAuthorID(object.optString(0));
                simpleSong.setmIsMV(object.optInt(1));
                simpleSong.setmMvUrl(object.optString(2));
                simpleSong.setmNickName(object.optString(3));
                simpleSong.setmWorkName(object.optString(4));
                simpleSong.setmWorksID(object.optString(5));
                simpleSong.setmWorkUrl(object.optString(6));
                simpleSong.setmLocalID(object.optLong(7));
                songTable.put(simpleSong.getmWorksID(), simpleSong);

            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    protected void saveSongStorage()
    {
        if (songTable != null)
        {
            JSONArray jsonArray = new JSONArray();
            try
            {
                // Rows follow the table's iteration order, not the sorted order; getSongData sorts
                // after loading.
                Collection<SimpleSong> values = songTable.values();
                for (SimpleSong simpleSong : values)
                {
                    if (simpleSong != null)
                    {
                        // 这里采用紧凑型的编码
                        JSONArray instance = new JSONArray();
                        instance.put(0, simpleSong.getmAuthorID());
                        instance.put(1, simpleSong.getmIsMV());
                        instance.put(2, simpleSong.getmMvUrl());
                        instance.put(3, simpleSong.getmNickName());
                        instance.put(4, simpleSong.getmWorkName());
                        instance.put(5, simpleSong.getmWorksID());
                        instance.put(6, simpleSong.getmWorkUrl());
                        instance.put(7, simpleSong.getmLocalID());
                        jsonArray.put(instance);
                    }
                }
                String stream = jsonArray.toString();
                CommonTools.saveTextfile(storagePath, stream);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

}
