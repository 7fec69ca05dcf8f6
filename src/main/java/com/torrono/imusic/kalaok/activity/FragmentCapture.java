package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.RegisteWeiboUserResponsePackage;
import com.torrono.imusic.kalaok.model.LoginAccount;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.DES;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.torrono.imusic.kalaok.zxing.CameraManager;
import com.torrono.imusic.kalaok.zxing.CaptureActivityHandler;
import com.torrono.imusic.kalaok.zxing.CaptureResult;
import com.torrono.imusic.kalaok.zxing.InactivityTimer;
import com.torrono.imusic.kalaok.zxing.OttBindResult;
import com.torrono.imusic.kalaok.zxing.ViewfinderView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCapture extends MainFragment   implements SurfaceHolder.Callback {
	/**
	 * Non-null only after a successful initCamera and until onPause. While it is null, no decoding
	 * runs and reStartDecode does nothing.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed. onResume uses it to decide whether it
	 * can open the camera now or must wait for the callback.
	 */
	private boolean hasSurface;
	/**
	 * These fields are only ever assigned null in this class, so the handler is always built with
	 * null formats and a null character set.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;

    private N_CustomPopView mReslutDialog;
    /**
     * Slot 0 is 1 for a structured bind payload and 0 for plain text. Slot 1 is the subtype: 1 for
     * bind or plain text, 2 for a URL. Slot 2 holds a CaptureResult or the raw string.
     */
    private Object[] mCurResult;

    private RelativeLayout mMainLayout;

    /**
     * True from onCreate until the first onResume, so the one-time setup runs once per fragment
     * instance even though onResume repeats.
     */
    private boolean mIsCreate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        mIsCreate = true;

	}



	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		return initContext();
    }
	
	private View initContext(){

            mMainLayout = (RelativeLayout) LayoutInflater.from(mAct).inflate(
                    R.layout.capture_main, null);
            mMainLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		return mMainLayout;

	}

	@Override
	public void onResume() {
		super.onResume();

        // The global control lock stays on while the scanner is in front.
        Home.setGlobalControlIsLock(true);

        if (mIsCreate) {
            mIsCreate = false;

            // Must run before any CameraManager.get() call in initCamera or onPause.
            CameraManager.init(mAct);
            viewfinderView = (ViewfinderView) mMainLayout.findViewById(R.id.viewfinder_view);

            hasSurface = false;
            // onDestroy calls shutdown on this timer, so it relies on this first-resume branch
            // having run.
            inactivityTimer = new InactivityTimer(mAct);

            initData();
            initView();
            initListener();
        }

		SurfaceView surfaceView = (SurfaceView) mMainLayout
				.findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

	}

	@Override
	public void onPause() {
		super.onPause();
		// Decoding is stopped synchronously before the camera driver is closed below. Nulling the
		// handler lets the next initCamera build a fresh one.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		// The driver is closed on every pause and reopened by initCamera, called from onResume or
		// surfaceCreated.
		CameraManager.get().closeDriver();
	}

	@Override
	public void onDestroy() {
		inactivityTimer.shutdown();
        Home.setGlobalViewIsLock(false);
		super.onDestroy();
	}

    private void initData() {
	}

    private void initView() {
	}

    private void initListener() {
        CommonUI.setViewOnClick(mMainLayout, R.id.iv_menu, mAct.menuClickListener);
	}

	/**
	 * If opening fails with an IOException or RuntimeException, a toast is shown and the method
	 * returns before creating a handler. No decoding then runs and getHandler returns null.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			Home.showTost("无法打开相机,请稍后再试");
			return;
		} catch (RuntimeException e) {
			Home.showTost("无法打开相机,请稍后再试");
			return;
		}
		// Only one handler is kept per camera session. onPause clears it.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Ignores a repeated surfaceCreated while a surface is already recorded, so the camera is
		// not opened twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// After this, the next onResume installs the callback and waits instead of opening the
		// camera directly.
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	/**
	 * 扫描完成后回调
	 * 
	 * @param rawResult
	 * @param barcode
	 */

	public void handleDecode(Result rawResult, Bitmap barcode) {
		// Each decode resets the inactivity timer.
		inactivityTimer.onActivity();
		mCurResult = this.parseDecodeResult(rawResult.getText());
				
		// A null parse result shows no dialog, and decoding is not restarted from here.
		if(mCurResult != null)
		{
		    showResultDialog();
		}		
	
	}
	
	private void reStartDecode()
	{
		if (handler != null) {
			handler.restartPreviewAndDecode();
		}
	}
	
	private String parseResult(String result)
	{
		// Tries to DES-decrypt the scanned Base64 text with a key derived through
		// CommonTools.shal. The decrypted text is used only if it contains "forward_type";
		// otherwise the original string is returned. A plain URL whose decryption lacks that
		// marker therefore comes back unchanged.
		String decodeStr = result;
		
		String desKey = CommonTools.shal("0123456789");
		if(desKey != null)
		{
			DES des = new DES();
			des.setKey(desKey);
			String temStr = des.getDesBase64String(result);
			if(temStr != null && temStr.contains("forward_type"))
			{
				decodeStr = temStr;
			}
		
		}
		
		return decodeStr;

	}
	
	/**
	 * Null or empty text gives null. Text with the marker is parsed as JSON: forward_type
	 * "bind_ack" with a body gives [1, 1, CaptureResult holding an OttBindResult], and any other
	 * type or a missing body gives null. Text without the marker is classified by getNomallResult.
	 * A JSONException falls back to that same plain-text classification of the whole string.
	 */
	private Object[] parseDecodeResult(String resultStr)
	{
		Object[] result = null;
 
		
		if(resultStr != null && ! "".equals(resultStr))		
		{
			String tempStr = parseResult(resultStr);
			result =  new Object[3];
			try {
				if(tempStr.contains("forward_type")){
					JSONObject jsonObj = new JSONObject(tempStr);
					
					CaptureResult capResult = new CaptureResult();
					capResult.setmType(jsonObj.optString("forward_type"));
					
					
					if("bind_ack".equals(capResult.getmType()))
					{
						JSONObject jsonBody = jsonObj.optJSONObject("body");	
						if(jsonBody != null)
						{
							OttBindResult ottRes = new OttBindResult();
							ottRes.setmUUID(jsonBody.optString("uu_id"));
							// Unlike optString, getString throws when "account_type" is missing,
							// which sends control to the plain-text fallback in the catch.
							ottRes.setmAccountType(jsonBody.getString("account_type"));
							
							capResult.setmContent(ottRes);
							result[0] = 1;
							result[1] = 1;
							result[2] = capResult;
						}					
						else
						{
							result = null;
						}
					}
					else
					{
						result = null;
					}
					
				}
				else
				{
					getNomallResult(tempStr,result);
				}
			} catch (JSONException e) {
				getNomallResult(tempStr,result);
				e.printStackTrace();
			}
		}
		
		
		return result;
		
	}
	
	private void getNomallResult(String resultStr,Object[] result)
	{	
		if(result == null)
		{
			result = new Object[3];
		}
		
		if(isUrl(resultStr))
		{
			result[0] = 0;
			result[1] = 2;
			result[2] = resultStr;
		}
		else
		{
			result[0] = 0;
			result[1] = 1;
			result[2] = resultStr;
		}
	}

	/**
	 * Picks the title and message from mCurResult, then sets pop type 2 for a bind or URL and 1
	 * for plain text. The dialog appears only for the pairs (1,1), (0,1) and (0,2), because only
	 * they set contString.
	 */
	public void showResultDialog()
	{
	     if(mCurResult != null)
	    	{ 
	          String contString = null;
	          String reason = null;
	         
	         int type = (Integer) mCurResult[0];
	          
	          if(type == 1)
	          {
	        	  int sType = (Integer) mCurResult[1];	        	  
	          	if(sType == 1)
					{
						contString = "温馨提示";
						reason = "亲，即将绑定卡拉开唱账号喔！";
					}
	          }
	          else
	          {
	        	  int sType = (Integer) mCurResult[1];
	          	if(sType == 1)
	          	{
	          		contString = "温馨提示";
	          		reason = (String) mCurResult[2];
	          	}
	          	else if(sType == 2)
	          	{
	          		contString = "温馨提示";
	          		reason = (String) mCurResult[2];
	          	}
	          }
	          
	          if(mReslutDialog == null)
	          {
	        	  mReslutDialog = new N_CustomPopView(mAct
							, R.style.noTitleDialog);
	          }
	          else
	          {
	        	  // A new decode does not replace a dialog that is still open.
	        	  if(mReslutDialog.isShowing())
	        	  {
	        		  return;
	        	  }
	          }
	          
	          if(type == 1)
	          {
	        	  mReslutDialog.setPopType(2);
	          }
	          else
	          {
	        	  int sType = (Integer) mCurResult[1];
	          	if(sType == 1)
	          	{
	          		mReslutDialog.setPopType(1);
	          	}
	          	else if(sType == 2)
	          	{
	          		mReslutDialog.setPopType(2);
	          	}
	          }
	          
	          
	           mReslutDialog.setClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						switch(v.getId())
						{
						case R.id.iv_cancel:
							mReslutDialog.dismiss();
							reStartDecode();
							break;
						case R.id.tv_cancel:
							mReslutDialog.dismiss();
							reStartDecode();
							break;
						case R.id.tv_sure:
							mReslutDialog.dismiss();							
							reStartDecode();
							toDoSomthing();
							break;				
						}						
					}
				});
	          
	          if(contString != null)
	          {
	        	     mReslutDialog.setTitleString(contString);
	        	     ArrayList<String> hintArray = new ArrayList<String>();
	        	     hintArray.add(reason);
	        	     mReslutDialog.setHintString(hintArray, 1);
	        	     mReslutDialog.setIsShowControl(false);
	        	     
	        	     if(type == 1)
					   {
					        int sType = (Integer) mCurResult[1];
		        	        if(sType == 1)
		        	        {
				        	     // The confirm label is changed only for a bind or a URL; plain
				        	     // text keeps the dialog's existing label.
				        	     mReslutDialog.setSureTextString("绑定账号");
		        	        }
					   }
					   else
					   {
					        int sType = (Integer) mCurResult[1];
					        if(sType == 1)
					        {
					        }
					        else if(sType == 2)
					        {
				        	     mReslutDialog.setSureTextString("打开链接");
					        }
					   }
	        	     
	        	     mReslutDialog.show();
	        	     
	          }
	    	}
	}
	
	/**
	 * Gathers the app config code, the version name, the stored "user_province" preference and the
	 * device id. It passes them with the scanned and logged-in account data to registeWeiboUser,
	 * with this fragment as callback. The reply arrives in onFHttpRespondContent under
	 * CMD_REGISTE_WEIBO.
	 */
	protected void bindingUser(
		    String accountType,
		    String uuID,
		    String userID,
		    String userName
		    )
	{
	      String appID = AppTools.getConfigCode(mAct);
		  String versionNo = CommonTools.getVersionName(mAct);
		  String changelID = CommonTools.readPreference("user_province", "", mAct, "config.dat");
		  TelephonyManager telephonyManager = (TelephonyManager) mAct.getSystemService(mAct.TELEPHONY_SERVICE);
		  // TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission.
		  String devID = telephonyManager.getDeviceId();
		  
		  Home.getInstance(mAct).getHomeInterface().registeWeiboUser(mAct, accountType, uuID
		    	, userID, userName, "android_mobile", appID, versionNo
		    	, changelID, devID, this);
	}
	
	/**
	 * A bind result starts bindingUser with the scanned uuid and account type plus the logged-in
	 * user. Type 1 with any other subtype shows an unsupported-type toast. A URL is opened, and
	 * plain text triggers nothing.
	 */
	private void toDoSomthing()
	{

		if(mCurResult != null)
		{
			int type = (Integer) mCurResult[0];
			if(type == 1)
			{
		        int sType = (Integer) mCurResult[1];
			    if(sType == 1)
			    {
			    	CaptureResult capRes = (CaptureResult) mCurResult[2];
		    	    if(capRes != null)
		    	    {
		    		      OttBindResult ottRes = (OttBindResult) capRes.getmContent();

		    		       if(ottRes != null)
		    		       {                                
		    		    	      LoginAccount la = Home.getInstance(mAct).getHomeModel().getLoginAccount();
		    		    	      bindingUser(ottRes.getmAccountType(), ottRes.getmUUID()
	    		    	   			        , la.m_userID, la.m_userName);
		    		       }
		    	    }   
			    }
			    else
			    {
		    	     Home.showTost("当前扫描类型未能识别,请尝试升级版本重试!");
			    }
			}
			else
			{
		        int sType = (Integer) mCurResult[1];
			    if(sType == 1)
			    {

			    }
			    else if(sType == 2)
			    {
			    	openView((String) mCurResult[2]);
			    }
			}


		}
		
	}	
	
	
    private void gotoHomeAct(){
        
        // Stores a bundle with the menu key on the application object, then shows MainActivity
        // with the same bundle.
        Bundle bundle = new Bundle();
        bundle.putInt("MENU_KEY", R.drawable.n_menu_1);
        ((ACKApplication) mAct.getApplication()).setMenuBundle(bundle);
        
        Home.getInstance(mAct).getHomeView().appShowWindow(mAct, MainActivity.class, bundle);

    }
	
	/**
	 * Paths that AppTools.isNull rejects are ignored. Otherwise an ACTION_VIEW intent is fired,
	 * and a RuntimeException such as ActivityNotFoundException becomes a toast.
	 */
	private void openView(String path)
	{
		if(! AppTools.isNull(path))
		{
	        if (mAct != null)
	        {
                Intent intent = new Intent();
                intent.setData(Uri.parse(path));
                intent.setAction(Intent.ACTION_VIEW);
                try {
                    mAct.startActivity(intent);
                } catch (RuntimeException e) {
                    Home.showTost("无法打开该链接");
                }
	        }  
		}
	}

	private boolean isUrl(String str)
	{
		
		boolean flag = false;
		
		if (!AppTools.isNull(str)) {
			String regex = "^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
			
			Pattern patt = Pattern.compile(regex);
			Matcher matcher = patt.matcher(str);
			boolean isMatch = matcher.matches();
			if (isMatch) {
				flag = true;
			}
			
			else
			{
				flag = false;
			}

		}	
		
		return flag;
	}
	
	 @Override
	    public void onFLoaded(Bitmap b, Object tag) {

	    }

	    @Override
	    public void onFHttpRespondContent(int what, int eCode, String result, Header[] headers, Object tag) {
	       // Only the binding-registration reply is handled here.
	       if(what == KalaOKProtocol.CMD_REGISTE_WEIBO)
	       {
       	        RegisteWeiboUserResponsePackage rrp = new RegisteWeiboUserResponsePackage();
       	        String cont = null;
       	        // A nonzero parse return leads to the failure messages, with rrp.result 1 or 2
       	        // naming which account is already bound. A zero return shows the success toast.
       	        if(JSONParser.parse(result, rrp) != 0)
       	        {
	       	        	if(rrp.result == 1)
	       	        	{
	       	            	cont = "绑定卡拉开唱账号失败，该卡拉开唱账号已绑定";
	       	        	}
	       	        	else if(rrp.result == 2)
		       	    	{
		       	           cont = "绑定卡拉开唱账号失败，当前账号已绑定卡拉开唱账号";
		       	    	}
	       	        	else
	       	        	{
	       	        		cont = "绑定卡拉开唱账号失败,请稍后再试";
	       	        	}
       	        }
       	        else
               	{
                      cont = "成功!您可以通过手机录制歌曲上传至卡拉开唱展示";
               	}
       	        
         	    Home.showTost(cont);
	       }
	    }

	    @Override
	    public void onFException(int what, Exception error, Object tag) {
	    }

}
