/*
 * Holds one line of lyric text with its start and end times in milliseconds and an int array of
 * times; the constructor hands the raw line straight to setKsc.
 */
package com.torrono.imusic.kalaok.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KSCParserLine {
    public KSCParserLine(String ksc) {
        setKsc(ksc);
    }

    public String m_words; // 歌词文本
    public int m_msec_from = 0; // 行歌词开始时间
    public int m_msec_to = 0; // 行歌词结束时间
    public int[] m_ary_time;

    public void setKsc(String ksc) {
        // Each match captures the characters between a pair of single quotes, without the quotes.
        Pattern pRule = Pattern.compile("'([^']*)'");
        Matcher matcher = pRule.matcher(ksc);
        if (matcher.find() && matcher.groupCount() == 4) {
            String msecFrom = matcher.group(1);
            String msecCycle = matcher.group(2);
            String firstAngleDegree = matcher.group(3);
            String words = matcher.group(4);
        }
    }

    protected int timetoMsec(String timeStr) {
        return 0;
    }

}
