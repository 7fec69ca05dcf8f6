package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.torrono.imusic.kalaok.activity.R;
import com.torrono.imusic.kalaok.util.KSCParserItem;

/**
 * One row of a two-row karaoke display: it shows one KSC line, colours the part already sung at
 * the time its LyricsExchange reports, and moves on by itself to its next line (two lines on, the
 * other row showing the line between), or back after a seek.
 */
public class LyricsTextView extends TextView {

	/**
	 * Supplies the play time and the lines a row moves to.
	 */
	public interface LyricsExchange {
		/** The playback position, in milliseconds. */
		int getPlayedTime();

		/** The row's line after the one at index (index + 2), or null at the end. */
		KSCParserItem getNextLyric(int index);

		/** The row's line before the one at index (index - 2), or null at the start. */
		KSCParserItem getPreLyric(int index);

		/**
		 * The line of the pair sung now that belongs to the upper row (even index) when up is true,
		 * else to the lower row: what is its index, obj the KSCParserItem.
		 */
		Message getCurLyric(boolean up);
	}

	private static final int REFRESH_DELAY = 50;

	private KSCParserItem m_item;
	private int m_index;
	private int m_time;
	private LyricsExchange m_exchange;
	private Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int m_hightColor;
	private Handler m_handler = new Handler(Looper.getMainLooper());

	private Runnable m_refresh = new Runnable() {
		@Override
		public void run() {
			refreshTime();
			m_handler.postDelayed(this, REFRESH_DELAY);
		}
	};

	public LyricsTextView(Context context) {
		super(context);
		m_hightColor = getResources().getColor(R.color.n_pink);
	}

	public LyricsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_hightColor = getResources().getColor(R.color.n_pink);
	}

	/**
	 * Shows the line at index of the script; an even index makes this the upper row.
	 */
	public void setLyricsItem(KSCParserItem item, int index) {
		m_item = item;
		m_index = index;
		invalidate();
	}

	/** Sets the source of time and lines, and starts following the time. */
	public void setLyricsExchange(LyricsExchange exchange) {
		m_exchange = exchange;
		onResume();
	}

	/** Stops following the time; the line stays as it is. */
	public void onPause() {
		m_handler.removeCallbacks(m_refresh);
	}

	/** Takes the line of this row sung at the current time, and follows the time again. */
	public void onResume() {
		m_handler.removeCallbacks(m_refresh);
		if (m_exchange == null) {
			return;
		}
		Message msg = m_exchange.getCurLyric(m_index % 2 == 0);
		if (msg != null && msg.obj instanceof KSCParserItem) {
			m_item = (KSCParserItem) msg.obj;
			m_index = msg.what;
		}
		m_handler.post(m_refresh);
	}

	public void onDestroy() {
		m_handler.removeCallbacks(m_refresh);
		m_exchange = null;
		m_item = null;
	}

	/**
	 * Once its line is over the row shows its next one; before its line, it goes back while the
	 * time is still within the previous one.
	 */
	private void refreshTime() {
		m_time = m_exchange.getPlayedTime();
		if (m_item != null) {
			KSCParserItem other;
			while (m_time > m_item.getTo() && (other = m_exchange.getNextLyric(m_index)) != null) {
				m_item = other;
				m_index += 2;
			}
			while (m_time < m_item.getFrom() && (other = m_exchange.getPreLyric(m_index)) != null
					&& m_time <= other.getTo()) {
				m_item = other;
				m_index -= 2;
			}
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String words = m_item == null ? null : m_item.getWords();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (words == null || words.length() == 0 || width <= 0) {
			return;
		}
		m_paint.setTextSize(getTextSize());
		float textWidth = m_paint.measureText(words);
		if (textWidth > width) {
			m_paint.setTextSize(getTextSize() * width / textWidth);
			textWidth = m_paint.measureText(words);
		}
		float x = getPaddingLeft();
		int gravity = Gravity.getAbsoluteGravity(getGravity(), getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
		if (gravity == Gravity.CENTER_HORIZONTAL) {
			x += (width - textWidth) / 2;
		} else if (gravity == Gravity.RIGHT) {
			x += width - textWidth;
		}
		Paint.FontMetrics fm = m_paint.getFontMetrics();
		float baseline = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f
				- (fm.ascent + fm.descent) / 2;
		m_paint.setColor(getCurrentTextColor());
		canvas.drawText(words, x, baseline, m_paint);
		float sung = sungWidth(words, textWidth);
		if (sung > 0) {
			canvas.save();
			canvas.clipRect(x, 0, x + sung, getHeight());
			m_paint.setColor(m_hightColor);
			canvas.drawText(words, x, baseline, m_paint);
			canvas.restore();
		}
	}

	/**
	 * Width of the part of the line sung at m_time, word by word, with the paint already sized.
	 */
	private float sungWidth(String words, float textWidth) {
		if (m_time < m_item.getFrom()) {
			return 0;
		}
		if (m_time > m_item.getTo()) {
			return textWidth;
		}
		int index = m_item.getIndex(m_time);
		if (index < 0) {
			return 0;
		}
		float before = index > 0 ? m_paint.measureText(m_item.getStringFromTimeIndex(index - 1)) : 0;
		float after = m_paint.measureText(m_item.getStringFromTimeIndex(index));
		long fragment = m_item.getDurationByIndex(index);
		int start = (int) (fragment >> 32);
		int end = (int) fragment;
		float part = end > start ? Math.max(0f, Math.min(1f, (m_time - start) / (float) (end - start))) : 1f;
		return before + (after - before) * part;
	}
}
