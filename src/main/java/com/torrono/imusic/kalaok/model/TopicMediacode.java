/*
 * Plain holder linking a topic code to one media item's code, name and singer name. The only
 * constructor sets all four together.
 */
package com.torrono.imusic.kalaok.model;

public class TopicMediacode
{
    public String m_topic_code = null;

    public String m_media_code = null;

    public String m_media_name = null;

    public String m_singer_name = null;

    public TopicMediacode(String topic_code, String media_code,
            String media_name, String singer_name)
    {
        m_topic_code = topic_code;

        m_media_code = media_code;

        m_media_name = media_name;

        m_singer_name = singer_name;

    }
}
