package com.torrono.imusic.kalaok.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.torrono.imusic.kalaok.activity.R;

/**
 * The dots of a MyViewFlow: one circle per page, the shown page's in the active colour following
 * the scrolling. With fadeOut set, the dots fade away that many milliseconds after the last move.
 */
public class CircleFlowIndicator extends View {

	private static final int STYLE_FILL = 1;
	private static final int FADE_TIME = 500;

	private Paint m_activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint m_inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float m_radius;
	private float m_activeRadius;
	private float m_separation;
	private boolean m_centered;
	private int m_fadeOut;
	private MyViewFlow m_viewFlow;
	/** The page shown, with the fraction scrolled towards the next one. */
	private float m_position;

	private Runnable m_fadeTask = new Runnable() {
		@Override
		public void run() {
			animate().alpha(0f).setDuration(FADE_TIME);
		}
	};

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		float density = getResources().getDisplayMetrics().density;
		m_activePaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_activeColor, Color.WHITE));
		m_inactivePaint.setColor(a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x44FFFFFF));
		m_radius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4 * density);
		m_activeRadius = a.getDimension(R.styleable.CircleFlowIndicator_activeRadius, m_radius);
		m_separation = a.getDimension(R.styleable.CircleFlowIndicator_circleSeparation,
				2 * Math.max(m_radius, m_activeRadius) + m_radius);
		m_centered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, false);
		m_fadeOut = a.getInt(R.styleable.CircleFlowIndicator_fadeOut, 0);
		m_inactivePaint.setStyle(a.getInt(R.styleable.CircleFlowIndicator_inactiveType, 0) == STYLE_FILL
				? Paint.Style.FILL : Paint.Style.STROKE);
		m_activePaint.setStyle(a.getInt(R.styleable.CircleFlowIndicator_activeType, STYLE_FILL) == STYLE_FILL
				? Paint.Style.FILL : Paint.Style.STROKE);
		a.recycle();
	}

	/** The flow whose pages the dots stand for. */
	void setViewFlow(MyViewFlow viewFlow) {
		m_viewFlow = viewFlow;
		requestLayout();
		invalidate();
	}

	/** The flow shows the page at position. */
	void onSwitched(int position) {
		onScrolled(position);
	}

	/** The flow is scrolled to position, a page with a fraction. */
	void onScrolled(float position) {
		m_position = position;
		if (m_fadeOut > 0) {
			removeCallbacks(m_fadeTask);
			animate().cancel();
			setAlpha(1f);
			postDelayed(m_fadeTask, m_fadeOut);
		}
		invalidate();
	}

	private int getCount() {
		return m_viewFlow == null ? 0 : m_viewFlow.getIndicatorCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float diameter = 2 * Math.max(m_radius, m_activeRadius) + 2;
		int width = (int) (getPaddingLeft() + getPaddingRight() + Math.max(0, getCount() - 1) * m_separation + diameter);
		int height = (int) (getPaddingTop() + getPaddingBottom() + diameter);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		if (count <= 0) {
			return;
		}
		float left = getPaddingLeft() + Math.max(m_radius, m_activeRadius) + 1;
		if (m_centered) {
			left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (count - 1) * m_separation) / 2;
		}
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * m_separation, y, m_radius, m_inactivePaint);
		}
		// Between the last page and the first (endless flow) the dot jumps back halfway.
		float position = m_position % count;
		if (position > count - 1) {
			position = position > count - 0.5f ? 0 : count - 1;
		}
		canvas.drawCircle(left + position * m_separation, y, m_activeRadius, m_activePaint);
	}
}
