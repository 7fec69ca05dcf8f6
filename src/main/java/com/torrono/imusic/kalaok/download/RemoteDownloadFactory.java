/*
 * Tracks downloads grouped by an index key, where each key owns a map from remote URL to
 * RemoteDownloadLoader, and every access locks the outer map. insertDownload registers one loader
 * per index and URL pair. cancelDownload removes a whole group and releases its loaders. getStatus
 * folds each group into one RemoteDownloadInfo with summed byte counts and a combined status.
 */
package com.torrono.imusic.kalaok.download;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class RemoteDownloadFactory {
	
	/**
	 * The outer key is the index and the inner key is the remote URL.
	 */
	private HashMap<String, HashMap<String, RemoteDownloadLoader>> loaders = new HashMap<String, HashMap<String, RemoteDownloadLoader>>();
	
	/**
	 * A snapshot of one index group, built by getStatus.
	 */
	public class RemoteDownloadInfo {
		//WsIndex
		public String m_index;
		//下载状态
		public int m_status;
		//下载长度
		public long m_down_length;
		//总长度
		public long m_total_length;
		
		/**
		 * WsIndex
		 * @param index
		 * 下载状态
		 * @param status
		 * 下载长度
		 * @param down_length
		 * 总长度
		 * @param total_length
		 */
		public RemoteDownloadInfo(String index, int status, long down_length, long total_length) {
			m_index = index;
			m_status = status;
			m_down_length = down_length;
			m_total_length = total_length;
		}
	}
	
	public void insertDownload(String index, String remote_url, String local_path, Object tag, int threadNum, Boolean appendCheck) {
		synchronized(loaders) {
			HashMap<String, RemoteDownloadLoader> multiLoader = null;
			if (loaders.containsKey(index)) {
				multiLoader = loaders.get(index);
			} else {
				multiLoader = new HashMap<String, RemoteDownloadLoader>();
				loaders.put(index, multiLoader);
			}
			// A URL already registered under this index keeps its existing loader; the same URL
			// under another index gets a loader of its own.
			if (multiLoader.containsKey(remote_url)) return;
			RemoteDownloadLoader loader = new RemoteDownloadLoader(null);
			multiLoader.put(remote_url, loader);
		}
	}
	
	public void cancelDownload(String index) {
		synchronized(loaders) {
			if (!loaders.containsKey(index)) return;
			// The group is removed before its loaders are released, so a later getStatus no longer
			// reports it.
			HashMap<String, RemoteDownloadLoader> multiLoader = loaders.remove(index);
			Iterator<RemoteDownloadLoader> it = multiLoader.values().iterator();
			while(it.hasNext()) {
				RemoteDownloadLoader loader = it.next();
				loader.release();
			}
		}
	}
	
	public ArrayList<RemoteDownloadInfo> getStatus() {
		ArrayList<RemoteDownloadInfo> list = new ArrayList<RemoteDownloadInfo>();
		synchronized(loaders) {
			Iterator<String> itLoader = loaders.keySet().iterator();
			while(itLoader.hasNext()) {
				String index = itLoader.next();
				// Starts at DONE. Any failed loader makes it FAIL, and it stays FAIL. Any other
				// unfinished loader makes it DOING unless it is already FAIL. For example, DONE,
				// DOING and FAIL give FAIL in any order, and DONE with DOING gives DOING.
				int status = RemoteDownloadLoader.DOWN_DONE;
				HashMap<String, RemoteDownloadLoader> multiLoader = loaders.get(index);
				Iterator<RemoteDownloadLoader> itDownloader = multiLoader.values().iterator();
				long down_length = 0;
				long total_length = 0;
				while(itDownloader.hasNext()) {
					RemoteDownloadLoader downLoader = itDownloader.next();
					if (downLoader.getStatusCode() == RemoteDownloadLoader.DOWN_FAIL) {
						status = RemoteDownloadLoader.DOWN_FAIL;
					} else if (downLoader.getStatusCode() != RemoteDownloadLoader.DOWN_DONE
							&& status != RemoteDownloadLoader.DOWN_FAIL) {
						status = RemoteDownloadLoader.DOWN_DOING;
					}
					// Byte counts are summed over every loader in the group, failed ones included.
					down_length += downLoader.getDownSize();
					total_length += downLoader.getTotalSize();
				}
				list.add(new RemoteDownloadInfo(index, status, down_length, total_length));
			}
		}
		return list;
	}
}
