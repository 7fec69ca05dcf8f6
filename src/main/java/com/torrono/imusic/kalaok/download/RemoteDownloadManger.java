/*
 * Keeps the karaoke download queue, keyed by media code, where each song pairs a LocalSongInfo
 * record with up to two RemoteDownloadLoader instances: one for the mp3 file and one for the ksc
 * file. initital must run first. It builds the map, a 10-thread pool, the RemoteDownloadDatabase,
 * the status cache and a monitor thread, then reloads saved songs and restarts those still marked
 * DOING. New songs enter through insertDownload or insertDatabaseDownload, which write the
 * database and call startDownload to hand the loaders' worker threads to the pool. Once a second
 * the monitor's updateStatus sums loader progress into each record and writes changed records
 * back, holding the downloads map as its lock.
 */
package com.torrono.imusic.kalaok.download;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemoteDownloadManger {
    /**
     * Status codes stored in LocalSongInfo.m_status and used as the first number of the
     * "status:down/total" detail strings built below.
     */
    public static final int DOWN_UNDO = 0;
    public static final int DOWN_DOING = 1;
    public static final int DOWN_DONE = 2;
    public static final int DOWN_FAIL = 3;
    private Context context;
    private String musicDir;
    static final int THREAD_MAX_NUM = 10;
    static final String FILE_SPLIT = "/";
    /**
     * In-memory queue keyed by media code. Its monitor also guards statusMap and the database in
     * startDownload, updateStatus and release, so once created it is only cleared, never
     * reassigned.
     */
    private HashMap<String, RemoteDownloadInfo> downloads;
    /**
     * Created in initital with THREAD_MAX_NUM workers; when it is null, startDownload starts
     * worker threads directly instead.
     */
    ExecutorService threadPool;
    private RemoteDownloadDatabase database;
    private MonitorThread monitor;
    /**
     * Last detail string seen per media code, e.g. "1:512/2048". updateStatus writes a song to the
     * database only when its new detail differs from this entry.
     */
    HashMap<String, String> statusMap;

    public RemoteDownloadManger(Context context, String music_dir) {
        this.context = context;
        this.musicDir = music_dir;
    }

    /**
     * 恢复之前未完成的下载
     */
    private void resumeDownloads() {
        // Does nothing before initital has built the map and database. Rows are put without
        // checking the map first. DONE and FAIL rows get no loaders, DOING rows are restarted, and
        // rows with any other status are not loaded at all.
        if (this.database == null || this.downloads == null) {
            return;
        }

        ArrayList<LocalSongInfo> list = database.getDownloadList();
        if (list == null) return;

        for (LocalSongInfo song : list) {
            String key = song.m_media_code;

            if (song.m_status == DOWN_DONE) {
                RemoteDownloadInfo info = new RemoteDownloadInfo();
                info.songInfo = song;
                info.m_mp3_loader = null;
                info.m_ksc_loader = null;
                this.downloads.put(key, info);
            } else if (song.m_status == DOWN_FAIL) {
                RemoteDownloadInfo info = new RemoteDownloadInfo();
                info.songInfo = song;
                info.m_mp3_loader = null;
                info.m_ksc_loader = null;
                this.downloads.put(key, info);
            } else if (song.m_status == DOWN_DOING) {
                // DOING rows get both loaders because startDownload reads the mp3 loader without a
                // null check.
                RemoteDownloadInfo new_info = new RemoteDownloadInfo();
                new_info.songInfo = song;
                new_info.m_mp3_loader = new RemoteDownloadLoader(context);
                new_info.m_ksc_loader = new RemoteDownloadLoader(context);

                this.downloads.put(song.m_media_code, new_info);
                this.startDownload(new_info);
            }
        }
    }

    /**
     * 从数据库初始化
     */
    public ArrayList<LocalSongInfo> getDownloadListFromDatabase() {
        // Returns null before initital or when the database yields no list. Otherwise it returns
        // the full database list, including songs that were already in memory and so were skipped
        // below.
        if (this.database == null || this.downloads == null) {
            return null;
        }

        ArrayList<LocalSongInfo> list = database.getDownloadList();
        if (list == null)
            return null;

        // Applies the same mapping as resumeDownloads, but skips codes already in memory. Every
        // DOING row not yet in memory starts its loaders.
        synchronized (this.downloads) {
            for (LocalSongInfo song : list) {
                String key = song.m_media_code;
                if (this.downloads.containsKey(key)) continue;

                if (song.m_status == DOWN_DONE) {
                    RemoteDownloadInfo info = new RemoteDownloadInfo();
                    info.songInfo = song;
                    info.m_mp3_loader = null;
                    info.m_ksc_loader = null;
                    this.downloads.put(key, info);
                } else if (song.m_status == DOWN_FAIL) {
                    RemoteDownloadInfo info = new RemoteDownloadInfo();
                    info.songInfo = song;
                    info.m_mp3_loader = null;
                    info.m_ksc_loader = null;
                    this.downloads.put(key, info);
                } else if (song.m_status == DOWN_DOING) {
                    RemoteDownloadInfo new_info = new RemoteDownloadInfo();
                    new_info.songInfo = song;
                    new_info.m_mp3_loader = new RemoteDownloadLoader(context);
                    new_info.m_ksc_loader = new RemoteDownloadLoader(context);

                    this.downloads.put(song.m_media_code, new_info);
                    this.startDownload(new_info);
                }
            }
        }

        return list;
    }

    /**
     * 开始下载
     */
    private void startDownload(final RemoteDownloadInfo down_info) {
        // Precondition: down_info.m_mp3_loader must be non-null, since run dereferences it. The
        // ksc loader may be absent.
        if (down_info == null || down_info.songInfo == null) return;

        // The work runs on its own thread, so callers that hold the downloads lock return without
        // waiting for the loaders' initial calls.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 初始化
                RemoteDownloadThread[] mp3_threads = down_info.m_mp3_loader.initial(down_info.songInfo.m_single_remote_url, down_info.songInfo.m_single_filename, 2);
                RemoteDownloadThread[] ksc_threads = null;
                if (down_info.m_ksc_loader != null)
                    ksc_threads = down_info.m_ksc_loader.initial(down_info.songInfo.m_ksc_remote_url, down_info.songInfo.m_ksc_filename, 1);

                // 放入线程池中
                if (mp3_threads != null) {
                    for (RemoteDownloadThread thread : mp3_threads) {
                        // Each worker gets priority 7 and is submitted to the pool. Without a
                        // pool, before initital or after release, it starts as a plain thread.
                        thread.setPriority(7);
                        if (threadPool == null)
                            thread.start();
                        else
                            threadPool.submit(thread);
                    }
                }

                if (ksc_threads != null) {
                    for (RemoteDownloadThread thread : ksc_threads) {
                        thread.setPriority(7);
                        if (threadPool == null)
                            thread.start();
                        else
                            threadPool.submit(thread);
                    }
                }
                // Seeds statusMap with the record's current values, e.g. "1:0/0" for a freshly
                // inserted song, so updateStatus compares its next detail against these starting
                // values.
                String detail = String.format("%d:%d/%d", down_info.songInfo.m_status, down_info.songInfo.m_down_size, down_info.songInfo.m_total_size);
                // Written under the downloads lock because updateStatus reads and writes statusMap
                // from the monitor thread.
                if (downloads != null) {
                    synchronized (downloads) {
                        if (statusMap != null)
                            statusMap.put(down_info.songInfo.m_media_code, detail);
                    }
                }
            }
        }).start();
    }

    /**
     * 添加下载内容
     */
    public void insertDownload(String m_media_code, String m_song_name, String m_singer_name, String m_single_remote_url, String m_ksc_remote_url, String m_stereo_filename) {
        if (this.database == null || this.downloads == null) {
            return;
        }

        // A code already in the map is restarted only when its record failed. The old row and map
        // entry are removed first so a fresh record replaces them; DOING and DONE entries are left
        // as they are.
        boolean go_download = false;
        synchronized (this.downloads) {
            if (this.downloads.containsKey(m_media_code)) {
                RemoteDownloadInfo info = this.downloads.get(m_media_code);
                if (info == null || info.songInfo.m_status == DOWN_FAIL) {
                    go_download = true;
                    if (database != null)
                        database.deleteDownload(m_media_code);
                    this.downloads.remove(m_media_code);
                }
            } else {
                go_download = true;
            }

            if (go_download) {
                LocalSongInfo info = new LocalSongInfo();

                String mp3_file_name = RemoteDownloadThread.getURLFilename(m_single_remote_url);
                // Both null and the literal text "null" count as a missing file name. Without an
                // mp3 name the method returns and no record is created. A missing ksc name only
                // leaves ksc_filename null, so no ksc loader is made.
                if (mp3_file_name == null || "null".equals(mp3_file_name)) return;
                // Files land in musicDir under the URL's file name, e.g. a directory
                // "/sdcard/music" and a name "a.mp3" give "/sdcard/music/a.mp3".
                String mp3_filename = musicDir + FILE_SPLIT + RemoteDownloadThread.getURLFilename(m_single_remote_url);
                String ksc_filename = null;
                String ksc_file_name = RemoteDownloadThread.getURLFilename(m_ksc_remote_url);
                if (ksc_file_name != null && !"null".equals(ksc_file_name))
                    ksc_filename = musicDir + FILE_SPLIT + RemoteDownloadThread.getURLFilename(m_ksc_remote_url);
                info.m_media_code = m_media_code;
                info.m_song_name = m_song_name;
                info.m_singer_name = m_singer_name;
                info.m_single_filename = mp3_filename;
                info.m_ksc_filename = ksc_filename;
                info.m_single_remote_url = m_single_remote_url;
                info.m_ksc_remote_url = m_ksc_remote_url;
                // New records start as DOING with zero sizes; the monitor later fills in the sizes
                // from the loaders.
                info.m_status = RemoteDownloadManger.DOWN_DOING;
                info.m_stereo_filename = m_stereo_filename;
                info.m_down_size = 0;
                info.m_total_size = 0;

                database.insertDownload(info);

                // Inside this lock the code is absent on both paths that reach here, because a
                // failed entry was removed above and a new code was never present.
                if (!this.downloads.containsKey(info.m_media_code)) {
                    RemoteDownloadInfo new_info = new RemoteDownloadInfo();
                    new_info.songInfo = info;
                    new_info.m_mp3_loader = new RemoteDownloadLoader(context);
                    if (ksc_filename != null)
                        new_info.m_ksc_loader = new RemoteDownloadLoader(context);
                    this.downloads.put(info.m_media_code, new_info);
                    this.startDownload(new_info);
                }
            }
        }
    }

    /**
     * 添加数据库中下载列表中一首歌
     *
     * @param songInfo 要下载的歌的song_info
     */
    public void insertDatabaseDownload(LocalSongInfo songInfo) {
        // The entry is put in the downloads map, so getStatus, getSongList and updateStatus see it.
        if (songInfo == null || songInfo.m_media_code == null || this.database == null) return;
        // Unlike insertDownload, the record is stored as given, without building file names or
        // resetting status and sizes. An existing map entry for the code is replaced without
        // releasing its loaders, and the map must already exist.
        database.insertDownload(songInfo);
        RemoteDownloadInfo new_info = new RemoteDownloadInfo();
        new_info.songInfo = songInfo;
        new_info.m_mp3_loader = new RemoteDownloadLoader(context);
        new_info.m_ksc_loader = new RemoteDownloadLoader(context);
        synchronized (this.downloads) {
            this.downloads.put(songInfo.m_media_code, new_info);
        }
        this.startDownload(new_info);

    }

    /**
     * 删除数据库中下载列表中指定的一首歌
     *
     * @param mediacode 要删除的歌的media code
     */
    public void removeDatabaseDownload(String mediacode) {
        // Only the database row is deleted; any in-memory entry for the code stays in place.
        if (mediacode == null || this.database == null) return;
        database.deleteDownload(mediacode);
    }

    /**
     * 取消下载
     */
    public void cancelDownload(String m_media_code) {
        // Requires initital to have run, since the map is locked without a null check. Both
        // loaders are released before the database row is deleted, and an unknown code changes
        // nothing.
        synchronized (this.downloads) {
            if (this.downloads.containsKey(m_media_code)) {
                RemoteDownloadInfo info = this.downloads.remove(m_media_code);
                if (info != null) {
                    if (info.m_ksc_loader != null) {
                        info.m_ksc_loader.release();
                    }
                    if (info.m_mp3_loader != null) {
                        info.m_mp3_loader.release();
                    }
                }
                database.deleteDownload(m_media_code);
            }
        }
    }

    /**
     * 初始化
     */
    public void initital() {
        // Each part is created only when missing, so repeated calls reuse them. resumeDownloads
        // still runs on every call.
        if (this.downloads == null) this.downloads = new HashMap<String, RemoteDownloadInfo>();
        if (this.threadPool == null) {
            this.threadPool = Executors.newFixedThreadPool(THREAD_MAX_NUM);
        }

        if (this.database == null) {
            this.database = new RemoteDownloadDatabase(this.context);
        }

        if (this.statusMap == null) {
            this.statusMap = new HashMap<String, String>();
        }

        if (this.monitor == null) {
            this.monitor = new MonitorThread();
            this.monitor.start();
        }

        this.resumeDownloads();
    }

    /**
     * 释放
     */
    public void release() {
        // terminate clears the loop flag and interrupt ends the one-second sleep, so the monitor
        // exits its loop instead of calling updateStatus again.
        if (this.monitor != null) {
            this.monitor.terminate();
            this.monitor.interrupt();
            this.monitor = null;
        }

        if (this.downloads != null) {
            synchronized (this.downloads) {
                for (RemoteDownloadInfo info : this.downloads.values()) {
                    if (info != null) {
                        if (info.m_ksc_loader != null) {
                            info.m_ksc_loader.release();
                            info.m_ksc_loader = null;
                        }
                        if (info.m_mp3_loader != null) {
                            info.m_mp3_loader.release();
                            info.m_mp3_loader = null;
                        }
                    }
                }
                // The map is cleared rather than set to null, so it stays usable as the lock for
                // the teardown below.
                this.downloads.clear();
            }
        }
        if (this.threadPool != null) {
            // shutdown accepts no new work but lets already submitted workers finish. Once the
            // field is null, later startDownload calls start threads directly.
            this.threadPool.shutdown();
            this.threadPool = null;
        }

        if (this.downloads != null) {
            // The database and status cache are dropped under the lock, so an updateStatus already
            // in progress finishes before they go.
            synchronized (this.downloads) {
                if (this.database != null) {
                    this.database.closeDatabase();
                    this.database = null;
                }

                if (this.statusMap != null) {
                    this.statusMap.clear();
                    this.statusMap = null;
                }
            }
        }
    }

    /**
     * 获取下载状态
     */
    public HashMap<String, String> getStatus() {
        // Builds a fresh map from media code to "status:down/total" using the values last stored
        // in each record, not live loader sizes.
        HashMap<String, String> results = new HashMap<String, String>();
        if (this.downloads != null) {
            synchronized (this.downloads) {
                ArrayList<String> list = new ArrayList<String>();
                list.addAll(this.downloads.keySet());

                for (String key : list) {
                    if (this.downloads.containsKey(key)) {
                        RemoteDownloadInfo info = this.downloads.get(key);
                        if (info == null || info.songInfo == null) continue;

                        String detail = String.format("%d:%d/%d", info.songInfo.m_status, info.songInfo.m_down_size, info.songInfo.m_total_size);
                        results.put(info.songInfo.m_media_code, detail);
                    }
                }
            }
        }
        return results;
    }

    public void removeLoaclSong(String media_code) {
        // Deletes only the database row, so an in-memory entry stays visible to getStatus and
        // getSongList. database is used without a null check, so this needs initital.
        database.deleteDownload(media_code);
    }

    /**
     * 获取歌信息列表
     */
    public ArrayList<LocalSongInfo> getSongList() {
        // Returns the map's own LocalSongInfo objects, so updateStatus keeps changing their fields
        // after this returns.
        ArrayList<LocalSongInfo> results = new ArrayList<LocalSongInfo>();
        if (this.downloads != null) {
            synchronized (this.downloads) {
                for (RemoteDownloadInfo info : this.downloads.values()) {
                    if (info != null && info.songInfo != null)
                        results.add(info.songInfo);
                }
            }
        }
        return results;
    }

    /**
     * 获取歌的信息
     */
    public LocalSongInfo getOneLocalSongInfo(String m_media_code) {
        LocalSongInfo info = null;
        if (this.downloads != null) {
            synchronized (this.downloads) {
                RemoteDownloadInfo down_info = this.downloads.get(m_media_code);
                if (down_info != null) {
                    info = down_info.songInfo;

                    // For DOING songs the sizes are refreshed from the loaders now rather than
                    // waiting for the monitor. The percent adds 2 to the downloaded size, e.g. 498
                    // of 1000 bytes gives 500*100/1000 = 50.
                    if (info.m_status == DOWN_DOING) {
                        long down_size = 0;
                        long total_size = 0;
                        if (down_info.m_ksc_loader != null) {
                            down_size += down_info.m_ksc_loader.getDownSize();
                            total_size += down_info.m_ksc_loader.getTotalSize();
                        }
                        if (down_info.m_mp3_loader != null) {
                            down_size += down_info.m_mp3_loader.getDownSize();
                            total_size += down_info.m_mp3_loader.getTotalSize();
                        }
                        info.m_down_size = (int) down_size;
                        info.m_total_size = (int) total_size;
                        // While no total size is known, m_percent keeps its previous value.
                        if (total_size > 0)
                            info.m_percent = (int) ((down_size + 2) * 100L / total_size);
                    }
                }
            }
        }

        // Codes that are not in memory are read from the database.
        if (this.database != null) {
            if (info == null)
                info = database.queryLocalSongInfo(m_media_code);
        }

        // null when the code is neither in memory nor in the database, or after release.
        return info;
    }

    public LocalSongInfo getOneDatabaseSongInfo(String m_media_code) {
        if (m_media_code == null || this.database == null) return null;
        return database.queryLocalSongInfo(m_media_code);
    }

    public void updateAllDownListStatus(ArrayList<LocalSongInfo> infos) {
        // A null or empty list, or a missing database, makes this a no-op, and in-memory records
        // are never touched.
        if (infos == null || infos.size() == 0 || this.database == null) return;
        database.updateDownloadStatus(infos);
    }

    /**
     * 更新内存和数据库状态
     */
    final void updateStatus() {
        // Runs on the monitor thread once a second and examines only DOING songs.
        if (this.downloads == null) return;

        synchronized (this.downloads) {
            long down_size;
            long total_size;
            boolean flag;
            ArrayList<LocalSongInfo> update_infos = new ArrayList<LocalSongInfo>();
            ArrayList<String> keys = new ArrayList<String>();
            // The keys are copied first, then each one is checked again with containsKey before
            // use.
            keys.addAll(this.downloads.keySet());

            for (String key : keys) {
                if (this.downloads.containsKey(key)) {
                    RemoteDownloadInfo down_info = this.downloads.get(key);
                    if (down_info == null || down_info.songInfo == null || down_info.songInfo.m_status != DOWN_DOING)
                        continue;

                    down_size = 0;
                    total_size = 0;
                    flag = true;
                    if (down_info.m_ksc_loader != null) {
                        down_size += down_info.m_ksc_loader.getDownSize();
                        total_size += down_info.m_ksc_loader.getTotalSize();
                        // When both loaders exist, flag is true only when both are complete.
                        flag = down_info.m_ksc_loader.isComplete();
                    }

                    if (down_info.m_mp3_loader != null) {
                        down_size += down_info.m_mp3_loader.getDownSize();
                        total_size += down_info.m_mp3_loader.getTotalSize();
                        flag = flag && down_info.m_mp3_loader.isComplete();
                    }

                    // Sizes sum both loaders, e.g. ksc 2000 of 2000 and mp3 300000 of 1000000 give
                    // 302000 of 1002000.
                    down_info.songInfo.m_down_size = (int) down_size;
                    down_info.songInfo.m_total_size = (int) total_size;
                    // Once the loaders report complete, the song's status is copied from the mp3
                    // loader's status code. Because only DOING songs are processed, any other code
                    // stops further refreshes for this song.
                    if (flag && (down_info.m_mp3_loader != null || down_info.songInfo != null || down_info.m_mp3_loader.getStatusCode() != DOWN_DOING)) {
                        down_info.songInfo.m_status = down_info.m_mp3_loader.getStatusCode();
                    }

                    String detail = String.format("%d:%d/%d", down_info.songInfo.m_status, down_info.songInfo.m_down_size, down_info.songInfo.m_total_size);
                    // A song is written only when its detail changed since the last pass, e.g.
                    // "1:302000/1002000" after "1:300000/1002000", and statusMap is updated to
                    // match.
                    if (!detail.equalsIgnoreCase(statusMap.get(down_info.songInfo.m_media_code))) {
                        update_infos.add(down_info.songInfo);
                        statusMap.put(down_info.songInfo.m_media_code, detail);
                    }
                }
            }

            // All changed songs go to the database in one call while the lock is still held.
            if (update_infos.size() > 0)
                this.database.updateDownloadStatus(update_infos);
        }
    }

    /**
     * 监视线程，每1s更新一次状态信息
     */
    class MonitorThread extends Thread {
        /**
         * Cleared by terminate; the loop checks it after each sleep and update.
         */
        private boolean running = true;

        public void terminate() {
            this.running = false;
        }

        public void run() {
            while (running) {
                try {
                    sleep(1000);
                    updateStatus();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 下载信息
     */
    public class RemoteDownloadInfo {
        LocalSongInfo songInfo;
        public RemoteDownloadLoader m_mp3_loader;
        public RemoteDownloadLoader m_ksc_loader;
    }
}
