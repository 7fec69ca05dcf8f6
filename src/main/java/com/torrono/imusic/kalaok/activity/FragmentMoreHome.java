/*
 * Builds the "more" settings page: it inflates a scrolling layout, wires its rows to one shared
 * click listener, and sets the login or logout label on every resume. Cache clearing runs through
 * a full-screen popup, a handler and a worker thread. A delayed message starts the thread, which
 * deletes the cache directory's entries and posts percentages back to the popup's seek bar until
 * it reaches 100 or the popup is dismissed. Version checks go out through the Home interface with
 * this fragment as callback, and the download handler drives a progress dialog before launching
 * the package installer. Helpers also store per-type auth fields in a preference file.
 */
package com.torrono.imusic.kalaok.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.QueryUpdateVersionResponsePackage;
import com.torrono.imusic.kalaok.model.LoginAccount;
import com.torrono.imusic.kalaok.service.AppInitService;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppFileDownUtils;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.util.HomeConstant;
import com.torrono.imusic.kalaok.view.SharePopupWindow;
import com.torrono.imusic.kalaok.view.VersionDialog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.apache.http.Header;

public class FragmentMoreHome extends MainFragment{
	
	private ScrollView mMainLayout;
	private SharePopupWindow m_popSpecalWindow;
	private PopupWindow m_clearCacheWindow;
	private ScrollView m_popContentView;
	private ImageView m_menu;
	/**
	 * Decides in onResume whether the full init path runs; it is set in onCreate and is never
	 * cleared anywhere in this class.
	 */
	private boolean m_isFirstCreate = false;
	AppFileDownUtils downUtils;
	private VersionDialog mVersionDialog;
	/**
	 * Written on the UI thread by the popup's dismiss listener and read by the deletion loop on a
	 * worker thread, so volatile lets the loop see a cancel without locking.
	 */
	private volatile boolean m_cleaerCancle = false;
	/**
	 * Holds the download progress dialog; it is null whenever no download dialog is open, and both
	 * hideProgress and onProgressChange rely on that.
	 */
	ProgressDialog m_dialogProgress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_isFirstCreate = true;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with a null parent, which drops the root's XML layout params, so
		// MATCH_PARENT params are set explicitly before returning it.
		mMainLayout = (ScrollView) LayoutInflater.from(mAct).inflate(R.layout.activity_more_home, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);  
		mMainLayout.setLayoutParams(lp);
		return mMainLayout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// While the flag is set, the views, popups and listeners are all rebuilt; otherwise only
		// the login label is refreshed.
		if (m_isFirstCreate) {
			initData();
			initView();
			initListener();
		} else {
			refreshView();
		}
		// Sent on every resume with this fragment as callback, but onFHttpRespondContent below
		// acts only on CMD_UPDATE_VERSION responses.
		queryNoReadCount();
	};
	
	@Override
	public void onPause() {
		super.onPause();
	};
	
	@Override
	public void onBackPressed() {
		// Requires initView to have run first, because the share popup is only created there.
		if (m_popSpecalWindow.isShowing()) {
			m_popSpecalWindow.dismiss();
		} else {
			super.onBackPressed();
		}
	}
	
	private void initData() {
	}
	
	private void initView() {
		View mainView = mMainLayout.findViewById(R.id.layout_more);
		MusicControllerServices service = MusicControllerServices.getInstance();
		if (service != null) {
			// The touch listener is attached only when the music controller service instance
			// already exists; otherwise touches on the page are not forwarded to it.
			mainView.setOnTouchListener(service.getOutSideTouch());
		}
		// The menu button belongs to the host activity, not this fragment's layout, so it is
		// looked up through mAct.
		m_menu = (ImageView) mAct.findViewById(R.id.iv_menu);
		initSharePopView();
		initClearCacheWindow();
		refreshView();
	}
	
	private void initSharePopView() {
		View popSpecalContentView = LayoutInflater.from(mAct).inflate(R.layout.activity_share_pop,null);
		m_popSpecalWindow = new SharePopupWindow(popSpecalContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		m_popSpecalWindow.setOnclickListener(m_allViewOnClickListener);
	}
	
	private void initClearCacheWindow() {
		View popView = LayoutInflater.from(mAct).inflate(R.layout.clear_file_progress,null);
		// The popup's anchor comes from the activity's view tree, so the fragment's layout must
		// already be attached when this runs.
		m_popContentView = (ScrollView) mAct.findViewById(R.id.layout_more);
		m_clearCacheWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		m_clearCacheWindow.setFocusable(false);
		m_clearCacheWindow.setTouchable(true);
		// The seek bar is made non-interactive so that only refreshClearCachePopWindow moves it.
		SeekBar sb = (SeekBar)m_clearCacheWindow.getContentView().findViewById(R.id.sb_progress);
		sb.setClickable(false);
		sb.setFocusable(false);
		sb.setSelected(false);
		ImageView iv = (ImageView)m_clearCacheWindow.getContentView().findViewById(R.id.iv_cancle);
		iv.setOnClickListener(m_allViewOnClickListener);
		// Dismissing the popup, either by the cancel icon or on reaching 100%, clears the flag so
		// a running deletion loop stops at its next check.
		m_clearCacheWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				m_cleaerCancle = false;
			}
		});
	}
	
	private void refreshClearCacheView(int position, int total) {
		// Called from the worker thread, so progress goes through the handler to reach the UI
		// thread; what = 1 marks a progress update.
		Message msg = Message.obtain();
		msg.what = 1;
		msg.arg1 = position;
		msg.arg2 = total;
		m_clearCacheHandler.sendMessage(msg);
	}
	
	Handler m_clearCacheHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages with what = 1 update the popup; any other message, such as the delayed
			// empty message with what = 0 sent by the clear-cache click, starts deletion on a new
			// thread.
			if (msg != null && msg.what == 1) {
				refreshClearCachePopWindow(msg.arg1, msg.arg2);
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						clearCacheFile();
					}
				}).start();
			}
		}
	};
	
	protected void clearCacheFile() {
		String path = HomeConstant.getCacheDir();
		if (path != null) {
			// Setting the flag here arms the loop below; if the popup is dismissed while files are
			// being deleted, the flag drops to false and the loop exits early.
			m_cleaerCancle = true;
			File f = new File(path);
			if (!f.exists()) {
				// 没有缓存
				refreshClearCacheView(100, 100);
			} else {
				// Only the directory's direct entries are deleted; if one is a non-empty folder,
				// delete fails on it and the loop simply moves on.
				File[] lists = f.listFiles();
				int percent = 0;
				int total = lists.length;
				// An empty directory is reported as (100, 100) at once, so the popup closes and
				// shows the completion toast.
				if (total <= 0) {
					// 没有缓存
					refreshClearCacheView(100, 100);
				} else {
					// stops early once the popup is dismissed
					for (int position = 0; position < total && m_cleaerCancle; position++) {
						File fs = lists[position];
						// Integer percent of entries handled, counted before the delete. With 3
						// files it reports 33, 66, then 100; with 250 files several positions
						// share a percent and only changes are sent.
						int temp = (position + 1) * 100 / total;
						if (temp != percent) {
							percent = temp;
							refreshClearCacheView(temp, 100);
						}
						fs.delete();
					}
				}
			}
		}
	}
	
	protected void refreshClearCachePopWindow(int position, int total) {
		if (m_clearCacheWindow != null && m_clearCacheWindow.isShowing()) {
			SeekBar sb = (SeekBar)m_clearCacheWindow.getContentView().findViewById(R.id.sb_progress);
			// A zero total is treated as 0 of 100 to avoid an empty seek bar range.
			if (total == 0) {
				position = 0;
				total = 100;
			} 
			sb.setMax(total);
			sb.setProgress(position);
			// Reaching 100 closes the popup, which also resets the cancel flag through the dismiss
			// listener, and shows a completion toast. Progress arriving after the popup has closed
			// is ignored by the isShowing check.
			if (position == 100) {
				m_clearCacheWindow.dismiss();
				Home.showTost("清除缓存完成");
			}
		}
	}
	
	protected void refreshView() {
		if (Home.getInstance(mAct).getHomeModel().isLogin()) {
			changeTextViewToLogout();
		} else {
			changeTextViewToLogin();
		}
	}
	
	protected void initListener() {
		m_menu.setOnClickListener(mAct.menuClickListener);
		
		CommonUI.setViewOnClick(mAct, R.id.layout_help, m_allViewOnClickListener);
		CommonUI.setViewOnClick(mAct, R.id.layout_about, m_allViewOnClickListener);
		CommonUI.setViewOnClick(mAct, R.id.layout_banquan, m_allViewOnClickListener);
		CommonUI.setViewOnClick(mAct, R.id.layout_fankui, m_allViewOnClickListener);
		CommonUI.setViewOnClick(mAct, R.id.tv_logout, m_allViewOnClickListener);
		CommonUI.setViewOnClick(mAct, R.id.tv_exit, m_allViewOnClickListener);
		CommonUI.setViewOnClick(mAct, R.id.tv_clear_file, m_allViewOnClickListener);
		CommonUI.setViewOnClick(mAct, R.id.layout_version, m_allViewOnClickListener);
		CommonUI.setViewOnClick(mAct, R.id.layout_chat_setting, m_allViewOnClickListener);
		CommonUI.setViewOnClick(mAct, R.id.layout_qrcode, m_allViewOnClickListener);
	}
	
	private void changeTextViewToLogin() {
		if (mAct != null) {
			TextView textView = (TextView)mAct.findViewById(R.id.tv_exit);
			TextView textView2 = (TextView)mAct.findViewById(R.id.tv_logout);
			int padding = textView.getPaddingLeft();
			// Widens the login button's horizontal padding to 8/5 of the exit button's left
			// padding; for example, 20 px becomes 32 px on each side.
			textView2.setPadding((padding * 8)/5, textView2.getPaddingTop(), (padding * 8)/5, textView2.getPaddingBottom());
			textView2.setText("登录");
		}
	}
	
	private void changeTextViewToLogout() {
		TextView textView = (TextView)mAct.findViewById(R.id.tv_exit);
		TextView textView2 = (TextView)mAct.findViewById(R.id.tv_logout);
		// For the logout label, the padding matches the exit button's left padding exactly.
		int padding = textView.getPaddingLeft();
		textView2.setPadding(padding, textView2.getPaddingTop(), padding, textView2.getPaddingBottom());
		textView2.setText("退出登录");
	}
	
	protected View.OnClickListener m_allViewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// One listener serves the page rows, the share popup, and the clear-cache cancel icon,
			// so each case is chosen by view id.
			Intent intent = null;
			Bundle bundle = new Bundle();
			switch (view.getId()) {
			case R.id.layout_help:
				intent = new Intent(mAct, MoreDetailActivity.class);
				bundle = new Bundle();
				bundle.putString("more_detail_flag", "help");
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.layout_about:
				intent = new Intent(mAct, MoreDetailActivity.class);
				bundle = new Bundle();
				bundle.putString("more_detail_flag", "about");
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.layout_banquan:
				intent = new Intent(mAct, MoreDetailActivity.class);
				bundle = new Bundle();
				bundle.putString("more_detail_flag", "cpy");
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.layout_fankui:
				intent = new Intent(mAct, MoreSuggestionActivity.class);
				startActivity(intent);
				break;
			case R.id.layout_version:
				checkVersion();
				break;
			case R.id.layout_qrcode:
				// Visitors who are not logged in are sent to the login screen. The extras name
				// MainActivity and QRCODE_ID so that login can return to the QR code menu.
				if (!Home.getInstance(mAct).getHomeModel().isLogin()) {
					bundle = new Bundle();
					bundle.putString("login_class_go", MainActivity.class.getName());
					bundle.putInt("MENU_KEY", MainActivity.QRCODE_ID);
					intent = new Intent(getActivity(), LoginTypeActivity.class);// 跳转到登录页面
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtras(bundle);
					Home.getInstance(getActivity()).getHomeInterface().stopLightConect();
					startActivity(intent);
				} else {
					// When logged in, the QR code menu is switched only if the host is a
					// MainActivity; any other host does nothing.
					if (getActivity() instanceof MainActivity) {
                		((MainActivity)getActivity()).menuChanged(MainActivity.QRCODE_ID);
                	}
				}
				
				break;
			case R.id.layout_chat_setting:
				Home.getInstance(mAct.getApplicationContext()).getHomeView().appShowWindow(mAct, ChatSettingActivity.class);
				break;
			case R.id.tv_logout:
				LoginAccount account = Home.getInstance(mAct).getHomeModel().getLoginAccount();
				// A non-visitor account is logged out in place: it reports exit and information,
				// logs out, resets chat, stores a menu bundle pointing at the first menu entry,
				// reopens MainActivity, and re-runs the activity's onResume. A visitor or missing
				// account goes to login with N_UZoneAct as the return target.
				if (account != null && !account.m_isVisitor) {
					Home.getInstance(mAct).reportExit(mAct);
					Home.getInstance(mAct).reportInformation(mAct);
					Home.getInstance(mAct).getHomeModel().logout(mAct);
					changeTextViewToLogin();
					AppInitService initService = AppInitService.getInstance();
					if (initService != null) {
						initService.chatLogout();
					}
					bundle = new Bundle();
					bundle.putInt("MENU_KEY", R.drawable.n_menu_1);
					((ACKApplication)mAct.getApplication()).setMenuBundle(bundle);
					Home.getInstance(mAct).getHomeView().appShowWindow(mAct, MainActivity.class);
					ACKApplication.isShowTag = false;
					mAct.onResume();
				} else {
					bundle = new Bundle();
					bundle.putString("login_class_go", N_UZoneAct.class.getName());
					Home.getInstance(mAct).getHomeView().appShowWindow(mAct, LoginTypeActivity.class, bundle);
				}
				// Runs in both branches, so cached account data is cleared whether or not a logout
				// happened.
				AppTools.clearUserAccountFromCache();
				break;
			case R.id.tv_exit:
				mAct.eixtSystem();
				break;
			case R.id.iv_cancle:
				m_clearCacheWindow.dismiss();
				break;
			case R.id.tv_clear_file:
				// Shows the progress popup first, then posts the start message 150 ms later.
				// Deletion therefore begins only after the popup is up, and
				// refreshClearCachePopWindow finds it showing.
				m_clearCacheWindow.showAtLocation(m_popContentView, Gravity.CENTER, 0, 0);
				m_clearCacheHandler.sendEmptyMessageDelayed(0, 150);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Positive-button action of the exit dialog from terminateSysEx. It reports exit and
	 * information, requests a storage free-up, sets the static logout flag, and finishes the
	 * activity.
	 */
	protected DialogInterface.OnClickListener m_lOnExitClickListener = new DialogInterface.OnClickListener() {  
		@Override  
        public void onClick(DialogInterface dialog, int which) {
			Home.getInstance(mAct).reportExit(mAct);
			Home.getInstance(mAct).reportInformation(mAct);
			clearnCrash(mAct);
			BaseActivity.m_isNeedLogout = true;
			mAct.finish();
        }  
    };
	
	public void terminateSysEx() {
		// The dialog cannot be cancelled by back or outside taps. The negative button has no
		// listener, so it only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(mAct).setMessage("是否离开"+getString(R.string.app_name)+"?").setTitle("退出提示").setCancelable(false).setPositiveButton("确定", m_lOnExitClickListener).setNegativeButton("取消", null);
		builder.create().show();
	}
	
    /**
     * Total capacity of the data partition in bytes, computed as block size times block count; for
     * example, 4096-byte blocks × 1,000,000 blocks give 4,096,000,000.
     */
    private long getEnvironmentSize(){  
          File dataDir = Environment.getDataDirectory();  
          StatFs statfs = new StatFs(dataDir.getPath());  
           // 返回的单位是 byte  
           long blockSize = statfs.getBlockSize();  
           long blocks = statfs.getBlockCount();  
           return blockSize * blocks;
    } 
    /**
     * Looks up freeStorageAndNotify on the package manager by reflection and asks for free storage
     * equal to the data partition size minus one byte. Any lookup or call failure is printed and
     * otherwise ignored.
     */
    public void clearnCrash(Context context){   
        PackageManager pm =context.getPackageManager();   
        try {   
             Method freeStorageMethod= pm.getClass().getMethod("freeStorageAndNotify",Long.TYPE, IPackageDataObserver.class);   
             // The observer's completion callback is empty, so the outcome is never checked.
             freeStorageMethod.invoke(pm, (getEnvironmentSize()-1), new IPackageDataObserver.Stub(){   
                  public void onRemoveCompleted(String packageName, boolean succeeded)   
                 		 throws RemoteException {   
                  }         
             });   
        } catch (SecurityException e) {   
             e.printStackTrace();   
        } catch (NoSuchMethodException e) {   
             e.printStackTrace();   
        } catch (IllegalArgumentException e) {   
             e.printStackTrace();   
        } catch (IllegalAccessException e) {   
             e.printStackTrace();   
        } catch (InvocationTargetException e) {   
             e.printStackTrace();   
        }   
  
   }   
	
	protected void queryNoReadCount() {
		String userID = Home.getInstance(mAct).getHomeModel().getUserId();
		Home.getInstance(mAct).getHomeInterface().postGeneralCommand(mAct, KalaOKProtocol.CMD_QUERY_USER_NOREAD_COUNT, userID, this);
	}
	
	/**
	 * Sends the installed version name, and the response arrives asynchronously in
	 * onFHttpRespondContent.
	 */
	protected void checkVersion() {
		String verionName = CommonTools.getVersionName(mAct);
		queryVersion(verionName);
	}
	
	protected void queryVersion(String version) {
		String configCode = AppTools.getConfigCode(mAct);
		// The config code goes out with the version so the server can pick the matching build;
		// this fragment is the response callback.
		Home.getInstance(mAct).getHomeInterface().queryVersion(mAct, version, configCode, this);
	}
	
	/**
	 * Receives download events from AppFileDownUtils on the UI thread: finish, failure, and
	 * progress.
	 */
	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case AppFileDownUtils.MSG_FINISH: {
                    // The finished message carries the saved file path in obj. An empty path or a
                    // missing file closes the progress dialog and shows the failure message
                    // instead of installing.
                    String saveFileName = message.obj.toString();
                    if (saveFileName != null && !"".equals(saveFileName)) {
                        File file = new File(saveFileName);
                        if (!file.exists()) {
                            hideProgress();
                            CommonUI.showMessage(mAct, "更新失败,请退出重试...");
                            return;
                        }
                        // Opens the downloaded file with the APK MIME type so the system package
                        // installer handles it. NEW_TASK is set on the intent.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        startActivity(intent);
                        hideProgress();
                    } else {
                        hideProgress();
                        CommonUI.showMessage(mAct, "更新失败,请退出重试...");
                        return;
                    }
            	}
                break;
                case AppFileDownUtils.MSG_FAILURE: {
                	hideProgress();
                    CommonUI.showMessage(mAct, "更新失败,请退出重试...");
            	}
                break;
                case AppFileDownUtils.MSG_DOWNING: {
                    // A progress of 0 is skipped, so the dialog stays at the initial 0 that
                    // showProgress sets.
                    if (message.arg1 != 0)
                        onProgressChange(message.arg1);
                }
                break;
                default:
                	break;
            }
        }
    };
    
    protected void showDialog(String data, String code,
            final String versionUrl) {
        // A new dialog is built only when none is showing, so repeated version responses do not
        // stack dialogs.
        if (mVersionDialog == null || !mVersionDialog.isShowing()) {
            mVersionDialog = null;
            mVersionDialog = new VersionDialog(mAct, R.style.noTitleDialog);
            // The description is split on semicolons into one line per entry; for example, "Fix
            // A;Add B" becomes two lines.
            String[] versionLists = data.split(";");
            ArrayList<String> versionContent = new ArrayList<String>();
            for (String string : versionLists) {
                versionContent.add(string);
            }
            mVersionDialog.setTitle("升级提示");
            mVersionDialog.setVersionContent(versionContent);
            mVersionDialog.setIsShowControl(true);
            mVersionDialog.setViewClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.tv_cancel:
                            mVersionDialog.dismiss();
                            break;
                        case R.id.tv_update:
                            // The dialog is dismissed before the download starts, so only the
                            // progress dialog stays on screen.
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

    }
    
    /**
     * The progress dialog must exist before the downloader starts, because its progress messages
     * update m_dialogProgress.
     */
    protected void updateVersion(String url) {
		showProgress();
		downUtils = new AppFileDownUtils(mAct, handler, url, "mobile.zip");
		downUtils.start();
	}
    /**
     * Clearing the field after dismissing makes later progress messages no-ops.
     */
    public void hideProgress() {
        if (m_dialogProgress != null) {
        	m_dialogProgress.dismiss();
        	m_dialogProgress = null;
        }
    }

    public void onProgressChange(int progress) {
        if (m_dialogProgress != null) {
        	m_dialogProgress.setMax(100);
        	m_dialogProgress.setProgress(progress);
        }
    }
    /**
     * Each call creates a fresh dialog. It is not cancellable, so only hideProgress closes it, on
     * finish or failure.
     */
    public void showProgress() {
    	m_dialogProgress = new ProgressDialog(mAct);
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
			
	/**
	 * Reads four fields stored under keys prefixed by typeName plus an underscore; for example,
	 * "sina" reads "sina_uid". Missing entries come back as empty strings.
	 */
	public void readAuthInfo(Context context, String typeName, Bundle values) {
		if(context == null || values == null){
			return;
		}
		String uid = CommonTools.readPreference(typeName + "_" + "uid", "", context, "weibo_info.dat");
		String token = CommonTools.readPreference(typeName + "_" + "access_token", "", context, "weibo_info.dat");
		String expiration = CommonTools.readPreference(typeName + "_" + "expires_in", "", context, "weibo_info.dat");
		String type = CommonTools.readPreference(typeName + "_" + "login_type", "", context, "weibo_info.dat");
		
		// Existing entries in the caller's bundle are cleared so it holds only the four auth
		// fields.
		values.clear();
		values.putString("uid", uid);
		values.putString("access_token", token);
		values.putString("expires_in", expiration);
		values.putString("login_type", type);
	}
	
	/**
	 * Mirror of readAuthInfo. It writes the bundle's four values under the same prefixed keys in
	 * the same preference file. A null context or bundle writes nothing.
	 */
	public void writeAuthInfo(Context context, String typeName, Bundle values) {
		if(context == null || values == null){
			return;
		}
		String uid = values.getString("uid");
		String token = values.getString("access_token");
		String expiration = values.getString("expires_in");
		String type = values.getString("login_type");
		
		CommonTools.writePreference(typeName + "_" + "uid", uid,context, "weibo_info.dat");
		CommonTools.writePreference(typeName + "_" + "access_token", token, context, "weibo_info.dat");
		CommonTools.writePreference(typeName + "_" + "expires_in", expiration, context, "weibo_info.dat");
		CommonTools.writePreference(typeName + "_" + "login_type", type, context, "weibo_info.dat");
	}

	@Override
	public void onFLoaded(Bitmap bitmap, Object tag) {
		
	}

	@Override
	public void onFHttpRespondContent(int what, int code, String content,
			Header[] headers, Object tag) {
		// Parsing must succeed (error 0) and the server result must be 0. A response with no
		// version info or URL shows nothing at all.
		if (what == KalaOKProtocol.CMD_UPDATE_VERSION) {
			QueryUpdateVersionResponsePackage rsp = new QueryUpdateVersionResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if (error == 0 && rsp.result == 0) {
				if (rsp.m_versionInfo != null && rsp.m_versionInfo.version_url != null) {
					String versionUrl = rsp.m_versionInfo.version_url;
					String versionCode = rsp.m_versionInfo.version_code;
					String versionData = rsp.m_versionInfo.version_description;
					// update_flag 1 offers an optional upgrade dialog, 2 starts the download with
					// no prompt, and any other value reports the app as current.
					if (rsp.update_flag == 1) {
						showDialog(versionData, versionCode, versionUrl);
					} else if (rsp.update_flag == 2) {
						updateVersion(versionUrl);
					} else {
						Home.showTost("当前版本已是最新");
					}
				}
			} else {
				// Covers both a parse error and a non-zero server result.
				Home.showTost("获取版本信息失败");
			}
		}
	}

	@Override
	public void onFException(int what, Exception e, Object tag) {
		// Every failed request reports the same network error toast, whatever the command.
		Home.showTost(R.string.net_error);
	}
}
