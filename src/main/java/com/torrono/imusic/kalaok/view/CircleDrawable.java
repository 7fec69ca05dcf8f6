/*
 * Draws the bitmap through a BitmapShader, so a circle painted with that paint shows the picture
 * clipped round. onBoundsChange scales and centres the shader for the current bounds. draw fills
 * the largest circle that fits and strokes the ring just inside its edge. Intrinsic size is the
 * bitmap's shorter side, or -1 without a bitmap. Alpha reaches the picture and the ring, a colour
 * filter only the picture.
 */
package com.torrono.imusic.kalaok.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A bitmap drawn as a circle filling the middle of its bounds (centre-cropped), with a white
 * ring of the given width around it; used for round user icons.
 */
public class CircleDrawable extends Drawable
{
	private final Bitmap m_bitmap;
	private final float m_border;
	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint m_borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix m_matrix = new Matrix();

	/**
	 * @param bitmap the picture; null draws only the ring
	 * @param border the ring's width in pixels, e.g. getDimension(R.dimen.small)
	 */
	public CircleDrawable(Bitmap bitmap, float border)
	{
		m_bitmap = bitmap;
		m_border = Math.max(0, border);
		if (bitmap != null && !bitmap.isRecycled())
			m_paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		m_borderPaint.setStyle(Paint.Style.STROKE);
		m_borderPaint.setColor(Color.WHITE);
		m_borderPaint.setStrokeWidth(m_border);
	}

	@Override
	protected void onBoundsChange(Rect bounds)
	{
		super.onBoundsChange(bounds);
		// Without a shader there is no picture to place, and draw then paints only the ring.
		if (m_bitmap == null || m_bitmap.isRecycled() || m_paint.getShader() == null)
			return;
		// Centre-crop: the bitmap's shorter side fills the circle's diameter.
		float diameter = Math.min(bounds.width(), bounds.height());
		// E.g. a 200×100 bitmap in 50×50 bounds: scale 0.5 gives 100×50, shifted left by 25 so the
		// middle 50 px of its width fill the circle.
		float scale = diameter / Math.min(m_bitmap.getWidth(), m_bitmap.getHeight());
		m_matrix.setScale(scale, scale);
		m_matrix.postTranslate(bounds.exactCenterX() - m_bitmap.getWidth() * scale / 2f,
				bounds.exactCenterY() - m_bitmap.getHeight() * scale / 2f);
		m_paint.getShader().setLocalMatrix(m_matrix);
	}

	@Override
	public void draw(Canvas canvas)
	{
		Rect bounds = getBounds();
		float radius = Math.min(bounds.width(), bounds.height()) / 2f;
		if (radius <= 0)
			return;
		float cx = bounds.exactCenterX();
		float cy = bounds.exactCenterY();
		if (m_paint.getShader() != null && !m_bitmap.isRecycled())
			canvas.drawCircle(cx, cy, radius, m_paint);
		if (m_border > 0)
			canvas.drawCircle(cx, cy, radius - m_border / 2f, m_borderPaint);
	}

	@Override
	public int getIntrinsicWidth()
	{
		return m_bitmap == null ? -1 : Math.min(m_bitmap.getWidth(), m_bitmap.getHeight());
	}

	@Override
	public int getIntrinsicHeight()
	{
		return m_bitmap == null ? -1 : Math.min(m_bitmap.getWidth(), m_bitmap.getHeight());
	}

	@Override
	public void setAlpha(int alpha)
	{
		m_paint.setAlpha(alpha);
		m_borderPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf)
	{
		m_paint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity()
	{
		// Translucent because the corners outside the circle stay transparent.
		return PixelFormat.TRANSLUCENT;
	}
}
