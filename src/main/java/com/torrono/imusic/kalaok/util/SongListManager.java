/*
 * Keeps the song list (N_SongList) serialized in songlist.ack under the record directory, and
 * fetches works info for a song about to play. prepare sends a combined multi-command request
 * (query works info, then listen works) plus a separate listenWorks call. Replies arrive in
 * onHttpRespondContent. That method unpacks a combined reply and feeds each unit back into itself.
 * A successful works-info unit sets mHoldSong and passes it to MusicControllerServices.readyPlay.
 */
package com.torrono.imusic.kalaok.util;

import android.content.Context;
import android.widget.Toast;

import com.torrono.imusic.kalaok.comm.AppMultCmdRequestPackage;
import com.torrono.imusic.kalaok.comm.AppMultCmdResponsePackage;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryWorksInfoResponsePackage;
import com.torrono.imusic.kalaok.controller.AppTools;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.model.AppMultMessageUnit;
import com.torrono.imusic.kalaok.model.N_SongList;
import com.torrono.imusic.kalaok.model.WorksInfo;
import com.torrono.imusic.kalaok.service.MusicControllerServices;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;

public class SongListManager implements OnHttpResponseListener {
	// 缓存路径
	private String SONGLIST_CACHE_PATH;
	// 歌曲列表
	private N_SongList mSongList;
	private Context mCon;
	// 当前播放歌曲
	private WorksInfo mHoldSong;

	private String mWorksID;

	public SongListManager(Context context) {
		mCon = context;
		createSongList();
	}

	/**
	 * Load-or-create: a missing file gets an empty list saved to it. Content that is not an
	 * N_SongList causes the file to be deleted and recreated, and an empty list is saved there.
	 */
	private void createSongList() {
		if (mCon == null)
			return;
		SONGLIST_CACHE_PATH = HomeConstant.getRecordDir() ;
		File file = new File(SONGLIST_CACHE_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		// The file name is appended only after mkdirs, so mkdirs creates the directory, not a
		// folder named songlist.ack.
		SONGLIST_CACHE_PATH += "/songlist.ack";
		file = new File(SONGLIST_CACHE_PATH);
		if (!file.exists()) {
			try {
				file.createNewFile();
				mSongList = new N_SongList();
				ObjectIO.saveObject(mSongList, SONGLIST_CACHE_PATH);
			} catch (IOException e) {
				mSongList = new N_SongList();
				e.printStackTrace();
			}
		} else {
			Object object = ObjectIO.readObject(SONGLIST_CACHE_PATH);
			if (object instanceof N_SongList) {
				mSongList = (N_SongList) object;
			} else {
				file.delete();
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Also covers readObject returning null, since null is not an instance of N_SongList.
			if (mSongList == null) {
				mSongList = new N_SongList();
				ObjectIO.saveObject(mSongList, SONGLIST_CACHE_PATH);
			}
		}
	}

	public void saveMusicPlayList() {
		// The directory made here is separate from SONGLIST_CACHE_PATH; the list is written to the
		// path chosen in createSongList.
		String path = mCon.getFilesDir().getAbsolutePath().toString()
				.trim() + "/cache/songlist";
		File parentFile = new File(path);
		if (!parentFile.exists()) {
			parentFile.mkdirs();
		}
		File file = new File(SONGLIST_CACHE_PATH);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		ObjectIO.saveObject(mSongList, SONGLIST_CACHE_PATH);
	}

	public String getCachePath() {
		return SONGLIST_CACHE_PATH;
	}

	public WorksInfo getHoldSong() {
		return mHoldSong;
	}

	public void prepare(String worksID) {
		mWorksID = worksID;
		// mWorksID is stored first so that a later 201 reply can remove this song.
		appMultCmdRequest(initMultCmdRequstPackage(worksID));
		listWork(worksID);
	}

	private void appMultCmdRequest(AppMultCmdRequestPackage aPackage) {
		if (aPackage != null) {
			Home.getInstance(mCon).getHomeInterface()
					.appMultCmd(mCon, aPackage, this);
		}
	}

	private void listWork(String workId) {
		// Skipped when the id is empty by AppTools.isNull or there is no context.
		if (!AppTools.isNull(workId) && mCon != null) {
			Home.getInstance(mCon)
					.getHomeInterface()
					.listenWorks(
							mCon,
							Home.getInstance(mCon).getHomeModel().getUserId(),
							workId, this);
		}
	}

	/**
	 * 封装歌曲查询信息请求包
	 * 
	 * @return
	 */
	private AppMultCmdRequestPackage initMultCmdRequstPackage(String workId) {
		// The unit order in cmdList is the order in which replies are dispatched below.
		AppMultCmdRequestPackage lPackage = new AppMultCmdRequestPackage();
		lPackage.cmdList = new ArrayList<AppMultMessageUnit>();
		String userId = Home.getInstance(mCon).getHomeModel().getUserId();
		AppMultMessageUnit lUnit = Home.getInstance(mCon).getHomeInterface()
				.getQueryWorksInfoJson(userId, workId);
		lPackage.cmdList.add(lUnit);

		lUnit = Home.getInstance(mCon).getHomeInterface()
				.getListenWorksJson(userId, workId);
		lPackage.cmdList.add(lUnit);
		return lPackage;
	}

	@Override
	public void onException(int what, Exception ex, Object object) {

	}

	@Override
	public void onHttpRespondContent(int what, int errCode, String content,
			Header[] headers, Object object) {
		int init = 0;
		QueryWorksInfoResponsePackage lQueryWorksInfoResponsePackage;
		switch (what) {
		case KalaOKProtocol.CMD_QUERY_WORKS_INFO:// 查询作品信息
			lQueryWorksInfoResponsePackage = new QueryWorksInfoResponsePackage();
			// init 0 means the parse succeeded. 255 is handled as a logical error, and the server
			// result code is then read.
			init = JSONParser.parse(content, lQueryWorksInfoResponsePackage);
			if (init == 0
					&& (lQueryWorksInfoResponsePackage.result == 0)) {
				mHoldSong = lQueryWorksInfoResponsePackage.m_works_info;
				MusicControllerServices.getInstance().readyPlay(mHoldSong);
			} else if (init == 255) {// 逻辑错误判断
				int errcode = lQueryWorksInfoResponsePackage.result;
				// A result of 201 removes the pending song (mWorksID) from the player and tells
				// the user it was deleted.
				if (errcode == 201) {// 当前歌曲已被删除
					MusicControllerServices.getInstance().removeSong(mWorksID,
							true);
					Toast.makeText(mCon, "该作品已被删除！！", 400).show();
				}
			}
			break;
		case KalaOKProtocol.CMD_APP_MULT_CMD:// 多命令合并请求
			AppMultCmdResponsePackage aAppMultCmdResponsePackage = new AppMultCmdResponsePackage();
			init = JSONParser.parse(content, aAppMultCmdResponsePackage);
			if (init == 0
					&& (aAppMultCmdResponsePackage.result == 0)) {
				int size = aAppMultCmdResponsePackage.cmdList.size();
				String body = "";
				// Each unit's cmd becomes the new "what" and its body the content, with null
				// headers and object. For example, two units give two nested calls, and the
				// works-info unit is handled by the case above.
				for (int i = 0; i < size; i++) {
					AppMultMessageUnit lAppMultMessageUnit = aAppMultCmdResponsePackage.cmdList
							.get(i);
					body = lAppMultMessageUnit.body;
					onHttpRespondContent(lAppMultMessageUnit.cmd, errCode,
							body, null, null);
				}
			} else {
				// Any parse failure or non-zero result shows one toast and dispatches no units.
				AppTools.showTost("请求数据失败,请稍后再试");
				return;
			}
		default:
			break;
		}
	}

	public boolean isMV() {
		// Relies on mSongList, which stays null only if the manager was built with a null context.
		return mSongList.isMV();
	}

	public void setMVStatus(boolean aBoolean) {
		mSongList.setMVStatus(aBoolean);
	}

	public N_SongList getSongList() {
		return mSongList;
	}

}
