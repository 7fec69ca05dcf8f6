/*
 * Keeps the karaoke play queue as one shared instance: the stored song list, a play-order copy of
 * it that is shuffled in random mode, and a selected index into that copy. Moving through the
 * queue picks an entry and sends a works-info query; the reply, handled in onHttpRespondContent,
 * plays the entry only if it is still selected, removes it when the server reports it deleted, and
 * reports an error on failure. Adds and removes update both lists and SongListStorage, and shift
 * the selected index to follow the change. Playback commands go out through ISongListControl, list
 * changes through ISongDeleteCallBack.
 */
package com.torrono.imusic.kalaok.tools;

import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryWorksInfoResponsePackage;
import com.torrono.imusic.kalaok.controller.HomeInterface;
import com.torrono.imusic.kalaok.model.SimpleSong;
import com.torrono.imusic.kalaok.model.SongListStorage;
import com.torrono.imusic.kalaok.model.WorksInfo;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.util.AppTools;

import java.util.ArrayList;
import java.util.Random;

import org.apache.http.Header;

public class SongListManagers implements OnHttpResponseListener {

	/**
	 * Receives the playback commands this class raises through its controlTo methods.
	 */
	public interface ISongListControl {
		public void playSong(SimpleSong song, WorksInfo worksInfo);

		public void stopPlay(SimpleSong song);

		public void preparError(SimpleSong song);

		public void preparDelete();

		public void clearAllList();
	}

	/**
	 * Receives list changes and the results of getWorksIsUseful.
	 */
	public interface ISongDeleteCallBack {
		public void onDeteled(SimpleSong song);

		/** position indexes getCurrentList(), -1 when nothing is selected. */
		public void onPositionChanged(int position);

		/** result is false when the server reports the work deleted (201). */
		public void onQueryUsefulResult(boolean result, String workID);

		public void onQueryUsefulError(String workID);
	}

	/**
	 * Play modes, stepped through in declaration order by changCurrentModle, wrapping from the
	 * last back to the first.
	 */
	static public enum Model {
		LIST_ORDER, SINGLE_CYCLE, LIST_RAND, LIST_CYCLE;
	}

	private ISongListControl mIControlListener;

	private ISongDeleteCallBack mIDCallback;

	/**
	 * Stored order, as loaded from SongListStorage; added songs go in at index 0.
	 */
	private ArrayList<SimpleSong> mSongList;

	/**
	 * Play order: a copy of mSongList, shuffled only in LIST_RAND. mPosition indexes this list,
	 * not mSongList.
	 */
	private ArrayList<SimpleSong> mSortSongList;

	private Model mPlayModle;

	/**
	 * Index into mSortSongList of the selected entry, -1 when none.
	 */
	private int mPosition;

	private static SongListManagers mInstance;

	/**
	 * Works info from the last successful query reply, whichever entry it was for.
	 */
	private WorksInfo mCurSongInfo;

	/**
	 * construction method
	 */
	private SongListManagers() {
		mSongList = new ArrayList<SimpleSong>();
		mSortSongList = new ArrayList<SimpleSong>();
		mPlayModle = Model.LIST_ORDER;
		mPosition = -1;
		// Must run after both lists exist, since processSortList clears mSortSongList and copies
		// into it.
		getSongListFromFile();
	}

	/**
	 * get object
	 * 
	 * @return
	 */
	public static SongListManagers getInstance() {
		if (mInstance == null) {
			mInstance = new SongListManagers();
		}
		return mInstance;
	}

	/**
	 * close
	 */
	public void close() {
		if (mSongList != null) {
			mSongList.clear();
			mSongList = null;
		}
		if (mSortSongList != null) {
			mSortSongList.clear();
			mSortSongList = null;
		}
		// Nulling the instance makes the next getInstance build a new object that reloads from
		// storage; this object's lists are then null, so it must not be used again.
		mInstance = null;
	}

	/**
	 * get list from file
	 */
	private void getSongListFromFile() {
		SongListStorage storage = SongListStorage.getInstance();
		mSongList = storage.getSongData();
		processSortList();
	}

	/**
	 * The reply goes to the given listener, which is this object for playback and mUsefulListener
	 * for getWorksIsUseful. Nothing is sent for an empty ID or when no service instance exists.
	 */
	private void queryWorkInfo(String workID, OnHttpResponseListener l) {
		if (!AppTools.isNull(workID)) {
			MusicControllerServices controlService = MusicControllerServices
					.getInstance();
			if (controlService != null) {
				String userID = Home.getInstance(controlService).getHomeModel()
						.getUserId();
				// A client of its own: the stopLightConect a screen calls as it opens another
				// does not drop the reply that plays the chosen work.
				new HomeInterface(controlService).queryWorksInfo(controlService, userID, workID, l);
			}
		}
	}

	private void listenWork(String workID) {
		if (!AppTools.isNull(workID)) {
			MusicControllerServices controlerService = MusicControllerServices
					.getInstance();
			if (controlerService != null) {
				String userID = Home.getInstance(controlerService)
						.getHomeModel().getUserId();
				// Uses the shared client with this object as listener; the reply's request type is
				// not CMD_QUERY_WORKS_INFO, so the switch in onHttpRespondContent ignores it.
				Home.getInstance(controlerService).getHomeInterface()
						.listenWorks(controlerService, userID, workID, this);
			}
		}
	}

	public void setISongListControl(ISongListControl l) {
		mIControlListener = l;
	}

	public void setISongDeleteCallback(ISongDeleteCallBack cb) {
		mIDCallback = cb;
	}

	public void controlToPlay(SimpleSong ss, WorksInfo worksInfo) {
		if (mIControlListener != null) {
			mIControlListener.playSong(ss, worksInfo);
		}
		if (mIDCallback != null) {
			// Reported after playSong, so the callback sees the index in mSongList of the entry
			// now playing.
			mIDCallback.onPositionChanged(getPositionFromList());
		}
	}

	public void controlToStop(SimpleSong ss) {
		if (mIControlListener != null) {
			mIControlListener.stopPlay(ss);
		}
	}

	public void controlToError(SimpleSong ss) {
		if (mIControlListener != null) {
			mIControlListener.preparError(ss);
		}
	}

	public void controlToDelete() {
		if (mIControlListener != null) {
			mIControlListener.preparDelete();
		}
	}

	public void controlToClearList() {
		if (mIControlListener != null) {
			mIControlListener.clearAllList();
		}
	}

	public Model getCurrentModle() {
		return mPlayModle;
	}

	public void setCurrentModle(Model m) {
		// Rebuilding only on a real change avoids a fresh shuffle when LIST_RAND is set again.
		if (mPlayModle != m) {
			mPlayModle = m;
			processSortList();
		}
	}

	public void changCurrentModle() {
		if (mPlayModle == Model.LIST_ORDER) {
			this.setCurrentModle(Model.SINGLE_CYCLE);
		} else if (mPlayModle == Model.SINGLE_CYCLE) {
			this.setCurrentModle(Model.LIST_RAND);
		} else if (mPlayModle == Model.LIST_RAND) {
			this.setCurrentModle(Model.LIST_CYCLE);
		} else if (mPlayModle == Model.LIST_CYCLE) {
			this.setCurrentModle(Model.LIST_ORDER);
		}
	}

	public ArrayList<SimpleSong> getCurrentList() {
		return mSongList;
	}

	/**
	 * index of the selected song in getCurrentList(), -1 when none
	 */
	public int getPositionFromList() {
		return mSongList.indexOf(getSimpleSong(mPosition));
	}

	/**
	 * Selects and plays the entry at this play-order index. Returns false, leaving the selection
	 * as it was, when there is no entry there.
	 */
	public boolean setCurPosition(int position) {
		if (getSimpleSong(position) == null) {
			return false;
		}
		mPosition = position;
		return playCurSimpleSong();
	}

	/**
	 * Asks the server whether the work still exists, and reports to the delete callback.
	 */
	public void getWorksIsUseful(String workID) {
		queryWorkInfo(workID, mUsefulListener);
	}

	private OnHttpResponseListener mUsefulListener = new OnHttpResponseListener() {
		@Override
		public void onHttpRespondContent(int reqType, int retCode, String responContent,
				Header[] headers, Object extend) {
			QueryWorksInfoResponsePackage rsp = new QueryWorksInfoResponsePackage();
			// A reply counts as useful only when it parses with code 0 and the server result is 0.
			boolean useful = JSONParser.parse(responContent, rsp) == 0 && rsp.result == 0;
			// Result 201 reports false to the callback; any other outcome, including a failed
			// parse, is handled as an error.
			if (useful || rsp.result == 201) {
				if (mIDCallback != null) {
					mIDCallback.onQueryUsefulResult(useful, (String) extend);
				}
			} else {
				onException(reqType, null, extend);
			}
		}

		@Override
		public void onException(int reqType, Exception error, Object extend) {
			if (mIDCallback != null) {
				mIDCallback.onQueryUsefulError((String) extend);
			}
		}
	};

	/**
	 * get next SimpleSong
	 * 
	 * @return
	 */
	public SimpleSong getNextSimpleSong() {
		SimpleSong ss = null;
		if (mSortSongList != null && mSortSongList.size() > 0) {
			if (Model.LIST_ORDER == mPlayModle) {
				// At the last entry the position stays put and null is returned, so play stops at
				// the end. With 3 entries and position 2, nothing is returned.
				if (mPosition < mSortSongList.size() - 1) {
					ss = mSortSongList.get(++mPosition);
				}
			} else if (Model.LIST_CYCLE == mPlayModle) {
				if (mPosition < mSortSongList.size() - 1) {
					ss = mSortSongList.get(++mPosition);
				} else {
					// Wraps to the first entry: with 3 entries and position 2, the position
					// becomes 0.
					ss = mSortSongList.get(mPosition = 0);
				}
			} else if (Model.SINGLE_CYCLE == mPlayModle) {
				// mPosition is not moved here. Out of range gives null.
				ss = getSimpleSong(mPosition);
			} else if (Model.LIST_RAND == mPlayModle) {
				// Walks the shuffled order the same way LIST_ORDER walks the stored order,
				// stopping at its end.
				if (mPosition < mSortSongList.size() - 1) {
					ss = mSortSongList.get(++mPosition);
				}
			}
		}
		return ss;
	}

	/**
	 * get pre SimpleSong
	 * 
	 * @return
	 */
	public SimpleSong getPreSimpleSong() {
		SimpleSong ss = null;
		if (mSortSongList != null && mSortSongList.size() > 0) {
			if (Model.LIST_ORDER == mPlayModle) {
				// At the first entry null is returned and the position stays 0.
				if (mPosition > 0) {
					ss = mSortSongList.get(--mPosition);
				}
			} else if (Model.LIST_CYCLE == mPlayModle) {
				if (mPosition > 0) {
					ss = mSortSongList.get(--mPosition);
				} else {
					// Wraps to the last entry: with 3 entries and position 0, the position becomes
					// 2.
					ss = mSortSongList.get(mPosition = mSortSongList.size() - 1);
				}
			} else if (Model.SINGLE_CYCLE == mPlayModle) {
				ss = getSimpleSong(mPosition);
			} else if (Model.LIST_RAND == mPlayModle) {
				if (mPosition < mSortSongList.size() - 1) {
					ss = mSortSongList.get(++mPosition);
				}
			}
		}
		return ss;
	}

	/**
	 * don't change mPosition
	 * 
	 * @return
	 */
	public boolean playCurSimpleSong() {
		// true means an entry was found and a query was asked for; playback starts only once the
		// reply arrives in onHttpRespondContent.
		SimpleSong ss = null;
		boolean isCall = false;
		if (mPosition >= 0 && mPosition < mSortSongList.size()) {
			ss = mSortSongList.get(mPosition);
		}

		if (ss != null) {
			isCall = true;
			queryWorkInfo(ss.getmWorksID(), this);
		}
		return isCall;
	}

	/**
	 * play next SimpleSong
	 * 
	 * @return
	 */
	public boolean playNextSimpleSong() {
		boolean isCall = false;
		SimpleSong ss = getNextSimpleSong();
		if (ss != null) {
			isCall = true;
			queryWorkInfo(ss.getmWorksID(), this);
		}
		return isCall;
	}

	/**
	 * play pre SimpleSong
	 * 
	 * @return
	 */
	public boolean playPreSimpleSong() {
		boolean isCall = false;
		SimpleSong ss = getPreSimpleSong();
		if (ss != null) {
			isCall = true;
			queryWorkInfo(ss.getmWorksID(), this);
		}
		return isCall;
	}

	public void playSimpleSong(SimpleSong s) {
		int index = mSortSongList.indexOf(s);
		if (index == -1) {
			// An unlisted song is added at the head with isPlay set, which selects index 0 (kept
			// first even in LIST_RAND), so playCurSimpleSong plays it.
			this.addSong(s, true);
			this.playCurSimpleSong();
		} else {
			mPosition = index;
			this.playCurSimpleSong();
		}
	}

	public void addList(final ArrayList<SimpleSong> list, boolean isPlay) {
		if (list != null && list.size() > 0) {
			final int size = list.size();
			for (int i = 0; i < size; i++) {
				SimpleSong ss = list.get(i);
				if (ss != null) {
					// Removing existing copies first keeps each song listed once; these removals
					// also shift mPosition.
					this.removeSong(ss);
				}
			}
			SongListStorage.getInstance().addSongList(list);
			mSongList.addAll(0, list);

			if (isPlay) {
				mPosition = 0;
			} else if (mPosition != -1) {
				// Turns the play-order index into the same song's index in mSongList, because
				// processSortList rebuilds the play order from mSongList.
				mPosition = mSongList.indexOf(getSimpleSong(mPosition));
			}
			processSortList();
		}
	}

	public void addSong(SimpleSong s, boolean isPlay) {
		if (s != null) {
			// Drops any earlier copy, so re-adding a song moves it to the head.
			this.removeSong(s);
			SongListStorage.getInstance().addOneSong(s);
			mSongList.add(0, s);
			if (isPlay) {
				mPosition = 0;
			} else if (mPosition != -1) {
				// Example: list [A,B,C] with B selected (position 1); adding D gives [D,A,B,C],
				// and B's index becomes 2, which still points at B once the play order is rebuilt.
				mPosition = mSongList.indexOf(getSimpleSong(mPosition));
			}
			processSortList();
		}
	}

	public void removeSong(String id) {
		if (!AppTools.isNull(id)) {
			if (mSongList != null && mSongList.size() > 0) {
				SongListStorage.getInstance().removeOneSong(id);

				// When the ID belongs to the selected entry, it is removed by object from the play
				// order; other IDs go through the search in forRemoveSong.
				if (mPosition != -1) {
					SimpleSong s = getSimpleSong(mPosition);
					if (s != null && id.equals(s.getmWorksID())) {
						this.removeSong(s);
					} else {
						this.forRemoveSong(id);
					}
				} else {
					this.forRemoveSong(id);
				}
			}
		}
	}

	/**
	 * Returns the play-order index the song had, which now holds the song that followed it (-1
	 * when it is not listed). notify reports the selection's new list position to the callback.
	 */
	public int removeSong(String id, boolean notify) {
		int index = -1;
		// The index is found before removing, because removal shifts the later entries down.
		for (int i = 0; id != null && i < mSortSongList.size() && index == -1; i++) {
			if (id.equals(mSortSongList.get(i).getmWorksID())) {
				index = i;
			}
		}
		this.removeSong(id);
		if (notify && mIDCallback != null) {
			mIDCallback.onPositionChanged(getPositionFromList());
		}
		return index;
	}

	private void forRemoveSong(String id) {
		if (!AppTools.isNull(id)) {
			SimpleSong s = null;
			// Scans from the end and removes only the first match it meets, stopping its playback
			// first.
			int i = mSongList.size() - 1;
			for (; i >= 0; i--) {
				s = mSongList.get(i);
				if (s != null && s.getmWorksID().equals(id)) {
					this.controlToStop(s);
					mSongList.remove(i);
					int j = mSortSongList != null ? mSortSongList.indexOf(s) : -1;
					if (j != -1) {
						mSortSongList.remove(j);
					}
					// Removing an entry at or before the selection moves the selection back one.
					// With position 3 and entry 1 removed, position becomes 2, the same song;
					// removing the selected entry itself leaves the position on the entry before
					// it, or -1 for entry 0.
					if (j != -1 && mPosition >= j) {
						--mPosition;
					}
					break;
				}
			}
		}
	}

	public void removeSong(int index) {
		if (index < 0) {
			return;
		}
		if (mSongList != null && mSongList.size() > 0) {
			// The index is into mSongList, not the play order.
			SimpleSong s = mSongList.remove(index);

			SongListStorage.getInstance().removeOneSong(s);

			this.controlToStop(s);
			int sortIndex = (s != null && mSortSongList != null) ? mSortSongList.indexOf(s) : -1;
			if (sortIndex != -1) {
				mSortSongList.remove(sortIndex);
			}
			if (sortIndex != -1 && mPosition >= sortIndex) {
				--mPosition;
			}
		}
	}

	public void removeSong(SimpleSong s) {
		if (s != null) {
			if (mSongList != null && mSongList.size() > 0) {
				SongListStorage.getInstance().removeOneSong(s);
				this.controlToStop(s);
				mSongList.remove(s);
				if (mSortSongList != null && mSortSongList.size() > 0) {
					int index =mSortSongList.indexOf(s);
					if (index != -1) {
						// Same shift as in forRemoveSong, worked out before the entry is removed
						// from the play order.
						if (mPosition >= index) {
							--mPosition;
						}
						mSortSongList.remove(index);
					}
				}
			}
		}
	}

	public void removeAllSong() {
		SongListStorage.getInstance().removeAllSong();
		if (mSongList != null) {
			mSongList.clear();
		}
		if (mSortSongList != null) {
			mSortSongList.clear();
		}
		mPosition = -1;
		// The listener is told only after both lists are empty and the selection reset.
		this.controlToClearList();
	}

	/**
	 * returns null when position is out of range
	 * 
	 * @param position
	 * @return
	 */
	private SimpleSong getSimpleSong(int position) {
		SimpleSong ss = null;
		if (mSortSongList != null && position >= 0
				&& position < mSortSongList.size()) {
			ss = mSortSongList.get(position);
		}
		return ss;
	}

	/**
	 * rebuild the play order list from the song list
	 */
	private void processSortList() {
		// Play order starts as the stored order each time; only LIST_RAND then changes it.
		mSortSongList.clear();
		int size = mSongList.size();
		for (int i = 0; i < size; i++) {
			SimpleSong s = mSongList.get(i);
			mSortSongList.add(s);
		}
		this.sortList();
	}

	/**
	 * shuffle the play order list in random mode, keeping the current song
	 * first
	 */
	private void sortList() {
		if (Model.LIST_ORDER == mPlayModle) {
			// nothing to do
		} else if (Model.LIST_CYCLE == mPlayModle) {
			// nothing to do
		} else if (Model.SINGLE_CYCLE == mPlayModle) {
			// nothing to do
		} else if (Model.LIST_RAND == mPlayModle) {
			ArrayList<SimpleSong> t = new ArrayList<SimpleSong>();
			SimpleSong s = null;
			// The selection is read before shuffling, while mPosition still indexes the unshuffled
			// copy.
			if (mPosition != -1) {
				s = getSimpleSong(mPosition);
			}
			Random ran = new Random();
			int size = mSortSongList.size();
			int index = 0;
			// Each step takes a random remaining entry from 0 to i and appends it, so every entry
			// moves once and t holds a random permutation; mSortSongList ends empty and is
			// replaced by t.
			for (int i = size - 1; i >= 0; i--) {
				index = ran.nextInt(i + 1);
				t.add(mSortSongList.remove(index));
			}
			if (s != null) {
				t.remove(s);
				// The selected song goes first so the position stays valid as 0 and the rest of
				// the shuffle follows it.
				t.add(0, s);
				mPosition = 0;
			}
			mSortSongList = t;
		}
	}

	@Override
	public void onHttpRespondContent(int reqType, int retCode,
			String responContent, Header[] headers, Object extend) {
		switch (reqType) {
		case KalaOKProtocol.CMD_QUERY_WORKS_INFO: {
			SimpleSong ss = null;
			QueryWorksInfoResponsePackage rsp = new QueryWorksInfoResponsePackage();
			int r = JSONParser.parse(responContent, rsp);
			if (r == 0 && rsp.result == 0) {
				// Stored and listened to whatever the selection, but played only when the selected
				// entry's ID matches the reply, so a late reply for a song already left behind
				// does not start it.
				mCurSongInfo = rsp.m_works_info;
				this.listenWork(rsp.m_works_info.m_works_id);
				if (mPosition != -1) {
					ss = getSimpleSong(mPosition);
					if (ss != null && ss.getmWorksID() != null
							&& ss.getmWorksID()
									.equals(mCurSongInfo.m_works_id)) {
						this.controlToPlay(ss, mCurSongInfo);
					}
				}

			} else if (r == 255 && rsp.result == 201) {
				// the works has been deleted
				if (mPosition != -1) {
					// The callback gets the selected entry, read before anything is removed.
					ss = getSimpleSong(mPosition);
					if (mIDCallback != null) {
						mIDCallback.onDeteled(ss);
					}
					String removeId = (String) extend;
					if (extend != null) {
						// extend is taken as the work ID of the query; it is removed from storage
						// and both lists.
						this.removeSong(removeId);
					}
					Home.showTost("\u8be5\u4f5c\u54c1\u5df2\u88ab\u5220\u9664!!");

					if (ss != null && ss.getmWorksID() != null && mCurSongInfo != null
							&& ss.getmWorksID()
									.equals(mCurSongInfo.m_works_id)) {
						// Playback is told of the deletion only when the selected entry matches
						// the last works info fetched.
						this.controlToDelete();
					}

				}
			}
		}
			break;
		}
	}

	@Override
	public void onException(int reqType, Exception error, Object extend) {
		SimpleSong ss = null;
		switch (reqType) {
		case KalaOKProtocol.CMD_QUERY_WORKS_INFO: {
			if (mPosition != -1) {
				ss = getSimpleSong(mPosition);
				// An error is reported only when the failed query was for the entry still
				// selected.
				if (ss != null && ss.getmWorksID() != null
						&& ss.getmWorksID().equals(extend)) {
					this.controlToError(ss);
				}
			}
		}
			break;
		}
	}
}
