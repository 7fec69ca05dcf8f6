/*
 * Plain record of one download job: an id, remote and local locations, a byte range and a done
 * count, all public and filled by the second constructor or by direct assignment.
 */
package com.torrono.imusic.kalaok.download;

public class RemoteDownloadUnit {

    public long m_id;
    public long m_done;

    // 远程文件地址
    public String m_remote_url;
    // 本地文件地址
    public String m_local_url;

    // 下载范围 - 起始位置
    public long m_range_from;
    // 下载范围 - 截至位置
    public long m_range_to;
    public RemoteDownloadUnit() {

    }

    public RemoteDownloadUnit(long id, String remote_url, String local_url, long range_from, long range_to, long done) {
        this.m_id = id;
        this.m_remote_url = remote_url;
        this.m_local_url = local_url;
        this.m_range_from = range_from;
        this.m_range_to = range_to;
        this.m_done = done;
    }
}
