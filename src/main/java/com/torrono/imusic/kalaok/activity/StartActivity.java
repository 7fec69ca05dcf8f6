/*
 * Splash screen that shows the app version, prepares the JPush notification styles and then routes
 * to the next screen. onCreate starts the home model's report-information object once, while
 * onResume repeats the push setup and the broadcast on every return. With a network, onResume
 * starts a single background thread that saves the cached login account, waits 500 ms and calls
 * end(). Without a network, a dialog either opens the wireless settings and terminates through
 * Home, or calls end() directly. end() opens the screen named by a push message carried in the
 * intent extras and logs the action; otherwise it falls back to Home's main window.
 */
package com.torrono.imusic.kalaok.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Bundle;
import android.provider.Settings;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.comm.HttpComm;
import com.torrono.imusic.kalaok.model.HomeSubjectInfo;
import com.torrono.imusic.kalaok.model.JpushContainsInfo;
import com.torrono.imusic.kalaok.model.JpushInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.receiver.JPushReceiver;
import com.torrono.imusic.kalaok.service.AppInitService;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.view.BannerClickHelp;

public class StartActivity extends BaseActivity{
    /** The version reply the older screens hand back to the main window; MainActivity queries the version itself. */
    public static String version_data;

    /** Set once the splash worker has been started, so a later resume does not start another. */
    private boolean m_workerStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);

        // Kept in onCreate so it runs once per activity instance rather than on every resume.
        Home.getInstance(this).getHomeModel().getReportInformation().start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // JPush initialisation and both notification builders are registered again on each resume,
        // always under the same builder ids 1 and 2.
        JPushInterface.init(this);
        setStyleBasic(this);
        setStyleCustom(this);
        AppTools.setTag(this);
        
        // The broadcast's action string is the fully qualified class name of AppInitService, so a
        // receiver must filter on that action to get it.
        Intent intent = new Intent(AppInitService.class.getName());
        sendBroadcast(intent);
        
        m_isNeedLogout = false;
        String versionStr = CommonTools.getVersionName(this);
        CommonUI.setTextViewString(this, R.id.tv_start_version, "版本号:"+ versionStr);
        
        Home.startSys(this);
        
        //获取与应用程序相关的基本信息
		int uid = getApplicationContext().getApplicationInfo().uid;  
		//本应用的下载流量
		long receive = TrafficStats.getUidRxBytes(uid);
		//本应用的上传流量
		long send = TrafficStats.getUidTxBytes(uid);
		// TrafficStats counts the bytes for this app's uid since device boot; under 2048 received
		// bytes the preference net_mobile in config.dat is set to "0". A device without per-uid
		// stats returns UNSUPPORTED (-1), which also takes this branch.
		if(receive < 1024*2){//小于2K的流量
			long temp_traffic = receive+send;
			CommonTools.writePreference("net_mobile", "0", this, "config.dat");
		}
		
        // Without a network the worker is not started and m_workerStarted stays false, so the
        // dialog's buttons decide how the splash ends.
        if(!HttpComm.isNetworkAvailable(this)){
        	openNetworkSettings();
        }
        else if(!m_workerStarted){
	        m_workerStarted = true;
	        new Thread(new Runnable(){
				@Override
				public void run() {
					try{
						UserInfo userInfo = AppTools.getUserInfoFromCache();		
						Home.saveLoginAccount(StartActivity.this, userInfo);
						// Waits 500 ms after the account is saved before routing on.
						Thread.sleep(500);
					}catch(InterruptedException e){e.printStackTrace();}		
					
					// end() runs here on the worker thread, not the UI thread, and is reached even
					// when the sleep was interrupted.
					StartActivity.this.end();				
				}}).start();    
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    public void onBackPressed() {
    	// Back does not call super, so the splash is not simply finished; Home's terminateSys is
    	// called instead.
    	Home.getInstance(this).terminateSys();
    }
    
    /**
     * Builder id 1 puts the app icon in the status bar, clears the notification when it is tapped
     * and plays the default sound.
     */
    public void setStyleBasic(Context con) {
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(con);
		builder.statusBarDrawable = R.drawable.app;
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;  //点击后自动清除
		builder.notificationDefaults = Notification.DEFAULT_SOUND;
		JPushInterface.setPushNotificationBuilder(1, builder);
	}
	
	/**
	 * Builder id 2 uses the push_notification layout, mapping its icon, title and text views, with
	 * the app icon as the layout icon.
	 */
	public void setStyleCustom(Context con){
		CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(con, R.layout.push_notification,//设置自定义的layout
				R.id.icon, R.id.title, R.id.text);
		builder.layoutIconDrawable = R.drawable.app;
		builder.developerArg0 = "developerArg2";
		JPushInterface.setPushNotificationBuilder(2, builder);
	}
    
	/**
	 * The positive button opens the wireless settings and then calls terminateSys; the negative
	 * button goes on to end() with no network.
	 */
	private void openNetworkSettings(){
		
		new AlertDialog.Builder(this).setTitle("开启网络服务").setMessage("您的手机当前没有联网，无法正常使用-爱唱K-，是否开启网络？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
		    	Intent intentToNetwork = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		    	startActivity(intentToNetwork);
		    	dialog.cancel();
		    	
		    	Home.getInstance(StartActivity.this).terminateSys();
			}}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();			
					end();
				}
			}).show();		
	}
    
    /**
     * Routing succeeds only when both extras are present, push_type is one of the handled values
     * and the matching payload field is non-null. Each such branch starts its screen, finishes
     * this activity, reports one action and returns early. Every other case, including push_type
     * "custom", reaches the Home window at the end.
     */
    protected void end(){
        Intent it = this.getIntent();
        JpushInfo jpushInfo = null;
    	JpushContainsInfo containsInfo = null;
        if(it !=null){
        	jpushInfo = (JpushInfo) it.getSerializableExtra("JpushInfo");
        	containsInfo = (JpushContainsInfo) it.getSerializableExtra("JpushContainsInfo");        	
        }
        //通知栏内打开
        if(jpushInfo !=null && containsInfo !=null){
        	ACKApplication application = (ACKApplication) getApplication();
        
        	// The static JPushReceiver.RECEIVED flag is set before the branches, so it is true
        	// even when no branch matches.
        	JPushReceiver.RECEIVED = true;
        	
            Intent intent = new Intent();
            //进入内容判断
            if(!jpushInfo.push_type.equals("custom")){
            	if(jpushInfo.push_type.equals("works_remind") ||
            			jpushInfo.push_type.equals("works_recommend")){//作品提醒    推荐精品
            		if(containsInfo.works !=null){
            			// Any running WorksPlayActivity is removed first, and the bundle goes both
            			// into the intent extras and to the static WorksPlayActivity.setBundle.
            			Home.getInstance(this).removeWorksPlayActivity();
                        intent.setClass(getApplicationContext(), WorksPlayActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("key_works_id", containsInfo.works.works_code);                    
                        intent.putExtras(bundle);
                        WorksPlayActivity.setBundle(bundle);
                        startActivity(intent);    
                        this.finish(); 
                        
                        //统计用户行为
                        int action_code;
                        String action_title;
                        // Action codes passed to startAction under "jpush" are works_remind 5,
                        // works_recommend 6, activity_online 3, activity_over 4, user 7, special 8
                        // and mv 9; the third argument is the item's code, id or name.
                        if(jpushInfo.push_type.equals("works_remind")){
                        	action_code = 5;
                        	action_title = "作品提醒";
                        }
                        else{
                        	action_code = 6;	
                        	action_title = "精品推荐";
                        }
                        
                        application.startAction("jpush", action_code, containsInfo.works.works_code, action_title);
                        return;
            		}

            	}else if(jpushInfo.push_type.equals("activity_online")
            			|| jpushInfo.push_type.equals("activity_over")){//进入活动 
        			if(containsInfo.activity !=null){
    	                // The helper is given the first value of CommonTools.getScreenDisplay and
    	                // handles the activity payload as a banner click with no source view.
    	                BannerClickHelp helper = new BannerClickHelp(getApplicationContext(), CommonTools.getScreenDisplay(this)[0]);
    	                helper.onPopularizeItemClick(null, containsInfo.activity);
    	                this.finish();                  
    	                
    	                //统计用户行为
                        int action_code;
                        String action_title;
                        if(jpushInfo.push_type.equals("activity_online")){
                        	action_code = 3;
                        	action_title = "活动上线";
                        }
                        else{
                        	action_code = 4;	
                        	action_title = "活动下线";
                        }
                        application.startAction("jpush", action_code, containsInfo.activity.act_code, action_title);
    	                return;
    	                
        			}
        			
            	}else if(jpushInfo.push_type.equals("user")){//推荐用户
            		if(containsInfo.user !=null){
	                	Bundle bundle = new Bundle();
	                    bundle.putString("key_user_id", containsInfo.user.m_userID);
	                    // The user's id goes in key_user_id, and N_UZoneAct is opened through
	                    // Home's appShowWindow rather than startActivity.
	                    Home.getInstance(this).getHomeView().appShowWindow(this, N_UZoneAct.class,bundle);//打开所选用户空间列表
	                    this.finish();
	                    
	                    //统计用户行为
                        application.startAction("jpush", 7, containsInfo.user.m_userID, "用户推荐");
                        return;
            		}

            	}else if(jpushInfo.push_type.equals("special")){//推荐专辑
            		if(containsInfo.special !=null){
	                    // The five special fields are copied into a HomeSubjectInfo, which
	                    // SubjectAct receives as the "subjectExtra" extra.
	                    HomeSubjectInfo subjectInfo = new HomeSubjectInfo();
	                    subjectInfo.m_special_id = containsInfo.special.m_specialID;
	                    subjectInfo.m_special_info = containsInfo.special.m_specialInfo;
	                    subjectInfo.m_special_logo = containsInfo.special.m_specialLogo;
	                    subjectInfo.m_special_name = containsInfo.special.m_specialName;
	                    subjectInfo.m_special_type = containsInfo.special.m_specialType;
	                    
	                    Intent subjectIntent = new Intent(this,SubjectAct.class);
	                    subjectIntent.putExtra("subjectExtra", subjectInfo);
	                    startActivity(subjectIntent); 
	                    this.finish();
	                    
	                    //统计用户行为
                        application.startAction("jpush", 8, String.valueOf(containsInfo.special.m_specialID), "推荐专辑");
                        return;
            		}
            	
            	}else if(jpushInfo.push_type.equals("mv")){//推荐MV
            		if(containsInfo.mv !=null){
	                	Bundle bundle = new Bundle();
	                    // N_MvPlayActivity gets the MV's name and URL in mv_name and mv_url; the
	                    // name is also the action's item value.
	                    bundle.putString("mv_name", containsInfo.mv.m_mediaName);
	                    bundle.putString("mv_url", containsInfo.mv.m_mediaUrl);
	                    Home.getInstance(this).getHomeView().appShowWindow(this, N_MvPlayActivity.class,bundle);
	                    this.finish();
	                    
	                    //统计用户行为
                        application.startAction("jpush", 9, containsInfo.mv.m_mediaName, "推荐MV");
                        return;
            		}
            	}
            }
        }
        
		// Default path for a start with no push extras, an unhandled push type or a missing
		// payload field.
		Home.getInstance(this).showWindow(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
