/*
 * Frames cycle through messages: a decode request carries one camera frame to the decode thread's
 * handler, which answers here with decode_succeeded or decode_failed. A failure asks for the next
 * frame; a success stops reading until restartPreviewAndDecode. The state gates both loops: focus
 * is asked again only in PREVIEW, and a restart acts only from SUCCESS, so a restart while frames
 * are being read does nothing. quitSynchronously moves to DONE, stops the preview and joins the
 * decode thread before dropping its queued replies.
 */
package com.torrono.imusic.kalaok.zxing;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.torrono.imusic.kalaok.activity.FragmentCapture;
import com.torrono.imusic.kalaok.activity.R;

/**
 * Drives the scan on the main thread: asks the camera for frames and focus, has a decode thread
 * read each frame, and hands a decoded result to the scan page; after a result it waits for
 * restartPreviewAndDecode.
 */
public final class CaptureActivityHandler extends Handler {
	private static final String BARCODE_BITMAP = "barcode_bitmap";

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final FragmentCapture mFragment;
	private final DecodeThread mDecodeThread;
	private State mState;

	/**
	 * Starting in SUCCESS lets this constructor's own restartPreviewAndDecode pass its check and
	 * issue the first frame and focus requests. Those requests do nothing unless CameraManager's
	 * camera is already open.
	 */
	public CaptureActivityHandler(FragmentCapture fragment, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		mFragment = fragment;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		Vector<BarcodeFormat> formats = decodeFormats;
		// A null or empty list falls back to eight common 1D and 2D formats.
		if (formats == null || formats.isEmpty()) {
			formats = new Vector<BarcodeFormat>();
			formats.add(BarcodeFormat.QR_CODE);
			formats.add(BarcodeFormat.DATA_MATRIX);
			formats.add(BarcodeFormat.EAN_13);
			formats.add(BarcodeFormat.EAN_8);
			formats.add(BarcodeFormat.UPC_A);
			formats.add(BarcodeFormat.UPC_E);
			formats.add(BarcodeFormat.CODE_39);
			formats.add(BarcodeFormat.CODE_128);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		mDecodeThread = new DecodeThread(hints);
		mDecodeThread.start();
		mState = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.auto_focus) {
			// Focusing goes on for as long as frames are being read.
			if (mState == State.PREVIEW) {
				CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			}
		} else if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == R.id.decode_succeeded) {
			mState = State.SUCCESS;
			Bundle bundle = message.getData();
			Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable(BARCODE_BITMAP);
			mFragment.handleDecode((Result) message.obj, barcode);
		} else if (message.what == R.id.decode_failed) {
			// Nothing read in this frame: try the next one.
			mState = State.PREVIEW;
			// getHandler blocks until the decode thread has made its handler.
			CameraManager.get().requestPreviewFrame(mDecodeThread.getHandler(), R.id.decode);
		}
	}

	/**
	 * This blocks the calling thread until the decode thread's looper ends. The quit message
	 * queues behind any pending decode, so a frame already handed over is read first.
	 */
	public void quitSynchronously() {
		mState = State.DONE;
		// CameraManager.stopPreview drops the pending frame and focus handlers, so no new frame or
		// focus message comes after this.
		CameraManager.get().stopPreview();
		Message.obtain(mDecodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			mDecodeThread.join();
		} catch (InterruptedException e) {
			// leaving anyway
		}
		// Once the decode thread has ended it can post nothing more, so removing its replies here
		// leaves none to reach the fragment after quitting.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
		removeMessages(R.id.auto_focus);
	}

	/**
	 * Starts reading frames again after a result.
	 */
	public void restartPreviewAndDecode() {
		// In PREVIEW a frame request is already pending, and in DONE the decode thread is gone;
		// either way nothing is asked.
		if (mState == State.SUCCESS) {
			mState = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(mDecodeThread.getHandler(), R.id.decode);
			CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			mFragment.drawViewfinder();
		}
	}

	/**
	 * Thread with its own looper where frames are decoded.
	 */
	private final class DecodeThread extends Thread {
		private final Map<DecodeHintType, Object> mHints;
		/**
		 * getHandler is called from the main thread, possibly before run has made mHandler;
		 * waiting on this latch keeps it from returning null in that case.
		 */
		private final CountDownLatch mHandlerInit = new CountDownLatch(1);
		private Handler mHandler;

		DecodeThread(Map<DecodeHintType, Object> hints) {
			mHints = hints;
		}

		Handler getHandler() {
			try {
				mHandlerInit.await();
			} catch (InterruptedException e) {
				// continue with what there is
			}
			return mHandler;
		}

		@Override
		public void run() {
			// The looper must be prepared on this thread before the Handler below can be bound to
			// it.
			Looper.prepare();
			// The reader is made and used only on this thread, and reset after each frame.
			final MultiFormatReader reader = new MultiFormatReader();
			reader.setHints(mHints);
			mHandler = new Handler(Looper.myLooper()) {
				@Override
				public void handleMessage(Message message) {
					if (message.what == R.id.decode) {
						decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
					} else if (message.what == R.id.quit) {
						// Ending the loop lets run return, which is what join waits for.
						Looper.myLooper().quit();
					}
				}
			};
			mHandlerInit.countDown();
			Looper.loop();
		}

		/**
		 * Turns the landscape frame upright (the preview is shown in portrait) and reads the
		 * framing rectangle.
		 */
		private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
			Result rawResult = null;
			PlanarYUVLuminanceSource source = null;
			// The frame must hold at least its luminance plane, width * height bytes; a shorter or
			// missing frame counts as a failed read.
			if (data != null && width > 0 && height > 0 && data.length >= width * height) {
				byte[] rotated = new byte[width * height];
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						// Clockwise quarter turn: pixel (x, y) of the width-wide frame goes to row
						// x, column height-1-y of an image height wide. With width 4 and height 2,
						// (0, 0) lands at index 0*2 + 2 - 0 - 1 = 1, the top-right pixel.
						rotated[x * height + height - y - 1] = data[x + y * width];
					}
				}
				// The rotated image is height wide and width tall, so the two sizes are passed
				// swapped; it holds only the luminance plane.
				source = CameraManager.get().buildLuminanceSource(rotated, height, width);
				try {
					rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
				} catch (ReaderException re) {
					// no code in this frame
				} finally {
					reader.reset();
				}
			}
			if (rawResult != null) {
				Message message = Message.obtain(CaptureActivityHandler.this, R.id.decode_succeeded, rawResult);
				Bundle bundle = new Bundle();
				// source is set whenever rawResult is, since a decode only runs on a built source.
				int[] pixels = source.renderThumbnail();
				int w = source.getThumbnailWidth();
				int h = source.getThumbnailHeight();
				bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(pixels, 0, w, w, h, Bitmap.Config.ARGB_8888));
				message.setData(bundle);
				message.sendToTarget();
			} else {
				Message.obtain(CaptureActivityHandler.this, R.id.decode_failed).sendToTarget();
			}
		}
	}
}
