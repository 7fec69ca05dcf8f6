/*
 * Loads bitmaps for URLs through two cache levels. The first is a map from URL to a weakly
 * referenced Bitmap, guarded by synchronizing on the map. The second is a disk file named by the
 * MD5 of the URL under HomeConstant's cache directory. load checks memory; on a miss it uses a
 * pool of 8 threads to read or download the file, decode it with optional downsampling, store it
 * in memory and post it to the callback on the main looper. It returns a bitmap only on a memory
 * hit. release recycles the bitmaps and shuts the pool, after which the instance cannot load.
 */
package com.torrono.imusic.kalaok.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片
 */
public class AsyncLoadImage {

	/**
	 * Runs on the main thread with the bitmap, or null if loading failed, plus the tag given to
	 * the load call so the caller can match the result.
	 */
	public interface CallBack {
		void onLoaded(Bitmap bitMap, Object tag);
	}

	private static AsyncLoadImage m_instance;
	Context context = null;
	
	private AsyncLoadImage() {
	}
	
	public AsyncLoadImage( Context c)
	{
		context = c;
	}
	
	/**
	 * Creates one shared instance on first use. The context of that first call is kept, and later
	 * contexts are ignored.
	 */
	public static AsyncLoadImage getAysncLoadImageInstance(Context c)
	{
		if (m_instance == null)
		{
			m_instance = new AsyncLoadImage(c);
		}
		return m_instance;
	}
	
	/**
	 * Drops every memory entry without recycling, so bitmaps in use stay valid. The pool and disk
	 * files are untouched, so loading still works afterwards.
	 */
	public void clear()
	{
		if (cache != null) {
			synchronized (cache) {
			for (WeakReference<Bitmap> ref : cache.values()) {
				if( ref != null )
					ref.clear();
			}
			cache.clear();
			}
		}
		
		System.gc();
	}
	
	/**
	 * Removes one URL from memory and recycles its bitmap if it is still reachable. Anything still
	 * drawing that bitmap must stop first, since a recycled Bitmap cannot be drawn.
	 */
	public void recycleBitmap( String path )
	{
		if (path == null || "".equals(path)) return;
		
		WeakReference<Bitmap> ref = null;
		synchronized (cache)
		{
			ref = cache.remove( path );
		}
		
		if( ref != null ) 
		{
			Bitmap bitmap = ref.get();
			if ( bitmap != null && !bitmap.isRecycled() )
			{
				bitmap.recycle();
			}
		}
	}
	
	
	/**
	 * Sets cache, executor and context to null. Later load, unload, recycleBitmap or
	 * loadLocalBitmap calls throw NullPointerException on the null cache, so this must be the last
	 * call on an instance.
	 */
	public void release() {

		if (cache != null) {
			synchronized (cache) {
			for (WeakReference<Bitmap> ref : cache.values()) {
				if( ref == null )
					continue;
				
				Bitmap bitMap = ref.get();
				if (bitMap != null && !bitMap.isRecycled()) {
					bitMap.recycle();
				}
			}
			
			cache.clear();
			cache = null;
			}
		}

		if (executor != null) {
			if (!executor.isShutdown()) {
				executor.shutdownNow();
			}
			executor = null;
		}

		context = null;
		
		System.gc();
	}

	/**
	 * Copies the URL content to absPath in 1 KB chunks and returns true on success. If the file
	 * was opened but the copy failed, ok is still false and the partial file is deleted, so it is
	 * never taken for a complete cache entry.
	 */
	private static boolean downImageFile(String url, String absPath) {
		if (url == null || "".equals(url))
			return false;
		
		if ( absPath == null || "".equals(absPath))
			return false;

		InputStream is = null;
		FileOutputStream fos = null;
		boolean ok = false;
		try {
			URL url_ = new URL(url);
			is = (InputStream) url_.getContent();

			fos = new FileOutputStream(new File(absPath));
			
			int len = 0;
			byte[] buf = new byte[1024];
			while( (len = is.read(buf)) != -1 )
			{
				fos.write(buf, 0, len);
				fos.flush();
			}
			
			fos.close();
			ok = true;
			is.close();
			return true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			AppTools.closeOutStream(fos);
			if (fos != null && !ok)
				new File(absPath).delete();
			AppTools.closeInStream(is);
		}

		return false;
	}
	
	/**
	 * Gives <cache dir>/<MD5 of url> with no extension and creates the directory on each call.
	 * Because the same URL always maps to the same file, the load, save and delete methods find
	 * each other's files.
	 */
	public static String getURLCacheFullFileName( String url )
	{
		String md5 = CommonTools.md5( url );
		
		File cacheDir = new File(HomeConstant.getCacheDir());
		cacheDir.mkdirs();
		return String.format("%s/%s", cacheDir.getPath(), md5);
	}
	
	/**
	 * Forgets only the memory entry, without recycling. The disk file stays, so a later load
	 * decodes it again.
	 */
	public void unload( String url )
	{
		if( url == null || "".equals( url ) )
			return;
		
		synchronized( cache )
		{
			cache.remove(url);
		}
		
		System.gc();
	}
	
	/**
	 * 可理解为删除
	 * @param url
	 */
	public void deleteBitmapFile( String url )
	{
		if( url == null || "".equals(url.trim()) || "null".equalsIgnoreCase(url) )
			return;
		
		// The deletion runs on a new thread, so the file may still exist when this returns. The
		// memory entry is untouched.
		final String fullname = getURLCacheFullFileName(url);
		
		new Thread( new Runnable(){

			@Override
			public void run() {
				File file = new File( fullname );
				if( file.exists() )
				{
					file.delete();
				}
			}}
		).start();
	}

	/**
	 * 批量删除
	 * @param urls
	 */
	public void deleteBitmapFile( ArrayList<String> urls )
	{
		if( urls == null || urls.size() == 0 )
			return;
		
		// size is read now, but the list is read later by index, so the caller must not shrink it
		// while the thread runs.
		final int size = urls.size();
		new Thread( new Runnable(){

			@Override
			public void run() {
				
				for( int i=0; i<size; i++ )
				{
					String fullname = AsyncLoadImage.getURLCacheFullFileName( urls.get(i) );
					File file = new File( fullname );
					if( file.exists() )
					{
						file.delete();
					}
				}
			}}
		).start();
	}
	
	/**
	 * 保存图片到文件
	 * @param url
	 * @param bitmap
	 */
	public void saveBitmapToFile( String url, Bitmap bitmap )
	{
		if( url == null || "".equals(url.trim()) || "null".equalsIgnoreCase(url) )
			return;
		
		// Only URLs ending in .jpg or .png get a file, compressed at quality 100. Other extensions
		// write nothing, and an existing file is never overwritten.
		final String fullname = getURLCacheFullFileName(url);
		new Thread( new Runnable(){
			@Override	
			public void run()
			{
				File file = new File(fullname);
				if( !file.exists() )
				{
					String extname = CommonTools.getURLExtname(url);
					try {
						if( extname.equalsIgnoreCase(".jpg") )
							compressToFile(bitmap, Bitmap.CompressFormat.JPEG, fullname);
						else if( extname.equalsIgnoreCase(".png") )
							compressToFile(bitmap, Bitmap.CompressFormat.PNG, fullname);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Works from memory or disk with no network. A memory hit returns the bitmap at once. A disk
	 * hit returns null and later delivers a full-size decode to the callback on the main thread.
	 */
	public Bitmap loadLocalBitmap(String url, final Object tag, final CallBack callback) {
		
		if ( url == null || "".equals(url.trim()) || "null".equalsIgnoreCase(url) ) return null;
		
		WeakReference<Bitmap> ref = null;
		synchronized (cache)
		{
			ref = cache.get( url );
		}
		
		Bitmap bitmap = null;
		if (ref != null) {
			bitmap = ref.get();
			if( bitmap != null && !bitmap.isRecycled() )
			{
				return bitmap;
			}
		}
		
		final String fullname = getURLCacheFullFileName( url );
		File storedFile = new File(fullname);
		if ( storedFile.exists() ) {
			executor.submit(new Runnable() {

				@Override
				public void run() {

					// 保存到缓存中去
					Bitmap bitMap = loadLocalBitmap(fullname, 0, 0);
					if (bitMap != null) {
						saveRefrenceBitmap(url, fullname, bitMap);
					}

					if (context != null) {
						Looper looper = context.getMainLooper();
						Handler handler = new Handler(looper) {

							@Override
							public void handleMessage(Message msg) {
								Bitmap bitmap = (Bitmap) msg.obj;
								if (callback != null) {
									callback.onLoaded(bitmap, tag);
								}
							}
						};

						Message msg = handler.obtainMessage(0, bitMap);
						handler.sendMessage(msg);
					}
				}

			});
			// The bitmap arrives later through the callback.
			return null;
		}

		// With no cached file, neither a bitmap nor a callback is produced.
		return null;
	}
	
	/**
	 * m_max_width and m_max_height bound the decoded size through calculateInSampleSize; passing 0
	 * for either decodes at full size.
	 */
	public Bitmap load(String url, final Object tag,final int m_max_width,final int m_max_height, final CallBack callBack) {

		if (url == null || "".equals(url))
			return null;

		WeakReference<Bitmap> ref = null;
		synchronized (cache)
		{
			ref = cache.get(url);
		}
		
		Bitmap bitmap = null;
		if (ref != null) {
			bitmap = ref.get();
			if( bitmap != null && !bitmap.isRecycled() )
			{
				return bitmap;
			}
		} 

		executor.submit(new Runnable() {

			@Override
			public void run() {

				Bitmap bitMap = null;
				try {
					final String fullname = getURLCacheFullFileName(url);
					// The task downloads only when no disk file exists, so any existing file is
					// reused as it is.
					if (!new File(fullname).exists()) {
						boolean ret = downImageFile(url, fullname);
						if (ret) {
					    	bitMap = loadLocalBitmap(fullname, m_max_width, m_max_height);
						}					
					} else {
						bitMap = loadLocalBitmap(fullname, m_max_width, m_max_height);
					}

					if (bitMap != null) {
						// 保存到缓存中去
						saveRefrenceBitmap(url, fullname, bitMap);
					}

					// The callback is posted even when bitMap is null after a failed download or
					// decode. It is skipped when context is null, as after release.
					if (context != null) {
						Looper looper = context.getMainLooper();
						Handler handler = new Handler(looper) {
							@Override
							public void handleMessage(Message msg) {
								Bitmap bitMap = (Bitmap) msg.obj;
								if (callBack != null) {
									callBack.onLoaded(bitMap, tag);
								}
							}
						};

						Message msg = handler.obtainMessage(0, bitMap);
						handler.sendMessage(msg);
					}// end if

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return null;
	}
    
	/**
	 * 仅仅下载保存到本地
	 * @param url
	 * @param tag
	 * @param callBack
	 */
	public void download( String url, Object tag, final CallBack callBack ) {
		
		final Object tag_ = tag;
		// new Handler() binds to the calling thread's Looper. download must therefore run on a
		// thread that has one, and the callback runs there.
		final Handler m_handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				if (callBack != null) {
					callBack.onLoaded((Bitmap) msg.obj, tag_);
				}
			}
		};
		
		final String url_ = url;
		executor.submit(new Runnable()
		{
			@Override
			public void run() {
				try {
					final String fullname = getURLCacheFullFileName( url_ );
					File cacheFile = new File(fullname);
					if( !cacheFile.exists() )
					{
						downImageFile(url_, fullname);
					}
					if (context != null) {
						// The callback always gets a null bitmap, whether or not the download
						// worked; it only signals that the attempt finished.
						Message msg = m_handler.obtainMessage(0, null);
						m_handler.sendMessage(msg);
					}// end if
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
		});
	}

    /**
     * Shared by load, the callback form of loadLocalBitmap and download. Tasks beyond 8 wait in
     * the queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool( 8 );
    /**
     * Keyed by the URL as given. Weak references let the garbage collector drop bitmaps not held
     * elsewhere, so an entry can hold an empty reference.
     */
    private HashMap<String, WeakReference<Bitmap>> cache = new HashMap<String, WeakReference<Bitmap>>();

    /**
     * Fetches and decodes directly, with no cache and no sampling. Returns null on a malformed URL
     * or an I/O error.
     */
    public static Bitmap loadBitmap(String url) {
    	Bitmap bitmap = null;
        try {
            URL imageUrl = new URL(url);
            InputStream input = (InputStream) imageUrl.getContent();
            try {
                bitmap = BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    
    private static void compressToFile(Bitmap bitmap, Bitmap.CompressFormat format, String path) throws FileNotFoundException {
        FileOutputStream fos = new FileOutputStream(new File(path));
        try {
            bitmap.compress(format, 100, fos);
        } finally {
            AppTools.closeOutStream(fos);
        }
    }

    /**
     * With both bounds non-zero it decodes twice. The first pass reads only the dimensions into
     * options; the second decodes the pixels with the sample size computed from them.
     */
    public static Bitmap loadLocalBitmap(String path, int m_max_width,int m_max_height) {
        Bitmap bitmap = null;
        if( m_max_width != 0 && m_max_height != 0 )
        {
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(path, options);
	        options.inSampleSize = calculateInSampleSize(options,
	                m_max_width, m_max_height);
	        options.inJustDecodeBounds = false;
	        bitmap = BitmapFactory.decodeFile(path, options);
        }else{
        	BitmapFactory.Options options = new BitmapFactory.Options();
  	        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    	bitmap = BitmapFactory.decodeFile(path, options);
        }
        
        return bitmap;
    }
    
    /**
     * Example: 1920x1080 for 400x300 gives ratios ceil(4.8)=5 and ceil(3.6)=4, and the smaller, 4,
     * is returned. 800x600 for 400x300 gives 2, which falls to 1, a full-size decode.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

           // Calculate ratios of height and width to requested height and width
           final float heightRatio = (float)Math.ceil((float)height / (float) reqHeight);
           final float widthRatio = (float)Math.ceil((float)width / (float)reqWidth);

           // Choose the smallest ratio as inSampleSize value
           inSampleSize = (int)Math.min(heightRatio, widthRatio);
           
        }
        
        // small ratios keep the original size
        if(inSampleSize <= 2 ){ 
        	return 1;
        } 

        return inSampleSize;
    }

    /**
     * Replaces any memory entry for url. If fullname does not exist yet, a new thread writes the
     * bitmap there in the format chosen from the URL's extension. After release the null cache
     * makes this do nothing.
     */
    protected void saveRefrenceBitmap( String url, final String fullname, Bitmap bitmap )
    {
    	if (cache == null || bitmap == null)
    		return;
    	
    	boolean need = false;
    	synchronized( cache )
    	{
	   		WeakReference<Bitmap> ref = cache.get(url);
    		if( ref == null )
    		{
	        	cache.put( url, new WeakReference<Bitmap>(bitmap));
	        	if( !new File(fullname).exists() )
	        	{	
	        		need = true;
	        	}
    		}else
    		{
    			cache.put( url, new WeakReference<Bitmap>(bitmap));
	        	if( !new File(fullname).exists() )
	        	{	
	        		need = true;
	        	}
    		}
    	}

    	if( need )
    	{
    		final String url_ = url;
    		final Bitmap bitmap_ = bitmap;
	        new Thread(new Runnable(){
				@Override
				public void run() {
					File file = new File(fullname);
					if( !file.exists() && bitmap_ != null )
					{
						String extname = CommonTools.getURLExtname(url_);
						try {
							if( extname.equalsIgnoreCase(".jpg") )
								compressToFile(bitmap_, Bitmap.CompressFormat.JPEG, fullname);
							else if( extname.equalsIgnoreCase(".png") )
								compressToFile(bitmap_, Bitmap.CompressFormat.PNG, fullname);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
    	}
    }
    
    
    
}
