/*
 * Persists local recording entries to record_data.dat in the record directory as a JSON array,
 * with one positional array of 18 slots per entry. An in-memory Hashtable keyed by
 * m_local_works_id is loaded by getData or on the first save. save and delete rewrite the whole
 * file from that table. getCrbtData reads the file separately and returns only entries longer than
 * one minute, without touching the table.
 */
package com.torrono.imusic.kalaok.model;

import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.HomeConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

public class RecordListStorage {

	private static final String STORAGE_RECORD_FILENAME = "record_data.dat";

	/**
	 * Null until loaded; while it is null, delete removes neither entries nor files, so getData or
	 * save must run first.
	 */
	private Hashtable<Long, RecordListStorageUnit> units = null;
	private String filePath = null;

	public RecordListStorage() {

		filePath = HomeConstant.getRecordDir() + "/" + STORAGE_RECORD_FILENAME;

	}

	/**
	 * Reloads from the file on every call, replacing the table; the list follows Hashtable order,
	 * not insertion order.
	 */
	public ArrayList<RecordListStorageUnit> getData() {
		ArrayList<RecordListStorageUnit> dataList = new ArrayList<RecordListStorageUnit>();
		loadUnits();
		if (units != null && units.size() > 0) {
			dataList.addAll(units.values());
		}
		return dataList;
	}

	/**
	 * 获取本地录音，同时过滤掉时长不超过1分钟的录音
	 * 
	 * @return
	 */
	public ArrayList<RecordListStorageUnit> getCrbtData() {
		ArrayList<RecordListStorageUnit> dataList = new ArrayList<RecordListStorageUnit>();
		loadCrbtUnits(dataList);
		return dataList;
	}

	public void save(RecordListStorageUnit unit) {
		// Entries need a positive local id; an existing entry with the same id is replaced, and
		// the file is rewritten at once.
		if (unit == null || unit.m_local_works_id <= 0)
			return;
		if (units == null) {
			loadUnits();
		}
		units.put(unit.m_local_works_id, unit);
		saveUnits();
	}

	public void delete(long local_works_id) {
		if (units != null) {
			RecordListStorageUnit unit = units.remove(local_works_id);
			if (unit != null) {
				String videoFilename = unit.m_video_filename;
				String localFilenameMP3 = unit.m_file_name;
				// Removes the entry's video and audio files before the list is rewritten; blank
				// names and the text "null" are skipped.
				if (videoFilename != null && !"".equals(videoFilename.trim()) && !videoFilename.equalsIgnoreCase("null")) {
					deleteLocalFile(videoFilename);
				}
				if (localFilenameMP3 != null && !"".equals(localFilenameMP3.trim()) && !localFilenameMP3.equalsIgnoreCase("null"))
					deleteLocalFile(localFilenameMP3);
			}
		}
		// The file is rewritten even when the id was not found.
		saveUnits();
	}

	private static void deleteLocalFile(String localFile) {
		if (localFile == null || "".equals(localFile.trim()) || localFile.equalsIgnoreCase("null"))
			return;
		File file = new File(localFile);
		if (file.exists())
			file.delete();
	}

	private void saveUnits() {
		if (units != null) {
			JSONArray jsonArray = new JSONArray();
			try {
				Collection<RecordListStorageUnit> colls = units.values();
				RecordListStorageUnit unit = null;
				for (Iterator<RecordListStorageUnit> iterator = colls.iterator(); iterator.hasNext();) {
					unit = iterator.next();
					if (unit != null) {
						JSONArray unitJson = new JSONArray();
						// Slot positions must stay in step with loadUnits and loadCrbtUnits. Slots
						// 7 and 13 both hold m_video_filename, and the loaders read slot 13 last,
						// so that is the value that survives.
						unitJson.put(0, unit.m_local_works_id);
						unitJson.put(1, unit.m_works_id);
						unitJson.put(2, unit.m_media_code);
						unitJson.put(3, unit.m_song_name);
						unitJson.put(4, unit.m_singer_name);
						unitJson.put(5, unit.m_file_name);
						unitJson.put(6, unit.m_time_stamp);
						unitJson.put(7, unit.m_video_filename);
						unitJson.put(8, unit.m_record_type);
						unitJson.put(9, unit.m_open_flag);
						unitJson.put(10, unit.m_duration);
						unitJson.put(11, unit.m_worksScore);
						unitJson.put(12, unit.m_averScore);
						unitJson.put(13, unit.m_video_filename);
						unitJson.put(14, unit.m_is_video_updated);
						unitJson.put(15, unit.m_ksc_filename);
						unitJson.put(16, unit.mRotate);
						unitJson.put(17, unit.m_defeat_count);
						jsonArray.put(unitJson);
					}
				}
				String content = jsonArray.toString();
				// The file is written only after the whole array is built, so a JSONException
				// leaves the old file in place.
				CommonTools.saveTextfile(filePath, content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读取本地录音数据，同时过滤掉时长不超过1分钟的录音
	 * 
	 * @param list
	 */
	private void loadCrbtUnits(ArrayList<RecordListStorageUnit> list) {
		JSONArray jsonArray = null;
		String content = CommonTools.loadTextfile(filePath);
		// Null content yields an empty list.
		if (content != null) {
			try {
				jsonArray = new JSONArray(content);
				JSONArray unitJson;
				for (int i = 0; i < jsonArray.length(); i++) {
					unitJson = jsonArray.optJSONArray(i);
					RecordListStorageUnit unit = new RecordListStorageUnit();
					unit.m_local_works_id = unitJson.optLong(0);
					unit.m_works_id = unitJson.optString(1);
					unit.m_media_code = unitJson.optString(2);
					unit.m_song_name = unitJson.optString(3);
					unit.m_singer_name = unitJson.optString(4);
					unit.m_file_name = unitJson.optString(5);
					unit.m_time_stamp = unitJson.optString(6);
					unit.m_video_filename = unitJson.optString(7);
					unit.m_record_type = unitJson.optInt(8);
					unit.m_open_flag = unitJson.optInt(9);
					unit.m_duration = unitJson.optInt(10);
					unit.m_worksScore = unitJson.optInt(11);
					unit.m_averScore = unitJson.optInt(12);
					unit.m_video_filename = unitJson.optString(13);
					unit.m_is_video_updated = unitJson.optInt(14);
					unit.m_ksc_filename = unitJson.optString(15);
					unit.mRotate = unitJson.optInt(16);
					unit.m_defeat_count = unitJson.optString(17);
					// 本地录音需过滤掉时长不超过一分钟的作品
					if (unit.m_duration > 60 * 1000) {
						list.add(unit);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void loadUnits() {
		// A fresh table replaces the old one; with no content it stays empty, and on a
		// JSONException it keeps the entries read so far.
		units = new Hashtable<Long, RecordListStorageUnit>();
		JSONArray jsonArray = null;
		String content = CommonTools.loadTextfile(filePath);
		if (content != null) {
			try {
				jsonArray = new JSONArray(content);
				JSONArray unitJson;
				for (int i = 0; i < jsonArray.length(); i++) {
					unitJson = jsonArray.optJSONArray(i);
					RecordListStorageUnit unit = new RecordListStorageUnit();
					unit.m_local_works_id = unitJson.optLong(0);
					unit.m_works_id = unitJson.optString(1);
					unit.m_media_code = unitJson.optString(2);
					unit.m_song_name = unitJson.optString(3);
					unit.m_singer_name = unitJson.optString(4);
					unit.m_file_name = unitJson.optString(5);
					unit.m_time_stamp = unitJson.optString(6);
					unit.m_video_filename = unitJson.optString(7);
					unit.m_record_type = unitJson.optInt(8);
					unit.m_open_flag = unitJson.optInt(9);
					unit.m_duration = unitJson.optInt(10);
					unit.m_worksScore = unitJson.optInt(11);
					unit.m_averScore = unitJson.optInt(12);
					unit.m_video_filename = unitJson.optString(13);
					unit.m_is_video_updated = unitJson.optInt(14);
					unit.m_ksc_filename = unitJson.optString(15);
					unit.mRotate = unitJson.optInt(16);
					unit.m_defeat_count = unitJson.optString(17);
					// Entries sharing a local id collapse to the one read last.
					units.put(unit.m_local_works_id, unit);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
