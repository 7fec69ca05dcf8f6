package com.torrono.imusic.kalaok.zxing;

import java.io.IOException;
import java.util.List;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

/**
 * The one back camera of the scan screen: opens and releases it, runs the portrait preview, hands
 * single preview frames and auto-focus results to a handler, and knows the framing rectangle in
 * which codes are read (on screen and in the portrait-rotated frame).
 */
public final class CameraManager {
	private static final int MIN_FRAME_SIZE = 240;
	private static final long AUTO_FOCUS_INTERVAL = 1500L;

	private static CameraManager sCameraManager;

	private final Context mContext;
	private Camera mCamera;
	private Point mScreenResolution;
	/** Preview size as the camera gives it (landscape). */
	private Point mCameraResolution;
	private Rect mFramingRect;
	private Rect mFramingRectInPreview;
	private boolean mPreviewing;

	private Handler mPreviewHandler;
	private int mPreviewMessage;
	private Handler mFocusHandler;
	private int mFocusMessage;

	private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Handler handler = mPreviewHandler;
			mPreviewHandler = null;
			if (handler != null && mCameraResolution != null) {
				handler.obtainMessage(mPreviewMessage, mCameraResolution.x, mCameraResolution.y, data).sendToTarget();
			}
		}
	};

	private final Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			Handler handler = mFocusHandler;
			mFocusHandler = null;
			if (handler != null) {
				handler.sendMessageDelayed(handler.obtainMessage(mFocusMessage, success), AUTO_FOCUS_INTERVAL);
			}
		}
	};

	public static void init(Context context) {
		if (sCameraManager == null) {
			sCameraManager = new CameraManager(context.getApplicationContext());
		}
	}

	public static CameraManager get() {
		return sCameraManager;
	}

	private CameraManager(Context context) {
		mContext = context;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (mCamera == null) {
			mCamera = Camera.open();
			if (mCamera == null) {
				throw new IOException("No camera");
			}
			mCamera.setPreviewDisplay(holder);
			configure();
		}
	}

	public void closeDriver() {
		if (mCamera != null) {
			if (mPreviewing) {
				mCamera.stopPreview();
				mPreviewing = false;
			}
			mCamera.release();
			mCamera = null;
			mPreviewHandler = null;
			mFocusHandler = null;
		}
	}

	/**
	 * Portrait preview, with the supported preview size closest to the screen's.
	 */
	private void configure() {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		mScreenResolution = new Point(dm.widthPixels, dm.heightPixels);
		int longSide = Math.max(dm.widthPixels, dm.heightPixels);
		int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
		Camera.Parameters parameters = mCamera.getParameters();
		Camera.Size best = null;
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes != null) {
			long bestDiff = Long.MAX_VALUE;
			for (Camera.Size size : sizes) {
				long diff = Math.abs(size.width - longSide) + Math.abs(size.height - shortSide);
				if (diff < bestDiff) {
					bestDiff = diff;
					best = size;
				}
			}
		}
		if (best != null) {
			parameters.setPreviewSize(best.width, best.height);
			mCameraResolution = new Point(best.width, best.height);
		} else {
			Camera.Size cur = parameters.getPreviewSize();
			mCameraResolution = cur != null ? new Point(cur.width, cur.height) : new Point(longSide, shortSide);
		}
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		try {
			mCamera.setParameters(parameters);
		} catch (RuntimeException e) {
			// some devices refuse a size they list; the default one stays
			Camera.Size cur = mCamera.getParameters().getPreviewSize();
			if (cur != null) {
				mCameraResolution = new Point(cur.width, cur.height);
			}
		}
		mCamera.setDisplayOrientation(90);
		mFramingRect = null;
		mFramingRectInPreview = null;
	}

	public void startPreview() {
		if (mCamera != null && !mPreviewing) {
			mCamera.startPreview();
			mPreviewing = true;
		}
	}

	public void stopPreview() {
		if (mCamera != null && mPreviewing) {
			mCamera.setOneShotPreviewCallback(null);
			mCamera.stopPreview();
			mPreviewHandler = null;
			mFocusHandler = null;
			mPreviewing = false;
		}
	}

	/**
	 * The next preview frame goes to handler as message what, with arg1/arg2 the frame's width
	 * and height (landscape) and obj the YUV data.
	 */
	public void requestPreviewFrame(Handler handler, int what) {
		if (mCamera != null && mPreviewing) {
			mPreviewHandler = handler;
			mPreviewMessage = what;
			mCamera.setOneShotPreviewCallback(mPreviewCallback);
		}
	}

	/**
	 * The focus result goes to handler as message what, a little later, so that asking again
	 * from there keeps the camera focusing.
	 */
	public void requestAutoFocus(Handler handler, int what) {
		if (mCamera != null && mPreviewing) {
			mFocusHandler = handler;
			mFocusMessage = what;
			try {
				mCamera.autoFocus(mAutoFocusCallback);
			} catch (RuntimeException e) {
				mFocusHandler = null;
			}
		}
	}

	/**
	 * The square on screen where a code is to be placed, centred, 5/8 of the narrower side.
	 */
	public Rect getFramingRect() {
		if (mFramingRect == null) {
			if (mScreenResolution == null) {
				return null;
			}
			int size = Math.max(MIN_FRAME_SIZE, Math.min(mScreenResolution.x, mScreenResolution.y) * 5 / 8);
			size = Math.min(size, Math.min(mScreenResolution.x, mScreenResolution.y));
			int left = (mScreenResolution.x - size) / 2;
			int top = (mScreenResolution.y - size) / 2;
			mFramingRect = new Rect(left, top, left + size, top + size);
		}
		return mFramingRect;
	}

	/**
	 * The framing rectangle in the preview frame turned upright (width = camera height).
	 */
	private Rect getFramingRectInPreview() {
		if (mFramingRectInPreview == null) {
			Rect frame = getFramingRect();
			if (frame == null || mCameraResolution == null) {
				return null;
			}
			int previewWidth = mCameraResolution.y;
			int previewHeight = mCameraResolution.x;
			Rect rect = new Rect(frame.left * previewWidth / mScreenResolution.x,
					frame.top * previewHeight / mScreenResolution.y,
					frame.right * previewWidth / mScreenResolution.x,
					frame.bottom * previewHeight / mScreenResolution.y);
			mFramingRectInPreview = rect;
		}
		return mFramingRectInPreview;
	}

	/**
	 * The luminance of the framing rectangle of an upright frame of the given size.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getFramingRectInPreview();
		if (rect == null) {
			return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		}
		int left = Math.max(0, Math.min(rect.left, width - 1));
		int top = Math.max(0, Math.min(rect.top, height - 1));
		int right = Math.max(left + 1, Math.min(rect.right, width));
		int bottom = Math.max(top + 1, Math.min(rect.bottom, height));
		return new PlanarYUVLuminanceSource(data, width, height, left, top, right - left, bottom - top, false);
	}
}
