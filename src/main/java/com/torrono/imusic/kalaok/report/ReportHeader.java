/*
 * Holds the six identifying strings that ReportInformation copies into report bodies. The fields
 * are public, so they can be set after the empty constructor. store_code is read only by
 * entry_report.
 */
package com.torrono.imusic.kalaok.report;

public class ReportHeader {

    public ReportHeader(String m_dev_id, String m_user_id, String m_region,
                        String m_platform, String m_store_code, String m_session_id) {
        this.m_dev_id = m_dev_id;
        this.m_user_id = m_user_id;
        this.m_region = m_region;
        this.m_platform = m_platform;
        this.m_store_code = m_store_code;
        this.m_session_id = m_session_id;
    }

    public ReportHeader() {

    }

    public String m_dev_id;
    public String m_user_id;
    public String m_region;
    public String m_platform;
    public String m_store_code;
    public String m_session_id;

}
