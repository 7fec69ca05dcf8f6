/*
 * Keeps a list of music IDs plus a second list derived from it for the current play mode, and
 * walks that second list with one shared index to pick the next or previous ID. setMusicIDs,
 * changeListMode and the add and remove methods feed both lists, while getNextMusic and
 * getPreMusic dispatch on the mode to private helpers that move index and read modeMusicIds. In
 * ORDER and LOOP mode both fields refer to the same ArrayList object, so a change to one shows in
 * the other.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

public class MusicSongList implements Serializable {

    private static final long serialVersionUID = 1L;

    private enum Mode {
        ORDER, CYCLE, LOOP, RANDOM
    }

    private Mode mode = Mode.ORDER;

    // 原始音乐列表,值为MID
    private ArrayList<String> musicIds = new ArrayList<String>();

    // 模式记录音乐列表，值为MID
    private ArrayList<String> modeMusicIds = new ArrayList<String>();
    /**
     * Position in modeMusicIds of the current item; the helpers treat a negative value as before
     * the start and a value past the end as beyond it.
     */
    private int index;

    public void setMusicIDs(ArrayList<String> musicIds) {
        // Null or empty input is ignored and the previous list stays; otherwise the caller's list
        // object itself is kept and the mode list is rebuilt from it.
        if (null != musicIds && musicIds.size() > 0) {
            this.musicIds = musicIds;
            refreshModeList();

        }
    }

    public ArrayList<String> getMusicIDs() {
        return musicIds;
    }

    public ArrayList<String> getMusicModeIDs() {
        return modeMusicIds;
    }

    // //////// 模式
    public void changeListMode(Mode mode) {
        this.mode = mode;
        refreshModeList();
    }

    // //////// 操作1个音乐和列表
    /** 添加一首音乐 */
    public void addOneMusic(String mid) {
        if (null != mid && !"".equals(mid.trim()) && !mid.equalsIgnoreCase("null")) {// 非空不为“null”的
            if (null == musicIds) {
                musicIds = new ArrayList<String>();
            }
            // Removing first keeps each ID once in musicIds, so adding an existing ID moves it to
            // the front.
            musicIds.remove(mid);
            musicIds.add(0, mid);

            if (null == modeMusicIds) {
                modeMusicIds = new ArrayList<String>();
            }

            // Unless the ID is already current, it leaves its old slot and is inserted at index
            // clamped to 0..size: with index 5 and two items it goes to slot 2, with index -1 to
            // slot 0.
            if (index < 0 || index >= modeMusicIds.size() || !mid.equals(modeMusicIds.get(index))) {
                modeMusicIds.remove(mid);

                modeMusicIds.add(Math.max(0, Math.min(index, modeMusicIds.size())), mid);

            }

        }
    }

    /** 删除一首音乐 */
    public void removeOneMusic(String mid) {
        if (null != mid && !"".equals(mid.trim()) && !mid.equalsIgnoreCase("null"))// 非空不为“null”的
        {
            // Computed before anything is removed, since the item at index is only known while it
            // is still in the list.
            boolean isCurrent = null != modeMusicIds && index >= 0 && index < modeMusicIds.size()
                    && mid.equals(modeMusicIds.get(index));
            if (null != musicIds) {
                musicIds.remove(mid);
            }
            if (null != modeMusicIds) {
                // Only the current item leaves the mode list, and stepping index back lets the
                // next call land on the item that slid into its slot: with [a,b,c] and index 1,
                // removing b gives [a,c] with index 0, and getNextMusic in ORDER mode returns c.
                if (isCurrent) {
                    modeMusicIds.remove(mid);
                    index--;

                }

            }

        }
    }

    /** 根据指定的索引获取某个音乐 */
    public String getOneMusic(int index) {
        // The parameter shadows the field, so this reads by position without moving the current
        // index; an out-of-range position gives null.
        String mid = null;
        if (index >= 0 && index < modeMusicIds.size()) {
            mid = modeMusicIds.get(index);
        }

        return mid;
    }

    /** 获取下 一个要播放的音乐 */
    public String getNextMusic() {

        String mid = null;

        // ///播放列表模式
        if (mode == Mode.ORDER) {
            mid = nextOrder();
        }
        // ///单曲循环模式，即始终返回当前音乐
        else if (mode == Mode.CYCLE) {
            mid = getCurrentMusic();
        }
        // ///列表循环模式
        else if (mode == Mode.LOOP) {
            mid = nextLoop();
        }
        // ///随机模式
        else if (mode == Mode.RANDOM) {
            // 随机
            mid = nextInList();
        }
        return mid;

    }

    /** 获取上 一个要播放的音乐 */

    public String getPreMusic() {

        String mid = null;

        // ///播放列表模式
        if (mode == Mode.ORDER) {
            mid = preOrder();
        }
        // ///单曲循环模式，即始终返回当前音乐
        else if (mode == Mode.CYCLE) {
            mid = getCurrentMusic();
        }
        // ///列表循环模式
        else if (mode == Mode.LOOP) {
            mid = preLoop();
        }
        // ///随机模式
        else if (mode == Mode.RANDOM) {
            // 随机
            mid = preRandom();
        }
        return mid;
    }

    /** 资源销毁 */
    public void release() {
        // The lists are cleared in place, so a list handed in through setMusicIDs is emptied as
        // well.
        index = 0;
        if (null != musicIds) {
            musicIds.clear();
        }
        if (null != modeMusicIds) {
            modeMusicIds.clear();
        }
        mode = Mode.ORDER;
    }

    // //////////////////////////////////////////////////////////////

    private String nextOrder() {
        String mid = null;
        if (null != modeMusicIds) {
            // At the last item nothing is returned and index stays put: with three items, index 2
            // gives null, while index 1 becomes 2.
            if (index >= modeMusicIds.size() - 1) {// 达到列尾
            } else if (index < 0) {
                index = 0;
                mid = modeMusicIds.get(index);

            } else {
                ++index;
                mid = modeMusicIds.get(index);

            }
        }
        return mid;
    }

    private String preOrder() {
        String mid = null;
        if (null != modeMusicIds) {
            // At the first item nothing is returned; an index past the end is pulled back to the
            // last item.
            if (index <= 0) {// 达到列首

            } else if (index > (modeMusicIds.size() - 1)) {
                index = modeMusicIds.size() - 1;
                mid = modeMusicIds.get(index);

            } else {

                --index;
                mid = modeMusicIds.get(index);
            }
        }
        return mid;
    }

    private String getCurrentMusic() {
        String mid = null;
        if (null != modeMusicIds && index >= 0 && index < modeMusicIds.size()) {
            mid = modeMusicIds.get(index);
        }
        return mid;
    }

    @SuppressWarnings("unused")
    private String peekCurrentMusic() {
        String mid = null;
        if (null != modeMusicIds && index >= 0 && index < modeMusicIds.size()) {
            mid = modeMusicIds.get(index);
        }
        return mid;
    }

    private String nextLoop() {
        String mid = null;
        if (null != modeMusicIds) {

            if (index < 0) {
                index = 0;
                mid = modeMusicIds.get(index);
            } else if (index >= modeMusicIds.size() - 1) {
                index = 0;
                mid = modeMusicIds.get(index);
            } else {

                ++index;
                mid = modeMusicIds.get(index);
            }
        }

        return mid;
    }

    private String preLoop() {
        String mid = null;
        if (null != modeMusicIds) {

            // From the first item, or from before it, the walk wraps to the last: three items with
            // index 0 give index 2.
            if (index <= 0) {
                index = modeMusicIds.size() - 1;
                mid = modeMusicIds.get(index);
            } else if (index >= modeMusicIds.size()) {
                index = modeMusicIds.size() - 1;
                mid = modeMusicIds.get(index);
            } else {

                --index;
                mid = modeMusicIds.get(index);
            }
        }

        return mid;
    }

    private String nextInList() {
        String mid = null;

        if (null != modeMusicIds) {
            // Same stepping as nextOrder: the shuffled list is walked forward and its end yields
            // null.
            if (index >= modeMusicIds.size() - 1) {// 达到列尾

            } else if (index < 0) {
                index = 0;
                mid = modeMusicIds.get(index);

            } else {

                ++index;
                mid = modeMusicIds.get(index);

            }

        }

        return mid;
    }

    private String preRandom() {
        String mid = null;

        if (null != modeMusicIds) {
            if (index <= 0) {
                // 达到列首

            } else if (index > modeMusicIds.size() - 1) {
                index = modeMusicIds.size() - 1;
                mid = modeMusicIds.get(index);
            } else {

                --index;
                mid = modeMusicIds.get(index);
            }

        }

        return mid;
    }

    // //////////////////////////////////////////////////////////////
    private void refreshModeList() {
        if (mode == Mode.ORDER) {
            modeMusicIds = musicIds;
        } else if (mode == Mode.CYCLE) {
            if (null != musicIds && musicIds.size() > 0) {
                String mid = musicIds.get(0);
                if (null != modeMusicIds) {
                    modeMusicIds.clear();
                } else {
                    modeMusicIds = new ArrayList<String>();

                }

                modeMusicIds.add(mid);

            }
        } else if (mode == Mode.LOOP) {
            modeMusicIds = musicIds;
        } else if (mode == Mode.RANDOM) {
            // 随机
            shuffleList(); // refresh ！
        }

    }

    // 该函数无调用点
    private void resetCycleList() {
        if (null != musicIds && musicIds.size() > 0) {
            String mid = musicIds.get(0);
            if (null != modeMusicIds) {
                modeMusicIds.clear();
            } else {

                modeMusicIds = new ArrayList<String>();
            }

            modeMusicIds.add(mid);
        }
    }

    private void shuffleList() {
        if (null != musicIds && musicIds.size() > 0) {
            if (null == modeMusicIds) {
                modeMusicIds = new ArrayList<String>();
            }

            // Each pass removes a random item from the part of musicIds not yet drawn, so the
            // bound itemCount - i always equals its current size; every drawn ID except the one at
            // index is appended, and that one is then put at the front.
            Random rnd = new Random();

            String mid = musicIds.get(index);

            int itemCount = musicIds.size();

            for (int i = 0; i < itemCount; i++) {
                int randomIdx = rnd.nextInt(itemCount - i);
                String item = musicIds.remove(randomIdx);

                if (null != item && !item.equals(mid)) {
                    modeMusicIds.add(item);

                }

            }
            modeMusicIds.add(0, mid);
        }
    }

}
