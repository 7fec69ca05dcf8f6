/*
 * Produces thumbnails for video paths, cached in memory as soft references and on disk as one JPEG
 * file per path in HomeConstant's cache directory. load answers a memory hit synchronously.
 * Otherwise a pool of 5 threads reads the file; if the file is missing or undecodable, it asks
 * ThumbnailUtils for a micro video thumbnail. The result is cached and posted to the callback
 * through a Handler on the thread that called load. A new thumbnail file is written only the first
 * time a path enters the memory cache.
 */
package com.torrono.imusic.kalaok.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncLoadThumb {

	public interface CallBack {
		void onLoaded(Bitmap pic, Object data);
	}

	private Context context;
	private ExecutorService executor = Executors.newFixedThreadPool(5);
	private HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * The argument is not stored, so the context field stays null.
	 */
	public AsyncLoadThumb(Context context) {
	}

	/**
	 * Bitmaps are not recycled here. After this call, load throws NullPointerException on the null
	 * cache.
	 */
	public void release() {
		if (cache != null) {
			cache.clear();
			cache = null;
		}

		if (executor != null) {
			if (!executor.isShutdown()) {
				executor.shutdownNow();
			}
			executor = null;
		}
		System.gc();
	}

	class ReferenceParam {
		public Object m_tag;
		public Bitmap m_bitmap;

		private ReferenceParam() {
		}
	}

	/**
	 * callBack must be non-null, and load must be called on a thread with a Looper. On a memory
	 * hit the callback has already run when the bitmap is returned; otherwise the return value is
	 * null.
	 */
	public Bitmap load(final String url, final Object data,
			final CallBack callBack) {
		SoftReference<Bitmap> ref = null;
		synchronized (cache) {
			ref = cache.get(url);
		}
		Bitmap bitmap = null;
		if (ref != null) {
			bitmap = ref.get();
			if (bitmap != null) {
				callBack.onLoaded(bitmap, data);
				return bitmap;
			}
		}

		final Handler m_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				callBack.onLoaded((Bitmap) msg.obj, data);
			}
		};

		executor.submit(new Runnable() {

			@Override
			public void run() {

				try {

					Bitmap bitMap = null;
					// The .jpg suffix means saveRefrenceBitmap always picks JPEG for this file.
					String filename = CommonTools.md5(url) + ".jpg";
					File dir = new File(HomeConstant.getCacheDir());
					if (!dir.exists()) {
						dir.mkdirs();
					}

					boolean fetchthumb = false;
					String fullname = String.format("%s/%s", dir.getPath(),
							filename);

					// Try the cached thumbnail file first
					if (!(new File(fullname)).exists()) {
						fetchthumb = true;
					} else {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						bitMap = BitmapFactory.decodeFile(fullname, options);
						if (bitMap == null) {
							fetchthumb = true;
						}
					}

					if (fetchthumb) {
						bitMap = ThumbnailUtils.createVideoThumbnail(url,
								MediaStore.Video.Thumbnails.MICRO_KIND);
					}

					// 有可能解析不到bitmap
					if (bitMap != null) {
						saveRefrenceBitmap(url, fullname, bitMap);
					}

					Message msg = m_handler.obtainMessage(0, bitMap);
					m_handler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
					// An exception still reaches the callback with a null bitmap, so the caller is
					// not left waiting.
					m_handler.sendEmptyMessage(0);
				}
			}
		});

		return bitmap;
	}

	protected void saveRefrenceBitmap(String url, final String fullname,
			Bitmap bitmap) {
		if (cache == null || bitmap == null)
			return;

		boolean need = false;
		synchronized (cache) {
			SoftReference<Bitmap> ref = cache.get(url);
			// An existing entry is kept rather than replaced, and only this first insertion writes
			// the file.
			if (ref == null) {
				cache.put(url, new SoftReference<Bitmap>(bitmap));
				need = true;
			}
		}

		if (need) {
			final String url_ = url;
			final Bitmap bitmap_ = bitmap;
			new Thread(new Runnable() {
				@Override
				public void run() {
					File file = new File(fullname);
					if (!file.exists() && bitmap_ != null) {
						String extname = CommonTools.getURLExtname(fullname);
						FileOutputStream out = null;
						try {
							if (extname.equalsIgnoreCase(".jpg"))
								bitmap_.compress(Bitmap.CompressFormat.JPEG,
										100,
										out = new FileOutputStream(new File(fullname)));
							else if (extname.equalsIgnoreCase(".png"))
								bitmap_.compress(Bitmap.CompressFormat.PNG,
										100,
										out = new FileOutputStream(new File(fullname)));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} finally {
							AppTools.closeOutStream(out);
						}
					}
				}
			}).start();
		}
	}
}
