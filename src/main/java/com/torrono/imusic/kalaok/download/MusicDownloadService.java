/*
 * A background service keeps the pending song downloads in a map loaded from DownloadDatabase. It
 * takes commands (list, count, cancel, launch) as broadcasts on one action and answers with
 * broadcasts on another. onCreate runs startDownload, which opens the database, loads the map,
 * registers the receiver and starts a polling thread. onDestroy runs stopDownload, which releases
 * all of these again. The receiver, the worker thread and the progress callback share the map,
 * which also serves as the lock for most changes. A status below 7 marks an entry as still
 * waiting.
 */
package com.torrono.imusic.kalaok.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class MusicDownloadService extends Service {
	/**
	 * Keyed by media code. It is filled from the database at start, set to null by stopDownload,
	 * and used as the monitor for updates.
	 */
	HashMap<String, LocalSongInfo> downloadMap;
	DownloadDatabase database;
	private MusicDownReceiver receiver;
	private DownloadSongInfo downloadSongInfo;
	
	/**
	 * Song the worker thread last picked. deleteDownload clears it when the media code matches,
	 * ignoring case.
	 */
	LocalSongInfo currentSong = null;
	@Override
	public void onCreate() {
		super.onCreate();
		startDownload();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopDownload();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	/**
	 * Action that every reply and status update from this service is sent on.
	 */
	public static String getBroadcastSenderAction(){
		return MusicDownloadService.class.getName() + ".sender";
	}
	
	
	/**
	 * Action the receiver is registered for; clients send their commands to it.
	 */
	public static String getBroadcastReceiverAction(){
		return MusicDownloadService.class.getName() + ".reciever";
	}

	/**
	 * stopDownload runs first, so a repeated call releases the old receiver, database and thread
	 * before creating new ones. From API 33, RECEIVER_NOT_EXPORTED limits delivery to broadcasts
	 * from this app.
	 */
	protected void startDownload() {
		stopDownload();
		database = new DownloadDatabase();
		database.openDatabase(this);
		downloadMap = database.getDownloadList();
		receiver = new MusicDownReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(getBroadcastReceiverAction());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		downloadRunner = new DownloadRunnable();
		new Thread(downloadRunner).start();	
	}

	/**
	 * Each resource is null-checked, so this can run before anything has started, as startDownload
	 * does. terminate only clears a flag; the thread leaves its loop after the current sleep.
	 */
	protected void stopDownload() {
		if (downloadRunner != null) {
			downloadRunner.terminate();
			downloadRunner = null;
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		if (database != null) {
			database.closeDatabase();
			database = null;
		}
		if (downloadMap != null) {
			downloadMap.clear();
			downloadMap = null;
		}		
		System.gc();		
	}

    /**
     * Returns the first entry with status below 7 in HashMap iteration order, which is not
     * insertion order. Copying the field to a local keeps a concurrent stopDownload from nulling
     * it between the check and the lock.
     */
    protected LocalSongInfo getWaiting(){		// 获取正在等待去下载的资源
		HashMap<String, LocalSongInfo> map = downloadMap;
		if(map != null){
			synchronized (map) {
				LocalSongInfo songInfo = null;
				Collection<LocalSongInfo> collections = map.values();
				for (Iterator<LocalSongInfo> iterator = collections.iterator(); iterator.hasNext();) {
					songInfo = iterator.next();
					if(songInfo != null && songInfo.m_status < 7){
						return songInfo;						
					}
				}
				return null;
			}
		}
		return null;
	}
	/**
	 * Status 7 is stored only if every file row has a positive downloaded size equal to its total.
	 * For example, a file at 500 of 1000 keeps the old status. Any other status is stored
	 * directly, and an unknown media code is ignored.
	 */
	protected void freshDownloadStatus(String mediaCode, int status){	// 刷新歌曲的下载状态
		HashMap<String, LocalSongInfo> map = downloadMap;
		DownloadDatabase db = database;
		if(map != null){
			synchronized (map) {
				LocalSongInfo songInfo = map.get(mediaCode);
				boolean canBeStopped = true;
				if(songInfo != null && 7 == status && db != null){
					// An empty file list leaves canBeStopped true, so status 7 is accepted.
					ArrayList<DownloadFileInfo> fileList = db.getDownloadFile(mediaCode);
					for (Iterator<DownloadFileInfo> iterator = fileList.iterator(); iterator.hasNext();) {
						DownloadFileInfo fileInfo = iterator.next();
						if(fileInfo.m_down_size <= 0 || fileInfo.m_down_size != fileInfo.m_total_size){
							canBeStopped = false;
							break;
						}							
					}
				}								
				if(canBeStopped && songInfo != null){
					if(db != null){
						db.updateDownloadStatus(mediaCode, status);
					}
					songInfo.m_status = status;
				}
			}
		}
	}
	/**
	 * Writes both sizes to the in-memory file record and persists them, keyed by file URL.
	 */
	protected void freshDownloadProgress(DownloadFileInfo fileInfo, int downSize, int totalSize){ 
		if(downloadMap != null && fileInfo != null){
			synchronized (downloadMap) {
				fileInfo.m_down_size = downSize;
				fileInfo.m_total_size = totalSize;
				if(database != null){
					database.updateFileProgress(fileInfo.m_file_url, downSize, totalSize);
				}
			}
		}
	}

	/**
	 * The map entry and the database row are removed together under the lock.
	 */
	protected void deleteDownload(String mediaCode){	// 删除的是正在下载列表中的歌曲信息
		if(downloadMap != null && mediaCode != null){
			synchronized (downloadMap) {
				downloadMap.remove(mediaCode);
				if(database != null){
					database.deleteDownload(mediaCode);
				}							
			}
			if(currentSong != null){
				if(mediaCode.equalsIgnoreCase(currentSong.m_media_code)){
					currentSong = null;
				}				
			}
		}
	}
	
	/**
	 * An existing entry is left as it is, so a repeated launch keeps its progress. A leftover row
	 * is deleted before the insert. If the row cannot be read back, it is removed again, so the
	 * map and the database stay in step.
	 */
	protected void insertDownload(String mediaCode, String songName, String singerName, String stereoFilename, String singleFilename, String kscFilename){
		if(downloadMap != null && database != null){
			synchronized (downloadMap) {
				LocalSongInfo songInfo = downloadMap.get(mediaCode);
				if(songInfo == null){
					database.deleteDownload(mediaCode);
					database.insertDownload(mediaCode, songName, singerName, stereoFilename, singleFilename, kscFilename);
					songInfo = database.getDownloadNode(mediaCode);
					if(songInfo == null){
						database.deleteDownload(mediaCode);
					}
					else{
						downloadMap.put(mediaCode, songInfo);
					}
				}	
			}
		}
	}
	
	/**
	 * Sends the song's fields as extras on the sender action. The stereo filename is not included.
	 */
	protected void broadcastMessage(String command, LocalSongInfo src) {
		if(src != null){
			Intent intent = new Intent();
			intent.putExtra("command", command);
			intent.putExtra("media_code", src.m_media_code);
			intent.putExtra("song_name", src.m_song_name);
			intent.putExtra("singer_name", src.m_singer_name);
			intent.putExtra("single_filename", src.m_single_filename);
			intent.putExtra("ksc_filename", src.m_ksc_filename);
			intent.putExtra("status", src.m_status);
			intent.setAction(MusicDownloadService.getBroadcastSenderAction());
			sendBroadcast(intent);
		}
	}
	
	/**
	 * Runs on the main thread. Commands other than the four handled here are ignored.
	 */
	public class MusicDownReceiver extends BroadcastReceiver {	//接收广播接收者消息		
		@Override
		public void onReceive(Context context, Intent intent) {		
			String command = intent.getStringExtra("command");
			if("get_all_list".equalsIgnoreCase(command)){
				// Sends one "append" broadcast for each entry in the map.
				Collection<LocalSongInfo> collections = downloadMap.values();
				for (Iterator<LocalSongInfo> iterator = collections.iterator(); iterator.hasNext();) {
					LocalSongInfo nodeSource = iterator.next();
					if(nodeSource != null){
						broadcastMessage("append", nodeSource);
					}
				}				
			}
			else if("get_list_count".equalsIgnoreCase(command)){
				int count = 0;
				if(downloadMap != null && downloadMap.keySet() != null){
					count = downloadMap.keySet().size();
				}
				Intent reply = new Intent();
				reply.putExtra("command", "count");
				reply.putExtra("number", count);
				reply.setAction(MusicDownloadService.getBroadcastSenderAction());
				sendBroadcast(reply);
			}			
			else if("cancel".equalsIgnoreCase(command)){
				// For an unknown code, only the command and the media code are echoed back.
				// Otherwise the entry is deleted and the full song info is echoed.
				String mediaCode = intent.getStringExtra("media_code");
				LocalSongInfo LocalSongInfo = downloadMap.get(mediaCode);
				if(LocalSongInfo == null){
					Intent reply = new Intent();
					reply.putExtra("command", command);
					reply.putExtra("media_code", mediaCode);
					reply.setAction(MusicDownloadService.getBroadcastSenderAction());
					sendBroadcast(reply);
					System.out.println(String.format("download receiver command:%s media_code:%s", command, mediaCode));
				}
				else{
					deleteDownload(mediaCode);
					broadcastMessage(command, LocalSongInfo);
				}
			}			
			else if("launch".equalsIgnoreCase(command)){				
				String mediaCode = intent.getStringExtra("media_code");
				String songName = intent.getStringExtra("song_name");
				String singerName = intent.getStringExtra("singer_name");
				String stereoFilename = intent.getStringExtra("stereo_filename");
				String singleFilename = intent.getStringExtra("single_filename");				
				String kscFilename = intent.getStringExtra("ksc_filename");
				// A missing ksc filename is stored as an empty string.
				if(kscFilename == null){
					kscFilename = "";
				}
				insertDownload(mediaCode, songName, singerName, stereoFilename, singleFilename, kscFilename);
				// The map is read after the insert, so both a new song and one already present are
				// announced with "append".
				LocalSongInfo nodeSource = downloadMap.get(mediaCode);
				if(nodeSource != null){
					broadcastMessage("append", nodeSource);
				}
			}
		}
	}
	
	/**
	 * Negative sizes set the song's status to 64. A downSize of at least totalSize (for example
	 * 1000 of 1000) asks for status 7, which freshDownloadStatus grants only once every file of
	 * the song is complete.
	 */
	protected class OnDownProgressListener implements DownloadProgressListener{		
		@Override
		public void onDownloadSize(int downSize, int totalSize, Object oTarget){
			if(oTarget != null && oTarget instanceof DownloadFileInfo){				
				DownloadFileInfo fileInfo = (DownloadFileInfo)oTarget;
				freshDownloadProgress(fileInfo, downSize, totalSize);				
				if(downSize < 0 || totalSize < 0){
					freshDownloadStatus(fileInfo.m_media_code, 64);
				}
				else{
					if(downSize >= totalSize){
						freshDownloadStatus(fileInfo.m_media_code, 7);
					}
				}
			}
		}
	}

	private DownloadRunnable downloadRunner;
	protected class DownloadRunnable implements Runnable{		
		/**
		 * volatile, so a terminate call from the main thread is seen by the worker thread.
		 */
		private volatile boolean running = true;
		public void terminate(){
			running = false;
		}
		@Override
		public void run() {
			if(database == null){
				return;
			}
			new OnDownProgressListener();
			// Every 500 ms, if there is no current song or its status is 7 or more, a final
			// "fresh" is sent for it and the next waiting entry is fetched. Otherwise the current
			// song's state is broadcast as "fresh".
			while(running){
				try {
					Thread.sleep(500);// 睡眠0.5s
				} catch (InterruptedException e) {
					e.printStackTrace();
					System.out.println("download manger thread InterruptedException, exit!");
					break;
				}
				if(currentSong == null || currentSong.m_status >= 7){// 如果当前下载的资源信息错误或者已经下载完毕
					if(currentSong != null){
						broadcastMessage("fresh", currentSong);
						currentSong = null;
					}
					currentSong = getWaiting();	// 获取下一条正在等待去下载的资源
					if(currentSong != null){// 若当前等待的资源不为空，则更新其下载状态
						freshDownloadStatus(currentSong.m_media_code, 64);
						currentSong = null;
					}
				}
				else{
					if(currentSong != null){
						broadcastMessage("fresh", currentSong);
					}					
				}
			}
			System.gc();
		}
	}
}
