/*
 * Lets the user pick a gallery image or take a camera photo, then drag and pinch-zoom it behind a
 * square crop window as wide as the screen, and finally crops, saves and uploads the framed part.
 * onCreate measures the screen, and the first onResume launches the picker through initData. The
 * picker result reaches initCallbackData through a delayed handler message; it decodes a
 * downsampled bitmap and fits it with correctPicturePoistion. The touch listener, the correction
 * step and cutSavePicture all share matrix, centerX/centerY and m_width/m_height, which must stay
 * consistent with each other. A successful upload triggers a user-info query, and that response
 * updates the cached logo and closes the screen.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.LightHttp2;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryUserInfoResponsePackage;
import com.torrono.imusic.kalaok.comm.UploadWorksResponsePackage;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.HomeConstant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.http.Header;

public class SpaceGetPicActivity extends BaseActivity implements
		View.OnClickListener, OnHttpResponseListener, OnHttpPostListener,
		LightHttp2.OnProgressListener {
	// 手势状态
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * Gesture state: DRAG on the first finger down, ZOOM only when a second finger lands more than
	 * 10 px away, and NONE on any finger up.
	 */
	int mode = NONE;

	int m_windowWidth;
	int m_windowHeight;

	/**
	 * Top of the visible display frame, set in onWindowFocusChanged; it is 0 until the first focus
	 * change, so refreshPreviewImage recomputes the cover heights later.
	 */
	int m_titleHeight;

	public static final String KEY_NAME_TYPE = "open_type";
	public static final int KEY_PHOTO_GALLERY = 1;
	public static final int KEY_CAMERA = 2;
	/**
	 * Read from the "pickture_type" extra: 0, 1 and 2 pick the upload type in onClick, and any
	 * other value keeps "background".
	 */
	private int changeType; // 修改封面的类型
	/**
	 * Screen position of the image centre, kept in step with matrix by hand so clamping and
	 * cropping need not decompose the matrix.
	 */
	float centerX = 0;
	float centerY = 0;// 图片移动时的坐标
	/**
	 * Displayed image size: the matrix scale times the drawable's intrinsic size, refreshed after
	 * every touch event.
	 */
	float m_width = 0;
	float m_height = 0;

	/**
	 * Last pointer position during a drag; 0 means no move yet, so the first move measures from
	 * start instead.
	 */
	float preEventX = 0;
	float preEventY = 0;

	/**
	 * matrix is the live image transform; savedMatrix is a snapshot taken when a gesture starts,
	 * so each move rebuilds the total offset or scale from it instead of accumulating per-event
	 * changes.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();

	PointF start = new PointF(); // 起始坐标
	PointF mid = new PointF(); // 中心点坐标

	float oldDist; // 多点触控下的两点距离

	Bitmap m_resource;
	Uri m_oriUri;

	String m_back_class;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_get_picture);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		m_windowWidth = dm.widthPixels;
		m_windowHeight = dm.heightPixels;

		m_isFirstCreate = true;

	}

	/**
	 * Makes initData run only once, because returning from the picker or camera calls onResume
	 * again.
	 */
	boolean m_isFirstCreate = false;

	@Override
	protected void onResume() {
		super.onResume();

		if (m_isFirstCreate) {
			m_isFirstCreate = false;
			initData();
			initView();
			initListener();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			changeType = bundle.getInt("pickture_type", -1);
			if (changeType == -1)
				finish();
			m_back_class = bundle.getString("class_name");
			// Request code 0 means gallery and 1 means camera; initCallbackData branches on these
			// same codes.
			if (bundle.getInt(KEY_NAME_TYPE) == KEY_PHOTO_GALLERY) { // 从相册选择图片
				Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
				getImage.addCategory(Intent.CATEGORY_OPENABLE);
				getImage.setType("image/jpeg");
				startActivityForResult(getImage, 0);
			} else if (bundle.getInt(KEY_NAME_TYPE) == KEY_CAMERA) { // 从相机拍摄照片
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// Any old temp file is deleted so the camera writes a fresh one at the path that
				// initCallbackData later reads back.
				File tmpFile = new File(HomeConstant.getCameraTmpfilename());
				if (tmpFile.exists())
					tmpFile.delete();
				Uri uri = Uri.fromFile(new File(HomeConstant
						.getCameraTmpfilename()));

				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, 1);

			}
		}

		// 创建缓存目录
		String filepath = HomeConstant.getPhotoDir();
		// Creates the photo directory so the file from getDoneFilename can be written by
		// cutSavePicture.
		if (filepath.length() > 0) {
			File path = new File(filepath);
			path.mkdirs();
		}
	}

	private void initView() {
		ImageView ivTop = (ImageView) findViewById(R.id.ivCoverTop);
		ImageView ivBottom = (ImageView) findViewById(R.id.ivCoverBottom);
		RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) ivTop.getLayoutParams();
		// The crop window is a square with side m_windowWidth, and each cover gets half the
		// remaining height; e.g. 1920 high, 72 title, 1080 wide gives (1920-72-1080)/2 = 384 px
		// each.
		topParams.height = (m_windowHeight - m_titleHeight - m_windowWidth) / 2;
		ivTop.setLayoutParams(topParams);
		RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) ivBottom.getLayoutParams();
		bottomParams.height = (m_windowHeight - m_titleHeight - m_windowWidth) / 2;
		ivBottom.setLayoutParams(bottomParams);

		m_iamge = (ImageView) findViewById(R.id.image_view);
		m_iamge.setImageMatrix(matrix);
	}

	private void initListener() {
		CommonUI.setViewOnClick(this, R.id.tv_cancel, this);
		CommonUI.setViewOnClick(this, R.id.tv_sure, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel: // 取消
			onBackPressed();
			break;
		case R.id.tv_sure: // 确定
			// 裁剪保存上传图片
			if (cutSavePicture() == null || getDoneFilename() == null)
				break;
			// Reached only when a bitmap was decoded and a photo directory exists, because
			// cutSavePicture returns null without a bitmap and getDoneFilename returns null
			// without a directory.
			String type = "background";
			switch (changeType) {
			case 0:
				type = "background"; // 背景
				break;
			case 1:
				type = "head"; // 头像
				break;
			case 2:
				type = "space_background"; // 空间
				break;
			}
			uploadFile(type);
			break;
		}
	}

	ImageView m_iamge;

	/**
	 * Unpacks the request code, result code and data Intent that onActivityResult packed into
	 * arg1, arg2 and obj.
	 */
	private Handler m_callbackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			initCallbackData(msg.arg1, msg.arg2, (Intent) msg.obj);
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Message msg = new Message();
		msg.arg1 = requestCode;
		msg.arg2 = resultCode;
		msg.obj = data;
		// Handling is deferred 300 ms through m_callbackHandler; resultCode is passed along but
		// never checked, so a cancelled camera shot still tries to load the temp file.
		m_callbackHandler.sendMessageDelayed(msg, 300);
	}

	private void initCallbackData(int requestCode, int resultCode, Intent data) {
		try {
			// 0: 相册, 1: 相机
			if (requestCode == 0
					|| requestCode == 1) {
				if (requestCode == 0) {
					// A cancelled gallery pick returns null data, so the screen is left.
					if (data == null) {
						onBackPressed();
						return;
					}
					m_oriUri = data.getData();

				} else {
					// The camera writes to the fixed temp path given as EXTRA_OUTPUT, so the image
					// is read from there instead of from data.
					m_oriUri = Uri.fromFile(new File(HomeConstant
							.getCameraTmpfilename()));
				}

				loadPreviewPicture();

				// Runs even when decoding failed and m_resource is null; any exception from here
				// is caught below.
				refreshPreviewImage(m_iamge);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Two-pass decode: first only the bounds, then the pixels at a reduced sample size. The sample
	 * size is the larger of width/screenWidth and height/screenHeight, truncated to an int. For
	 * example, a 4000×3000 image on a 1080×1920 screen gives 3 and 1, so it is decoded at about
	 * 1333×1000. Images smaller than the screen give 0, which BitmapFactory treats as 1. A missing
	 * file or an undecodable stream leaves the screen.
	 */
	private void loadPreviewPicture() {
		ContentResolver resolver = getContentResolver();
		BitmapFactory.Options options;
		try {
			int sampleSize = 1;
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = resolver.openInputStream(m_oriUri);
			try {
				BitmapFactory.decodeStream(in, null, options);
			} finally {
				AppTools.closeInStream(in);
			}
			int width = options.outWidth;
			int height = options.outHeight;
			int widthSampleSize = 1;
			int heightSampleSize = 1;
			if (width > 0)
				widthSampleSize = width / m_windowWidth;
			if (height > 0)
				heightSampleSize = height / m_windowHeight;
			if (widthSampleSize >= heightSampleSize) {
				sampleSize = widthSampleSize;
			} else {
				sampleSize = heightSampleSize;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			options.inPurgeable = true;
			options.inInputShareable = true;
			in = resolver.openInputStream(m_oriUri);
			try {
				m_resource = BitmapFactory.decodeStream(in, null, options);
			} finally {
				AppTools.closeInStream(in);
			}
			if (m_resource == null) {
				// 返回
				onBackPressed();
			}
		} catch (FileNotFoundException e) {
			onBackPressed();
		}
	}

	/**
	 * 刷新图片
	 */
	protected void refreshPreviewImage(final ImageView view) {
		ImageView ivTop = (ImageView) findViewById(R.id.ivCoverTop);
		ImageView ivBottom = (ImageView) findViewById(R.id.ivCoverBottom);
		RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) ivTop.getLayoutParams();
		topParams.height = (m_windowHeight - m_titleHeight - m_windowWidth) / 2;
		ivTop.setLayoutParams(topParams);
		RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) ivBottom.getLayoutParams();
		bottomParams.height = (m_windowHeight - m_titleHeight - m_windowWidth) / 2;
		ivBottom.setLayoutParams(bottomParams);
		view.setImageBitmap(m_resource);
		m_width = getWidthFromMatrix(matrix, view);
		m_height = getHeightFromMatrix(matrix, view);
		centerX = m_width / 2;
		centerY = m_height / 2;
		correctPicturePoistion(view);
		view.setOnTouchListener(m_imageTouchListener);
	}

	/**
	 * 纠正图片摆放位置
	 * 
	 * @param view
	 */
	protected void correctPicturePoistion(ImageView view) {
		if (m_width < m_windowWidth || m_height < m_windowWidth) {
			float scale = 0;
			if (m_width <= m_windowWidth) {
				if (m_width < m_height) {
					scale = m_windowWidth / m_width;
				} else
					scale = m_windowWidth / m_height;
			} else {
				if (m_height < m_width) {
					scale = m_windowWidth / m_height;
				} else {
					scale = m_windowWidth / m_width;
				}
			}
			matrix.postScale(scale, scale, mid.x, mid.y);
			centerX = mid.x + (centerX - mid.x)
					* getWidthFromMatrix(matrix, view) / m_width;
			centerY = mid.y + (centerY - mid.y)
					* getHeightFromMatrix(matrix, view) / m_height;
			m_width = getWidthFromMatrix(matrix, view);
			m_height = getHeightFromMatrix(matrix, view);

			float dx = m_windowWidth / 2 - centerX;
			float dy = (m_windowHeight - m_titleHeight) / 2 - centerY;
			matrix.postTranslate(dx, dy);
			view.setImageMatrix(matrix);
			centerX = m_windowWidth / 2;
			centerY = (m_windowHeight - m_titleHeight) / 2;
		}
		// 纠正坐标点
		if (centerX - m_width / 2 > 0) {
			matrix.postTranslate(m_width / 2 - centerX, 0);
			view.setImageMatrix(matrix);
			centerX = m_width / 2;
		} else if (centerX + m_width / 2 < m_windowWidth) {
			matrix.postTranslate(m_windowWidth - centerX - m_width / 2, 0);
			view.setImageMatrix(matrix);
			centerX = m_windowWidth - m_width / 2;
		}
		// The top edge must not lie below the crop window's top, (H-title-W)/2, and otherwise the
		// bottom edge must not lie above its bottom, (H-title+W)/2.
		if (centerY - m_height / 2 - (m_windowHeight - m_titleHeight - m_windowWidth) / 2 > 0) {
			matrix.postTranslate(0,
					(m_windowHeight - m_titleHeight - m_windowWidth) / 2
							- (centerY - m_height / 2));
			view.setImageMatrix(matrix);
			centerY = (m_windowHeight - m_titleHeight - m_windowWidth) / 2
					+ m_height / 2;
		} else if (centerY + m_height / 2 < (m_windowHeight - m_titleHeight + m_windowWidth) / 2) {
			matrix.postTranslate(0, (m_windowHeight - m_titleHeight
					+ m_windowWidth) / 2 - (centerY + m_height / 2));
			view.setImageMatrix(matrix);
			centerY = (m_windowHeight - m_titleHeight + m_windowWidth) / 2
					- m_height / 2;
		}
	}

	/**
	 * 图片移动监听
	 */
	View.OnTouchListener m_imageTouchListener = new View.OnTouchListener() {

		// A drag sets matrix to the snapshot plus the total offset from start, while the centre is
		// advanced incrementally from the previous position. A zoom scales the snapshot by
		// newDist/oldDist about the pinch midpoint. The centre is rescaled by the new width
		// divided by the previous event's width; e.g. width 1080 growing to 1620, mid 500, centre
		// 700 gives 500+200*1.5 = 800. Any finger up ends the gesture and snaps the image back
		// inside the crop window.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ImageView view = (ImageView) v;
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:// 伸出单个手指
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());
				mode = DRAG;

				break;
			case MotionEvent.ACTION_POINTER_DOWN:// 伸出多个手指
				oldDist = spacing(event); // 计算两点间距离
				// Spacing up to 10 px is ignored, which keeps oldDist from being a tiny divisor
				// for the zoom scale.
				if (oldDist > 10) {
					savedMatrix.set(matrix);
					midPoint(mid, event); // 计算相对于主点坐标
					mode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					if (preEventX == 0)
						preEventX = start.x;
					if (preEventY == 0)
						preEventY = start.y;
					centerX += event.getX() - preEventX; // 坐标点移动
					centerY += event.getY() - preEventY;
					preEventX = event.getX(); // 重新赋值
					preEventY = event.getY();

					matrix.set(savedMatrix);
					matrix.postTranslate(event.getX() - start.x, event.getY()
							- start.y);
				} else if (mode == ZOOM) {

					float newDist = spacing(event);
					if (newDist > 10) {
						matrix.set(savedMatrix); // 矩阵赋值，矩阵记录了图片的横向移动距离、纵向移动距离、横向偏斜角度、纵向偏斜角度
						float scale = (newDist / oldDist); // newDist和oldDist记录的是两根手指之间的距离及变化
						matrix.postScale(scale, scale, mid.x, mid.y);
						centerX = mid.x
								+ (centerX - mid.x)
								* getWidthFromMatrix(matrix, view) / m_width;
						centerY = mid.y
								+ (centerY - mid.y)
								* getHeightFromMatrix(matrix, view) / m_height;
					}
				}

				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;

				preEventX = 0;
				preEventY = 0;

				correctPicturePoistion(view);

				break;
			}
			// Refreshing the size on every event gives the next zoom step the right base width for
			// its centre ratio.
			m_width = getWidthFromMatrix(matrix, view);
			m_height = getHeightFromMatrix(matrix, view);

			view.setImageMatrix(matrix);
			return true;
		}

		/**
		 * 计算两个手指间的距离
		 */
		private float spacing(MotionEvent event) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return FloatMath.sqrt(x * x + y * y);
		}

		/**
		 * 计算两个手指间的中间点
		 */
		private void midPoint(PointF point, MotionEvent event) {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change; rect.top is the offset of the visible frame below the status
		// area.
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		m_titleHeight = rect.top;
	}

	/**
	 * Returns the smaller of the two rounded-up ratios, never below 1; e.g. 4000×3000 requested at
	 * 1080×1920 gives min(ceil(3000/1920)=2, ceil(4000/1080)=4) = 2.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = (int) Math.ceil((float) height
					/ (float) reqHeight);
			final int widthRatio = (int) Math.ceil((float) width
					/ (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = Math.min(heightRatio, widthRatio);

		}
		if (inSampleSize < 1) {
			inSampleSize = 1;
		}

		return inSampleSize;
	}

	/**
	 * 获取图片剪切后对应的图片宽度
	 * 
	 * @param matrix
	 * @param imageView
	 */
	private float getWidthFromMatrix(Matrix matrix, ImageView imageView) {

		if (matrix == null || imageView == null) {
			return -1;
		}
		float x = -1;
		float matrixValues[] = new float[9];
		matrix.getValues(matrixValues);
		x = matrixValues[Matrix.MSCALE_X] * imageView.getDrawable()
				.getIntrinsicWidth();
		return x;
	}

	/**
	 * 获取图片剪切后对应的图片高度
	 * 
	 * @param matrix
	 * @param imageView
	 */
	protected float getHeightFromMatrix(Matrix matrix, ImageView imageView) {
		if (matrix == null || imageView == null) {
			return -1;
		}
		float y = -1;
		float matrixValues[] = new float[9];
		matrix.getValues(matrixValues);
		y = matrixValues[Matrix.MSCALE_Y] * imageView.getDrawable()
				.getIntrinsicHeight();
		return y;
	}

	/**
	 * 上传文件
	 * 
	 * @param type
	 *            用于表示，上传的文件类型（头像、用户空间背景、歌房背景）
	 */
	protected void uploadFile(String type) {
		Home.showProgressView(this);
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		if (!AppTools.isNull(userID)) {
			String filename = getDoneFilename();
			Home.getInstance(this).getHomeInterface()
					.uploadPicture(this, userID, type, filename, this);
		} else {
			Home.hideProgressView();
		}

	}

	protected void queryUserInfo(String query_user_id) {
		if (query_user_id != null) {
			Home.getInstance(this).getHomeInterface()
					.queryUserInfo(this, query_user_id, this);
		}
	}

	/**
	 * 裁剪图片并保存
	 * 
	 */
	protected Bitmap cutSavePicture() {
		Bitmap bitmap = null;
		if (m_resource != null) {
			float scale = m_width / m_resource.getWidth();

			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);

			float posX = m_windowWidth / 2
					- (m_windowWidth / 2 - centerX) - m_width / 2;
			float posY = m_windowWidth / 2
					- ((m_windowHeight - m_titleHeight) / 2 - centerY)
					- m_height / 2;
			matrix.postTranslate(posX, posY);

			bitmap = Bitmap.createBitmap(m_windowWidth, m_windowWidth,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			canvas.drawBitmap(m_resource, matrix, paint);

			String filename = getDoneFilename();
			if (filename != null && filename.length() > 0) {
				CommonTools.savaBitmaptoJPGFile(bitmap, filename, 480, 480);
			} else {
				CommonUI.showMessage(this, "没有查找到存储卡");
			}
		}
		return bitmap;

	}

	/**
	 * A fixed name in the photo directory, so each crop overwrites the previous one; it is null
	 * when there is no directory.
	 */
	protected String getDoneFilename() {
		String filename = null;
		String filepath = HomeConstant.getPhotoDir();
		if (filepath != null && filepath.length() > 0) {
			filename = String.format("%s/photo_upload_temp.jpg", filepath);
		}
		return filename;
	}

	/**
	 * Upload success, meaning it parsed and result is 0, triggers a user-info query. That query's
	 * response shows the success toast even on a parse error, copies the new logo when present,
	 * and always leaves the screen.
	 */
	@Override
	public void onHttpRespondContent(int what, int code, String content,
			Header[] headers, Object tag) {

		Home.hideProgressView();
		if (KalaOKProtocol.CMD_UPLOAD_PICTURE == what) {
			UploadWorksResponsePackage rsp = new UploadWorksResponsePackage();

			int error_num = JSONParser.parse(content, rsp);

			if (error_num == 0 && rsp.result == 0) {
				if (rsp.result == 0) {
					String user_id = Home.getInstance(this).getHomeModel()
							.getUserId();
					if (user_id != null && !"".equals(user_id)) {

						queryUserInfo(user_id);

					}

				}
			} else {
				Home.showTost(R.string.system_error);
			}

		} else if (KalaOKProtocol.CMD_QUERY_USER_INFO == what) {
			QueryUserInfoResponsePackage rsp = new QueryUserInfoResponsePackage();

			int error_num = JSONParser.parse(content, rsp);
			Home.showTost("亲，靓照上传成功啦，再来一张呗~~");

			if (error_num != 0) {
				onBackPressed();
			} else {
				if (rsp.result == 0 && rsp.m_user_info != null) {
					Home.getInstance(this).getHomeModel().getUserInfo().m_logo = rsp.m_user_info.m_logo;
				}
				onBackPressed();
			}

		}

	}

	@Override
	public void onProgressChange(int speed, int progress) {
	}

	@Override
	public void onException(int what, Exception e, Object tag) {
		Home.hideProgressView();
		Home.showTost(R.string.net_error);
	}

	/**
	 * Handles only upload responses the same way as the other overload; a user-info response
	 * arriving here is ignored.
	 */
	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		Home.hideProgressView();
		if (KalaOKProtocol.CMD_UPLOAD_PICTURE == what) {
			UploadWorksResponsePackage rsp = new UploadWorksResponsePackage();

			int error_num = JSONParser.parse(content, rsp);

			if (error_num == 0 && rsp.result == 0) {
				if (rsp.result == 0) {
					String user_id = Home.getInstance(this).getHomeModel()
							.getUserId();
					if (user_id != null && !"".equals(user_id)) {

						queryUserInfo(user_id);

					}

				}
			} else {
				Home.showTost(R.string.system_error);
			}

		}
	}

	@Override
	public void onException(int what, Exception e) {
		Home.hideProgressView();
		Home.showTost(R.string.net_error);
	}
}
