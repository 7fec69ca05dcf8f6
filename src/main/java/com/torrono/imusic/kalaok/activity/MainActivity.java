package com.torrono.imusic.kalaok.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.R;
import com.torrono.imusic.kalaok.adapter.MenuListViewAdapter;
import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.comm.FindPhoneFromImsiResponsePackage;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryBoundListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUpdateVersionResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryUserNoreadCountRsponsePackage;
import com.torrono.imusic.kalaok.comm.QueyUserUnread;
import com.torrono.imusic.kalaok.model.BoundInfo;
import com.torrono.imusic.kalaok.model.QueryTrendsNoReadCountPResponsePacakge;
import com.torrono.imusic.kalaok.model.StatisticsInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.service.AppInitService;
import com.torrono.imusic.kalaok.service.IMDownloadTaskManager;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppFileDownUtils;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.JsonLocalCache;
import com.torrono.imusic.kalaok.view.CircleDrawable;
import com.torrono.imusic.kalaok.view.MaskingView;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.torrono.imusic.kalaok.view.ShareApp;
import com.torrono.imusic.kalaok.view.VersionDialog;
import com.torrono.imusic.kalaok.view.Workspace;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements Workspace.WorkSpaceScrollListener, OnClickListener, OnHttpResponseListener, Workspace.ISpackChangeListener, AsyncLoadImage.CallBack
{
    public static final String CHECK_CRBT = "check_crbt";
    protected Workspace mWorkspace;
    private ListView mMenuListView;
    protected int mScreenWidth = 0;
    private int mscreenHeight = 0;
    private ImageView mUserIcon;
    private TextView mUserName;
    private TextView mMessage;
    private boolean mIsRefreshInfo;
    private ShareApp mShareApp;
    private ImageView mShareBtn;
    protected MenuListViewAdapter menuAdapter;
    protected MainActivity mySelf;
    private MaskingView mMaskingView;
    protected int mBarHeight = 0;
    private static final int mFragmentID = 21;
    
    public final static int MZONE_ID = 22; //我的空间ID
    public final static int RECORD_ID = 23; //点歌历史ID
    public static final int WEB_TITLE_ID = 24; //WebView页面ID
    public static final int QRCODE_ID = 25; //二维码页面ID

    private int mHeaderHeight = 0;
    public final static String MENU_KEY = "MENU_KEY";    //菜单关键字
    
    private static Bundle mBundle;
    private int mTrendWorksNoRead = 0;
    private int mTrendSocialNoRead = 0;
    private VersionDialog mVersionDialog;             // 版本更新提示框
    private AppFileDownUtils downUtils;               // 新版本下载工具
    private ProgressDialog m_dialogProgress;          // 自定义进度条对话框
    protected QueyUserUnread mUserUnread;
    private N_CustomPopView mBindingDialog;
    
    public static boolean isShowing = false;

    private boolean isHome = false;

    private boolean mIsWebCrbt = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initialize(); // 初始化
        initData();
    }
    
    private void initData()
    {
        checkVersion();
        startAppInitService();
        startControlViewService();
    }
    
    protected void checkVersion()
    {
        String verionName = CommonTools.getVersionName(this);
        queryVersion(verionName);
    }
    
    protected void queryVersion(String version)
    {
        String configCode = AppTools.getConfigCode(this);
        Home.getInstance(this).getHomeInterface().queryVersion(this, version, configCode, this);
    }
    
    protected void showVersionDialog(String versionData, String versionCode, final String versionUrl)
    {
        if (mVersionDialog != null && mVersionDialog.isShowing())
        {
            return;
        }
        mVersionDialog = null;
        mVersionDialog = new VersionDialog(mySelf, R.style.noTitleDialog);
        String[] versions = versionData.split(";");
        ArrayList<String> versionContent = new ArrayList<String>();
        for (String version : versions)
        {
            versionContent.add(version);
        }
        mVersionDialog.setTitle("升级提示");
        mVersionDialog.setVersionContent(versionContent);
        mVersionDialog.setIsShowControl(true);
        mVersionDialog.setViewClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                case R.id.tv_cancel:
                    mVersionDialog.dismiss();
                    break;
                
                case R.id.tv_update:
                    mVersionDialog.dismiss();
                    updateVersion(versionUrl);
                    break;
                
                default:
                    break;
                }
            }
        });
        mVersionDialog.show();
    }
    
    protected void updateVersion(String url)
    {
        
        showProgress();
        downUtils = new AppFileDownUtils(mySelf, mVersionHandler, url, "mobile.zip"); // 开始下载
        downUtils.start();
    }
    
    public void hideProgress()
    {
        if (m_dialogProgress != null)
        {
            m_dialogProgress.dismiss();
            m_dialogProgress = null;
        }
    }
    
    public void onProgressChange(int position)
    {
        if (m_dialogProgress != null && m_dialogProgress.isShowing())
        {
            m_dialogProgress.setMax(100);
            m_dialogProgress.setProgress(position);
        }
    }
    
    public void showProgress()
    {
        m_dialogProgress = new ProgressDialog(mySelf);
        m_dialogProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        m_dialogProgress.setTitle("更新版本");
        m_dialogProgress.setIcon(R.drawable.logo_notification);
        m_dialogProgress.setMessage("正在为您更新,请稍后...");
        m_dialogProgress.setMax(100);
        m_dialogProgress.setProgress(0);
        m_dialogProgress.setIndeterminate(false);
        m_dialogProgress.setCancelable(false);
        m_dialogProgress.show();
    }
    
    private Handler mVersionHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case AppFileDownUtils.MSG_DOWNING:
                int position = msg.arg1;
                if (position == 0)
                    break;
                onProgressChange(position);
                break;
            
            case AppFileDownUtils.MSG_FINISH:
                
                String saveFilePath = msg.obj.toString();
                if (saveFilePath == null || "".equals(saveFilePath))
                {
                    hideProgress();
                    CommonUI.showMessage(mySelf, "更新失败,请退出重试...");
                    break;
                }
                File saveFile = new File(saveFilePath);
                if (!saveFile.exists())
                {
                    hideProgress();
                    CommonUI.showMessage(mySelf, "更新失败,请退出重试...");
                    break;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(saveFile), "application/vnd.android.package-archive");
                startActivity(intent);
                hideProgress(); // 关闭进度条dialog
                break;
            
            case AppFileDownUtils.MSG_FAILURE:
                hideProgress();
                CommonUI.showMessage(mySelf, "更新失败,请退出重试...");
                break;
            
            default:
                break;
            
            }
        }
    };
    
    private void startAppInitService()
    {
        Intent initService = new Intent(mySelf, AppInitService.class);
        startService(initService);
    }
    
    private void startControlViewService()
    {
        Intent initService = new Intent(mySelf, MusicControllerServices.class);
        startService(initService);
    }
    
    /*
     * 初始化
     */
    private void initialize()
    {
        mySelf = this;
        setContentView(R.layout.act_main);
        mWorkspace = (Workspace) findViewById(R.id.workspace);
        // 滚动监听
        mWorkspace.setWorkSpaceScrollListener(this);
        mWorkspace.setMainActivity(mySelf);
        mWorkspace.setSpaceChangeListener(this);
        // 获取菜单
        mMenuListView = (ListView) LayoutInflater.from(mySelf).inflate(R.layout.n_menu_listview, null);
        // 添加用户header
        LinearLayout layout = (LinearLayout) LayoutInflater.from(mySelf).inflate(R.layout.n_menu_user, null);
        mUserIcon = (ImageView) layout.findViewById(R.id.n_menu_user_icon);
        mUserName = (TextView) layout.findViewById(R.id.n_menu_user_name);
        mMessage = (TextView) layout.findViewById(R.id.n_menu_user_message);
        mShareBtn = (ImageView) layout.findViewById(R.id.n_menu_user_share);
        mShareBtn.setOnClickListener(mUserClick);
        mUserIcon.setOnClickListener(mUserClick);
        
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        if (mHeaderHeight <= 0)
        {
            // 计算高度
            AppTools.measureView(layout);
            mHeaderHeight = layout.getMeasuredHeight();
        }
        mMenuListView.addHeaderView(layout);
        
        int width = getResources().getDisplayMetrics().widthPixels * 12 / 16;
        mMenuListView.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
        menuAdapter = new MenuListViewAdapter(mySelf, getResources().getDisplayMetrics().heightPixels * 63 / 800);
        mMenuListView.setAdapter(menuAdapter);
        mMenuListView.setOnItemClickListener(menuItemClickListener);
        mMenuListView.setDivider(null);
        mMenuListView.setTag(layout);
        LinearLayout linearlayout = new LinearLayout(mySelf);
        linearlayout.setOrientation(LinearLayout.VERTICAL);
        linearlayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        linearlayout.addView(mMenuListView);
        mWorkspace.addView(linearlayout);

        // 获取分辨率
        int[] display = CommonTools.getScreenDisplay(this);
        mScreenWidth = display[0];
        mscreenHeight = display[1];
        // 状态栏高度
        int heightId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
        if (heightId == 0)
            mBarHeight = 40;
        else
            mBarHeight = Resources.getSystem().getDimensionPixelSize(heightId);

        // 初始化第一屏: the page of an older tab screen (a subclass's createView) stands in for the fragment
        createView();
        if (mWorkspace.getChildCount() == 1)
            createFirstView();
        mWorkspace.scrollTo(width, 0);
        // 设置从菜单屏幕进入，使handle悬停在中间
        mWorkspace.setCurScreen(1);
    }
    
    /** Adds the page of an older tab screen to the workspace; MainActivity's own page is its fragment. */
    protected void createView()
    {
    }
    
    /**
     * 创建第一屏
     */
    private void createFirstView()
    {
        int menuID = getIntent().getIntExtra(MENU_KEY, R.drawable.n_menu_1);
       
        Bundle menuBundle = ((ACKApplication) getApplication()).getMenuBundle();
        if(null != menuBundle) {
        	menuID = menuBundle.getInt(MENU_KEY, R.drawable.n_menu_1);
        }
        isHome = menuID == R.drawable.n_menu_1 ? true : false;
        
        LinearLayout mLayout = new LinearLayout(mySelf);
        mLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mLayout.setId(mFragmentID);
        mWorkspace.addView(mLayout);
        // 创建首页
        Bundle fragmentBundle = new Bundle();
        fragmentBundle.putInt(MENU_KEY, menuID);
        fragmentBundle.putInt("mScreenWidth", mScreenWidth);
        fragmentBundle.putInt("mScreenHeight", mscreenHeight);
        fragmentBundle.putInt("mBarHeight", mBarHeight);
        
        MainFragment home = MainFragment.newInstance(fragmentBundle);
        home.setBundle(menuBundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(mFragmentID, home);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commitAllowingStateLoss();
    }

    public void setResTag(int resTag)
    {
        if(menuAdapter != null)
            menuAdapter.setResTag(resTag);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        isShowing = true;
        
        Bundle bundle = ((ACKApplication) getApplication()).getMenuBundle();
        MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentById(mFragmentID);
        
        if(bundle != null && fragment != null)
        {
            int menuID = bundle.getInt(MENU_KEY, -1);
            int isCheckCrbt = bundle.getInt(CHECK_CRBT, 0);
            if(menuID != -1 && fragment.getMenuID() != menuID)
            {
                mBundle = bundle;
                if (menuID == R.drawable.n_menu_7)
                {
                    if(isCheckCrbt == 1)
                    {
                        checkCrbtInfo();
                    }
                }
                else
                {
                    mIsWebCrbt = false;
                    menuChanged(menuID, bundle);
                }
            }
        }
        
        refreshUserInfoView();
        if(MusicControllerServices.getInstance() != null)
        {
            int vis = View.VISIBLE;
            if(mWorkspace != null)
            {
                int curScreen = mWorkspace.getCurScreen();
                vis = (curScreen == 0) ? View.GONE : View.VISIBLE;
            }
            MusicControllerServices.getInstance().setVisiable(vis);
        }
        if(mMaskingView == null)
            initMaskingView();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        Home.hideGlobalControl();
        isShowing = false;
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // 不保存状态
    }
    
    public ArrayList<int[]> getRestrictedSpace()
    {
        MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentById(mFragmentID);
        if (fragment != null)
        {
            return fragment.getRestrictedSpace();
        }
        return null;
    }
    
    @Override
    public void onBackPressed()
    {
        MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentById(mFragmentID);
        if (fragment != null)
            fragment.onBackPressed();
        else
            super.onBackPressed();
    }
    
    @Override
    public void onScrollToLeft()
    {
        
    }
    
    @Override
    public void onScrollToRight()
    {
        
    }
    
    public void isHome()
    {
        isHome = true;
    }
    
    @Override
    public void onSpaceChanged(int position)
    {
        if (position == 0)
        {
            if (!mIsRefreshInfo)
                refreshUserInfoView();
            if(AppTools.isNeedShowCrbtMasking(mySelf))
            {
                AppTools.setIsShowCrbtMasking(mySelf, true);
                showMaskingView();
            }
                
        }

    }
    
    /**
     * 初始化遮罩层
     */
    private void initMaskingView() {
        mMaskingView = (MaskingView) findViewById(R.id.masking);
        mMaskingView.setWidth(mScreenWidth);
        mMaskingView.setHeight(mscreenHeight - mBarHeight);
        mMaskingView.setMaskingViewListener(mMaskingViewClickListener);
        
        int width = LayoutParams.WRAP_CONTENT, height = LayoutParams.WRAP_CONTENT;
        int mTagViewX = 0, mTagViewY = 0;
        float proportion = 1;
        float densityRatio = 1;
        
        if(menuAdapter != null) {
            View item = menuAdapter.getView(0, null, mMenuListView);
            AppTools.measureView(item);
            int mItemHeight = item.getMeasuredHeight(); // 获取界面高度
            proportion = (float) (mItemHeight / 98.0);// 获取比例
            width = (int) (proportion * 291);
            height = mItemHeight + 10;// 补全一定边距
            
            /** 根据item高度 x坐标设置px为单位 */
            densityRatio = AppTools.getScreenDensity(mySelf); // DPI和px转换比例/密度比
            mTagViewX = (int) (5 * densityRatio);
            mTagViewY = mHeaderHeight + (mItemHeight * 6) - 5; // 补全一定边距 y坐标
        }
        if(mTagViewY != 0)
        {
            mMaskingView.setTageImageView(R.drawable.ack_crbt_tag, width, height, mTagViewX, mTagViewY);
            
            /** 设置提示1 x坐标设置px为单位 */
            mTagViewX = mTagViewX + width - 20;// 减去标签的留空
            width = (int) (proportion * 341);
            height = (int) (proportion * 171);
            mTagViewY = mTagViewY - height;
            mMaskingView.setHintImageView1(R.drawable.ack_crbt_hint, width, height, mTagViewX, mTagViewY);
            
            /** 设置按钮 */
            mTagViewY = mTagViewY + height;
            width = (int) (proportion * 158);
            height = (int) (proportion * 83);
            mTagViewX = mTagViewX + height; // 改变提示按钮位置
            mMaskingView.setHintImageView2(R.drawable.ack_i_know_s, width, height, mTagViewX, mTagViewY);
        }
    }
    
    /**
     * 显示遮罩层
     * */
    private void showMaskingView()
    {
        if(mMaskingView == null) {
            initMaskingView();
        }
        mMaskingView.setVisibility(View.VISIBLE);
    }
    
    /**
     * 隐藏遮罩层
     * */
    private void hideMaskingView()
    {
        if(mMaskingView != null)
            mMaskingView.setVisibility(View.GONE);
    }
    
    /**
     * 遮罩层点击事件
     */
    private MaskingView.IMaskingViewOnClickListener mMaskingViewClickListener = new MaskingView.IMaskingViewOnClickListener() {
        /** DIY标签 */
        @Override
        public void onTageViewOnClick() {
            if (mWorkspace != null) {
                mWorkspace.snapToScreen(1);
                checkCrbtInfo();
            }
        }
        
        /** 提示按钮1 */
        @Override
        public void onHintView1OnClick() {
            hideMaskingView();
        }
        
        /** 提示按钮2 */
        @Override
        public void onHintView2OnClick() {
           hideMaskingView();
        }
        
        /** 提示按钮3 */
        @Override
        public void onHintView3OnClick() {

        }

        /** 提示按钮4 */
        @Override
        public void onHintView4OnClick() {
            
        }

        /** 提示按钮5 */
        @Override
        public void onHintView5OnClick() {
            
        }
        
        @Override
        public void onBackgroundViewClick(){
            hideMaskingView();
        }
    };
    
    private void refreshUserInfoView()
    {
        String userId = Home.getInstance(this).getHomeModel().getUserId();
        UserInfo userInfo = Home.getInstance(mySelf).getHomeModel().getUserInfo();
        
        if (userInfo != null)
        {
            mIsRefreshInfo = true;
            String userName = "游客";
            String message = "这家伙很懒，什么也没有留下...";
            String url = null;
            if (userInfo != null)
            {
                userName = userInfo.m_nick_name;
                if (!AppTools.isNull(userInfo.m_sign_text))
                {
                    message = userInfo.m_sign_text;
                }
                url = userInfo.m_logo;
            }
            
            mUserName.setText(userName);
            mMessage.setText(message);
            if (!AppTools.isNull(url))
            {
                Bitmap bitmap = AsyncLoadImage.getAysncLoadImageInstance(mySelf).load(AppTools.getTagImageUrl(url, 1), url, 0, 0, mySelf);
                if (bitmap != null)
                {
                    mUserIcon.setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.normal)));
                }
            }
        }
        else if(userId == null || "".equals(userId)){
            menuAdapter.mWarn[0] = 0;
            menuAdapter.mWarn[1] = 0;
            
            mUserName.setText("游客");
            mMessage.setText("亲，赶紧登录吧");
            mUserIcon.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            menuAdapter.notifyDataSetChanged();
        }
        
        if(Home.getInstance(this).getHomeModel().isLogin())
        {
            Home.getInstance(this).getHomeInterface().queryTrendsNoreadCount(this, userId, userId, mySelf);// 查询动态
            Home.getInstance(this).getHomeInterface().postGeneralCommand(this, KalaOKProtocol.CMD_QUERY_USER_NOREAD_COUNT, userId, mySelf);// 签到评论未读
        }
    }
    
    private void checkCrbtInfo()
    {
        if(!Home.getInstance(mySelf).getHomeModel().isLogin())
        {
            String imsi = CommonTools.getImsi(this);
            if(!AppTools.isNull(imsi))
            {
                JsonLocalCache jCache = JsonLocalCache.getInstance();
                String phone =null;
                if(jCache != null) {
                	phone = jCache.getData(imsi);
                }
                if(!AppTools.isNull(phone))
                {
                    if(mBundle == null)
                        mBundle = new Bundle();
                    mBundle.putString("user_phone", phone);
                    menuChanged(R.drawable.n_menu_7, mBundle);
                }else {
                    mIsWebCrbt = true;
                    findPhoneFromImsi(imsi);
                }
            }else {
                gotoWebView("http://crbt.example/friend/web");
            }
        }else {
            mIsWebCrbt = true;
            queryAccountBound();
        }
    }
    
    public void menuChanged(int menuID)
    {
        isHome = false;
        MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentById(mFragmentID);
        if (fragment != null && fragment.getMenuID() != menuID)
        {
            Bundle bundle = new Bundle();
            bundle.putInt(MENU_KEY, menuID);
            bundle.putInt("mScreenWidth", mScreenWidth);
            bundle.putInt("mScreenHeight", mscreenHeight);
            bundle.putInt("mBarHeight", mBarHeight);
            fragment =  MainFragment.newInstance(bundle);
            if (fragment == null)
                return;
            if(menuID == R.drawable.n_menu_6) {
                bundle.putInt("key_work_noread", mTrendWorksNoRead);
                bundle.putInt("key_social_noread", mTrendSocialNoRead);
            }
            
            fragment.setBundle(bundle);
            
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(mFragmentID, fragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commitAllowingStateLoss();
        }
        
        mWorkspace.snapToScreen(1);
        if (menuID == R.drawable.n_menu_1)
        {
            isHome = true;
        }
    }
    
    public void menuChanged(int menuID, Bundle bun)
    {
        isHome = false;
        MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentById(mFragmentID);
        if (fragment != null && fragment.getMenuID() != menuID)
        {
            Bundle bundle = new Bundle();
            bundle.putInt(MENU_KEY, menuID);
            bundle.putInt("mScreenWidth", mScreenWidth);
            bundle.putInt("mScreenHeight", mscreenHeight);
            bundle.putInt("mBarHeight", mBarHeight);
            fragment =  MainFragment.newInstance(bundle);
            if (fragment == null)
                return;
            if(menuID == R.drawable.n_menu_6) {
                bundle.putInt("key_work_noread", mTrendWorksNoRead);
                bundle.putInt("key_social_noread", mTrendSocialNoRead);
            }
            
            fragment.setBundle(bun);
            
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(mFragmentID, fragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commitAllowingStateLoss();
        }
        
        mWorkspace.snapToScreen(1);
        if (menuID == R.drawable.n_menu_1)
        {
            isHome = true;
        }
    }
    
    private void dispalyMenu()
    {
        int curScreen = mWorkspace.getCurScreen();
        int scrollScreen = 0;
        if (curScreen == 0)
            scrollScreen = 1;
        mWorkspace.snapToScreen(scrollScreen);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (mShareApp != null && mShareApp.isShowing())
        {
            mShareApp.dismiss();
            return true;
        }
        // 事件处理方式一：
        if (keyCode == KeyEvent.KEYCODE_BACK && isHome)
        {
            if (mWorkspace.getCurScreen() == 1)
            {
                mWorkspace.snapToScreen(0);
            }
            else if (mWorkspace.getCurScreen() == 0)
            {
                int uid = getApplicationContext().getApplicationInfo().uid;
                long receive = TrafficStats.getUidRxBytes(uid);
                if (receive != 0)
                {
                    receive = receive / 1024; // convert to KB
                }
                long send = TrafficStats.getUidTxBytes(uid);
                if (send != 0)
                {
                    send = send / 1024; // convert to KB
                }
                boolean isMobile = CommonTools.isNetMobile(this);
                
                if (isMobile)
                {
                    String mobile = CommonTools.readPreference("net_mobile", "0", this,
                            "config.dat");
                    long total = receive + send;
                    CommonTools.writePreference("net_mobile", String.valueOf(total), this,
                            "config.dat");
                    
                    if (total > Long.valueOf(mobile))
                    {
                        total = total - Long.valueOf(mobile);
                    }
                    else
                    {
                        total = 10; //上次记录的流量大于本次流量时，默认本次流量为10
                    }
                    Home.getInstance(this).reportStrafficInformation(this, "3G", (int)total);
                }
                else
                {
                    String mobile = CommonTools.readPreference("net_mobile", "0", this,
                            "config.dat");
                    long total = receive + send;
                    CommonTools.writePreference("net_mobile", String.valueOf(total), this,
                            "config.dat");
                    if (total > Long.valueOf(mobile))
                    {
                        total = total - Long.valueOf(mobile);
                    }
                    else
                    {
                        total = 10; //上次记录的流量大于本次流量时，默认本次流量为10
                    }
                    Home.getInstance(this).reportStrafficInformation(this, "wifi", (int)total);
                }
                eixtSystem();
            }
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK && !isHome)
        {
            menuChanged(R.drawable.n_menu_1);
            return true;
        }
        else
        {
            
            // return true:不执行按键动作
            // return false:执行按键动作
            return super.onKeyDown(keyCode, event);

        }
    }
    
    public void eixtSystem()
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage("是否离开" + getString(R.string.app_name) + "?");
    	builder.setTitle("退出提示");
    	builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			ACKApplication app = (ACKApplication)getApplication();
				app.stopStatisticsPages("home");
				StatisticsInfo info = new StatisticsInfo();
				info.mStatiActionList = app.mStatiActionList;
				info.mStatiPageList = app.mStatiPageList;
				TelephonyManager mTm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
				info.dev_id = mTm.getDeviceId();
				info.store_code = AppTools.getConfigCode(MainActivity.this);
				info.user_id = Home.getInstance(MainActivity.this).getHomeModel().getUserId();
				info.platform = "Android";
				Intent intent = new Intent("com.torrono.ack.statistics");
				intent.putExtra("StatisticsData", info);
				sendBroadcast(intent);    
				app.mStatiActionList.clear();
				app.mStatiPageList.clear();
                Home.getInstance(MainActivity.this).reportExit(MainActivity.this);
                Home.getInstance(MainActivity.this).reportInformation(MainActivity.this);
                clearnCrash(mySelf);
                AppInitService initService = AppInitService.getInstance();
                if (initService != null)
                {
                    initService.finishSelf();
                }
                MusicControllerServices controlService = MusicControllerServices.getInstance();
                if(controlService != null)
                {
                    controlService.finishSelf();
                }
            	try {
    				IMDownloadTaskManager.getInstance(MainActivity.this).exit();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			dialog.dismiss();
    			MainActivity.m_isNeedLogout = true;
    			MainActivity.this.finish();
    			System.exit(0);
    		}
    	});
    	builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.dismiss();
    		}
    	});
    	builder.create().show();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        menu.add("menu");
        return true;
    }
    
    @Override
    public boolean onMenuOpened(int featureId, Menu menu)
    {
        dispalyMenu();
        return false;
    }
    
    private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener()
    {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            mIsWebCrbt = false;
            
            MenuListViewAdapter.ViewHolder viewhodler = (MenuListViewAdapter.ViewHolder) view.getTag();
            if (viewhodler != null)
            {
                mWorkspace.snapToScreen(1);
                int iconID = Integer.valueOf(viewhodler.iconID);
                if (R.drawable.n_menu_6 == iconID || R.drawable.n_menu_9 == iconID)
                {
                    if (!Home.getInstance(mySelf).getHomeModel().isLogin())
                    {
                        Bundle param = new Bundle();
                        param.putString("login_class_go", MainActivity.class.getName());
                        param.putInt(MENU_KEY, iconID);
                        Intent intent = new Intent(mySelf, LoginTypeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtras(param);
                        Home.getInstance(mySelf).getHomeInterface().stopLightConect();
                        startActivity(intent);
                        return;
                    }
                }
                else if (R.drawable.n_menu_7 == iconID)
                {
                    checkCrbtInfo();
                    return;
                }
                menuChanged(iconID);
            }
            
        }
    };
    
    protected OnClickListener backClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            onBackPressed();
        }
    };
    
    protected OnClickListener menuClickListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            dispalyMenu();
        }
    };
    
    protected OnClickListener mUserClick = new OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            if (!Home.getInstance(mySelf).getHomeModel().isLogin())
            {
                mWorkspace.snapToScreen(1);
                Intent intent = new Intent(mySelf, LoginTypeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Home.getInstance(mySelf).getHomeInterface().stopLightConect();
                startActivity(intent);
                return;
            }
           
            switch (v.getId())
            {
            case R.id.n_menu_user_share:
                if (mShareApp == null)
                    mShareApp = new ShareApp(mySelf);
                mShareApp.showAtLocation(mWorkspace, Gravity.BOTTOM, 0, 0);
                break;
            
            case R.id.n_menu_user_icon:
                // 点击头像进入个人中心
                mWorkspace.snapToScreen(1);
                menuChanged(MZONE_ID);
                break;
            
            default:
                break;
            }
        }
    };
    
    private long getEnvironmentSize()
    {
        File root = Environment.getDataDirectory();
        String path = root.getPath();
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return blockSize * totalBlocks;
    }
    
    public void clearnCrash(Context context)
    {
        PackageManager pm = context.getPackageManager(); // 获得PackageManager对象
        try
        {
            Method mGetFreeStorage = pm.getClass().getMethod("freeStorageAndNotify", long.class,
                    IPackageDataObserver.class);
            Long cacheSize = getEnvironmentSize() - 1;
            mGetFreeStorage.invoke(pm, cacheSize, new IPackageDataObserver.Stub()
            {
                public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException
                {
                }
            });
        }
        catch (SecurityException e1)
        {
            e1.printStackTrace();
        }
        catch (NoSuchMethodException e1)
        {
            e1.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onClick(View v)
    {
        
    }
    
    protected int parseWorksData(String content)
    {
        int error = -1;
        if (mUserUnread == null)
        {
            mUserUnread = new QueyUserUnread();
        }
        
        error = JSONParser.parse(content, mUserUnread);
        if (error != 0 || mUserUnread.result != 0)
        {
            Home.showTost(R.string.not_data);
            error = -1;
        }
        
        return error;
    }
    
    private void queryAccountBound()
    {
        UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
        if(userInfo != null)
        {
            String user_id = userInfo.m_user_id;
            JsonLocalCache jCache = JsonLocalCache.getInstance();
            String phone = null;
            if(jCache != null) {
            	phone = jCache.getData(user_id);
            }
            if(!AppTools.isNull(phone))
            {
                menuChanged(R.drawable.n_menu_7, mBundle);
            }else { 
                String login_name = userInfo.m_user_name;
                if (user_id != null && login_name != null)
                {
                    Home.showProgressView(mySelf);
                    Home.getInstance(this).getHomeInterface().queryBoundList(this, user_id, login_name, this);
                }
            }
        }
    }
    
    private void findPhoneFromImsi(String imsi)
    {
        Home.showProgressView(mySelf);
        Home.getInstance(this).getHomeInterface().findPhoneFromImsi(this, imsi, this);
    }
    
    public void startAmination()
    {
        
    }
    
    public void stopAnimation()
    {
        
    }
    
    private void showBoundingDialog() {
        if(mBindingDialog == null)
        {
            mBindingDialog = new N_CustomPopView(this, R.style.noTitleDialog);
        }else if(mBindingDialog.isShowing())
            return;
        
        mBindingDialog.setPopType(2);
        mBindingDialog.setClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.iv_cancel:
                    mBindingDialog.dismiss();
                    break;
                    
                case R.id.tv_cancel:
                    mBindingDialog.dismiss();
                    gotoWebView("http://crbt.example/friend/web");
                    break;
                    
                case R.id.tv_sure:
                    mBindingDialog.dismiss();
                    gotoLoginPhone();
                    break;

                default:
                    break;
                }
            }
        });
        
        mBindingDialog.setTitleString("温馨提示");
        ArrayList<String> list = new ArrayList<String>();
        list.add("您尚未绑定电信号码，是否前去绑定？");
        mBindingDialog.setHintString(list, 1);
        mBindingDialog.setIsShowControl(false);
        mBindingDialog.show();
    }
    
    private void gotoLoginPhone() {
        Bundle bundle = new Bundle();
        bundle.putString("login_class_go", MainActivity.class.getName());
        bundle.putInt(MENU_KEY, R.drawable.n_menu_7);
        bundle.putInt("login_phone_type", 2);
        ((ACKApplication) mySelf.getApplication()).setMenuBundle(bundle);
        Home.getInstance(mySelf).getHomeView().appShowWindow(mySelf, LoginPhoneActivity.class, bundle);
    }
    
    private void gotoWebView(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("web_uri", url);
        bundle.putString("web_title", "铃音DIY");
        menuChanged(WEB_TITLE_ID, bundle);
    }
    
    @Override
    public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag)
    {
        onHttpRespondContent(what, code, content);
    }
    
    public void onHttpRespondContent(int what, int code, String content)
    {
        Home.hideProgressView();
        if (what == KalaOKProtocol.CMD_UNREAD_HOME)
        {
            int error = parseWorksData(content);
            if (error != 0)
                return;
            
            // 作品消息
            menuAdapter.mWarn[0] = mUserUnread.count;
        }
        else if (what == KalaOKProtocol.CMD_QUERY_USER_NOREAD_COUNT)
        {
            QueryUserNoreadCountRsponsePackage rsp = new QueryUserNoreadCountRsponsePackage();
            int error = JSONParser.parse(content, rsp);
            if (error != 0 || rsp.result != 0)
                return;
            
            // 签到评论消息
            menuAdapter.mWarn[1] = rsp.noreadCount;
            if(rsp.noreadCount > 0) {
                //显示消息红点
                MainFragment fragment = (MainFragment) getSupportFragmentManager().findFragmentById(mFragmentID);
                if(fragment != null && fragment instanceof FragmentHome)
                    ((FragmentHome)fragment).refreshTitleString(rsp.mNoreadContent);
            }
        }
        else if (what == KalaOKProtocol.CMD_QUERY_TRENDS_NOREAD_COUNT)
        {
            QueryTrendsNoReadCountPResponsePacakge rsp = new QueryTrendsNoReadCountPResponsePacakge();
            int error = JSONParser.parse(content, rsp);
            if (error != 0 || rsp.result != 0)
                return;
            
            mTrendWorksNoRead = rsp.mWorkNoReadCount;
            mTrendSocialNoRead = rsp.mSocialNoReadCount;
            
            menuAdapter.mWarn[0] = mTrendWorksNoRead + mTrendSocialNoRead;
        }
        else if (what == KalaOKProtocol.CMD_UPDATE_VERSION)
        {
            try {
                JSONObject object = new JSONObject(content);
                String popHTML = object.optString("popHTML");
                
                if(popHTML != null && !popHTML.equals("") && !popHTML.equals("null")) {
                    if(MusicControllerServices.getInstance() != null)
                        MusicControllerServices.getInstance().startThreeHundredMB(popHTML);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            QueryUpdateVersionResponsePackage rsp = new QueryUpdateVersionResponsePackage();
            int error = JSONParser.parse(content, rsp);
            if (error != 0 || rsp.result != 0)
                return;
            
            // 更新版本
            if (rsp.m_versionInfo != null && rsp.m_versionInfo.version_url != null)
            {
                final String version_url = rsp.m_versionInfo.version_url;
                String version_code = rsp.m_versionInfo.version_code;
                String version_data = rsp.m_versionInfo.version_description;
                if (rsp.update_flag == 1)
                {
                    showVersionDialog(version_data, version_code, version_url);
                }
                else if (rsp.update_flag == 2)
                {
                    updateVersion(version_url);
                }
            }
        }else if(KalaOKProtocol.CMD_QUERY_BOUND_LIST == what)
        {
            QueryBoundListResponsePackage rsp = new QueryBoundListResponsePackage();
            int error = JSONParser.parse(content, rsp);
            if(error == 0 && rsp.result == 0)
            {
                if(rsp.m_userBoundList != null)
                {
                    boolean isphone = false;
                    int size = rsp.m_userBoundList.size();
                    for(int i = 0; i < size; i++)
                    {
                        BoundInfo bound = rsp.m_userBoundList.get(i);
                        if(bound != null && "phone_number".equals(bound.m_partner))
                        {
                            JsonLocalCache jCache = JsonLocalCache.getInstance();
                            if(jCache != null) {
                                String userID = Home.getInstance(mySelf).getHomeModel().getUserId();
                                if(!AppTools.isNull(userID)) {
                                    jCache.addData(userID, bound.m_uid); 
                                }
                            }
                            isphone = true;
                        }
                    }
                    if(isphone) {
                            if (mIsWebCrbt) {
                                mIsWebCrbt = false;
                                menuChanged(R.drawable.n_menu_7, mBundle);
                            }
                    }else {
                        if(mIsWebCrbt) {
                            mIsWebCrbt = false;
                            // No phone bound: the binding dialog (its cancel opens the web page)
                            showBoundingDialog();
                        }
                    }
                }
            }else {
                gotoWebView("http://crbt.example/friend/web");
            }
        }else if(KalaOKProtocol.CMD_FIND_PHONE_FROM_IMSI == what)
        {
            FindPhoneFromImsiResponsePackage rsp = new FindPhoneFromImsiResponsePackage();
            int error = JSONParser.parse(content, rsp);
            if(error == 0 && rsp.result == 0 && !AppTools.isNull(rsp.phoneNumber))
            {
                if(mIsWebCrbt)
                {
                    mIsWebCrbt = false;
                    JsonLocalCache jCache = JsonLocalCache.getInstance();
                    if(jCache != null && rsp.phoneNumber != null) {
                        String imsi = CommonTools.getImsi(mySelf);
                        jCache.addData(imsi, rsp.phoneNumber);
                        if(mBundle == null)
                            mBundle = new Bundle();
                        mBundle.putString("user_phone", rsp.phoneNumber);
                    }
                    menuChanged(R.drawable.n_menu_7, mBundle);
                }
            }else {
                if(mIsWebCrbt)
                {
                    mIsWebCrbt = false;
                    gotoWebView("http://crbt.example/friend/web");
                }
            }
        }
        Looper looper = Looper.getMainLooper();
        // 添加进消息队列
        Handler handler = new Handler(looper)
        {
            @Override
            public void handleMessage(Message msg)
            {
                menuAdapter.notifyDataSetChanged();
            }
        };
        // 开始发消息
        handler.sendEmptyMessage(0);
        
    }
    
    @Override
    public void onException(int what, Exception e, Object tag)
    {
        onException(what, e);
    }
    
    public void onException(int what, Exception e)
    {
        Home.hideProgressView();
        if(KalaOKProtocol.CMD_FIND_PHONE_FROM_IMSI == what || KalaOKProtocol.CMD_QUERY_BOUND_LIST == what)
        {
            if(mIsWebCrbt)
            {
                mIsWebCrbt = false;
                gotoWebView("http://crbt.example/friend/web");
            }
        }
    }
    
    @Override
    public void onLoaded(Bitmap bitmap, Object tag)
    {
        if (bitmap != null && tag != null)
        {
            if (tag instanceof String)
            {
                String url = (String) tag;
                UserInfo info = Home.getInstance(mySelf).getHomeModel().getUserInfo();
                if (info != null && info.m_logo != null)
                {
                    if (url.equals(info.m_logo.trim()))
                    {
                        mUserIcon.setImageDrawable(new CircleDrawable(bitmap, getResources().getDimension(R.dimen.normal)));
                    }
                }
            }
        }
    }
    
}
