/*
 * Keeps a play list of songs, each newly added song going to the front, with a parallel list of
 * work IDs in the same order and a pointer curPosition that is -1 while nothing is selected.
 * songPositions holds the values 0 to size-1, and playedIndexes records positions already drawn in
 * LIST_RAND mode; the add and remove methods keep all four lists and the pointer in step.
 * getNextSong and getPreSong move the pointer by play mode and return the song at it.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

/**
 * 类N_MusicPlayList.java的实现描述：播放列表
 * 
 * 
 */
public class N_MusicPlayList implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum PLAY_MODE {
		LIST_ORDER(0), SINGLE_CYCLE(1), LIST_RAND(2), LIST_CYCLE(3);

		public final int nativeInt;

		private PLAY_MODE(int ni) {
			nativeInt = ni;
		}
	}

	private PLAY_MODE playMode = PLAY_MODE.LIST_ORDER;

	private ArrayList<N_SimpleSong> songList = new ArrayList<N_SimpleSong>();
	private ArrayList<Integer> songPositions = new ArrayList<Integer>();
	private ArrayList<Integer> playedIndexes = new ArrayList<Integer>();
	private ArrayList<String> workIds = new ArrayList<String>();
	private int curPosition = -1;// 当前播放歌曲指针
	private boolean mvStatus;

	public PLAY_MODE getPlayMode() {
		return playMode;
	}

	public int getCurPosition() {
		return curPosition;
	}

	public void setPlayMode(PLAY_MODE mode) {
		this.playMode = mode;
		// Leaving LIST_RAND forgets the played history, so random play starts fresh next time;
		// staying in LIST_RAND keeps it.
		if (PLAY_MODE.LIST_RAND != playMode) {
			playedIndexes.clear();
		}
	}

	public void setCurPosition(int position) {
		curPosition = position;
	}

	/**
	 * 以下3种情况 1.当前删除歌曲的点指针位置 小于 归位列表的点 -> 点移动1位 2.当前删除歌曲的点指针位置 等于 归位列表的点 并且
	 * 等于 歌曲数量-1 -> 点退位1位 3.当前删除歌曲的点指针位置 大于或等于 归位列表的点   因为删除了当前播放的歌曲，并没播放，
	 * 修复点的正确性
	 * 
	 * @param song
	 */
	public void remove(N_SimpleSong song) {
		if (null == song || song.mWorkId == null
				|| song.mWorkId.trim().equals("")) {
			return;
		}

		if (!workIds.contains(song.mWorkId)) {

			return;
		}

		// Kept as an Integer so that playedIndexes.remove below removes by value, while
		// songList.remove uses intValue to remove by position.
		Integer toDelete = workIds.indexOf(song.mWorkId);

		// With [a,b,c] and the pointer on c at 2, deleting a gives 1, still on c; deleting c
		// itself also gives 1; deleting b while the pointer is on b leaves 1, now on c.
		if (toDelete < curPosition) {//1.当前删除歌曲的点指针位置 小于 归位列表的点 -> 点移动1位
			curPosition -= 1;
		} else if (toDelete == curPosition && curPosition == songList.size() - 1) {//2.当前删除歌曲的点指针位置 等于 归位列表的点 并且 等于 歌曲数量-1 -> 点退位1位
			curPosition -= 1;
		}
		songList.remove(toDelete.intValue());//3.当前删除歌曲的点指针位置 大于或等于 归位列表的点
		//随机播模式下，wid加入到随机数列中的话，也删除掉，因为wid不再了
		if (playedIndexes.contains(toDelete)) {
			playedIndexes.remove(toDelete);
		}
		// Songs after the deleted one shift down a place, so recorded positions above it are
		// decremented to keep naming the same songs.
		for (int i = 0; i < playedIndexes.size(); i++) {
			if (playedIndexes.get(i) > toDelete) {
				playedIndexes.set(i, playedIndexes.get(i) - 1);
			}
		}

		songPositions.remove(songPositions.size() - 1);
		workIds.remove(song.mWorkId);
	}

	public void remove(int position) {
		if (position >= 0 && position <= songList.size() - 1) {
			remove(songList.get(position));
		}
	}

	public void clear() {
		songList.clear();
		songPositions.clear();
		workIds.clear();
		playedIndexes.clear();
		curPosition = -1;
	}

	/**
	 * 批量addSong
	 * 
	 * @param songs
	 */
	public void addSong(ArrayList<N_SimpleSong> songs) {
		// Walking backward while each call prepends leaves the batch in its given order at the
		// head: adding [x,y] puts y in first, then x ahead of it.
		for (int i = songs.size() - 1; i >= 0; i--) {
			addSong(songs.get(i));
		}
	}

	public void addSong(String authorId, String workId, String mediaCode,
			String workUrl, String creator, String name) {

		N_SimpleSong song = new N_SimpleSong();
		song.mAuthorId = authorId;
		song.mWorkId = workId;
		song.mMediaCode = mediaCode;
		song.mWorksUrl = workUrl;
		song.mUserName = creator;
		song.mWorksName = name;
		addSong(song);
	}

	/**
	 * 类似梯子形式往下面加 返回布尔值是否成功加入
	 * 1.没有wid的正常添加wid到数组头部
	 * 2.存在wid，更改当前音乐指针位置
	 * 
	 * @param song
	 * 
	 * @return boolean是否加入
	 */

	public boolean addSong(N_SimpleSong song) {
		boolean flag = false;
		if (null == song || song.mWorkId == null
				|| song.mWorkId.trim().equals("")) {
			return flag;
		}
		// 避免播放列表重复 1.没有wid的正常添加wid到数组头部
		if (!workIds.contains(song.mWorkId)) {
			flag = true;
			songList.add(0, song);
			// Prepending shifts every existing song up one place, so recorded random positions
			// move with their songs.
			for (int i = 0; i < playedIndexes.size(); i++) {
				playedIndexes.set(i, playedIndexes.get(i) + 1);
			}
			// Appending the old size as the new highest value keeps songPositions equal to 0
			// through size-1.
			songPositions.add((Integer) (songList.size() - 1));
			workIds.add(0, song.mWorkId);
			curPosition = 0;
		} else {//2.存在wid，更改当前音乐指针位置
			curPosition = workIds.indexOf(song.mWorkId);
		}
		return flag;
	}

	/**
	 * 重置当前指针，判断列表没有wid就指向0，有wid就指向这位
	 * 
	 * @param song
	 */

	public void resetPosition(N_SimpleSong song) {
		if (null == song || song.mWorkId == null
				|| song.mWorkId.trim().equals("")) {
			return;
		}

		// 1.没有wid，指针指向0
		if (!workIds.contains(song.mWorkId)) {
			curPosition = 0;
		} else {// 2.存在wid，更改当前音乐指针位置
			curPosition = workIds.indexOf(song.mWorkId);
		}
	}

	/**
	 * 获取下一首歌曲 LIST_ORDER，顺序1格，到列尾返回空 SINGLE_CYCLE，当前歌曲
	 * LIST_RAND，从未播放过的位置中随机取一个并记录，全部播放过返回空 LIST_CYCLE，顺序1格，到列尾回到列首
	 * 
	 * @return 播放位置的歌曲
	 */

	public N_SimpleSong getNextSong() {

		N_SimpleSong song = null;
		if (curPosition == -1) {
			return song;
		}

		switch (playMode) {
		case LIST_ORDER://列表顺序播放
			// With three songs, position 1 moves to 2; position 2 is past size-2, so null is
			// returned and the pointer stays.
			if (curPosition > songList.size() - 2) {//超出歌曲数量
				break;
			}
			curPosition++;
			song = songList.get(curPosition);
			String string = "----------------------------->LIST_ORDER_getNextSong = "
					+ curPosition;
			System.out.println(string);
			break;
		case SINGLE_CYCLE://单曲循环播放
			song = songList.get(curPosition);
			break;
		case LIST_RAND://随机播
			 
			if (playedIndexes.size() == songPositions.size()) 
			{//随机数列等于播放数量
				break;
			}
	 
			// Positions not yet played are the candidates; one is picked at random, recorded and
			// made current, and once every position has been played the method returns null.
			ArrayList<Integer> rndList = (ArrayList<Integer>) songPositions.clone();
			rndList.removeAll(playedIndexes);//以子列表并入随机数列，并删除子列当前随机数
			int randPosition = rndList.get(new Random().nextInt(rndList.size()));//随机生成子列一个点
			
			playedIndexes.add(randPosition);//记录数列点
			
			curPosition = randPosition;
			song = songList.get(curPosition);
			break;
		case LIST_CYCLE://列表循环播放
			 
			// Past the last song the pointer wraps to 0, so with three songs position 2 goes to 0.
			if (curPosition > songList.size() - 2) {
				curPosition = 0;//到了最后一个点，回归第一个（0）播放
			} else {
				curPosition++;
			}
			song = songList.get(curPosition);
			break;
		}
		return song;
	}

	/**
	 * 获取上一首歌曲 LIST_ORDER，逆置1格，到列首返回空 SINGLE_CYCLE，当前歌曲
	 * LIST_RAND，随机数列少于2个返回空，否则取随机数列倒数第二个 LIST_CYCLE，逆置1格，到列首回到列尾
	 * 
	 * @return 返回歌曲
	 */
	public N_SimpleSong getPreSong() {
		N_SimpleSong song = null;
		if (curPosition == -1) {
			return song;
		}
		switch (playMode) {
		case LIST_ORDER://列表顺序播
			if (curPosition == 0) {
				return song;
			}
			curPosition--;
			break;
		case SINGLE_CYCLE://单曲循环播
			song = songList.get(curPosition);
			break;
		case LIST_RAND://随机播

			if (playedIndexes.size() == 0) 
			{//1.随机数列为空，返回空
				return song;
			}
			
			if (playedIndexes.size() < 2) 
			{//2.随机数列少于2个，返回空
				return song;
			}
			
			int backPosition = playedIndexes.get(playedIndexes.size() - 2);
			
			//3.随机数列倒数第二个给当前指针
			curPosition = backPosition;
			
			break;
		case LIST_CYCLE://列表循环播放
	 
			// Position 0 wraps to the last song: with three songs it becomes 2.
			curPosition = curPosition <= 0 ? songList.size() - 1
					: curPosition - 1;
			
			break;
		}
		// Every mode that breaks out of the switch fetches its song here from the updated pointer.
		song = songList.get(curPosition);
		return song;
	}

	/**
	 * @return 获取当前播放歌曲
	 */

	public N_SimpleSong getCurSong() {
		if (curPosition == -1) {
			return null;
		}
		if (curPosition > songList.size() - 1) {

			return null;
		}


		return songList.get(curPosition);
	}

	/**
	 * @return 获取当前播放列表
	 */

	public ArrayList<N_SimpleSong> getPlayList() {
		// A shallow copy, so callers can change the returned list without changing the play list's
		// order or size.
		return (ArrayList<N_SimpleSong>) songList.clone();
	}

	/**
	 * @return songList数量
	 */

	public int getSongListSize() {
		return songList.size();
	}

	/**
	 * @return 传入歌曲，返回songlist位置
	 */
	public int getIndex(N_SimpleSong song) {
		return getIndex(song.mWorkId);
	}

	/**
	 * @return 传入歌曲id，返回songlist位置
	 */
	public int getIndex(String wid) {
		// Positions in workIds match songList, so the result is the song's list position, or -1
		// when absent.
		return workIds.indexOf(wid);
	}

	public boolean isMV() {
		return mvStatus;
	}

	public void setMVStatus(boolean mvStatus) {
		this.mvStatus = mvStatus;
	}
}
