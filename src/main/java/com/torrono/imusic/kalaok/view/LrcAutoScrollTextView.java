/*
 * Shows a KSC karaoke script and keeps it in step with playback. setLrcLocalUrl reads the script
 * from a local file, or downloads it on a worker thread, and hands it to setParser. start() posts
 * m_refresh on the main-looper handler, which reads the time from the listener every REFRESH_DELAY
 * ms. It then picks the current line with findLine and redraws. onDraw centres that line, slides
 * new lines in, and paints the sung part over it in the highlight colour. A listener must be set
 * for anything to move, because refreshTime does nothing without one.
 */
package com.torrono.imusic.kalaok.view;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.KSCParser;
import com.torrono.imusic.kalaok.util.KSCParserItem;

/**
 * Karaoke lyric view: it draws the lines of a KSC script and scrolls them with the playback time
 * that its OnTimeChangerListener reports, colouring the part already sung.
 */
public class LrcAutoScrollTextView extends TextView {

	/**
	 * Supplies the current playback position, in milliseconds.
	 */
	public interface OnTimeChangerListener {
		long getCurrentTime();
	}

	/** type 0: the current line is coloured word by word; type 1: the whole current line. */
	public static final int TYPE_WORD = 0;
	public static final int TYPE_LINE = 1;

	private static final int REFRESH_DELAY = 50;
	private static final int SCROLL_TIME = 300;

	private KSCParser m_parser;
	private OnTimeChangerListener m_listener;
	private int m_type = TYPE_WORD;
	private boolean m_isStart = false;
	private boolean m_isPausing = false;
	private int m_curLine = 0;
	private long m_curTime = 0;
	/**
	 * Each load and each clear() increases this number. A download's result is applied only if the
	 * number has not changed since the download began, so an older, slower download cannot replace
	 * a newer script.
	 */
	private int m_loadId = 0;
	private Paint m_paint;
	private int m_normalColor;
	private int m_hightColor;
	/**
	 * Because this handler uses the main looper, the download thread's post runs setParser and
	 * invalidate on the UI thread.
	 */
	private Handler m_handler = new Handler(Looper.getMainLooper());

	private Runnable m_refresh = new Runnable() {
		@Override
		public void run() {
			// Once the view is paused or stopped, the task stops posting itself again, and the
			// refresh loop ends until start() or continueI() posts it anew.
			if (m_isStart && !m_isPausing) {
				refreshTime();
				m_handler.postDelayed(this, REFRESH_DELAY);
			}
		}
	};

	public LrcAutoScrollTextView(Context context) {
		super(context);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		init();
	}

	public LrcAutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LrcAutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_paint.setTextAlign(Paint.Align.LEFT);
		m_normalColor = Color.WHITE;
		m_hightColor = getResources().getColor(R.color.n_pink);
	}

	public void setOnTimeChangleListener(OnTimeChangerListener listener) {
		m_listener = listener;
	}

	public void setType(int type) {
		m_type = type;
		invalidate();
	}

	/**
	 * Loads the KSC script from a local file, or from an http(s) address in the background.
	 * Returns false when there is nothing to show: no path, or a local file without lyric lines.
	 */
	public boolean setLrcLocalUrl(String url) {
		clear();
		if (url == null || url.trim().length() == 0) {
			return false;
		}
		final int loadId = ++m_loadId;
		if (url.startsWith("http://") || url.startsWith("https://")) {
			final String remote = url;
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String content = loadRemote(remote);
					m_handler.post(new Runnable() {
						@Override
						public void run() {
							if (loadId == m_loadId && content != null) {
								setParser(new KSCParser(content));
							}
						}
					});
				}
			}).start();
			// This returns true before the download ends. If the download fails, gives a non-OK
			// status or yields no lines, the view simply stays empty.
			return true;
		}
		String content = CommonTools.loadTextfile(url);
		if (content == null) {
			return false;
		}
		KSCParser parser = new KSCParser(content);
		if (parser.getCount() == 0) {
			return false;
		}
		setParser(parser);
		return true;
	}

	private void setParser(KSCParser parser) {
		m_parser = parser;
		m_curLine = 0;
		invalidate();
	}

	private static String loadRemote(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// These limits are in milliseconds: each of the connect and the read may take up to 15
			// s.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			// The whole body is buffered first and then decoded as UTF-8.
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public void start() {
		m_isStart = true;
		m_isPausing = false;
		m_curLine = 0;
		m_handler.removeCallbacks(m_refresh);
		m_handler.post(m_refresh);
	}

	public void pause() {
		m_isPausing = true;
		m_handler.removeCallbacks(m_refresh);
	}

	public void continueI() {
		if (m_isStart) {
			m_isPausing = false;
			m_handler.removeCallbacks(m_refresh);
			m_handler.post(m_refresh);
		}
	}

	public boolean isPausing() {
		return m_isPausing;
	}

	/**
	 * Drops the lyrics shown; the play state stays, so a newly loaded script goes on scrolling.
	 */
	public void clear() {
		m_loadId++;
		if (m_parser != null) {
			m_parser.release();
			m_parser = null;
		}
		m_curLine = 0;
		m_curTime = 0;
		invalidate();
	}

	/**
	 * Drops the lyrics and stops scrolling.
	 */
	public void clearLrc() {
		m_isStart = false;
		m_isPausing = false;
		m_handler.removeCallbacks(m_refresh);
		clear();
	}

	public void release() {
		clearLrc();
		m_listener = null;
	}

	private void refreshTime() {
		if (m_listener == null || m_parser == null || m_parser.getCount() == 0) {
			return;
		}
		m_curTime = m_listener.getCurrentTime();
		m_curLine = findLine((int) m_curTime);
		invalidate();
	}

	/**
	 * The last line that has started at the given time (0 before the first one).
	 */
	private int findLine(int time) {
		int count = m_parser.getCount();
		int i = Math.max(0, Math.min(m_curLine, count - 1));
		while (i > 0 && m_parser.getObject(i).getFrom() > time) {
			i--;
		}
		while (i + 1 < count && m_parser.getObject(i + 1).getFrom() <= time) {
			i++;
		}
		return i;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (m_parser == null || m_parser.getCount() == 0) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		float textSize = getTextSize();
		float lineHeight = textSize * 2;
		m_paint.setTextSize(textSize);
		Paint.FontMetrics fm = m_paint.getFontMetrics();
		// This offset puts the middle of the glyphs, not their baseline, on each line's y.
		float baseOffset = -(fm.ascent + fm.descent) / 2;

		KSCParserItem cur = m_parser.getObject(m_curLine);
		// A new line slides up from the next position during its first SCROLL_TIME ms.
		float progress = 1;
		if (m_isStart && cur != null && m_curTime >= cur.getFrom() && m_curLine > 0) {
			progress = Math.min(1f, (m_curTime - cur.getFrom()) / (float) SCROLL_TIME);
		}
		float centerY = getPaddingTop() + height / 2f + (1 - progress) * lineHeight;
		// Enough lines are drawn to fill half the height, plus two spare so that sliding never
		// leaves a gap. For example, height 400 and text size 20 give lineHeight 40, which makes 5
		// + 2 = 7 lines on each side.
		int around = (int) (height / lineHeight / 2) + 2;
		int from = Math.max(0, m_curLine - around);
		int to = Math.min(m_parser.getCount() - 1, m_curLine + around);
		canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
		for (int i = from; i <= to; i++) {
			KSCParserItem item = m_parser.getObject(i);
			String words = item.getWords();
			if (words == null) {
				continue;
			}
			float y = centerY + (i - m_curLine) * lineHeight;
			float textWidth = m_paint.measureText(words);
			// A line wider than the view is shrunk to fit: 500 px of text in a 400 px view gets
			// scale 0.8, and its baseline offset shrinks with it.
			float scale = textWidth > width ? width / textWidth : 1f;
			m_paint.setTextSize(textSize * scale);
			textWidth = m_paint.measureText(words);
			float x = getPaddingLeft() + (width - textWidth) / 2;
			float baseline = y + baseOffset * scale;
			m_paint.setColor(m_normalColor);
			canvas.drawText(words, x, baseline, m_paint);
			// The highlight is the same text drawn again, clipped to the sung width, so it exactly
			// covers the white glyphs.
			if (i == m_curLine && m_isStart) {
				float sung = sungWidth(item, words, textWidth);
				if (sung > 0) {
					canvas.save();
					canvas.clipRect(x, y - lineHeight / 2, x + sung, y + lineHeight / 2);
					m_paint.setColor(m_hightColor);
					canvas.drawText(words, x, baseline, m_paint);
					canvas.restore();
				}
			}
			// This restores the size, because the next line measures itself at the full text size.
			m_paint.setTextSize(textSize);
		}
		canvas.restore();
	}

	/**
	 * Width of the part of the current line sung at m_curTime, with the paint already sized.
	 */
	private float sungWidth(KSCParserItem item, String words, float textWidth) {
		int time = (int) m_curTime;
		if (time < item.getFrom()) {
			return 0;
		}
		// The whole line counts as sung once its end has passed, or at any time in TYPE_LINE mode.
		if (time > item.getTo() || m_type == TYPE_LINE) {
			return textWidth;
		}
		int index = item.getIndex(time);
		if (index < 0) {
			return 0;
		}
		float before = index > 0 ? m_paint.measureText(item.getStringFromTimeIndex(index - 1)) : 0;
		float after = m_paint.measureText(item.getStringFromTimeIndex(index));
		long fragment = item.getDurationByIndex(index);
		// The fragment's start is in the high 32 bits and its end in the low 32. With before 40,
		// after 70, start 1000, end 1400 and time 1200, part is 0.5 and the width is 55.
		int start = (int) (fragment >> 32);
		int end = (int) fragment;
		float part = end > start ? Math.max(0f, Math.min(1f, (time - start) / (float) (end - start))) : 1f;
		return before + (after - before) * part;
	}
}
