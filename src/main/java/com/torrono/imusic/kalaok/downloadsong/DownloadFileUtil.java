/*
 * Keeps one in-memory map from media code to SongMediaInfo describing each song download, and
 * persists it as a single JSON array in a cache file under the record directory. The single
 * instance reads the file when first created; later changes live only in memory until
 * saveDownloadInfo runs, which loadDownloadInfo and getNeedDownloadInfo also call before
 * re-reading the file. Download threads' events are merged by updateOneDownLoad, which combines
 * the progress of a song's two files into one percentage and status. Changes to the map are made
 * while holding the map's own monitor.
 */
package com.torrono.imusic.kalaok.downloadsong;

import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.HomeConstant;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadFileUtil {
	private static DownloadFileUtil m_instance;

	/**
	 * Key of the top-level array; the other keys name the fields of each entry and must match
	 * between saveDownloadInfo and the two parse methods.
	 */
	public static final String DOWNLOAD_JSON_CACHE_ARRAY = "download_cache_array";
	public static final String DOWNLOAD_JSON_FREE_VALUE = "download_free_value";
	public static final String DOWNLOAD_JSON_MEDIA_CODE = "download_media_code";
	public static final String DOWNLOAD_JSON_MEDIA_NAME = "download_media_name";
	public static final String DOWNLOAD_JSON_MEDIA_PERCENT = "download_media_percent";
	public static final String DOWNLOAD_JSON_SINGER_NAME = "download_singer_name";
	public static final String DOWNLOAD_JSON_SINGLE_URL = "download_single_url";
	public static final String DOWNLOAD_JSON_THUMB_URL = "download_thumb_url";
	public static final String DOWNLOAD_JSON_WORDS_URL = "download_words_url";
	public static final String DOWNLOAD_JSON_STERO_URL = "download_stero_url";
	public static final String DOWNLOAD_JSON_MEDIA_STATE = "download_media_state";
	public static final String DOWNLOAD_JSON_KSC_DONE_SIZE = "download_ksc_download_size";
	public static final String DOWNLOAD_JSON_KSC_TOTAL_SIZE = "download_ksc_total_size";
	public static final String DOWNLOAD_JSON_KSC_LOCAL_FILE = "download_ksc_local_file";
	public static final String DOWNLOAD_JSON_MP3_DONE_SIZE = "download_mp3_download_size";
	public static final String DOWNLOAD_JSON_MP3_TOTAL_SIZE = "download_mp3_total_size";
	public static final String DOWNLOAD_JSON_MP3_LOCAL_FILE = "download_mp3_local_file";

	private String cacheFilePath;
	/**
	 * Keyed by m_media_code; it is created on first use and never replaced, which lets it serve as
	 * the lock.
	 */
	private HashMap<String, SongMediaInfo> downloadInfoMap;

	private DownloadFileUtil() {
		// The file name is the MD5 of "media_download_cache.text", placed in the directory from
		// HomeConstant.getRecordDir().
		this.cacheFilePath = String.format("%s/%s", HomeConstant.getRecordDir(),
				getWorksCacheFilename("media_download_cache" + ".text"));
		loadDownloadInfo();
	}

	/**
	 * Created on first call; the constructor already reads the cache file.
	 */
	public static DownloadFileUtil getInstance() {
		if (m_instance == null) {
			m_instance = new DownloadFileUtil();
		}
		return m_instance;
	}

	/**
	 * Returns the live map, not a copy.
	 */
	protected HashMap<String, SongMediaInfo> getData() {
		if (downloadInfoMap == null) {
			loadDownloadInfo();
		}
		return downloadInfoMap;
	}

	private HashMap<String, SongMediaInfo> loadDownloadInfo() {
		if (downloadInfoMap == null) {
			downloadInfoMap = new HashMap<String, SongMediaInfo>();
		}
		synchronized (downloadInfoMap) {
			// Anything already in memory is first written to the file, then cleared and read back,
			// so unsaved changes survive the reload as long as the write succeeds; on first load
			// the map is empty and the file is only read.
			if (downloadInfoMap != null && downloadInfoMap.size() > 0) {
				saveDownloadInfo();
				downloadInfoMap.clear();
			}
			parseDownloadInfo(downloadInfoMap);
		}
		return downloadInfoMap;
	}

	/**
	 * Returns a new map of freshly parsed objects holding only unfinished entries, separate from
	 * downloadInfoMap, so changes to them do not touch the in-memory map.
	 */
	protected HashMap<String, SongMediaInfo> getNeedDownloadInfo() {
		if (downloadInfoMap == null) {
			downloadInfoMap = new HashMap<String, SongMediaInfo>();
		}
		HashMap<String, SongMediaInfo> map = new HashMap<String, SongMediaInfo>();
		synchronized (downloadInfoMap) {
			if (downloadInfoMap != null && downloadInfoMap.size() > 0) {
				saveDownloadInfo();
			}
			parseNeedDownloadInfo(map);
		}
		return map;
	}

	/**
	 * An empty map is written as an empty array, so the file always matches the map.
	 */
	protected void saveDownloadInfo() {
		if (downloadInfoMap != null) {
			synchronized (downloadInfoMap) {
				try {

					JSONArray array = new JSONArray();
					// Null values are skipped. A null String field makes org.json drop that key,
					// so it comes back from parsing as an empty string.
					for (SongMediaInfo info : downloadInfoMap.values()) {
						if (info != null) {
							JSONObject object = new JSONObject();

							object.put(DOWNLOAD_JSON_FREE_VALUE, info.m_fee_value);
							object.put(DOWNLOAD_JSON_MEDIA_NAME, info.m_media_name);
							object.put(DOWNLOAD_JSON_MEDIA_CODE, info.m_media_code);
							object.put(DOWNLOAD_JSON_MEDIA_PERCENT, info.m_percent);
							object.put(DOWNLOAD_JSON_MEDIA_STATE, info.m_status);
							object.put(DOWNLOAD_JSON_SINGER_NAME, info.m_singer_name);
							object.put(DOWNLOAD_JSON_SINGLE_URL, info.m_single_media_url);
							object.put(DOWNLOAD_JSON_STERO_URL, info.m_stero_media_url);
							object.put(DOWNLOAD_JSON_THUMB_URL, info.m_song_thumb_url);
							object.put(DOWNLOAD_JSON_WORDS_URL, info.m_song_word_url);

							object.put(DOWNLOAD_JSON_KSC_DONE_SIZE, info.m_kscDownloadSize);
							object.put(DOWNLOAD_JSON_KSC_TOTAL_SIZE, info.m_kscTotalSize);
							object.put(DOWNLOAD_JSON_KSC_LOCAL_FILE, info.m_localKscWordUrl);

							object.put(DOWNLOAD_JSON_MP3_DONE_SIZE, info.m_mp3DownloadSize);
							object.put(DOWNLOAD_JSON_MP3_TOTAL_SIZE, info.m_mp3TotalSize);
							object.put(DOWNLOAD_JSON_MP3_LOCAL_FILE, info.m_localSingleMediaUrl);

							array.put(object);
						}
					}
					JSONObject root = new JSONObject();
					root.put(DOWNLOAD_JSON_CACHE_ARRAY, array);
					try {
						// Rewrites the whole file each time; write and JSON errors are only
						// printed, and the map is left unchanged.
						writeFileContent(cacheFilePath, root.toString());
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public String getWorksCacheFilename(String filename) {
		if (filename == null) {
			return null;
		}
		return CommonTools.md5(filename);
	}

	/**
	 * Replaces the file's content; null content leaves the file untouched.
	 */
	public void writeFileContent(String fname, String content) throws IOException {
		if (content != null) {
			BufferedWriter fwKSC = new BufferedWriter(new FileWriter(fname));
			fwKSC.write(content);
			fwKSC.close();
		}
	}

	/**
	 * readLine drops line breaks, so lines are joined; the cache is single-line JSON from
	 * toString, so nothing is lost. A missing file throws FileNotFoundException, and an empty file
	 * gives "".
	 */
	public String getFileContent(String fname) throws IOException {
		if (fname != null) {
			File file = new File(fname);
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String tempString = null;
			StringBuffer buffer = new StringBuffer();
			while ((tempString = reader.readLine()) != null) {

				buffer.append(tempString);
			}
			reader.close();
			return buffer.toString();
		}
		return null;
	}

	/**
	 * Overwrites percent, status and both done sizes of an existing entry only; it does nothing
	 * when the map is empty or the code is unknown, and it leaves totals and paths as they were.
	 */
	protected void updateOneDownloadInfo(String mediaCode, int percent, int status, int kscSize, int mp3Size) {
		if (downloadInfoMap != null && downloadInfoMap.size() > 0) {
			synchronized (downloadInfoMap) {
				SongMediaInfo info = downloadInfoMap.get(mediaCode);
				if (info != null) {
					info.m_percent = percent;
					info.m_status = status;
					info.m_kscDownloadSize = kscSize;
					info.m_mp3DownloadSize = mp3Size;
					downloadInfoMap.put(info.m_media_code, info);
				}
			}
		}
	}

	/**
	 * Merges one thread event into the entry for mediaCode. The stored state of the other file
	 * decides mediaState: DONE when that file is complete, and for a media event also when the
	 * song has no word URL. The percent covers both files, e.g. media 1000/1000 done and a lyrics
	 * event at 50/100 give (50+1000)*100/1100 = 95 with status DOING; the lyrics event at 100/100
	 * with DONE then gives 100 and DONE.
	 */
	protected void updateOneDownLoad(int type, String mediaCode, String localFile, long downloadSize, long totalSize,
			int status) {
		if(downloadInfoMap != null && downloadInfoMap.size() > 0) {
			synchronized(downloadInfoMap) {
				SongMediaInfo info = downloadInfoMap.get(mediaCode);
				if(info != null) {
					int mediaState = info.m_status;
					int thisStatus = status;
					int kscProces = 0;
					int mp3Proces = 0;
					if(type == DownLoadThread.TYPE_KSC) {
						info.m_kscTotalSize = (int) totalSize;
						kscProces = (int) downloadSize;
						info.m_kscDownloadSize = kscProces;
						info.m_localKscWordUrl = localFile;
						int originTotal = info.m_mp3TotalSize;
						int originProces = info.m_mp3DownloadSize;
						mp3Proces = originProces;
						// originProces > 0 keeps a media file with no recorded progress from
						// counting as complete when both values are 0.
						if(originProces > 0 && originProces >= originTotal) {
							mediaState = DownLoadThread.STATUS_DONE;
						}
					} else if(type == DownLoadThread.TYPE_MP3) {
						kscProces = info.m_kscDownloadSize;
						int originTotal = info.m_kscTotalSize;
						if(kscProces > 0 && kscProces >= originTotal) {
							mediaState = DownLoadThread.STATUS_DONE;
						}
						// A missing, empty or "null" word URL lets the media event alone decide
						// completion.
						if(info.m_song_word_url == null || "".equals(info.m_song_word_url) ||
								"null".equalsIgnoreCase(info.m_song_word_url)) {
							mediaState = DownLoadThread.STATUS_DONE;
						}
						info.m_mp3TotalSize = (int) totalSize;
						mp3Proces = (int) downloadSize;
						info.m_mp3DownloadSize = mp3Proces;
						info.m_localSingleMediaUrl = localFile;
					} else {
						thisStatus = mediaState;
					}
					int originKscTotal = info.m_mp3TotalSize;
					// The percent stays 0 until the media file's total is known.
					if(originKscTotal <= 0) {
						info.m_percent = 0;
					} else {
						// The sum is widened to long before multiplying so large sizes do not
						// overflow int (30 000 000 bytes times 100 already exceeds 2 147 483 647).
						// The result is rounded down and capped at 100.
						info.m_percent = (int) ((long) (kscProces + mp3Proces) * 100 / (info.m_mp3TotalSize + info.m_kscTotalSize));
						if(info.m_percent > 100) {
							info.m_percent = 100;
						}
					}
					// An exception on either side wins; DONE needs both the other file and this
					// event to be done, and every other mix, including waiting or connecting,
					// becomes DOING.
					if(mediaState == DownLoadThread.STATUS_EXCEPTION ||
							thisStatus == DownLoadThread.STATUS_EXCEPTION) {
						info.m_status = DownLoadThread.STATUS_EXCEPTION;
					} else if(mediaState == DownLoadThread.STATUS_DONE &&
							thisStatus == DownLoadThread.STATUS_DONE) {
						info.m_status = DownLoadThread.STATUS_DONE;
					} else {
						info.m_status = DownLoadThread.STATUS_DOING;
					}
					info.m_kscDownloadSize = kscProces;
					info.m_mp3DownloadSize = mp3Proces;
					downloadInfoMap.put(info.m_media_code, info);
				}
			}
		}
	}

	/**
	 * Returns the stored object itself, so changes to it change the map; returns null for an
	 * unknown or null code.
	 */
	protected SongMediaInfo getOneDownloadInfo(String mediaCode) {
		if (mediaCode != null && downloadInfoMap != null) {
			return downloadInfoMap.get(mediaCode);
		}
		return null;
	}

	/**
	 * Replaces any entry with the same code; the change reaches the file only at the next save.
	 */
	protected void insertOneDownloadInfo(SongMediaInfo info) {
		if (info != null && info.m_media_code != null) {
			if (downloadInfoMap == null) {
				loadDownloadInfo();
			}
			synchronized (downloadInfoMap) {
				downloadInfoMap.remove(info.m_media_code);
				downloadInfoMap.put(info.m_media_code, info);
			}
		}
	}

	/**
	 * Removes the entry and deletes both of its local files, skipping blank or "null" paths, while
	 * holding the map lock.
	 */
	protected void deleteOneDownLoadInfo(String mediaCode) {
		if (mediaCode != null) {
			if (downloadInfoMap == null) {
				loadDownloadInfo();
			}
			synchronized (downloadInfoMap) {
				SongMediaInfo info = downloadInfoMap.remove(mediaCode);
				if (info != null) {
					String kscPath = info.m_localKscWordUrl;
					String mp3Path = info.m_localSingleMediaUrl;
					if (kscPath != null && !"".equals(kscPath.trim()) && !kscPath.equalsIgnoreCase("null")) {
						deleteLocalFile(kscPath);
					}
					if (mp3Path != null && !"".equals(mp3Path.trim()) && !mp3Path.equalsIgnoreCase("null")) {
						deleteLocalFile(mp3Path);
					}
				}
			}
		}
	}

	private static void deleteLocalFile(String filePath) {
		if (filePath == null || "".equals(filePath.trim()) || filePath.equalsIgnoreCase("null")) {
			return;
		}
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * A missing file is created empty; an empty file gives "", which new JSONObject rejects, so
	 * the exception is printed and the map stays empty. Missing fields read as 0 or "", and a
	 * later entry with the same code replaces an earlier one.
	 */
	protected void parseDownloadInfo(HashMap<String, SongMediaInfo> map) {
		if (cacheFilePath == null) {
			return;
		}
		
		try {
			File file = new File(cacheFilePath);
			if(!file.exists()) {
				file.createNewFile();
			}
			String jsonString = getFileContent(cacheFilePath);
			if (jsonString == null) {
				return;
			}
			JSONObject root = new JSONObject(jsonString);
			JSONArray array = root.optJSONArray(DOWNLOAD_JSON_CACHE_ARRAY);
			if (array == null) {
				return;
			}
			int size = array.length();
			for (int i = 0; i < size; i++) {
				JSONObject object = array.optJSONObject(i);
				if (object != null) {
					SongMediaInfo info = new SongMediaInfo();

					info.m_fee_value = object.optInt(DOWNLOAD_JSON_FREE_VALUE);
					info.m_media_code = object.optString(DOWNLOAD_JSON_MEDIA_CODE);
					info.m_media_name = object.optString(DOWNLOAD_JSON_MEDIA_NAME);
					info.m_percent = object.optInt(DOWNLOAD_JSON_MEDIA_PERCENT);
					info.m_singer_name = object.optString(DOWNLOAD_JSON_SINGER_NAME);
					info.m_single_media_url = object.optString(DOWNLOAD_JSON_SINGLE_URL);
					info.m_song_thumb_url = object.optString(DOWNLOAD_JSON_THUMB_URL);
					info.m_song_word_url = object.optString(DOWNLOAD_JSON_WORDS_URL);
					info.m_status = object.optInt(DOWNLOAD_JSON_MEDIA_STATE);
					info.m_stero_media_url = object.optString(DOWNLOAD_JSON_STERO_URL);

					info.m_kscDownloadSize = object.optInt(DOWNLOAD_JSON_KSC_DONE_SIZE);
					info.m_kscTotalSize = object.optInt(DOWNLOAD_JSON_KSC_TOTAL_SIZE);
					info.m_localKscWordUrl = object.optString(DOWNLOAD_JSON_KSC_LOCAL_FILE);

					info.m_mp3DownloadSize = object.optInt(DOWNLOAD_JSON_MP3_DONE_SIZE);
					info.m_mp3TotalSize = object.optInt(DOWNLOAD_JSON_MP3_TOTAL_SIZE);
					info.m_localSingleMediaUrl = object.optString(DOWNLOAD_JSON_MP3_LOCAL_FILE);
					
					map.put(info.m_media_code, info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	/**
	 * Like parseDownloadInfo, but it keeps only entries with a percent of at most 100 and a status
	 * other than DONE, and it does not create a missing file; that case ends in a printed
	 * exception and an empty map.
	 */
	protected void parseNeedDownloadInfo(HashMap<String, SongMediaInfo> map) {
		if (cacheFilePath == null) {
			return;
		}
		try {
			String jsonString = getFileContent(cacheFilePath);
			if (jsonString == null) {
				return;
			}
			JSONObject root = new JSONObject(jsonString);
			JSONArray array = root.optJSONArray(DOWNLOAD_JSON_CACHE_ARRAY);
			if (array == null) {
				return;
			}
			int size = array.length();
			for (int i = 0; i < size; i++) {
				JSONObject object = array.optJSONObject(i);
				if (object != null) {
					SongMediaInfo info = new SongMediaInfo();

					info.m_percent = object.optInt(DOWNLOAD_JSON_MEDIA_PERCENT);
					info.m_status = object.optInt(DOWNLOAD_JSON_MEDIA_STATE);
					if (info.m_percent <= 100 && info.m_status != DownLoadThread.STATUS_DONE) {
						info.m_fee_value = object.optInt(DOWNLOAD_JSON_FREE_VALUE);
						info.m_media_code = object.optString(DOWNLOAD_JSON_MEDIA_CODE);
						info.m_media_name = object.optString(DOWNLOAD_JSON_MEDIA_NAME);
						info.m_singer_name = object.optString(DOWNLOAD_JSON_SINGER_NAME);
						info.m_single_media_url = object.optString(DOWNLOAD_JSON_SINGLE_URL);
						info.m_song_thumb_url = object.optString(DOWNLOAD_JSON_THUMB_URL);
						info.m_song_word_url = object.optString(DOWNLOAD_JSON_WORDS_URL);
						info.m_stero_media_url = object.optString(DOWNLOAD_JSON_STERO_URL);
						
						info.m_kscDownloadSize = object.optInt(DOWNLOAD_JSON_KSC_DONE_SIZE);
						info.m_kscTotalSize = object.optInt(DOWNLOAD_JSON_KSC_TOTAL_SIZE);
						info.m_localKscWordUrl = object.optString(DOWNLOAD_JSON_KSC_LOCAL_FILE);

						info.m_mp3DownloadSize = object.optInt(DOWNLOAD_JSON_MP3_DONE_SIZE);
						info.m_mp3TotalSize = object.optInt(DOWNLOAD_JSON_MP3_TOTAL_SIZE);
						info.m_localSingleMediaUrl = object.optString(DOWNLOAD_JSON_MP3_LOCAL_FILE);
						
						map.put(info.m_media_code, info);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}
}
