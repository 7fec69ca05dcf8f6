/*
 * Lets the user pick an image from the gallery or take one with the camera, then pan, zoom and
 * rotate it under a square crop window. The cropped square is saved as a JPEG and uploaded.
 * onResume runs the one-time setup, which launches the picker. The result comes back through
 * onActivityResult, a worker thread and m_callbackHandler into initCallbackData, which decodes a
 * downsampled bitmap and draws it. The bitmap, the offsets m_pos_x/m_pos_y and the scale m_fScale
 * are shared by the preview drawing and cutSavetoFile, so the saved square matches what the user
 * sees. After a successful upload the user info is queried again, the stored logo is updated and
 * the screen closes.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.comm.QueryUserInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.UploadWorksResponsePackage;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.HomeConstant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Receives upload and user-info replies through OnHttpPostListener, and learns through
 * SurfaceHolder.Callback when the preview surface can be drawn on.
 */
public class SpaceAddPicActivity extends AplicationActivity implements OnHttpPostListener, SurfaceHolder.Callback{
	
	/**
	 * initData reads an int extra under this key; a missing key reads as 0, and then no picker is
	 * launched.
	 */
	public static final String KEY_NAME_TYPE = "open_type";
	public static final int KEY_PHOTO_GALLERY = 1;
	public static final int KEY_CAMERA =2;
	
	/**
	 * Created in loadImageListener; the touch listener forwards events only once it is non-null.
	 */
	GestureDetector m_GestureDetector = null;
	
	/**
	 * Current source image; rotateBitmapSource and loadCutPicture replace it with a new bitmap.
	 */
	Bitmap m_bitmap_source = null;
	/**
	 * Screen-pixel offset of the scaled image's top-left corner on the preview surface. It is
	 * applied after scaling, so a drag moves the image by the same number of pixels at any zoom.
	 */
	int m_pos_x = 0;
	int m_pos_y = 0;
	/**
	 * Source size recorded right after decoding; the zoom-out button uses it to stop at about 100
	 * pixels.
	 */
	protected int m_width_source;
	protected int m_height_source;
	long m_timestamp = 0;
	Uri m_oriUri = null;
	/**
	 * Decode downsampling factor, set from calculateInSampleSize in loadPreviewPicture.
	 */
	int m_nSampleSize = 0;
	
	SurfaceHolder m_surfaceHolder = null;
	/**
	 * Display size in pixels. The crop square's side is m_disp_width, and the square sits between
	 * two bands, each (height - width) / 2 tall.
	 */
	int m_disp_width = 0;
	int m_disp_height = 0;
	
	String m_back_class = null;
	String m_type = null;
	
	/**
	 * onResume runs again when the picker returns, so this flag keeps the setup and the picker
	 * launch to the first resume.
	 */
	boolean m_isFirstCreate = false;

	protected View.OnClickListener m_lOnButtonCliclListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			float	fScale;
			switch (v.getId()) {
			
			case R.id.iv_space_account_back:			
				onBackPressed();
				break;
			case R.id.iv_space_account_save:	
				cutSavetoFile();
				if (m_bitmap_source == null || m_bitmap_source.isRecycled()) {
					break;
				}
				if (m_type != null) {
					uploadFile(m_type);
				} else {
					uploadFile("head");					
				}
				break;
			case R.id.btnScaleToLarge:
				// Zoom-in is capped at 1.0. From 0.9, ×1.1 gives 0.99 and is kept; from 0.99 it
				// gives 1.089, which is refused, so the scale stays at 0.99. The preview is
				// redrawn in either case.
				fScale = m_fScale * 1.1f;
				if (fScale <= 1.0f) {
					m_fScale = fScale;
				}
				drawPreviewImage();
				break;
			case R.id.btnCut:
				rotateBitmapSource();
				break;
			case R.id.btnScaleToSmall:
				// Zoom-out is allowed while either scaled side stays above 100. A 1000×800 image
				// at scale 0.1 would go to 90×72, so that step is refused.
				fScale = m_fScale * 0.9f;
				if ((m_height_source * fScale > 100) || (m_width_source * fScale > 100)) {
					m_fScale = fScale;
				}				
				drawPreviewImage();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_space_home_pic_edit);
		
		m_isFirstCreate = true;
		
		// Metrics are in pixels; the frame layout, the sample size and the crop all rely on these
		// two values.
		DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        m_disp_width = dm.widthPixels; 
        m_disp_height = dm.heightPixels; 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with access_exit in onPause, so each visible period is reported under the same
		// id.
		Home.getInstance(this).getHomeModel().getReportInformation().access_entry("10024");
		// The picker is launched first. Then the cover frames are sized and the listeners
		// attached. The surface callback comes last, and surfaceCreated draws whatever is loaded
		// by then.
		if (m_isFirstCreate) {
			m_isFirstCreate = false;
			initData();
			alterImageFrame();
			loadImageListener();
			loadAllButtonClick();
			
			SurfaceView sv = (SurfaceView)findViewById(R.id.svPreview);
			if (sv != null) {
				m_surfaceHolder = sv.getHolder();
				m_surfaceHolder.addCallback(this);		
			}
		}
	}
	
	/**
	 * Request code 0 is the gallery and 1 is the camera; initCallbackData accepts only these two
	 * codes.
	 */
	protected void initData(){
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			m_type = bundle.getString("pickture_type");
			m_back_class = bundle.getString("class_name");
			
			if(bundle.getInt(KEY_NAME_TYPE) == KEY_PHOTO_GALLERY){
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/jpeg");
				startActivityForResult(intent, 0);
			}else if(bundle.getInt(KEY_NAME_TYPE) == KEY_CAMERA){
	        	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        	// Any stale temp file is removed, so the camera writes a fresh one to the same
	        	// path that initCallbackData reads back.
	        	File tmpFile = new File(HomeConstant.getCameraTmpfilename());
	        	if (tmpFile.exists()) {
	        		tmpFile.delete();
	        	}
	        	Uri uri = Uri.fromFile(new File(HomeConstant.getCameraTmpfilename()));
				// 拍照结果写入临时文件
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, 1);			
			} 
		}
		
		// Creates the photo directory that the cut file is written into; mkdirs on an existing
		// directory is harmless.
		String filepath = HomeConstant.getPhotoDir();
		if (filepath.length() > 0) {
			File	path = new File(filepath);
			path.mkdirs();
		}
	}
	
	protected void deleteTempFile() {
    	// Called from onDestroy so the camera capture does not outlive the screen.
    	File tmpFile = new File(HomeConstant.getCameraTmpfilename());
    	if (tmpFile.exists()) {
    		tmpFile.delete();
    	}
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		Home.getInstance(this).getHomeModel().getReportInformation().access_exit("10024");		
		// Drops the references to the bitmap and the URI and asks for a garbage collection each
		// time the screen pauses.
		releaseResource();
	}

	@Override
	protected void onDestroy() 
	{
		// Cleans up the camera temp file and the shared async image loader before the activity is
		// torn down.
		deleteTempFile();
		
		AsyncLoadImage al = AsyncLoadImage.getAysncLoadImageInstance(this);  
		al.clear();
		
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	protected void releaseResource() {
		
		m_bitmap_source = null;
		m_oriUri = null;
		System.gc();
	}
	

	protected void loadAllButtonClick() {

		CommonUI.setViewOnClick(this, R.id.iv_space_account_back,
				m_lOnButtonCliclListener);
		
		CommonUI.setViewOnClick(this, R.id.iv_space_account_save,
				m_lOnButtonCliclListener);
		
		
		CommonUI.setViewOnClick(this, R.id.btnScaleToLarge,
				m_lOnButtonCliclListener);
		CommonUI.setViewOnClick(this, R.id.btnScaleToSmall,
				m_lOnButtonCliclListener);
		CommonUI.setViewOnClick(this, R.id.btnCut,
				m_lOnButtonCliclListener);
	}
	
	protected void rotateBitmapSource(){
		// Uses the same guards as drawPreviewImage. It builds a new bitmap turned 90 degrees
		// clockwise and keeps the current offset and scale.
		if (m_surfaceHolder == null ||  !m_bSurfacePrepared || m_bitmap_source == null || m_bitmap_source.isRecycled()) {
			return;
		}
		
		Matrix matrix = new Matrix();
		matrix.reset();  
		matrix.setRotate(90);  
		
		m_bitmap_source = Bitmap.createBitmap(m_bitmap_source, 0, 0, m_bitmap_source.getWidth(), m_bitmap_source.getHeight(), matrix, true);
		drawPreviewImage();
	}
	
	/**
	 * Runs on the handler's thread. A gallery result with no data leaves the screen. The camera
	 * path reads the temp file whatever the result code. Any exception while loading is printed
	 * and also leaves the screen.
	 */
	protected void initCallbackData(int requestCode, int resultCode, Intent data) {
		try{
			if (requestCode != 0 && requestCode != 1) {
				return;
			}
			
			if(requestCode == 0){
				if(data == null){
					onBackPressed();
					return;
				}
				m_oriUri = data.getData();
			}else{
				m_oriUri = Uri.fromFile(new File(HomeConstant.getCameraTmpfilename()));
	        }
			
			// Resets the offset and the size before decoding, so a new image starts at the
			// top-left corner.
			m_nSampleSize = 1;
			m_pos_x = 0;
			m_pos_y = 0;
			m_width_source = 0;
			m_height_source = 0;
			loadPreviewPicture(); 
			drawPreviewImage();
		}catch(Exception er){
			System.out.println(er.getMessage());
			onBackPressed();
		}
	}
	
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // The result is passed to a worker thread, which sleeps 200 ms and then posts it to
        // m_callbackHandler. If the sleep is interrupted, no message is sent and the result is
        // dropped.
        new Thread(new Runnable() {
        	
			@Override
			public void run() {
				try {
					Thread.sleep(200);
					
					Message msg = new Message();
					msg.arg1 = requestCode;
					msg.arg2 = resultCode;
					msg.obj = data;
					m_callbackHandler.sendMessage(msg);
				} catch (InterruptedException e) {
				}
			}
        }).start();
    }
	
	/**
	 * Built in a field initializer with the no-argument constructor, so it runs messages on the
	 * looper of the thread that creates the activity.
	 */
	protected Handler m_callbackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			initCallbackData(msg.arg1, msg.arg2, (Intent)msg.obj);
		}
	};

	
	public static boolean isHasSdcard(){
        // True only when the external storage state equals MEDIA_MOUNTED; read-only or absent
        // storage gives false.
        String status = Environment.getExternalStorageState();
        if(status.equals(Environment.MEDIA_MOUNTED)){
            return true;
        }else{
            return false;
        }
    }
	
	/**
	 * Each side's ratio is rounded up and the smaller ratio is used. For a 3000×4000 image against
	 * 1080×1920: ceil(4000/1920)=3 and ceil(3000/1080)=3, so the result is 3. For a 2000×1500
	 * image against the same target: ceil(1500/1920)=1 and ceil(2000/1080)=2, so the result is 1.
	 */
	public static int calculateInSampleSize(
		     BitmapFactory.Options options, int reqWidth, int reqHeight) {
			    // 保存图片原宽高
			    final int height = options.outHeight;
			    final int width = options.outWidth;
			    int inSampleSize = 1;

			    if (height > reqHeight || width > reqWidth) {

			        // 计算实际宽高和目标宽高的比率
			        final int heightRatio = (int) Math.ceil((float) height / (float) reqHeight);
			        final int widthRatio = (int) Math.ceil((float) width / (float) reqWidth);
			        
			        // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			        // 一定都会大于等于目标的宽和高。
			        inSampleSize = Math.min(heightRatio, widthRatio);
			    }
			    // Keeps the result at least 1 for any input.
			    if(inSampleSize < 1){
			    	inSampleSize = 1;
			    }
			    
			    return inSampleSize;
			}
	
	/**
	 * The stream is read into memory once, because both decode passes need it (bounds first, then
	 * pixels). Returns null if reading fails. The stream is not closed here.
	 */
	public static Bitmap decodeSampledBitmapFromStream(Resources res, InputStream is, int reqWidth, int reqHeight) {
        
        // 根据BitmapFactory.Options获取图片原始宽高
			    final BitmapFactory.Options options = new BitmapFactory.Options();
			    options.inJustDecodeBounds = true;
			    byte[] data = readStreamBytes(is);
			    if (data == null) {
			    	return null;
			    }
			    BitmapFactory.decodeByteArray(data, 0, data.length, options);
			    
			    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			    options.inJustDecodeBounds = false;
			    
			    return BitmapFactory.decodeByteArray(data, 0, data.length, options);
			}
	
	/**
	 * Copies in 8 KB chunks until end of stream. An IOException discards any partial bytes and
	 * returns null.
	 */
	private static byte[] readStreamBytes(InputStream is) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		try {
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
		} catch (IOException e) {
			return null;
		}
		return bos.toByteArray();
	}
	
	/**
	 * Opens the URI twice: once to read the bounds, once to decode. The display's shorter side is
	 * passed as the required width and the longer side as the required height, which sizes the
	 * sample for portrait use.
	 */
	protected void loadPreviewPicture() {    	
    	ContentResolver resolver = getContentResolver(); 
    	
    	
    	m_nSampleSize = 1;
        try {
        	BitmapFactory.Options options = new BitmapFactory.Options();
        	options.inJustDecodeBounds = true;    
			InputStream openInputStream = resolver.openInputStream(m_oriUri);
			BitmapFactory.decodeStream(openInputStream, null, options);    		

			
			try { openInputStream.close(); } catch (IOException e) { }
			m_nSampleSize = calculateInSampleSize(options, Math.min(m_disp_height, m_disp_width), Math.max(m_disp_height, m_disp_width));
        } catch (FileNotFoundException e) {
          	// A missing file in the bounds pass closes the screen before any decode is tried.
          	onBackPressed();
        	return;
        }	        
        
        BitmapFactory.Options option = new BitmapFactory.Options();        
        option.inSampleSize = m_nSampleSize;
        // RGB_565 uses 2 bytes per pixel instead of the 4 used by ARGB_8888; the crop has no
        // transparency to keep.
        option.inPreferredConfig = Bitmap.Config.RGB_565;
        option.inPurgeable = true;
        option.inInputShareable = true;
        // Drops the old image before the new decode, so both are not held at once.
        if (m_bitmap_source != null && !m_bitmap_source.isRecycled()) {
        	m_bitmap_source = null;
        	System.gc();
        }
        
        try {
			InputStream fullStream = resolver.openInputStream(m_oriUri);
			m_bitmap_source = BitmapFactory.decodeStream(fullStream, null, option);
			try { fullStream.close(); } catch (IOException e) { }
			// A failed decode closes the screen. On success the size is recorded and the image is
			// placed at the surface origin.
			if (m_bitmap_source == null) {
			  	onBackPressed();
			} else {
				m_width_source = m_bitmap_source.getWidth();
				m_height_source = m_bitmap_source.getHeight();
				m_pos_x = 0;
				m_pos_y = 0;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
        

	}
	
	/**
	 * Returns "original.jpg" under the photo directory, or null when that directory is null or
	 * empty.
	 */
	protected String	getOriFilename() {
		String filepath = HomeConstant.getPhotoDir();
		if (filepath != null && filepath.length() > 0) {
			return String.format("%s/original.jpg", filepath);
		} else {
			return null;
		}
	}
	
	/**
	 * The name is fixed, so each cut overwrites the previous one; uploadFile sends this same path.
	 */
	protected String	getDoneFilename() {
		String filepath = HomeConstant.getPhotoDir();
		if (filepath != null && filepath.length() > 0) {
			return String.format("%s/photo_upload_temp.jpg", filepath);
		} else {
			return null;
		}		
	}
	
	protected void cutSavetoFile() {
		if (m_bitmap_source == null || m_bitmap_source.isRecycled()) {
			return;
		}		
		
		// The output is a square with side m_disp_width. The preview transform is reused with y
		// shifted up by the top band height. On a 1080×1920 display the band is 420, so an image
		// drawn at preview y 420 lands at y 0 in the crop. Uncovered areas stay black.
		Bitmap bitmap = Bitmap.createBitmap(m_disp_width, m_disp_width, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
   	
		int pos_y = m_pos_y - (m_disp_height - m_disp_width)/2;
		
		Matrix matrix = new Matrix();
		matrix.postScale(m_fScale, m_fScale);
		matrix.postTranslate(m_pos_x, pos_y);
		
		canvas.drawARGB(255, 0, 0, 0);
		canvas.drawBitmap(m_bitmap_source, matrix, null);
		
		String filename = getDoneFilename();
		if (filename != null && filename.length() > 0) {
			CommonTools.savaBitmaptoJPGFile(bitmap, filename, 480, 480);
		} else {
			// Shown when getDoneFilename returns null because there is no photo directory.
			CommonUI.showMessage(this, "没有查找到存储卡");
		}	
		
		System.gc();
	}

	/**
	 * Cuts, then reloads the saved square as the new source at scale 1, offset to the top of the
	 * crop window.
	 */
	protected void loadCutPicture() {
		cutSavetoFile();
    	
    	File file = new File(getDoneFilename());
    	if (file.exists()) {
    		if (m_bitmap_source != null && !m_bitmap_source.isRecycled()) {
    			m_bitmap_source = null;
    		}
    		
    		m_bitmap_source = BitmapFactory.decodeFile(getDoneFilename());
			m_pos_x = 0;
			m_pos_y = (m_disp_height - m_disp_width)/2;
			m_fScale = 1.0f;
			
    		drawPreviewImage();
    	}
	}
	
	
	
	/**
	 * Progress stays shown until onHttpRespondContent or onException hides it.
	 */
	protected void uploadFile(String type) {
		CommonUI.showProgressView(this);
		
		String filename = getDoneFilename();
		Home.getInstance(this).getHomeInterface().uploadPicture(this, Home.getInstance(this).getHomeModel().getUserId(), type, filename, this);
	}
	
	
	/**
	 * On a 1080×1920 display, the top cover spans 0–420, the square image view spans 420–1500, and
	 * the bottom cover starts at 1920-420=1500.
	 */
	protected void alterImageFrame() {
		ImageView ivTop = (ImageView)findViewById(R.id.ivCoverTop);
		RelativeLayout.LayoutParams layerTop = (RelativeLayout.LayoutParams)ivTop.getLayoutParams(); 
		layerTop.topMargin = 0;
		layerTop.height = (m_disp_height - m_disp_width)/2;
		ivTop.setLayoutParams(layerTop);
		
		ImageView ivBottom = (ImageView)findViewById(R.id.ivCoverBottom);
		RelativeLayout.LayoutParams layerBottom = (RelativeLayout.LayoutParams)ivBottom.getLayoutParams(); 
		layerBottom.height = (m_disp_height - m_disp_width)/2;
		layerBottom.topMargin = m_disp_height - layerTop.height;
		ivBottom.setLayoutParams(layerBottom);
		
		ImageView ivPreview = (ImageView)findViewById(R.id.ivSetting);
		RelativeLayout.LayoutParams layerPic = (RelativeLayout.LayoutParams)ivPreview.getLayoutParams(); 
		layerPic.height = m_disp_width;
		layerPic.topMargin = (m_disp_height - m_disp_width)/2;
		ivPreview.setLayoutParams(layerPic);
		
	
	}
	
	/**
	 * The touch listener returns false, so the view still receives clicks for double-click
	 * detection while the drag gestures go to the detector.
	 */
	protected void loadImageListener() {
		
		ImageView ivImage = (ImageView)findViewById(R.id.ivSetting);
		ivImage.setLongClickable(true);
		ivImage.setOnTouchListener(m_lOnTouchListener);
		ivImage.setOnClickListener(new OnScreenDoubleClickListener());
		
		m_GestureDetector = new GestureDetector(m_lOnGestureListener);
	}
	
	protected class OnScreenDoubleClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Two clicks within 1000 ms save the crop. The time is updated on every click, so each
			// further quick click saves again.
			long curTick = System.currentTimeMillis();
			if (curTick - m_lastClick < 1000) {
				cutSavetoFile();
			}
			m_lastClick = curTick;
		}
	}

	/**
	 * Clamps the offset so the unscaled bitmap covers the crop square. On 1080×1920 with a band of
	 * 420 and a bitmap 1500 tall, pos_y=-100 gives a bottom of 1500-100-420=980, below 1080, so
	 * pos_y becomes 420-(1500-1080)=0.
	 */
	protected void adapterPosition(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		
		if (m_pos_x > 0) {
			m_pos_x = 0;
		}
		
		if (bitmap != null) {
			if (bitmap.getWidth() <= m_disp_width) {
				m_pos_x = 0;
			} else if (bitmap.getWidth() + m_pos_x < m_disp_width) {
				m_pos_x = m_disp_width - bitmap.getWidth();
			}			
		}		
		

		if (m_pos_y > ((m_disp_height - m_disp_width)/2)) {
			m_pos_y = ((m_disp_height - m_disp_width)/2);
		}
		
		if (bitmap != null) {
			if (bitmap.getHeight() < m_disp_width) {
				m_pos_y = ((m_disp_height - m_disp_width)/2);
			} else if ((bitmap.getHeight() + m_pos_y - ((m_disp_height - m_disp_width)/2)) < m_disp_width) {
				m_pos_y = (((m_disp_height - m_disp_width)/2) - (bitmap.getHeight() - m_disp_width));
			}
		}
		

	}
	
	protected void	drawPreviewImage() {
		// Draw calls made before the surface exists are dropped; surfaceCreated draws once it
		// does. lockCanvas can return null, which skips the frame.
		if (m_surfaceHolder == null ||  !m_bSurfacePrepared || m_bitmap_source == null || m_bitmap_source.isRecycled()) {
			return;
		}
   	
		Canvas canvas = m_surfaceHolder.lockCanvas();
		if (canvas != null) {
			// Scale first, then translate, so m_pos_x and m_pos_y stay in screen pixels.
			canvas.drawARGB(255, 255, 255, 255);
			Matrix matrix = new Matrix();
			matrix.postScale(m_fScale, m_fScale);
			matrix.postTranslate(m_pos_x, m_pos_y);
			canvas.drawBitmap(m_bitmap_source, matrix, null);
			m_surfaceHolder.unlockCanvasAndPost(canvas);
		}
	}
	
	
	 protected void	queryUserInfo(String query_user_id)
		{
			// A null id sends no query.
			if (query_user_id != null) {
				Home.getInstance(this).getHomeInterface().queryUserInfo(this, query_user_id, this);
			}
		}

	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		CommonUI.hideProgressView();
		// On success, user info is queried again to refresh the stored logo. With no user id, the
		// screen stays open.
		if (KalaOKProtocol.CMD_UPLOAD_PICTURE == what) {
			UploadWorksResponsePackage rsp = new UploadWorksResponsePackage();
			int error = JSONParser.parse(content, rsp);
			// A parse error or a nonzero result shows an error hint and keeps the screen open so
			// the user can retry.
			if (error != 0 || rsp.result != 0) {
				CommonUI.showHintShort(this, getResources().getString(R.string.system_error));
				return;
			} 
			
			if (rsp.result == 0) {
				String user_id = Home.getInstance(this).getHomeModel().getUserId();
				if (user_id != null && !"".equals(user_id)) {
					queryUserInfo(user_id);
				}
			}
		} else if (KalaOKProtocol.CMD_QUERY_USER_INFO == what) {
			// The success hint shows whether or not parsing worked, and both branches leave the
			// screen.
			QueryUserInfoResponsePackage rsp = new QueryUserInfoResponsePackage();
			int error = JSONParser.parse(content, rsp);
			
			CommonUI.showHintShort(this, "亲，靓照上传成功啦，再来一张呗~~");
			if (error != 0) {
				onBackPressed();
			} else {
				if (rsp.result == 0 && rsp.m_user_info != null) {
					// Only the logo field of the stored user info is replaced.
					Home.getInstance(this).getHomeModel().getUserInfo().m_logo = rsp.m_user_info.m_logo;
				}
				onBackPressed();
			}
		}		
	}

	@Override
	public void onException(int what, Exception e) {
		CommonUI.hideProgressView();
		CommonUI.showHintShort(this, getResources().getString(R.string.net_error));
	}

	/**
	 * Set true in surfaceCreated; together with the holder and the bitmap checks, it gates all
	 * drawing.
	 */
	protected boolean	m_bSurfacePrepared = false;
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		m_bSurfacePrepared = true;
		
		drawPreviewImage();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	long m_lastClick = 0;
	
	/**
	 * Shared by the preview and the cut. It starts at 1.0, which the zoom-in button also enforces
	 * as its upper limit.
	 */
	protected float	m_fScale = 1.0f;
	protected GestureDetector.OnGestureListener	m_lOnGestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// The distance is the previous position minus the current one, so subtracting it moves
			// the image with the finger: a 30 px drag right gives -30, so pos_x grows by 30. The
			// int compound assignment truncates, for example 10 - 2.7 gives 7. There is no
			// clamping here.
			m_pos_x -= distanceX;
			m_pos_y -= distanceY;
			
			drawPreviewImage();
			
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}		
	};
	
	protected View.OnTouchListener	m_lOnTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every event goes to the detector. Returning false leaves the event to the view's own
			// handling.
			if(m_GestureDetector != null){				
				m_GestureDetector.onTouchEvent(event);
			}
			return false;
		}
	};
	

}
