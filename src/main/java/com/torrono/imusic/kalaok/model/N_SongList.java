/*
 * Keeps a playback queue of songs keyed by work id and steps through it under one of four play
 * modes. songList and workIds are parallel lists in the same order, and new songs are inserted at
 * the front. songIndexes holds the indexes 0 to size-1, and randomHistory records the indexes
 * already picked in random mode. Adds and removes shift curPosition and the history indexes so
 * they keep pointing at the same songs. getNextSong and getPreSong move curPosition according to
 * playMode, and a curPosition of -1 marks an empty queue.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

public class N_SongList implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum PLAY_MODE {
		LIST_ORDER(0), SINGLE_CYCLE(1), LIST_RAND(2), LIST_CYCLE(3);// 顺序，单曲循环，随机，列表循环

		public final int nativeInt;

		private PLAY_MODE(int nativeInt) {
			this.nativeInt = nativeInt;
		}
	}

	private PLAY_MODE playMode = PLAY_MODE.LIST_ORDER;

	private ArrayList<N_SimpleSong> songList;

	/**
	 * Holds exactly the values 0 to size-1: each successful add appends the new last index and
	 * each remove drops the last entry, so it is the pool random mode draws from.
	 */
	private ArrayList<Integer> songIndexes;

	/**
	 * Indexes already picked in random mode, oldest first; its last entry is the current random
	 * song.
	 */
	private ArrayList<Integer> randomHistory;

	private ArrayList<String> workIds;

	private int curPosition = -1;

	private boolean mvStatus;

	public N_SongList() {
		songList = new ArrayList<N_SimpleSong>();
		songIndexes = new ArrayList<Integer>();
		randomHistory = new ArrayList<Integer>();
		workIds = new ArrayList<String>();
	}

	// playMode
	public PLAY_MODE getPlayMode() {
		return this.playMode;
	}

	// curPosition
	public int getCurPosition() {
		return this.curPosition;
	}

	// playMode
	public void setPlayMode(PLAY_MODE i) {
		playMode = i;
		// Leaving random mode forgets which songs were played, so switching back starts a fresh
		// random pass.
		if (i != PLAY_MODE.LIST_RAND) {
			randomHistory.clear();
		}
	}

	// curPosition
	public void setCurPosition(int i) {
		curPosition = i;
	}

	// remove a song
	public void remove(N_SimpleSong song) {
		if (song != null)
			remove(song.mWorkId);
	}

	// remove a song
	public void remove(String workId) {
		if (workId == null || workId.trim().equals(""))
			return;
		if (workIds.contains(workId)) {
			Integer toBeRemoved = workIds.indexOf(workId);
			// Keeps curPosition on the same song: removing an earlier entry shifts it down by one,
			// and removing the current song leaves the index on the following song unless it was
			// the last. For example, size 3 with curPosition 2 becomes 1, and a single-song list
			// drops to -1.
			if (toBeRemoved < curPosition)
				curPosition--;
			else if ((toBeRemoved) == curPosition) {
				if (curPosition == songList.size() - 1)
					curPosition--;
			}
			songList.remove(toBeRemoved.intValue());
			// toBeRemoved is an Integer, so this removes that value rather than the element at
			// that position; later history indexes are then shifted down to match the shorter
			// list.
			if (randomHistory.contains(toBeRemoved))
				randomHistory.remove(toBeRemoved);
			for (int i = 0; i < randomHistory.size(); i++) {
				if (randomHistory.get(i) > toBeRemoved)
					randomHistory.set(i, randomHistory.get(i) - 1);
			}
			// Dropping the last value keeps songIndexes equal to 0..size-1 for the shorter list.
			songIndexes.remove(songIndexes.size() - 1);
			workIds.remove(workId);
		}
	}

	// remove a song
	public void remove(int index) {
		if (index < 0 || index > songList.size() - 1) {
			return;
		} else {
			remove(songList.get(index));
		}
	}

	// remove all songs
	public void clear() {
		songList.clear();
		songIndexes.clear();
		workIds.clear();
		randomHistory.clear();
		curPosition = -1;
	}

	// add song list
	public void addSong(ArrayList<N_SimpleSong> songList) {
		// Iterates backwards because each song is inserted at the front, so [A, B, C] ends up as
		// A, B, C at the head of the queue with curPosition on A.
		for (int i = songList.size() - 1; i >= 0; i--) {
			addSong(songList.get(i));
		}
	}

	// add a song
	public void addSong(String authorId, String workId, String type, String songUrl, String authorName, String songName,
			int isMV, String mvUrl) {
		N_SimpleSong song = new N_SimpleSong();
		song.mAuthorId = authorId;
		song.mWorkId = workId;
		song.mMediaCode = type;
		song.mWorksUrl = songUrl;
		song.mUserName = authorName;
		song.mWorksName = songName;
		song.isMV = isMV;
		song.mMVUrl = mvUrl;
		addSong(song);
	}

	// add a song
	public boolean addSong(N_SimpleSong song) {
		if (song != null && song.mWorkId != null && !song.mWorkId.trim().equals("")) {
			// A work id already queued is not added again; the queue jumps to it and false is
			// returned.
			if (workIds.contains(song.mWorkId)) {
				curPosition = workIds.indexOf(song.mWorkId);
				return false;
			}
			songList.add(0, song);
			// Every stored history index moves up by one because the new song took index 0.
			for (int i = 0; i < randomHistory.size(); i++) {
				randomHistory.set(i, randomHistory.get(i) + 1);
			}
			songIndexes.add(songList.size() - 1);
			workIds.add(0, song.mWorkId);
			curPosition = 0;
			return true;
		}
		return false;
	}

	// add a song
	public void addSong(WorksInfo worksInfo) {
		if (worksInfo != null) {
			addSong(worksInfo.m_user_id, worksInfo.m_works_id, worksInfo.m_media_code, worksInfo.m_works_media_url,
					worksInfo.m_user_nick_name, worksInfo.m_works_name, worksInfo.m_isVideo, worksInfo.m_remoteVideoUrl);
		}
	}

	// reset current song position
	public void resetPosition(N_SimpleSong song) {
		// An unknown work id falls back to the head of the queue; a blank id leaves curPosition
		// unchanged.
		if (song != null && song.mWorkId != null && !song.mWorkId.trim().equals("")) {
			if (workIds.contains(song.mWorkId)) {
				curPosition = workIds.indexOf(song.mWorkId);
			} else {
				curPosition = 0;
			}
		}
	}

	// reset current song position
	public void resetPosition(WorksInfo worksInfo) {
		if (worksInfo != null && worksInfo.m_works_id != null && !worksInfo.m_works_id.trim().equals("")) {
			if (workIds.contains(worksInfo.m_works_id)) {
				curPosition = workIds.indexOf(worksInfo.m_works_id);
			} else {
				curPosition = 0;
			}
		}
	}

	// get next song
	public N_SimpleSong getNextSong() {
		if (curPosition == -1)
			return null;
		N_SimpleSong song = null;
		int currentIndex = 0;
		ArrayList<Integer> currentRandomList = null;
		switch (playMode) {
		case LIST_ORDER:
			// Stops at the end: on the last song null is returned and curPosition stays put.
			if (curPosition <= songList.size() - 2) {
				song = songList.get(++curPosition);
				System.out.println("----------------------------->LIST_ORDER_getNextSong = " + curPosition);
			}
			break;
		case SINGLE_CYCLE:
			song = songList.get(curPosition);
			break;
		case LIST_RAND:
			// Once every index is in the history the pass is complete and null is returned;
			// otherwise one unplayed index is chosen uniformly, recorded and made current.
			if (randomHistory.size() != songIndexes.size()) {
				currentRandomList = (ArrayList<Integer>) songIndexes.clone(); // 从尚未播放过的下标中随机选取
				currentRandomList.removeAll(randomHistory);
				currentIndex = currentRandomList.get(new Random().nextInt(currentRandomList.size()));
				randomHistory.add(currentIndex);
				curPosition = currentIndex;
				song = songList.get(curPosition);
			}
			break;
		case LIST_CYCLE:
			currentIndex = 0;
			// Wraps to the first song after the last one.
			if (curPosition <= songList.size() - 2) {
				currentIndex = curPosition + 1;
			}
			curPosition = currentIndex;
			song = songList.get(curPosition);
			break;
		}
		return song;
	}

	// get previous song
	public N_SimpleSong getPreSong() {
		if (curPosition == -1)
			return null;
		int currentIndex = 0;
		N_SimpleSong song = null;
		switch (playMode) {
		case LIST_ORDER:
			if (curPosition == 0)
				return song;
			song = songList.get(--curPosition);
			break;
		case SINGLE_CYCLE:
			song = songList.get(curPosition);
			break;
		case LIST_RAND:
			if (randomHistory.size() == 0)
				return song;
			// The previous random song is the entry before the last; history is not shortened, so
			// repeated calls return the same song, and with a single entry null is returned.
			if (randomHistory.size() >= 2) {
				currentIndex = randomHistory.get(randomHistory.size() - 2);
				curPosition = currentIndex;
				song = songList.get(curPosition);
			}
			break;
		case LIST_CYCLE:
			currentIndex = 0;
			// At the head, wraps round to the last song.
			if (curPosition <= 0)
				currentIndex = songList.size() - 1;
			else
				currentIndex = curPosition - 1;
			curPosition = currentIndex;
			song = songList.get(curPosition);
			break;
		}
		return song;
	}

	// get current song
	public N_SimpleSong getCurSong() {
		if (curPosition == -1 || curPosition > songList.size() - 1)
			return null;
		return songList.get(curPosition);
	}

	// get list of songs
	public ArrayList<N_SimpleSong> getPlayList() {
		// Returns a shallow copy, so callers can't reorder the queue, though the song objects
		// themselves are shared.
		return (ArrayList<N_SimpleSong>) songList.clone();
	}

	// get size of list of songs
	public int getSongListSize() {
		return songList.size();
	}

	// get index of workId
	public int getIndex(N_SimpleSong nSimpleSong) {
		return getIndex(nSimpleSong.mWorkId);
	}

	// get index of workId
	public int getIndex(String workId) {
		return workIds.indexOf(workId);
	}

	// mvStatus
	public boolean isMV() {
		return mvStatus;
	}

	// mvStatus
	public void setMVStatus(boolean status) {
		mvStatus = status;
	}

}
