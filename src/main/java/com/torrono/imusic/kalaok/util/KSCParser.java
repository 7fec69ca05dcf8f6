/*
 * Parses karaoke lyric script text into header fields and a list of timed lyric lines, then
 * answers which line is active at a playback time in milliseconds. load pulls out the color, song
 * name and singer, then turns every karaoke.add(...) entry into a KSCParserItem and joins each
 * line's packed word-time fragments into one flat array. The lookup methods depend on the line
 * count and on the first and last line times cached at the end of setWords, so they mean nothing
 * before load. After release or empty input, getItem and getObject return null, the position
 * methods return -1 and getCount returns 0. Most position lookups guess a line by linear
 * interpolation over the song's time span, then scan neighbouring lines to correct the guess.
 */
package com.torrono.imusic.kalaok.util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KSCParser {
    /**
     * Packed as 0xRRGGBB with no alpha; stays 0 when the text has no color entry.
     */
    public int m_rgb_color;
    public String m_singer;
    public String m_song_name;
    public ArrayList<KSCParserItem> m_lstContent;
    /**
     * Millisecond times cached by setWords: the first line's end, the first line's start and the
     * last line's end.
     */
    protected int m_first_to;
    protected int m_min_mesc;
    protected int m_max_mesc;
    /**
     * Set only by setWords; getTotalCount keeps returning it after release.
     */
    protected int m_lstCoSize;
    /**
     * Each element packs a start time in the high 32 bits and an end time in the low 32 bits,
     * covering all lines in text order.
     */
    protected long[] m_time_fragment = null;

    public KSCParser(String allWords) {
		// Null or empty text leaves every field at its default, including a null m_lstContent.
		if (null == allWords || allWords.length() == 0) {
			return;
		}
		load(allWords);
	}
    
    public void load(String allWords){
		setColor(allWords);
		setSongname(allWords);
		setSingername(allWords);
		setWords(allWords);
	}
    
    public void release(){
		if(m_lstContent!=null){
			m_lstContent.clear();
			m_lstContent=null;
		}
		if(m_time_fragment!=null)m_time_fragment=null;
	}
    /**
     *设置颜色
     * @param str
     */
    protected void setColor(String str) {
		Pattern pattern = null;
		Matcher matcher = null;
		// Needs single spaces around ":=" and after each comma, for example "b := rgb(255, 0,
		// 128)", which yields 0xFF0080; the classes [r,R] and so on also accept a comma.
		String regex = "b\\s\\:\\=\\s[r,R][g,G][b,B]\\((\\d{1,})\\,\\s(\\d{1,})\\,\\s(\\d{1,})\\)";
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(str);

		if (!matcher.find()) {
		} else {
			if (matcher.groupCount() != 3) {
				m_rgb_color = 0xFFFFFFFF;
			} else {
				int r = Integer.parseInt(matcher.group(1));
				int g = Integer.parseInt(matcher.group(2));
				int b = Integer.parseInt(matcher.group(3));
				// Masking keeps each channel to 8 bits, so a value of 300 becomes 44.
				r &= 0xFF;
				g &= 0xFF;
				b &= 0xFF;
				m_rgb_color = r << 16 | g << 8 | b;
			}
		}
	}
    /**
     *设置歌曲名字
     * @param str
     */

	protected void setSongname(String str) {
		Pattern pattern = null;
		Matcher matcher = null;
		// Only the first match counts, and the name must hold at least one character, for example
		// "karaoke.songname := 'Title'".
		String regex = "karaoke\\.songname\\s\\:\\=\\s\\'([^\\']{1,})\\'";
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(str);

		if (!matcher.find()) {
		} else {
			System.out.println(matcher.group());
			if (matcher.groupCount() > 0) {
				m_song_name = matcher.group(1);
			}
		}
	}
	/**
	 *设置歌手名字
	 * @param str
	 */
	protected void setSingername(String str) {
		Pattern pattern = null;
		Matcher matcher = null;
		// Unlike the song name, an empty singer '' is accepted and stored as "".
		String regex = "karaoke\\.singer\\s\\:\\=\\s\\'([^\\']*)\\'";
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(str);

		if (!matcher.find()) {
		} else {
			System.out.println(matcher.group());
			m_singer = matcher.group(1);
		}
	}
	/**
	 *设置歌词
	 * @param str
	 */
	protected void setWords(String str) {
		Pattern pattern = null;
		Matcher matcher = null;
		int startPosition = 0;
		// The lazy group stops at the first ");", so one entry's body cannot contain that
		// sequence.
		String regex = "karaoke\\.add\\((.*?)\\);";
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(str);
		Pattern pattern2 = Pattern
				.compile("\'([^\']*)\'.*\'([^\']*)\'.*\'([^\']*)\'.*\'([^\']*)\'");
		Matcher matcher2 = null;
		ArrayList<long[]> lineFragments = new ArrayList<long[]>();
		m_lstContent = new ArrayList<KSCParserItem>();
		int _size = str.length();
		int alltime=0;
		// find(startPosition) resets the matcher and searches from the end of the previous entry;
		// the loop also stops once that end reaches the text length.
		while (matcher.find(startPosition)) {
			String src = matcher.group(1);
			matcher2 = pattern2.matcher(src);
			if (!matcher2.find()) {
			} else {
				if (matcher2.groupCount() != 4) {
				} else {
					String from = matcher2.group(3);
					String to = matcher2.group(4);
					// Entries where the third or fourth captured quoted field is empty are dropped
					// entirely, and they add no fragments.
					if (from.length() > 0 && to.length() > 0) {
						KSCParserItem mItem = new KSCParserItem(src);
						
						long[] fragments = mItem.getTimeFragment();
						if (fragments != null) {
							alltime += fragments.length;
							lineFragments.add(fragments);
						}
						m_lstContent.add(mItem);
					} else {
					}
				}
			}
			startPosition = matcher.end();
			if (startPosition >= _size) {
				break;
			}
		}
		// Flattens the per-line arrays in order; for example, lines with 3 and 2 fragments give 5
		// entries, with the second line's copied at offset 3.
		m_time_fragment = new long[alltime];
		int offset = 0;
		for (long[] ls : lineFragments) {
			System.arraycopy(ls, 0, m_time_fragment, offset, ls.length);
			offset = offset + ls.length;
		}
		// Values come from the first and last entries in text order, so the lookups below treat
		// the script as already sorted by time.
		m_lstCoSize = m_lstContent.size();
		if (m_lstCoSize > 0) {
			m_min_mesc = m_lstContent.get(0).getFrom();
			m_first_to = m_lstContent.get(0).getTo(); // 获取第一句歌词的结束时间
			m_max_mesc = m_lstContent.get(m_lstCoSize - 1).getTo();// 获取最后一句歌词的结束时间
		}
	}
    /**
     * 根据歌曲的开始时间和结束时间及当前时间去得到该时间所对应的歌曲位置
     * @param mesc
     * @return
     */

	public KSCParserItem getItem(int mesc) {
		if (m_lstContent == null || m_lstCoSize == 0) {
			 return null;
		}
		KSCParserItem mObject = m_lstContent.get(this.m_lstCoSize - 1);
		int mesc_first = mObject.getFrom();
		// 不在最后一句的时间范围内时返回最后一句
		if (mesc_first > mesc || mesc > mObject.m_msec_to) {
			return mObject;
		}
		if (mesc_first > 0 && mesc > mObject.getTo()) {
			return null;
		}
		if (mesc_first > 0) {
			int a = Math.min(this.m_lstCoSize - 1, this.m_lstContent.size() * mesc / mesc_first);
			mObject = this.m_lstContent.get(a);
			if (!mObject.isMyTime(mesc)) {
				if (mesc < mObject.getFrom()) {
					for (int i = a - 1; i >= 0; i--) {
						mObject = this.m_lstContent.get(i);
						if (mObject.isMyTime(mesc)) {
							return mObject;
						}
					}
				} else if (mesc > mObject.getTo()) {
					for (int i = a + 1; i < this.m_lstCoSize; i++) {
						mObject = this.m_lstContent.get(i);
						if (mObject.isMyTime(mesc)) {
							return mObject;
						}
					}
				}
			} else {
				return mObject;
			}

		}
		return null;
	}

	public long[] getTimeFragment() {
		return m_time_fragment;
	}
	
    public KSCParserItem getObject(int position) {
        if (position >= 0) {
            if (m_lstContent != null && position < this.m_lstCoSize) {
                return this.m_lstContent.get(position);
            }
        }
        return null;
    }

    public int getCount() {
        if (m_lstContent == null) {
            return 0;
        }
        return this.m_lstCoSize;
    }

    public int getMinMesc() {
        return m_min_mesc;
    }

    public int getMaxMesc() {
        return m_max_mesc;
    }

    public int getTotalCount() {
        return this.m_lstCoSize;
    }
    /**
     * 根据传进来的时间（直接从视频中读取）,得到播放时间在之间所在的歌词
     * @param nCurrentTime
     * @return
     */

	public int getLrcPosition(int nCurrentTime) {
		if (m_lstContent == null || m_lstCoSize == 0) {
			return -1;

		}
		if (nCurrentTime < this.m_first_to) {
			return 0;
		}

		if (nCurrentTime > this.m_max_mesc) {
			return -1;
		}
		if (this.m_max_mesc > this.m_min_mesc) {
			int temp = this.m_min_mesc;
			temp = (nCurrentTime - temp) * (this.m_lstCoSize - 1)
					/ (this.m_max_mesc - temp);// 现在已经播放的点占整首歌曲的长度百分比*歌曲行数=当前行

			if (temp < 0 || temp >= this.m_lstCoSize) {
				return -1;
			}
			KSCParserItem ki = this.m_lstContent.get(temp);// 得到该行的对象内容

			if (!ki.isMyTime(nCurrentTime)) {// 判断当前时间是否在该歌词开始歌词和介绍歌词时间之间

				if (nCurrentTime <= ki.getFrom()) {// 判断现在时间是否小于该行起始时间

					for (int i = temp - 1; i >= 0; i--) {// 如果是从后向前的方式，依次得到前几行的歌词内容，如果一直到第一行都没有找到对应的话，那当前行就是播放行
						ki = this.m_lstContent.get(i);

						if (nCurrentTime <= ki.getTo()) {
							return i;
						} else if (nCurrentTime > ki.getTo()) {

							return i + 1;
						}
					}

				} else if (nCurrentTime >= ki.getTo()) {
					for (int i = temp; i < this.m_lstCoSize; i++) {

						ki = this.m_lstContent.get(i);

						if (nCurrentTime <= ki.getTo()) {

							return i;
						}
					}

				}
				return temp;

			}
			return temp;
		}

		return -1;

	}
    /**
     *通过传进来的时间，得到当前歌曲的进度，
     * @param nCurrentMesc
     * @return
     */

	public int getPosition(int nCurrentMesc) {
		if (m_lstContent == null || m_lstCoSize == 0) {
			return -1;
		}
		if (this.m_max_mesc > this.m_min_mesc) {
			if (nCurrentMesc < this.m_first_to) {
				return 0;
			}

			if (nCurrentMesc > this.m_max_mesc) {
				return -1;
			}
			int temp = this.m_min_mesc;
			temp = (nCurrentMesc - temp) * (this.m_lstCoSize - 1)
					/ (this.m_max_mesc - temp);

			if (temp < 0 || temp >= this.m_lstCoSize) {
				return -1;
			}
			KSCParserItem ki = this.m_lstContent.get(temp);

			if (!ki.isMyTime(nCurrentMesc)) {

				if (nCurrentMesc < ki.getTo()) {

					for (int i = temp; i > 0; i--) {
						if (nCurrentMesc > this.m_lstContent
								.get(i - 1 > 0 ? i - 1 : 0).getTo()) {
							return i;
						}
					}

				} else if (nCurrentMesc > ki.getFrom()) {

					for (int i = temp; i < this.m_lstCoSize; i++) {

						ki = this.m_lstContent.get(i);
						if (nCurrentMesc <= ki.getTo()) {
							return i;
						}
					}

				}
				return temp;
			}
			return temp;
		}

		return -1;

	}

	/**
	 * Scans outward from the caller's previous result instead of interpolating, which suits
	 * repeated calls during playback; an out-of-range lastIndex restarts from 0. A time in a gap
	 * between lines gives -1, unlike the other lookups.
	 */
	public int getPosition(int lastIndex, int nCurrentMesc) {
		if (m_lstContent == null || m_lstCoSize == 0) {

			return -1;
		}

		if (nCurrentMesc < this.m_first_to) {
			return 0;
		}

		if (nCurrentMesc > this.m_max_mesc) {
			return -1;
		}
		if (this.m_max_mesc > this.m_min_mesc) {

			int temp = lastIndex;

			if (temp < 0 || temp >= this.m_lstCoSize) {
				temp = 0;
			}

			KSCParserItem ki = this.m_lstContent.get(temp);
			if(ki==null)return -1;
			if (ki.isMyTime(nCurrentMesc)) {

				return temp;

			} else if (nCurrentMesc > ki.getTo()) {
				for (int i = temp + 1; i < this.m_lstCoSize; i++) {
					if (this.m_lstContent.get(i)
							.isMyTime(nCurrentMesc)) {
						return i;
					}
				}
			} else { 
				for (int i = temp - 1; i >= 0; i--) {
					if (this.m_lstContent.get(i)
							.isMyTime(nCurrentMesc)) {
						return i;
					}
				}
			}

		}
		return -1;

	}
}
