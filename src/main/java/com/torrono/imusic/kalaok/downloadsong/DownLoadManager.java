/*
 * Keeps one manager instance that turns stored song records into download jobs and runs them. Each
 * media code maps to a DownloadInfo holding up to two DownLoadThread jobs, one for m_song_word_url
 * (ksc) and one for m_single_media_url (mp3), each resuming from the stored downloaded size. The
 * jobs run on a fixed pool of DOWNLOAD_MAX_THREAD threads. A shared listener writes every progress
 * and completion callback back to DownloadFileUtil, which holds and saves the records; pause and
 * cancel remove entries from downloadMap.
 */
package com.torrono.imusic.kalaok.downloadsong;

import android.content.Context;

import com.torrono.imusic.kalaok.model.SongMediaInfo;
import com.torrono.imusic.kalaok.util.HomeConstant;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownLoadManager
{
	/** 下载主界面 — 下载中  */
	public static final int DOWNLOAD_STATE_DOING = 3;
	/** 下载主界面 — 下载完成 */
	public static final int DWONLOAD_STATE_DONE = 4;
	/** 下载主界面 — 下载错误 */
	public static final int DOWNLOAD_STATE_ERROR = 5;
	/** 下载主界面 — 等待搜索*/
	public static final int DOWNLOAD_STATE_SEARCH = 2;
	/** 下载主界面 — 未下载  */
	public static final int DOWNLOAD_STATE_UNDO = 1;
	
	/**   最大线程数  */
	public static final int DOWNLOAD_MAX_THREAD = 5;

	/**  使用类单例模式   */
	private static DownLoadManager m_instance;
	
	/**  上下文参数  */
	private Context context;
	private DownloadFileUtil fileUtil;

	/**  下载线程线程池  */
	private ExecutorService threadPool;

	/**
	 * 存储下载信息的哈希表
	 */
	HashMap<String, DownloadInfo> downloadMap;
	
	/** mp3,ksc 下载目录 */
	private String musicDir;
	
	/**
	 * One listener instance serves every job this manager creates.
	 */
	private OnThreadEventListener threadListener = new OnThreadEventListener();
	
	/**
	 * DownLoadManager单例
	 */
	public static DownLoadManager getInstance(Context content)
	{
		// The first call creates the instance; later calls return that instance and ignore their
		// argument.
		if(m_instance == null)
		{
			m_instance = new DownLoadManager(content);
		}
		return m_instance;
	}

	/**
	 * 私有构造函数
	 */
	private DownLoadManager(Context content)
	{
		this.musicDir = HomeConstant.getMusicDir();
		initData();
		initFileUtil();
	}

	/**
	 * 初始化下载哈希表与线程池 
	 */
	public void initData()
	{
		// Only missing parts are created, so repeated calls keep the existing state. After
		// release() clears threadPool, a call here builds a new pool.
		if (null == downloadMap)
		{
			downloadMap = new HashMap<String, DownloadInfo>();
		}
		
		if(null == threadPool)
		{
			// Each song can take two pool threads, so at most five pooled parts run at once and
			// further submissions wait in the executor's queue.
			threadPool = Executors.newFixedThreadPool(DOWNLOAD_MAX_THREAD);
		}
	}
	/**
	 * 初始化下载文件工具类
	 */
	public void initFileUtil()
	{
		if(fileUtil == null )
		{
            fileUtil = DownloadFileUtil.getInstance();
		}
	}
	/**
	 * 初始去需要下载的数据
	 */
	public void initNeedDownLoad(){
		if(fileUtil!=null){
			HashMap<String, SongMediaInfo> downloadList = fileUtil.getNeedDownloadInfo();
			if(downloadMap==null){
				downloadMap = new HashMap<String, DownloadInfo>();
			}
			if(downloadList!=null){
				for(SongMediaInfo itemRow : downloadList.values()){
					if(itemRow!=null){
						int kscTotalsize = itemRow.m_kscTotalSize;
						int kscDownloadSize = itemRow.m_kscDownloadSize;
						int mp3Totalsize = itemRow.m_mp3TotalSize;
						int mp3Downloadsize = itemRow.m_mp3DownloadSize;
						
						// A record is skipped only when both parts have a known total and are
						// fully downloaded. For example, ksc 2000/2000 with an mp3 total of 0 is
						// not skipped, and below only an mp3 job is built for it.
						if(kscTotalsize>0&&kscDownloadSize>=kscTotalsize&&mp3Totalsize>0&&mp3Downloadsize>=mp3Totalsize){
							continue;
						}else{
							DownloadInfo downLoadInf = new DownloadInfo();
							downLoadInf.m_mediaCode = itemRow.m_media_code;
					 
							// A part gets a job when its total is unknown (0) or not yet reached
							// and its URL is neither null nor the text "null" in any case. A part
							// without a job leaves its field null, which startDownload skips.
							if((itemRow.m_kscTotalSize==0||itemRow.m_kscDownloadSize<itemRow.m_kscTotalSize)&&itemRow.m_song_word_url!=null&&!"null".equalsIgnoreCase(itemRow.m_song_word_url)){
								DownLoadThread kscDownloadThread = new DownLoadThread(itemRow.m_media_code, itemRow.m_song_word_url, HomeConstant.getMusicDir(), itemRow.m_kscDownloadSize, 2, threadListener);
								downLoadInf.m_kscThread = kscDownloadThread;
							}
							if((itemRow.m_mp3TotalSize==0||itemRow.m_mp3DownloadSize<itemRow.m_mp3TotalSize)&&itemRow.m_single_media_url!=null&&!"null".equalsIgnoreCase(itemRow.m_single_media_url)){
								DownLoadThread mp3DownloadThread = new DownLoadThread(itemRow.m_media_code, itemRow.m_single_media_url, HomeConstant.getMusicDir(), itemRow.m_mp3DownloadSize, 1, threadListener);
								downLoadInf.m_mp3Thread = mp3DownloadThread;
							}
							downloadMap.put(itemRow.m_media_code, downLoadInf);
							startDownload(downLoadInf);
						}
					}
				}
			}
		}
	}
	/**
	 * 返回所有下载的信息
	 * @return
	 */
	public HashMap<String, SongMediaInfo> getAllDownloadInfo(){
		if(fileUtil!=null){
			return fileUtil.getData();
		}
		return null;
	}
	
	/**
	* 向下载列表加入一个新的数据
	 */
	public void insertOneDownloadInfo(SongMediaInfo downLoadInfo)
	{
		//向下载列表添加一个新的数据时，首先建立DownLoadInfo对象，其次向下载哈希表中添加一条信息，最后开启一个下载线程。 
		//首先向下载哈希表中添加一条数据
		
		if (downLoadInfo != null && downLoadInfo.m_media_code != null)
		{
			// A code already in downloadMap is ignored, so adding the same song twice starts
			// nothing new; downloadMap must already exist, as initData ensures.
			DownloadInfo downLoadInf = downloadMap.get(downLoadInfo.m_media_code);
			
			if(downLoadInf == null)
			{
				downLoadInf = new DownloadInfo();
				downLoadInf.m_mediaCode = downLoadInfo.m_media_code;
				// 具体的下载过程由下载线程完成
				if((downLoadInfo.m_kscTotalSize==0|| downLoadInfo.m_kscDownloadSize<downLoadInfo.m_kscTotalSize)&&downLoadInfo.m_song_word_url!=null&&!"null".equalsIgnoreCase(downLoadInfo.m_song_word_url)){
					DownLoadThread kscDownloadThread = new DownLoadThread(downLoadInfo.m_media_code,downLoadInfo.m_song_word_url, HomeConstant.getMusicDir(), downLoadInfo.m_kscDownloadSize, 2,threadListener);
					downLoadInf.m_kscThread = kscDownloadThread;
				}
				if((downLoadInfo.m_mp3TotalSize==0|| downLoadInfo.m_mp3DownloadSize<downLoadInfo.m_mp3TotalSize)&&downLoadInfo.m_single_media_url!=null&&!"null".equalsIgnoreCase(downLoadInfo.m_single_media_url)){
					DownLoadThread mp3DownloadThread = new DownLoadThread(downLoadInfo.m_media_code,downLoadInfo.m_single_media_url, HomeConstant.getMusicDir(), downLoadInfo.m_mp3DownloadSize, 1,threadListener);
					downLoadInf.m_mp3Thread = mp3DownloadThread;
				}
				downloadMap.put(downLoadInfo.m_media_code, downLoadInf);
				
				if (null != fileUtil)
				{
					// The record is stored before the jobs start, so it exists in fileUtil before
					// any job can report progress.
					fileUtil.insertOneDownloadInfo(downLoadInfo);
				}
				// 启动下载
				startDownload(downLoadInf);
				// 向下载列表添加一个数据走完流程
				
			}
		}
	}
	
	/**
	 * 更新文件工具类中的下载数据
	 * @param mediaCode
	 * @param url
	 * @param fileDownloadSize
	 * @param fileSize
	 * @param state
	 * @param fileType
	 */
	public void updateFileUitlDownload(String mediaCode, String url, long fileDownloadSize, long fileSize, int state, int fileType){
		if(fileUtil!=null){
			fileUtil.updateOneDownLoad(fileType, mediaCode, url, fileDownloadSize, fileSize, state);
		}
	}
	/**
	 * 获取一条信息
	 * @param mediaCode
	 * @return
	 */
	public SongMediaInfo getOneSongMediaInf(String mediaCode){
		if(fileUtil!=null&&mediaCode!=null){
			return fileUtil.getOneDownloadInfo(mediaCode);
		}
		return null;
	}

	/**
	 * 获取某条下载信息
	 * @param mediaCode
	 * @return
	 */
	public SongMediaInfo getOneDownloadProgress(String mediaCode)
	{
		SongMediaInfo downloadInf = null;
		// Unlike getAllDownloadProgress, this does not require mediaCode to be in downloadMap; it
		// returns the stored record whether or not a job is running.
		if(fileUtil!=null&&downloadMap!=null&&mediaCode!=null){
			SongMediaInfo inf = fileUtil.getOneDownloadInfo(mediaCode);
			if(inf!=null){
				downloadInf = inf;
			}
		}
		return downloadInf;
	}

	
	/**
	 * 获取所有正在下载的数据
	 * @return
	 */
	public HashMap<String,SongMediaInfo> getAllDownloadProgress(){
		// Lists only codes present in downloadMap, so paused or cancelled songs are left out, as
		// are codes fileUtil has no record for; it returns a new map on each call.
		if(fileUtil!=null&&downloadMap!=null){
			HashMap<String,SongMediaInfo> shows = new HashMap<String, SongMediaInfo>();
			Set<String> keys = downloadMap.keySet();
			SongMediaInfo inf = null;
			for(String item : keys){
				inf = fileUtil.getOneDownloadInfo(item);
				if(inf!=null){
					shows.put(item, inf);
				}
			}
			return shows;
		}else{
			return null;
		}
		
	}
	
	/**
	 * 删除一条下载的数据信息并保存
	 * @param mediaCode
	 */
	public void removeOneDownloadInfo(String mediaCode){
		// Deletes and saves the stored record and drops the map entry, but terminates no running
		// jobs; cancleOneDownLoadInfo does both.
		if(mediaCode!=null){
			if(fileUtil!=null){
				fileUtil.deleteOneDownLoadInfo(mediaCode);
				fileUtil.saveDownloadInfo();
			}
			if(downloadMap!=null){
				downloadMap.remove(mediaCode);
			}
		}
	}
	
	/**
	 * 结束一条下载的数据参数
	 * @param mediaCode
	 */
	public void pauseOneDownLoadInfo(String mediaCode){
		if(mediaCode!=null){
			// The entry leaves downloadMap but the stored record stays, so initNeedDownLoad can
			// later resume from the saved sizes and insertOneDownloadInfo accepts the code again.
			DownloadInfo downloadInf = downloadMap.remove(mediaCode);
			if(downloadInf!=null){
				if(downloadInf.m_kscThread!=null){
					downloadInf.m_kscThread.terminate();
				}
				if(downloadInf.m_mp3Thread!=null){
					downloadInf.m_mp3Thread.terminate();
				}
			}
		}
	}
	
	/**
	 * 取消一次下载
	 * @param mediaCode
	 */
	public void cancleOneDownLoadInfo(String mediaCode){
		// Unlike pause, this also deletes the stored record and saves the list.
		if(mediaCode!=null){
			// The map entry is removed before the jobs are told to stop, so getAllDownloadProgress
			// no longer lists the song.
			DownloadInfo downloadInf = downloadMap.remove(mediaCode);
			if(downloadInf!=null){
				if(downloadInf.m_kscThread!=null){
					downloadInf.m_kscThread.terminate();
				}
				if(downloadInf.m_mp3Thread!=null){
					downloadInf.m_mp3Thread.terminate();
				}
			}
			if(fileUtil!=null){
				fileUtil.deleteOneDownLoadInfo(mediaCode);
				fileUtil.saveDownloadInfo();
			}
		}
	}
	
	/**
	 * 开启一次下载
	 */
	public void startDownload(DownloadInfo info)
	{
		if(info!=null&&info.m_mediaCode!=null){
			DownLoadThread mp3DownloadThread = info.m_mp3Thread;
			DownLoadThread kscDownloadThread = info.m_kscThread;
		 
			// The mp3 job is queued before the ksc job. With no pool, as after release(), each job
			// is started directly with start().
			if (mp3DownloadThread != null)
			{
				if (null == threadPool)
				{
					mp3DownloadThread.start();
				}
				else
				{
					threadPool.submit(mp3DownloadThread);
				}
	
			}
	
			if (kscDownloadThread != null)
			{
				if (null == threadPool)
				{
					kscDownloadThread.start();
				}
				else
				{
					threadPool.submit(kscDownloadThread);
				}
			}
		}
	}
	/**
	 * 结束程序保存所有的结果
	 */
	public void save(){
		if(downloadMap!=null){
			synchronized (downloadMap) {
				fileUtil.saveDownloadInfo();
			}
		}
	}
	
	public void release()
	{
		if(downloadMap!=null){
			synchronized (downloadMap) {
				fileUtil.saveDownloadInfo();
				if (threadPool != null)
				{
					// shutdown() lets jobs already submitted finish but accepts no new ones. With
					// threadPool null, later startDownload calls start jobs directly unless
					// initData builds a new pool.
					threadPool.shutdown();
					threadPool = null;
				}
			}
		}
	}

	
	/**
	 * 存储下载标识信息的封装类
	 */
	public class DownloadInfo
	{
		/**
		 * 标识这段下载的媒体编码
		 */
		public String m_mediaCode;

		/**
		 * Either job field stays null when that part is complete or has no usable URL.
		 */
		public DownLoadThread m_kscThread;

		public DownLoadThread m_mp3Thread;
		
	}
	
	/**
	 * 下载线程事件监听，将下载进度写入文件工具类
	 */
	class OnThreadEventListener implements DownLoadThread.OnEventListener
	{
		/**
		 * Progress is stored only when a media code is given and downloadMap exists; onUpdate
		 * below forwards without these checks.
		 */
		@Override
		public void onComplete(DownLoadThread threadInfo, String mediaCode, String url, long fileDownloadSize, long fileSize, int status, int type)
		{
			if(mediaCode!=null&&downloadMap!=null){
				updateFileUitlDownload(mediaCode, url, fileDownloadSize, fileSize, status, type);
			}
		}
		
		@Override
		public void onUpdate(DownLoadThread threadInfo, String mediaCode, String url, long fileDownloadSize, long fileSize, int status, int type)
		{
			// status and type go to fileUtil.updateOneDownLoad as state and fileType, with
			// fileType placed first in that call.
			updateFileUitlDownload(mediaCode, url, fileDownloadSize, fileSize, status, type);
		}
	}
	
}
