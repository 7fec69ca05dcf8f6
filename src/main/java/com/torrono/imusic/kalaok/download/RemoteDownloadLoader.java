/*
 * Splits one remote file into byte ranges and prepares a RemoteDownloadThread for each unfinished
 * range, then merges the threads' callbacks into one status code and a running byte count. Call
 * initial first: it resolves the local file name, sizes the local file to the remote length,
 * divides it into ranges and stores the threads; release terminates them. Thread events go to
 * OnThreadEventListener, which records per-thread progress in threadProgress and recomputes
 * downSize at most once per UPDATE_DATABASE_INTERVAL milliseconds. A completion event always
 * recomputes both the status, from every thread's state, and downSize.
 */
package com.torrono.imusic.kalaok.download;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class RemoteDownloadLoader {
	// Threading
	static final int MIN_THREAD_NUM = 1;
	static final int MAX_THREAD_NUM = 2;
	static final int ONE_BLOCK_SIZE = 300 * 1024;
	static final int UPDATE_DATABASE_INTERVAL = 1000; // 1 秒

	/**
	 * Status codes returned by getStatusCode and combined per group by RemoteDownloadFactory.
	 */
	public final static int DOWN_DOING = 1;
	public final static int DOWN_DONE = 2;
	public final static int DOWN_FAIL = 3;
	
	public interface OnRemoteDownloadLoaderEventListener {

		public void onProgress(RemoteDownloadLoader downloader, String url, int code, long downSize, long totalSize, Object tag);
		public void onComplete(RemoteDownloadLoader downloader, String url, int code, Object tag);

	}

	static final String FILE_NEXT_SPLIT = "/";
	
	private long downSize = 0;
	private long totalSize = 0;
	private int statusCode = DOWN_DOING;
	private String url;
	private String localPath;
	private long lastUpdateTime = 0;
	
	/**
	 * Maps each thread id to its bytes done. The ids are the ones assigned in initial, and
	 * downSize is the sum of the values.
	 */
	HashMap<Long, Long> threadProgress = new HashMap<Long, Long>();
	HashMap<Long, Long> progressBuffer = new HashMap<Long, Long>();
	
	private RemoteDownloadStorage storage;

	private RemoteDownloadThread[] threads = null;

	public RemoteDownloadLoader(Context context) {
	}
	
	public String getStatus() {
		String status = String.format("%d:%d/%d", statusCode, downSize, totalSize);
		// The guard avoids division by zero; for example, downSize 150 and totalSize 600 print
		// 25%.
		System.out.println(getClass().getName() + " " + "status:" + status + (totalSize > 0 ? downSize * 100 / totalSize : 0) + "%");
		return status;
	}
	
	public long getDownSize() {
		return downSize;
	}
	
	public long getTotalSize() {
		return totalSize;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	public RemoteDownloadThread[] initial(String remote_url, String local_path, int threadNum) {
		// A null URL returns null without changing any state.
		if (remote_url == null) {
			return null;
		}
		url = remote_url;
		localPath = local_path;
		File file = new File(localPath);
		// For a directory, appends the name RemoteDownloadThread.getURLFilename takes from the
		// URL, adding "/" only if it is missing: "/sdcard/songs" with "a.mp3" becomes
		// "/sdcard/songs/a.mp3".
		if (file.isDirectory()) {
			String filename = RemoteDownloadThread.getURLFilename(url);
			if (localPath.endsWith(FILE_NEXT_SPLIT)) {
				// 自动生成下载文件名
				localPath = localPath + filename;
			} else {
				localPath = localPath + FILE_NEXT_SPLIT + filename;
			}
		}
		ArrayList<RemoteDownloadStorageUnit> downloadData = null;
		// 以前是否下载过
		if (downloadData != null && downloadData.size() > 0) {
			createThreads(downloadData);
			return threads;
		}
		// 如果存在未下载完成的,则继续下载,否则重新下载
		if (downloadData == null) {
			downloadData = new ArrayList<RemoteDownloadStorageUnit>();
		}
		long fileSize = RemoteDownloadThread.getRemoteFileSize(url);
		// A non-positive remote size returns the current threads and leaves statusCode at
		// DOWN_DOING.
		if (fileSize <= 0)
			return threads;
		try {
			// Presizing the file lets each thread write its own range in place.
			RandomAccessFile raf = new RandomAccessFile(localPath, "rwd");
			try {
				if (raf.length() != fileSize) {
					raf.setLength(fileSize);
				}
			} finally {
				raf.close();
			}

			// Auto-chooses one thread below two blocks (614400 bytes) and two threads above that;
			// a request for more than MAX_THREAD_NUM is also replaced.
			if (threadNum == 0 || threadNum > MAX_THREAD_NUM) {
				threadNum = Math.min(MAX_THREAD_NUM,
						Math.max((int) (fileSize / ONE_BLOCK_SIZE), MIN_THREAD_NUM));
			}

			// 按照线程总数分割,最后一个线程完成剩余部分
			long nEachThreadSize = fileSize / threadNum;
			// Rounds the range size up. For example, fileSize 1001 with 2 threads gives 500 + 1 =
			// 501, so the ranges are 0-500 and 501-1000, because the last end is clamped to
			// fileSize - 1.
			if (fileSize % threadNum > 0) {
				nEachThreadSize += threadNum - fileSize % threadNum;
			}
			// Ids start at the current milliseconds and increase by one per range, so each range
			// has its own key in threadProgress.
			long threadId = System.currentTimeMillis();

			for (int i = 0; i < threadNum; i++) {
				long nEndPos = Math.min((i + 1) * nEachThreadSize - 1,
						fileSize - 1);
				RemoteDownloadStorageUnit data = new RemoteDownloadStorageUnit(
						threadId++, url, localPath, i * nEachThreadSize,
						nEndPos, 0);
				downloadData.add(data);
			}
			// 创建多线程下载
			createThreads(downloadData);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			// If the local file cannot be opened or resized, status becomes DOWN_FAIL and the
			// threads are returned unchanged.
			statusCode = DOWN_FAIL;
		} catch (IOException ex) {
			ex.printStackTrace();
			statusCode = DOWN_FAIL;
		}
		return threads;
	}

	public void release() {
		if (threads != null) {
			// Locks the same array that updateStatus locks, then clears the field so isComplete
			// reports true.
			synchronized (threads) {
				for (int i = 0; i < threads.length; i++) {
					if (threads[i] != null) {
						threads[i].terminate();
					}
				}
			}
			threads = null;
		}
	}
	
	public boolean isComplete() {
		// True before initial has created threads, after release, or once the status is DONE or
		// FAIL.
		return (threads == null || statusCode != DOWN_DOING);
	}

	private void saveUnits(String remote_url, String local_path, ArrayList<RemoteDownloadStorageUnit> list) {
	}
	
	private ArrayList<RemoteDownloadStorageUnit> loadUnits(String remote_url, String local_path) {
		return null;
	}
	
	private void createThreads(ArrayList<RemoteDownloadStorageUnit> metas) {
		if (metas == null || metas.size() == 0) return;
		int thread_num = metas.size();
		int i = 0;
		long threadTotal = 0;
		OnThreadEventListener listener = new OnThreadEventListener();
		// Sized to every range, but only unfinished ranges fill slots from index 0; the trailing
		// null slots are skipped by updateStatus and release.
		RemoteDownloadThread[] startupThreads = new RemoteDownloadThread[thread_num];
		for(RemoteDownloadStorageUnit threadData : metas) {
			// Seeds each thread's progress with its bytes already done, so downSize counts them.
			threadProgress.put(threadData.m_id, threadData.m_done);
			// totalSize counts every range, finished or not; Math.max keeps an inverted range from
			// subtracting.
			threadTotal = threadTotal + Math.max(0, threadData.m_range_to - threadData.m_range_from + 1);
			if (threadData.m_range_from + threadData.m_done <= threadData.m_range_to) {
				// 只创建下载的线程
				startupThreads[i] = new RemoteDownloadThread(threadData.m_id, 
						threadData.m_remote_url,
						threadData.m_local_url,
						threadData.m_range_from + threadData.m_done,  
						threadData.m_range_to,
						null);
				startupThreads[i].setOnEventListener(listener);
				i++;
			}
		}
		totalSize = threadTotal;
		threads = startupThreads;
	}
	
	final void updateStatus() {
		// A local copy, because release may set the field to null while this runs.
		RemoteDownloadThread[] threads = this.threads;
		if (threads != null) {
			synchronized (threads) {
				int status = DOWN_DOING;
				boolean done = true;
				for (int i = 0; i < threads.length; i++) {
					if (threads[i] != null) {
						if (threads[i].state == RemoteDownloadThread.STATUS_FAIL
								|| threads[i].state == RemoteDownloadThread.STATUS_EXCEPTION) {
							status = DOWN_FAIL;
						}
						if (threads[i].state != RemoteDownloadThread.STATUS_DONE) {
							done = false;
						}
					}
				}
				// DONE only when every non-null thread is STATUS_DONE; otherwise FAIL if any
				// thread failed or threw, else DOING.
				statusCode = done ? DOWN_DONE : status;
			}
		}
	}
	
	final void updateProgress() {
		if (threadProgress != null) {
			synchronized (threadProgress) {
				long size = 0;
				Iterator<Long> it = threadProgress.values().iterator();
				while(it.hasNext()) {
					size += it.next();
				}
				downSize = size;
			}
		}
		if (progressBuffer != null) {
			synchronized (progressBuffer) {
				progressBuffer.clear();
			}
		}
	}
	
	class OnThreadEventListener implements RemoteDownloadThread.OnEventListener {
		
		@Override
		public void onComplete(RemoteDownloadThread downloader) {
			long id = downloader.id;
			long downSize = downloader.downloadedSize;
			// Status is recomputed before this thread's final byte count is stored.
			updateStatus();
			if (progressBuffer != null) {
				synchronized (progressBuffer) {
					progressBuffer.put(id, downSize);
				}
			}
			if (threadProgress != null) {
				synchronized (threadProgress) {
					threadProgress.put(id, downSize);
				}
			}
			updateProgress();
		}

		@Override
		public void onUpdate(RemoteDownloadThread downloader, long id, long downSize,
				long filesize, int state, Object tag) {
			if (threadProgress != null) {
				// 将新进度写入进度表
				synchronized (threadProgress) {
					threadProgress.put(id, downSize);
				}
			}
			if (progressBuffer != null) {
				synchronized (progressBuffer) {
					progressBuffer.put(id, downSize);
					long now = System.currentTimeMillis();
					// Within 1000 ms of the last recompute, the new value is stored but downSize
					// is left as it is. For example, after a recompute at time t, an update at
					// t+400 is only stored and one at t+1100 recomputes.
					if (now - lastUpdateTime < UPDATE_DATABASE_INTERVAL) return;
					lastUpdateTime = now;
				}
				// 更新进度
				updateProgress();
			}
		}
		
	}

}
