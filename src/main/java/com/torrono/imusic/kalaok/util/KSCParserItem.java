/*
 * Parses one karaoke.add(...) entry into a lyric line's start and end times, its words and
 * per-unit timing. The timing is an array of packed start/end fragments plus the character index
 * where each unit ends. KSCParser builds one item per entry and reads its range and fragments.
 * getIndex maps a time inside the line to a unit, and getCharIndex and getStringFromTimeIndex turn
 * that unit into the highlighted prefix of the words.
 */
package com.torrono.imusic.kalaok.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KSCParserItem {
    protected int m_msec_from;
    protected int m_msec_to;
    /**
     * One packed long per comma-separated duration: the start in the high 32 bits and the end in
     * the low 32 bits.
     */
    protected long[] m_ary_time;
    protected String[] m_item;
    protected String m_words;
    /**
     * For each timed unit, the index of the last character of m_words that belongs to it.
     */
    protected int[] m_time_index;

    public KSCParserItem(String ksc) {
		setKsc(ksc);
	}
    
    public void setKsc(String ksc){
    	// '[' is removed and ']' becomes a space, so a closing bracket turns into a unit boundary
    	// for the character scan below.
    	ksc=ksc.replaceAll("\\[", "");
		ksc=ksc.replaceAll("\\]", " ");
		ksc=ksc.replaceAll("\\(", "");
		ksc=ksc.replaceAll("\\)", "");
		// The greedy third group lets the words contain quotes; the fourth field must follow its
		// comma after exactly one whitespace character.
		String regex = "'(.*?)',\\s*'(.*?)',\\s*'(.*)',\\s'(.*?)'";
		Pattern pattern = Pattern.compile(regex);

		Matcher matcher = pattern.matcher(ksc);

		if (!matcher.find()) {
		} else {
			if (matcher.groupCount() >= 4) {
				String fromtime = matcher.group(1);
				String totime = matcher.group(2);
				m_words = matcher.group(3);
				String valuetime = matcher.group(4);
				// Start and end times are parsed before sectoArray, because that method starts its
				// running clock from m_msec_from.
				m_msec_from = timetoMsec(fromtime);
				m_msec_to = timetoMsec(totime);
				m_ary_time = sectoArray(valuetime);
				int length = 0;
				if (m_ary_time != null || m_ary_time.length > 0) {
					length = m_ary_time.length;
				}
				if (length > 0) {
					m_words=m_words.trim();
					m_time_index=new int[length];
					int charCount=m_words.length();
					int unitCount=0;
					for (int unit=0;unit<length;unit++)m_time_index[unit]=0;
					// Any character above 127, such as a CJK character, or a space closes a unit
					// at its index. For "ab cd" with two durations, the space gives index[0]=2,
					// and the fallback below sets index[1]=4.
					for (int i = 0;i<charCount;i++) {
						if (unitCount >= length) {
							break;
						}
						char ch=m_words.charAt(i);
						
						if(ch > 127) m_time_index[unitCount++]=i;
						else if(ch == 32) m_time_index[unitCount++]=i;
						
					}
				
					// Only the first unfilled slot gets the last character index; any later slots
					// stay 0.
					if(unitCount<length)m_time_index[unitCount]=charCount-1;
				}

			}
		}
    }

    protected String cutString(String src) {
        if (src != null) {
            return src.substring(1, src.length() - 1);
        } else {
            return src;
        }
    }

    public int getCharIndex(int nindex) {
        // A missing table or an out-of-range index falls back to the last character of the words.
        return (this.m_time_index != null && nindex < this.m_time_index.length && nindex >= 0) ? this.m_time_index[nindex] : this.m_words.length()-1;
    }
    
    /**
     * Returns the lyric up to and including unit index. An out-of-range index returns the whole
     * lyric.
     */
    public String getStringFromTimeIndex(int index){
    	String result="";
    	if(m_time_index!=null && m_words!=null && (index < m_time_index.length) && index>=0){
    		int count=this.m_time_index[index]+1;
    		// The stored index is inclusive, hence the +1; with index[0]=2 in "ab cd", unit 0
    		// yields "ab ".
    		result=this.m_words.substring(0, count);
    	}else result=this.m_words;
    	return result;
    }

    protected String[] getItems(String src) {
        String[] str;
        // A string made entirely of CJK ideographs in this range is split into single characters;
        // anything else is split on spaces.
        String regex = "[\u4e00-\u9fa5]+";
        Pattern pattern = null;
        Matcher matcher = null;
        pattern = Pattern.compile(regex);
        matcher = pattern.matcher(src);
        if (matcher.matches()) {
            str = new String[src.length()];
            int _leg = src.length();
            for (int i = 0; i < _leg; i++) {
                str[i] = src.charAt(i) + "";
            }
        } else {
            str = src.split(" ");
        }
        return str;
    }

    protected int timetoMsec(String src) {
        // Expects mm:ss.mmm, so "01:02.500" gives 60000+2000+500=62500; text that does not match
        // gives 0.
        String regex = "(\\d{2}):(\\d{2})\\.(\\d{3})";
        Pattern pattern = Pattern.compile(regex);

        Matcher matcher = pattern.matcher(src);

        if (!matcher.find()) {
            return 0;
        } else if (matcher.groupCount() != 3) {
            return 0;
        } else {
            int min = 60 * 1000 * Integer.parseInt(matcher.group(1));
            int sec = 1000 * Integer.parseInt(matcher.group(2));
            int msec = Integer.parseInt(matcher.group(3));
            return min + sec + msec;
        }
    }
    /**
     *得到时间片段
     * @param src
     * @return
     */
    protected long[] sectoArray(String src) {
		// Each duration advances a running clock, and fragment i spans from the old clock to the
		// new one. From 1000, "500,300" gives 1000–1500 and 1500–1800. The pattern also matches
		// empty text, so "500,,300" makes the middle piece repeat 500.
		String[] strary = src.split(",");
		if (strary != null) {
			long[] lngary = new long[strary.length];
			int currentTime = this.m_msec_from;
			int lasttime = m_msec_from;
			int result = 0;
			Pattern pattern = Pattern.compile("([\\-]?\\d*)");
			for (int i = 0; i < strary.length; i++) {
				Matcher matcher = pattern.matcher(strary[i]);
				if (!matcher.find()) {

				} else {

					try {
						result = Integer.parseInt(matcher
								.group(1));
					} catch (NumberFormatException e) {
						// 解析失败时沿用上一个时长
					}

					lasttime = lasttime + result;

					// 高32位为片段开始时间，低32位为结束时间
					long sa = (long) currentTime << 32 | lasttime;

					lngary[i] = sa;
					currentTime = lasttime;
				}
			}
			return lngary;
		} else {
			return null;
		}
	}

    public int getFrom() {
        return this.m_msec_from;
    }

    public int getTo() {
        return this.m_msec_to;
    }

    public String getWords() {
        return this.m_words;
    }

    public int getArrayLength() {
        return this.m_ary_time.length;
    }

    public boolean isMyTime(int time) {
        // Both ends are inclusive, so a time equal to one line's end and the next line's start
        // matches both; lookups take whichever they test first.
        return this.m_msec_from <= time && time <= this.m_msec_to;
    }

    public int getIndex(int time) {
        if (!isMyTime(time))
            return -1;

        int offset = time - this.m_msec_from;
        int length = this.m_msec_to - this.m_msec_from;

        if (length > 0 && this.m_ary_time != null && this.m_ary_time.length != 0) {

            int guess =((m_ary_time.length-1)*offset)/length;
            
            if(guess<0 || guess>=m_ary_time.length)return -1;
            long fragment=m_ary_time[guess];
            int start=(int)(fragment>>32);
            int end=(int)fragment;
            if(start<=time && time<=end)return guess;
            if(time<=start){
            	int i=0;
                for (i = 0; i < guess; ++i) {
                    if (time <= (int) this.m_ary_time[i]) {
                        return i;
                    }
                }
                return guess;
            }
            else{
            	int i=guess;
                for (; i < this.m_ary_time.length; ++i) {
                    if (time <= (int) this.m_ary_time[i]) {
                        return i;
                    }
                }
                return guess;
            }
        } else {
            return -1;
        }
    }
    
    public long [] getTimeFragment(){
    	return m_ary_time;
    }

    public long getDurationByIndex(int n) {
        // Returns the packed start/end value, not a duration; a missing array or an index past the
        // end gives 0.
        if(m_ary_time==null || n>=m_ary_time.length)return 0;
        return this.m_ary_time[n];
    }
}
