/*
 * Persists CrbtListStorageUnit records as one JSON array of eight-element positional arrays in
 * crbt_data.dat under the record directory. In memory they sit in a Hashtable keyed by
 * m_local_works_id. getCrbtData always reloads from the file. saveCrbt and deleteCrbt load only
 * while the table is still null, change it, then rewrite the whole file through saveCrbtStorage.
 * Because records are positional, the index order in loadCrbtStorage and saveCrbtStorage must stay
 * the same.
 */
package com.torrono.imusic.kalaok.model;

import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.HomeConstant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;

public class CrbtListStorage {

	static final String STORAGE_CRBT_FILENAME = "crbt_data.dat";

	private String filePath;
	private Hashtable<Long, CrbtListStorageUnit> unitTable = null;

	public CrbtListStorage() {
		filePath = HomeConstant.getRecordDir() + "/"
				+ STORAGE_CRBT_FILENAME;
	}

	/**
	 * Reloads the file on every call, so the list reflects disk. Order follows Hashtable
	 * iteration, not insertion, and a missing or empty file gives an empty list.
	 */
	public ArrayList<CrbtListStorageUnit> getCrbtData() {
		ArrayList<CrbtListStorageUnit> result = new ArrayList<CrbtListStorageUnit>();
		loadCrbtStorage();
		if (unitTable != null && unitTable.size() > 0) {
			Collection<CrbtListStorageUnit> collection = unitTable.values();
			result.addAll(collection);
		}
		return result;
	}

	public void saveCrbt(CrbtListStorageUnit unit) {
		if (unit != null) {
			// Ids of 0 or below are dropped without a write. Saving a second unit with the same id
			// replaces the first, because the table is keyed by id.
			if (unit.m_local_works_id > 0) {
				if (unitTable == null) {
					loadCrbtStorage();
				}
				unitTable.put(unit.m_local_works_id, unit);
				saveCrbtStorage();
			}
		}
	}

	public void deleteCrbt(long id) {
		// Loads only the first time, so the other entries in the file survive the rewrite.
		if (unitTable == null) {
			loadCrbtStorage();
		}
		unitTable.remove(id);
		saveCrbtStorage();
	}

	/**
	 * Replaces the table before reading, so a missing file (null text) leaves it empty. If the
	 * JSON is malformed partway through, the entries already parsed stay in the table.
	 */
	protected void loadCrbtStorage() {
		unitTable = new Hashtable<Long, CrbtListStorageUnit>();

		String recordStr = CommonTools.loadTextfile(filePath);
		if (recordStr != null) {
			try {
				JSONArray recordsArray = new JSONArray(recordStr);
				for (int i = 0; i < recordsArray.length(); i++) {
					JSONArray one = recordsArray.optJSONArray(i);
					CrbtListStorageUnit unit = new CrbtListStorageUnit();
					// Reads by position: 0 id, 1 duration, 2 song name, 3 singer name, 4 file
					// name, 5 timestamp, 6 in-use flag, 7 ring name. Missing positions take the
					// opt defaults, 0 or an empty string.
					unit.m_local_works_id = one.optLong(0);
					unit.m_duration = one.optInt(1);
					unit.m_songname = one.optString(2);
					unit.m_singername = one.optString(3);
					unit.m_filename = one.optString(4);
					unit.m_timeStamp = one.optString(5);
					unit.m_isUsing = one.optString(6);
					unit.m_crbtname = one.optString(7);
					unitTable.put(unit.m_local_works_id, unit);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	protected void saveCrbtStorage() {
		if (unitTable != null) {
			JSONArray recordsArray = new JSONArray();

			try {
				Collection<CrbtListStorageUnit> collection = unitTable
						.values();
				for (CrbtListStorageUnit one : collection) {
					if (one == null) {
						continue;
					}
					JSONArray recordArray = new JSONArray();
					// Writes in the same positions that loadCrbtStorage reads back; changing one
					// side alone would shift every field on the next load.
					recordArray.put(0, one.m_local_works_id);
					recordArray.put(1, one.m_duration);
					recordArray.put(2, one.m_songname);
					recordArray.put(3, one.m_singername);
					recordArray.put(4, one.m_filename);
					recordArray.put(5, one.m_timeStamp);
					recordArray.put(6, one.m_isUsing);
					recordArray.put(7, one.m_crbtname);
					recordsArray.put(recordArray);
				}

				String saveStr = recordsArray.toString();
				CommonTools.saveTextfile(filePath, saveStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
