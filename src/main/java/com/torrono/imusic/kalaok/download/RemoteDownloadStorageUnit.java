/*
 * Plain holder for one tbl_down_file row, whose fields mirror the columns id, remote_url,
 * local_url, range_from, range_to and done; it is filled by RemoteDownloadStorage.getDownloadList
 * or by the full constructor.
 */
package com.torrono.imusic.kalaok.download;

public class RemoteDownloadStorageUnit {
    public long m_id;
    public String m_remote_url;
    public String m_local_url;
    public long m_range_from;
    public long m_range_to;
    public long m_done;

    public RemoteDownloadStorageUnit() {

    }

    public RemoteDownloadStorageUnit(long m_id, String m_remote_url, String m_local_url, long m_range_from, long m_range_to, long m_done) {
        this.m_id = m_id;
        this.m_remote_url = m_remote_url;
        this.m_local_url = m_local_url;
        this.m_range_from = m_range_from;
        this.m_range_to = m_range_to;
        this.m_done = m_done;
    }
}
