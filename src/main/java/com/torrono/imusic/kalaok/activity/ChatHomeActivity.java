/*
 * Runs a one-to-one chat screen. It loads paged history from ChatDBUtil into ChatUI, sends text or
 * recorded AMR voice messages through the XMPP chat held by AppInitService, and shows incoming
 * messages. XMPP callbacks can arrive off the main thread, so they are posted to
 * mMessageReceiveHandler, which updates ChatUI on the main thread. Each sent message ID is stored
 * with its send time in mSendMsgInfos; a background SendMsgRunnable checks every 3 seconds and
 * marks entries older than 60 seconds as failed unless a receipt removed them first. Setup runs
 * once, on the first onResume after onCreate, and release() in onDestroy undoes the listeners,
 * threads, player and recorder.
 */
package com.torrono.imusic.kalaok.activity;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryUserInfoResponsePackage;
import com.torrono.imusic.kalaok.database.ChatDBUtil;
import com.torrono.imusic.kalaok.model.ChatMsgInfo;
import com.torrono.imusic.kalaok.model.ChatUsrInfo;
import com.torrono.imusic.kalaok.service.AppInitService;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.HomeConstant;
import com.torrono.imusic.kalaok.view.ChatUI;
import com.torrono.imusic.kalaok.view.N_CustomPopView;
import com.torrono.imusic.kalaok.view.VoicePromptView;
import com.torrono.imusic.kalaok.xmpp.ChatResponse;
import com.torrono.imusic.kalaok.xmpp.ChatUnitJsonUtil;
import com.torrono.imusic.kalaok.xmpp.XmppMessageReceiveListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.jivesoftware.smack.Chat;

/**
 * Acts as the click, touch, HTTP, ChatUI, MediaPlayer and XMPP listener all at once, so one
 * instance receives every callback the screen registers.
 */
public class ChatHomeActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
		OnHttpResponseListener, ChatUI.IChatUIListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, XmppMessageReceiveListener {

	/**
	 * Input mode kept in mChatType; also passed to chatSendMsg to pick the text or voice branch.
	 */
	public static final int CHAT_TYPE_MSG = 0;
	public static final int CHAT_TYPE_VOICE = 1;

	public static final int CHAT_UI_TYPE_PRIVATE = 0;
	public static final int CHAT_UI_TYPE_GROUP = 1;

	/**
	 * Intent extra keys read by initBoundParams; KEY_CHAT_KEY_ID carries the peer user ID for
	 * private chats and the group ID for group chats.
	 */
	public static final String KEY_CHAT_UI_TYPE = "key_chat_ui_type";
	public static final String KEY_CHAT_KEY_ID = "key_chat_key_id";
	public static final String KEY_CHAT_NAME = "key_chat_title";
	public static final String KEY_CHAT_LOGO = "key_chat_logo";

	/**
	 * Set in onCreate and cleared by the first onResume, so initData/initView/initListener run
	 * exactly once per instance.
	 */
	private boolean mIsCreate = false;
	/**
	 * Set when the editor is touched or showSoft runs, cleared by hideSoft; onChatUITouchListener
	 * reads it to decide whether to hide the keyboard.
	 */
	private boolean mIsShowSoft = false;

	private int mChatType = CHAT_TYPE_MSG;

	private String mTitle;
	private String mUserToID;
	private String mUserToName;
	private String mUserToLogo;
	private String mGroupID;

	private SendMsgRunnable mSendMsgRunnable;

	/**
	 * Shared with ChatUI through setUserList, keyed by user ID; ChatUI is handed the same map
	 * again after onHttpRespondContent updates it.
	 */
	private HashMap<String, ChatUsrInfo> mUserList;
	/**
	 * Read and written only inside the synchronized add/remove/update methods, because the
	 * SendMsgRunnable thread and the main thread both touch it; times come from
	 * Home.getServiceCurTime.
	 */
	private HashMap<Long, Long> mSendMsgInfos;// key为MsgID，值为发送的时间
	/**
	 * Expired keys are gathered here first and removed after the loop, since removing from
	 * mSendMsgInfos while iterating its keySet would throw ConcurrentModificationException.
	 */
	private ArrayList<Long> mSendMsgRemove;

	private int mChatUiType = CHAT_UI_TYPE_PRIVATE;

	// UI相关
	private ImageView mIvBack;
	private TextView mTvTitle;
	private ImageView mIvClear;

	private ChatUI mChatUI;
	private ImageView mImgChatVoice;
	private TextView mTvSend;
	private EditText mEdtChat;
	private ImageView mImgChatKeyboard;
	private TextView mTvChatPress;
	private VoicePromptView mVpvChat;
	private N_CustomPopView mClearDialog;

	/**
	 * Maximum voice length in ms; with 200 ms ticks the counter reaches 14000 after 70 ticks and
	 * crosses the limit at 14200 on the 71st, which triggers the automatic stop.
	 */
	private static final int CHAT_VOICE_MAX = 14100;

	/**
	 * Press-to-talk callbacks raised by VoicePromptView as the user holds, cancels or releases the
	 * talk button.
	 */
	private VoicePromptView.OnTouchViewListener onTouchViewListener = new VoicePromptView.OnTouchViewListener() {

		@Override
		public void onTouchStart() {
			AppTools.logInfo("onTouchStart!");
			prepareMediaRecorder();
			startMediaRecorder();
			// A non-zero mCurVoiceID marks a recording that has not been sent yet; the end paths
			// check it to decide whether to send.
			mCurVoiceID = System.currentTimeMillis();
			mVpvChat.isPrepared(true);
		}

		@Override
		public void onTouchInprogress() {
			AppTools.logInfo("onTouchInprogress!");
		}

		@Override
		public void onTouchDelEnd() {
			AppTools.logInfo("onTouchDelEnd!");
			// Cancel path: the recording is stopped and dropped without sending; the temp file is
			// deleted by the next prepareMediaRecorder.
			stopMediaRecorder();
			releaseMediaRecorder();
		}

		@Override
		public void onTouchSendEnd() {
			AppTools.logInfo("onTouchSendEnd!");
			stopMediaRecorder();
			releaseMediaRecorder();
			// Skips sending when mViewRefreshHandler already auto-sent this recording at the
			// length limit and zeroed mCurVoiceID.
			if (mCurVoiceID != 0) {
				mCurVoiceID = 0;
				// mDuration is the counter value taken by stopMediaRecorder; for example 1800 ms
				// or exactly 2000 ms shows a toast and nothing is sent, while 2200 ms is sent.
				if (mDuration <= 2000) {
					Home.showTost("语音消息不能低于两秒!");
				} else {
					chatSendMsg(mUserToID, CHAT_TYPE_VOICE);
				}
			}
		}
	};

	private View.OnTouchListener onChatUITouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// In text mode a touch on the message list hides the keyboard; returning false lets
			// ChatUI still scroll.
			if (mChatType == CHAT_TYPE_MSG) {
				if (mIsShowSoft) {
					hideSoft();
				}
			}
			return false;
		}
	};

	private View.OnTouchListener onEditTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The 300 ms delay lets the keyboard resize the layout before scrolling to the last
			// message.
			mSmoothScrollHandler.sendEmptyMessageDelayed(0, 300);
			mIsShowSoft = true;
			return false;
		}
	};

	/**
	 * Created on the main thread as a field, so every Handler here runs its messages on the UI
	 * thread even when posted from worker threads.
	 */
	private Handler mSmoothScrollHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (mChatUI != null) {
				mChatUI.smoothScrollToLastCount();
			}
		}
	};

	private Handler mGetMoreDataHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg != null) {
				// msg.what carries the row offset; for example start 10 returning 10 rows asks
				// hasNextPage from offset 20.
				int start = msg.what;
				ArrayList<ChatMsgInfo> history = (ArrayList<ChatMsgInfo>) ChatDBUtil.getInstance(ChatHomeActivity.this)
						.queryMsgByPage(mUserToID, start, 10);
				if (mChatUI != null && history != null && history.size() > 0) {
					progressMsgInfos(history);
					boolean hasNext = ChatDBUtil.getInstance(ChatHomeActivity.this).hasNextPage(mUserToID,
							start + history.size());
					mChatUI.addHistoryData(history, hasNext);
				}
			}
		}
	};

	/**
	 * what codes: 0 is an incoming message, 1 is a send receipt (ChatResponse), 2 is a timeout
	 * posted by updateMsgsFromManager with the message ID as obj.
	 */
	private Handler mMessageReceiveHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (mChatUI != null) {
				if (msg != null && msg.obj != null) {
					if (msg.what == 0) {
						mChatUI.sendOneData((ChatMsgInfo) msg.obj);
					} else if (msg.what == 1) {
						ChatResponse cr = (ChatResponse) msg.obj;
						int status;
						// Receipt result 0 means delivered, 2 means refused by the peer's settings
						// (with a toast), and any other value means failed.
						if (cr.getmSendResult() == 0) {
							status = ChatMsgInfo.SEND_STATUS_SUCCESS;
						} else if (cr.getmSendResult() == 2) {
							status = ChatMsgInfo.SEND_STATUS_REFUSED;
							Home.showTost("亲，对方设置了TA关注你才能给TA私信喔，所以对方收不到喔！");
						} else {
							status = ChatMsgInfo.SEND_STATUS_FAIL;
						}
						// Removing the ID from the pending map prevents a later 60-second timeout
						// from overwriting this status.
						removeMsgToManager(cr.getmPackageId());
						mChatUI.changeOneStatus(cr.getmPackageId(), status);
					} else if (msg.what == 2) {
						long key = (Long) msg.obj;
						mChatUI.changeOneStatus(key, ChatMsgInfo.SEND_STATUS_FAIL);
					}
				}
			}
		}
	};

	// 用于处理语音事件
	private MediaRecorder mRecorder;
	private String mCurPath;
	private long mCurVoiceID;
	private ChatRecordRunnable mChatRunnable;
	private int mDuration;
	private boolean mIsRecording;
	private boolean mIsRecorderPrepared;

	// 处理录制时间过长问题，相当于松手
	private Handler mViewRefreshHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			mVpvChat.dimiss();
			mTvChatPress.setBackgroundResource(R.drawable.chat_press_1);
			mTvChatPress.setTextColor(getResources().getColor(R.color.n_pink));
			mTvChatPress.setText("按住说话");
			stopMediaRecorder();
			releaseMediaRecorder();
			if (mCurVoiceID != 0) {
				chatSendMsg(mUserToID, CHAT_TYPE_VOICE);
			}
			// Zeroed after sending so the user's later release in onTouchSendEnd does not send the
			// same file again.
			mCurVoiceID = 0;
		}
	};

	// 电话监听
	private OnePhoneStateListener mPhoneStateListener;

	/**
	 * Playback states; releasePlay calls stop/reset only in STATUS_PLAYING, and startPlay skips
	 * the voice animation after STATUS_ERROR.
	 */
	private static final int STATUS_PLAYING = 1;

	private static final int STATUS_PREPARED = 2;

	private static final int STATUS_ERROR = 3;

	private static final int STATUS_UNKNOW = 4;

	private int mStatus = STATUS_UNKNOW;

	// 用于播放本地音频
	private MediaPlayer mMusicPlayer;

	/**
	 * Posted from onCompletion; clearing mCurPath makes the next tap on the same clip play it
	 * again instead of counting as a stop.
	 */
	private Handler mMusicPlayerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (mChatUI != null) {
				mChatUI.stopCurVoiceAnim();
			}
			mCurPath = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_home_activity);
		mIsCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so the music service call repeats each time
		// the screen comes back.
		MusicControllerServices controlService = MusicControllerServices.getInstance();
		if (controlService != null) {
			controlService.controlPlayPause();
		}
		if (mIsCreate) {
			mIsCreate = false;
			initData();
			initView();
			initListener();
		}
	}

	@Override
	protected void onPause() {
		// The unread count for this peer is cleared on every pause, so messages seen while the
		// screen was open are not left counted as unread.
		ChatDBUtil.getInstance(this).clearNotReadMsg(mUserToID);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		release();
		super.onDestroy();
	}

	/**
	 * initBoundParams must run first because every later step depends on mUserToID and
	 * mChatUiType; the timeout poller starts here before any message can be sent.
	 */
	private void initData() {
		initBoundParams();
		mUserList = new HashMap<String, ChatUsrInfo>();
		mSendMsgInfos = new HashMap<Long, Long>();
		mSendMsgRemove = new ArrayList<Long>();
		startRefreshCurSendMsgManager();
		if (mChatUiType == CHAT_UI_TYPE_PRIVATE) {
			if (!AppTools.isNull(mUserToID)) {
				queryUserinfo(mUserToID);
				ChatDBUtil.getInstance(this).clearNotReadMsg(mUserToID);
				// The stored last-message record, when present, is reused as the user entry and
				// overwritten with the intent's name and logo; queryUserinfo later replaces them
				// with server data asynchronously.
				ChatUsrInfo userInfo = ChatDBUtil.getInstance(this).queryLastMsg(mUserToID);
				if (userInfo == null) {
					userInfo = new ChatUsrInfo();
				}
				userInfo.setmUsrId(mUserToID);
				userInfo.setmUsrName(mUserToName);
				userInfo.setmUsrLogo(mUserToLogo);
				mUserList.put(mUserToID, userInfo);
			}
		}
	}

	/**
	 * A missing bundle leaves the defaults: private UI type and null IDs, so initData skips the
	 * private-chat setup. getInt returns 0 for a missing key, which selects CHAT_UI_TYPE_PRIVATE.
	 */
	private void initBoundParams() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mChatUiType = bundle.getInt(KEY_CHAT_UI_TYPE);
			if (mChatUiType == CHAT_UI_TYPE_PRIVATE) {
				mUserToID = bundle.getString(KEY_CHAT_KEY_ID);
				mUserToName = bundle.getString(KEY_CHAT_NAME);
				mUserToLogo = bundle.getString(KEY_CHAT_LOGO);
				mTitle = mUserToName;
			} else if (mChatUiType == CHAT_UI_TYPE_GROUP) {
				mGroupID = bundle.getString(KEY_CHAT_KEY_ID);
			}
		}
	}

	private void initView() {
		mIvBack = (ImageView) findViewById(R.id.iv_menu);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mIvClear = (ImageView) findViewById(R.id.iv_clear);
		mTvTitle.setText(mTitle);
		mChatUI = (ChatUI) findViewById(R.id.cui_chat);
		mImgChatVoice = (ImageView) findViewById(R.id.iv_voice);
		mTvSend = (TextView) findViewById(R.id.tv_chat_send);
		mEdtChat = (EditText) findViewById(R.id.edt_chat);
		mImgChatKeyboard = (ImageView) findViewById(R.id.iv_keyboard);
		mTvChatPress = (TextView) findViewById(R.id.tv_chat_press);
		mVpvChat = (VoicePromptView) findViewById(R.id.vpv_chat);
		initChatUI();
	}

	/**
	 * Loads the newest page (offset 0, 10 rows); hasNextPage is asked from the row count so ChatUI
	 * knows whether to offer older history.
	 */
	private void initChatUI() {
		if (mChatUI != null) {
			mChatUI.setUserList(mUserList);
			mChatUI.setGetMoreDataListener(this);
			mChatUI.setOnTouchListener(onChatUITouchListener);
			ArrayList<ChatMsgInfo> info = (ArrayList<ChatMsgInfo>) ChatDBUtil.getInstance(this).queryMsgByPage(
					mUserToID, 0, 10);
			if (info != null && info.size() > 0) {
				progressMsgInfos(info);
				boolean hasNext = ChatDBUtil.getInstance(this).hasNextPage(mUserToID, info.size());
				mChatUI.setData(info, hasNext);
			}
		}
	}

	/**
	 * Any stored message still marked as sending is shown as failed, because pending tracking
	 * lives only in mSendMsgInfos, which each new activity starts empty.
	 */
	private void progressMsgInfos(ArrayList<ChatMsgInfo> infos) {
		if (infos != null) {
			int size = infos.size();
			for (int i = 0; i < size; i++) {
				ChatMsgInfo ms = infos.get(i);
				if (ms != null && ms.getmContentStatus() == ChatMsgInfo.SEND_STATUS_DOING) {
					ms.setmContentStatus(ChatMsgInfo.SEND_STATUS_FAIL);
				}
			}
		}
	}

	private void initListener() {

		mIvBack.setOnClickListener(this);
		mIvClear.setOnClickListener(this);
		mTvSend.setOnClickListener(this);
		mImgChatVoice.setOnClickListener(this);
		mImgChatKeyboard.setOnClickListener(this);
		mTvChatPress.setOnTouchListener(this);
		mEdtChat.setOnTouchListener(this.onEditTouchListener);
		mVpvChat.setOnTouchViewListener(this.onTouchViewListener);

		// Registration is undone in release(); without that, this activity would keep receiving
		// XMPP callbacks after it is destroyed.
		Home.addXmppMessageRecevierListener(this);
		createPhoneListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_menu:
			onBackPressed();
			break;
		case R.id.tv_delete:
			paseMessageToEdit();
			break;
		case R.id.iv_clear:
			showClearDialog();
			break;
		case R.id.iv_voice:
			changeKeyboardToVoice();
			break;
		case R.id.tv_chat_send:
			chatSendMsg(mUserToID, CHAT_TYPE_MSG);
			break;
		case R.id.iv_keyboard:
			changeVoiceToKeyboard();
			break;
		}
	}

	/**
	 * Every event is forwarded to mVpvChat, which drives the onTouchViewListener callbacks;
	 * returning true keeps the rest of the gesture on this view.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			if (mVpvChat != null) {
				mVpvChat.onTouchEvent(event);
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Playback is stopped before recording starts, so the microphone does not pick up
				// a playing clip.
				releasePlay();
				if (mChatUI != null) {
					mChatUI.stopCurVoiceAnim();
				}
				if (mVpvChat != null) {
					mVpvChat.setVisibility(View.VISIBLE);
				}
				mTvChatPress.setBackgroundResource(R.drawable.chat_press_2);
				mTvChatPress.setTextColor(getResources().getColor(R.color.white));
				mTvChatPress.setText("松开结束");
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mVpvChat != null) {
					mVpvChat.dimiss();
				}
				mTvChatPress.setBackgroundResource(R.drawable.chat_press_1);
				mTvChatPress.setTextColor(getResources().getColor(R.color.n_pink));
				mTvChatPress.setText("按住说话");
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public void showClearDialog() {

		// hasNextPage from offset 0 works as an "any rows stored" check; with no history the
		// dialog is not shown.
		boolean hasNext = ChatDBUtil.getInstance(this).hasNextPage(mUserToID, 0);

		if (!hasNext) {
			Home.showTost("亲，您的聊天记录已经清空了喔~~");
		} else {
			// The dialog is created once and reused; a second tap while it is open returns without
			// rebuilding it.
			if (mClearDialog == null) {
				mClearDialog = new N_CustomPopView(this, R.style.noTitleDialog);
			} else {
				if (mClearDialog.isShowing()) {
					return;
				}
			}
			mClearDialog.setPopType(2);
			mClearDialog.setClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.iv_cancel:
						mClearDialog.dismiss();
						break;
					case R.id.tv_cancel:
						mClearDialog.dismiss();
						break;
					case R.id.tv_sure:
						mClearDialog.dismiss();
						clearAllData();
						break;
					}
				}
			});
			mClearDialog.setTitleString("温馨提示");
			ArrayList<String> list = new ArrayList<String>();
			list.add("亲,您真的要清空聊天记录吗?");
			mClearDialog.setHintString(list, 1);
			mClearDialog.setIsShowControl(false);
			mClearDialog.show();
		}
	}

	/**
	 * Inserts clipboard text at the cursor position instead of replacing the editor contents.
	 */
	private void paseMessageToEdit() {
		if (mEdtChat != null) {
			String content = AppTools.getFromClipboard(this);
			if (content != null) {
				int index = mEdtChat.getSelectionStart();
				Editable editable = mEdtChat.getText();
				editable.insert(index, content);
			}
		}
	}

	@Override
	public void getMoreData(int start) {
		Message msg = new Message();
		msg.what = start;
		mGetMoreDataHandler.sendMessageDelayed(msg, 1000);
	}

	@Override
	public void onClickHeaderView(String userID) {
		if (userID != null) {
			String myUserID = Home.getInstance(this).getHomeModel().getUserId();
			if (myUserID == null || !myUserID.equals(userID)) {
				Bundle bundle = new Bundle();
				bundle.putString("key_user_id", userID);
				if (mChatUiType == CHAT_UI_TYPE_PRIVATE) {
					bundle.putInt("type", 1);
				} else if (mChatUiType == CHAT_UI_TYPE_GROUP) {
					bundle.putInt("type", 2);
				}
				Home.getInstance(this).getHomeView().appShowWindow(this, N_UZoneAct.class, bundle);
			}
		}
	}

	@Override
	public void onClickErrorView(ChatMsgInfo unit) {
		if (mChatUI != null) {
			mChatUI.removeOneData(unit);
		}

		if (unit != null && mChatUI != null) {
			ChatDBUtil.getInstance(this).delOneMsgById(unit.getmUsrId(), unit.getmMsgId());
			unit.setmContentStatus(ChatMsgInfo.SEND_STATUS_DOING);
			unit.setmMsgDate(AppTools.dataFormat(Home.getServiceCurTime()));
			ChatUsrInfo userInfo = new ChatUsrInfo();
			userInfo.setmUsrId(unit.getmUsrId());
			userInfo.setmUsrName(mUserToName);
			userInfo.setmUsrLogo(mUserToLogo);
			userInfo.setmNotReadNum(0);
			long chatID = ChatDBUtil.getInstance(this).insertRecord(userInfo, unit);
			unit.setmMsgId(chatID);
			mChatUI.sendOneData(unit);
			boolean isSuccess = chatSendUnit(unit);
			// Tracked before the result is checked; on immediate failure the entry is removed
			// again and the row and UI are marked failed at once.
			addMsgToManager(chatID, Home.getServiceCurTime());
			if (!isSuccess) {
				removeMsgToManager(chatID);
				ChatDBUtil.getInstance(this).updateRecordStatus(unit.getmMsgId(), ChatMsgInfo.SEND_STATUS_FAIL);
				mChatUI.changeOneStatus(unit.getmMsgId(), ChatMsgInfo.SEND_STATUS_FAIL);
				Home.showTost("重发失败,请稍后再试!");
			}
		}
	}

	@Override
	public void onClickVioceView(ChatMsgInfo unit) {
		String path = unit.getmMsgContent();
		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				path = file.getAbsolutePath();
				if (path.equals(mCurPath)) {
					releasePlay();
				} else {
					startPlay(path);
				}
			}
		}
	}

	@Override
	public void onClickDeleteView(ChatMsgInfo unit) {
		if (unit != null) {
			ChatDBUtil.getInstance(this).delOneMsgById(unit.getmUsrId(), unit.getmMsgId());
		}
	}

	@Override
	public void onClickCopyView(ChatMsgInfo unit) {
		// Only text messages are copied; voice messages hold a file path as content.
		if (unit != null && unit.getmContentType() == ChatMsgInfo.SEND_TYPE_MESSAGE) {
			AppTools.copyToClipboard(unit.getmMsgContent(), this);
		}
	}

	/**
	 * Listens for call state changes so an incoming call stops voice playback; release() switches
	 * the listener to LISTEN_NONE.
	 */
	private void createPhoneListener() {
		if (mPhoneStateListener == null) {
			mPhoneStateListener = new OnePhoneStateListener();
		}
		TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		telephony.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * A non-positive time is not stored, so such a message is never timed out here.
	 */
	private synchronized void addMsgToManager(long msgID, long curTime) {
		if (mSendMsgInfos != null && curTime > 0) {
			mSendMsgInfos.put(msgID, curTime);
		}
	}

	private synchronized void removeMsgToManager(long msgID) {
		if (mSendMsgInfos != null) {
			mSendMsgInfos.remove(msgID);
		}
	}

	/**
	 * Runs on the SendMsgRunnable thread; for example, a message sent at t and still pending when
	 * a check runs at t+60 s or later gets a what=2 message posted to the main thread and is
	 * removed from the map.
	 */
	private synchronized void updateMsgsFromManager() {
		if (mSendMsgRemove == null) {
			mSendMsgRemove = new ArrayList<Long>();
		} else {
			mSendMsgRemove.clear();
		}
		if (mSendMsgInfos != null) {
			long curTime = Home.getServiceCurTime();
			long dis = 60000L;
			for (long key : mSendMsgInfos.keySet()) {
				long time = mSendMsgInfos.get(key);
				if (curTime - time >= dis) {
					mSendMsgRemove.add(key);
					Message msg = new Message();
					msg.what = 2;
					msg.obj = key;
					mMessageReceiveHandler.sendMessage(msg);
				}
			}
			int size = mSendMsgRemove.size();
			for (int i = 0; i < size; i++) {
				long key = mSendMsgRemove.get(i);
				removeMsgToManager(key);
			}
		}
	}

	/**
	 * Cancels any earlier poller before starting a new one, so only one timeout thread is active.
	 */
	private void startRefreshCurSendMsgManager() {
		if (mSendMsgRunnable != null) {
			mSendMsgRunnable.cancle();
			mSendMsgRunnable = null;
		}
		mSendMsgRunnable = new SendMsgRunnable();
		new Thread(mSendMsgRunnable).start();
	}

	private void stopRefreshCurSendMsgManager() {
		if (mSendMsgRunnable != null) {
			mSendMsgRunnable.cancle();
		}
	}

	/**
	 * Sends the request asynchronously; the answer arrives in onHttpRespondContent with this
	 * activity as the listener.
	 */
	private void queryUserinfo(String userID) {
		if (!AppTools.isNull(userID)) {
			Home.getInstance(this).getHomeInterface().queryUserInfo(this, userID, this);
		}
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
		// The fresh nickname and logo replace the cached ones in memory, the database and ChatUI.
		if (what == KalaOKProtocol.CMD_QUERY_USER_INFO && content != null) {
			// Both the parser's error code and the server's result field must be 0 before the data
			// is used.
			QueryUserInfoResponsePackage rsp = new QueryUserInfoResponsePackage();
			int error = JSONParser.parse(content, rsp);
			if (error == 0 && rsp.result == 0) {
				if (rsp.m_user_info != null) {
					ChatUsrInfo userInfo = ChatDBUtil.getInstance(this).queryLastMsg(mUserToID);
					if (userInfo == null) {
						userInfo = new ChatUsrInfo();
					}
					mUserToLogo = rsp.m_user_info.m_logo;
					mUserToName = rsp.m_user_info.m_nick_name;
					userInfo.setmUsrId(rsp.m_user_info.m_user_id);
					userInfo.setmUsrName(rsp.m_user_info.m_nick_name);
					userInfo.setmUsrLogo(rsp.m_user_info.m_logo);
					ChatDBUtil.getInstance(this).updateNicknameAndLogo(rsp.m_user_info.m_user_id,
							rsp.m_user_info.m_nick_name, rsp.m_user_info.m_logo);
					mUserList.put(mUserToID, userInfo);
					if (mChatUI != null) {
						mChatUI.setUserList(mUserList);
					}
				}
			}
		}
	}

	@Override
	public void onException(int what, Exception e, Object tag) {
	}

	/**
	 * Voice mode requires mounted external storage; initMediaRecorder checks the same state before
	 * recording.
	 */
	private void changeKeyboardToVoice() {

		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			mChatType = CHAT_TYPE_VOICE;
			mImgChatVoice.setVisibility(View.GONE);
			mTvSend.setVisibility(View.INVISIBLE);
			mEdtChat.setVisibility(View.GONE);
			mImgChatKeyboard.setVisibility(View.VISIBLE);
			mTvChatPress.setVisibility(View.VISIBLE);
			hideSoft();
		} else {
			Home.showTost("您的存储卡存在异常，暂时不能使用语音功能");
		}
	}

	private void changeVoiceToKeyboard() {
		mChatType = CHAT_TYPE_MSG;
		mImgChatKeyboard.setVisibility(View.GONE);
		mTvChatPress.setVisibility(View.GONE);
		mImgChatVoice.setVisibility(View.VISIBLE);
		mTvSend.setVisibility(View.VISIBLE);
		mEdtChat.setVisibility(View.VISIBLE);
		showSoft();
	}

	private void hideSoft() {
		if (mEdtChat != null) {
			mIsShowSoft = false;
			mEdtChat.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEdtChat.getWindowToken(), 0);
		}
	}

	/**
	 * After requesting the keyboard, the list is scrolled to the bottom 100 ms later, once the
	 * layout has adjusted.
	 */
	private void showSoft() {
		if (mEdtChat != null) {
			mIsShowSoft = true;
			mEdtChat.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(mEdtChat, InputMethodManager.SHOW_IMPLICIT);
			mSmoothScrollHandler.sendEmptyMessageDelayed(0, 100);
		}
	}

	/**
	 * Stops XMPP callbacks and the timeout thread first, so no handler touches ChatUI after it is
	 * released and nulled; then frees the player and recorder and unregisters the phone listener.
	 */
	private void release() {
		ChatDBUtil.getInstance(this).clearNotReadMsg(mUserToID);
		Home.removeXmppMessageReceiverListener(this);
		stopRefreshCurSendMsgManager();
		AppInitService service = AppInitService.getInstance();
		if (service != null) {
			service.removeChat(mUserToID);
			service.sendChatDataNotifyChanged();
		}
		if (mChatUI != null) {
			mChatUI.release();
			mChatUI = null;
		}
		releasePlay();
		stopRecordCount();
		releaseMediaRecorder();
		if (mPhoneStateListener != null) {
			TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			telephony.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
	}

	private void clearAllData() {
		if (mChatUI != null) {
			mChatUI.clearAllData();

		}
		ChatDBUtil.getInstance(this).delAllMsgById(mUserToID);
		Home.showTost("清除成功");
	}

	/**
	 * Builds a message row, inserts it so the database assigns chatID, shows it in ChatUI, then
	 * sends it. If no message was built or the send fails right away, the row and ChatUI entry are
	 * marked failed and the entry is dropped from the pending map.
	 */
	private void chatSendMsg(String friend, int type) {
		if (!AppTools.isNull(friend)) {
			long chatID = 0;
			boolean isSuccess = false;
			ChatMsgInfo unit = null;
			if (type == CHAT_TYPE_MSG) {// 消息类型
				String content = checkEditMessage();
				if (content == null || "".equals(content.trim())) {
					return;
				}
				unit = AppTools.getOneChatMsgInfo(chatID, content, friend,
						AppTools.dataFormat(Home.getServiceCurTime()), type, ChatMsgInfo.SEND_STATUS_DOING, 0);
				ChatUsrInfo usrInfo = new ChatUsrInfo();
				usrInfo.setmUsrId(mUserToID);
				usrInfo.setmUsrName(mUserToName);
				usrInfo.setmUsrLogo(mUserToLogo);
				usrInfo.setmNotReadNum(0);
				chatID = ChatDBUtil.getInstance(this).insertRecord(usrInfo, unit);
				unit.setmMsgId(chatID);
			} else if (type == CHAT_TYPE_VOICE) {// 语音消息
				// Rounds up to whole seconds; for example 2400 ms becomes 3 and 4000 ms stays 4.
				int duration = (int) Math.ceil(mDuration / 1000.0);
				File file = new File(HomeConstant.getChatRecordTmpfile());
				String newPath = HomeConstant.getChatNewRecordFile();
				if (newPath != null) {
					// Moving the temp recording to a new file keeps the sent clip from being
					// deleted by the next prepareMediaRecorder.
					file.renameTo(new File(newPath));
					unit = AppTools.getOneChatMsgInfo(chatID, newPath, friend,
							AppTools.dataFormat(Home.getServiceCurTime()), ChatMsgInfo.SEND_TYPE_AUDIO, ChatMsgInfo.SEND_STATUS_DOING, duration);
					ChatUsrInfo usrInfo = new ChatUsrInfo();
					usrInfo.setmUsrId(mUserToID);
					usrInfo.setmUsrLogo(mUserToLogo);
					usrInfo.setmUsrName(mUserToName);
					usrInfo.setmNotReadNum(0);
					chatID = ChatDBUtil.getInstance(this).insertRecord(usrInfo, unit);
					unit.setmMsgId(chatID);
				}
			}
			if (unit != null && mChatUI != null) {
				mChatUI.sendOneData(unit);
				isSuccess = chatSendUnit(unit);
				addMsgToManager(chatID, Home.getServiceCurTime());
			}
			if (!isSuccess) {
				ChatDBUtil.getInstance(this).updateRecordStatus(chatID, ChatMsgInfo.SEND_STATUS_FAIL);
				removeMsgToManager(chatID);
				if (mChatUI != null) {
					mChatUI.changeOneStatus(chatID, ChatMsgInfo.SEND_STATUS_FAIL);
					Home.showTost("信息发送失败");
				}
			}
		}
	}

	private String checkEditMessage() {
		String content = mEdtChat.getText().toString();
		// "".endsWith(x) is true only when x is empty, so blank or whitespace-only input shows a
		// toast and returns null; accepted text is cleared from the editor.
		if (content == null || "".endsWith(content.trim())) {
			Home.showTost("亲,输入内容不能为空哦!");
			content = null;
		} else {
			mEdtChat.setText("");
		}
		return content;
	}

	/**
	 * Returns true only when the service and the peer's Chat both exist and chatSendMsg accepts
	 * the JSON; final delivery status comes later as a ChatResponse receipt.
	 */
	private boolean chatSendUnit(ChatMsgInfo unit) {
		boolean isSuccess = false;
		if (unit != null) {
			AppInitService service = AppInitService.getInstance();
			if (service != null) {
				String result = ChatUnitJsonUtil.getJsonStringFromChatUnit(this, unit);
				Chat chat = service.getFriendChat(unit.getmUsrId());
				if (chat != null) {
					isSuccess = service.chatSendMsg(chat, unit.getmMsgId(), unit.getmUsrId(), result);
				}
			}
		}
		return isSuccess;
	}

	@Override
	public void received(Chat chat, ChatMsgInfo unit, org.jivesoftware.smack.packet.Message msg) {
		if (chat != null && msg != null && unit != null && mUserToID != null
				&& mUserToID.equals(unit.getmUsrId())) {
			Message m = Message.obtain();
			m.what = 0;
			m.obj = unit;
			mMessageReceiveHandler.sendMessage(m);
		}
	}

	@Override
	public void received(ChatResponse response) {
		if (response != null) {
			Message m = Message.obtain();
			m.what = 1;
			m.obj = response;
			mMessageReceiveHandler.sendMessage(m);
		}
	}

	@Override
	public void notifyChatDataChanged() {
	}

	/**
	 * Resets the duration and deletes any leftover temp file; mIsRecorderPrepared gates
	 * startMediaRecorder.
	 */
	private void prepareMediaRecorder() {
		mIsRecorderPrepared = false;
		mDuration = 0;
		String path = HomeConstant.getChatRecordTmpfile();
		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
			mIsRecorderPrepared = initMediaRecorder(path);
		}
	}

	/**
	 * Records microphone audio as AMR-NB into path; any earlier recorder is released first, and
	 * false is returned if storage is not mounted or prepare throws.
	 */
	private boolean initMediaRecorder(String path) {
		boolean result = false;
		if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			Home.showTost("存储卡状态异常,请检查存储卡!");
		} else {
			if (!AppTools.isNull(path)) {
				if (mRecorder != null) {
					releaseMediaRecorder();
				}
				try {
					mRecorder = new MediaRecorder();
					mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
					mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					File file = new File(path);
					if (file.exists()) {
						file.delete();
					}
					mRecorder.setOutputFile(path);
					mRecorder.prepare();
					result = true;
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return result;
	}

	private void resetMediaRecorder() {
		if (mRecorder != null) {
			if (mIsRecording) {
				mRecorder.stop();
				mRecorder.release();
			}
			prepareMediaRecorder();
		}
	}

	/**
	 * Starts only a prepared recorder, together with the 200 ms duration counter.
	 */
	private void startMediaRecorder() {
		if (mRecorder != null && !mIsRecording && mIsRecorderPrepared) {
			mRecorder.start();
			startRecordCount();
		}
	}

	/**
	 * MediaRecorder.stop throws a RuntimeException when no valid audio was captured, such as after
	 * a very short press; it is caught so the duration is still read.
	 */
	private void stopMediaRecorder() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mDuration = stopRecordCount();
		}
	}

	private void releaseMediaRecorder() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}

	private void startRecordCount() {

		if (mChatRunnable != null) {
			mChatRunnable.cancel();
			mChatRunnable = null;
		}
		mDuration = 0;
		mChatRunnable = new ChatRecordRunnable();
		new Thread(mChatRunnable).start();
	}

	/**
	 * Returns 0 when no counter was started, which the send path then treats as too short.
	 */
	private int stopRecordCount() {
		int result = 0;
		if (mChatRunnable != null) {
			mChatRunnable.cancel();
			result = mDuration;
		}
		return result;
	}

	/**
	 * Marks the player PLAYING after start, which releasePlay relies on to stop and reset before
	 * releasing.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		mStatus = STATUS_PREPARED;
		mp.start();
		mStatus = STATUS_PLAYING;
	}

	private class OnePhoneStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				releasePlay();
				break;
			default:
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	/**
	 * The flag is checked only after each 3 s sleep, so the thread ends within about 3 s of
	 * cancle().
	 */
	private class SendMsgRunnable implements Runnable {

		private boolean isRunnable = true;

		private void cancle() {
			isRunnable = false;
		}

		@Override
		public void run() {
			while (isRunnable) {
				try {
					Thread.sleep(3000L);
					updateMsgsFromManager();
				} catch (InterruptedException e) {
					isRunnable = false;
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Adds 200 ms per sleep, so mDuration counts ticks rather than measured time; at
	 * CHAT_VOICE_MAX it posts the auto-stop and ends itself.
	 */
	private class ChatRecordRunnable implements Runnable {

		private boolean mIsRunnable = true;

		private void cancel() {
			mIsRunnable = false;
		}

		@Override
		public void run() {
			while (mIsRunnable) {
				try {
					Thread.sleep(200);
					mDuration += 200;
					if (mDuration >= CHAT_VOICE_MAX) {
						mViewRefreshHandler.sendEmptyMessage(0);
						mIsRunnable = false;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void initMusicPlayer() {
		mStatus = STATUS_UNKNOW;
		mMusicPlayer = new MediaPlayer();
		mMusicPlayer.setVolume(1, 1);
		mMusicPlayer.setOnPreparedListener(this);
		mMusicPlayer.setOnCompletionListener(this);
	}

	/**
	 * Each clip gets a fresh player; mCurPath is set before prepare so a tap on the same clip
	 * stops it, and is reset on any exception so that clip is not treated as playing.
	 */
	private void startPlay(String path) {
		releasePlay();
		initMusicPlayer();
		if (!AppTools.isNull(path)) {
			if (mMusicPlayer != null) {
				try {
					mCurPath = path;
					mMusicPlayer.setDataSource(path);
					mMusicPlayer.prepare();
				} catch (IllegalArgumentException e) {
					mStatus = STATUS_ERROR;
					mCurPath = null;
					e.printStackTrace();
				} catch (SecurityException e) {
					mStatus = STATUS_ERROR;
					mCurPath = null;
					e.printStackTrace();
				} catch (IllegalStateException e) {
					mStatus = STATUS_ERROR;
					mCurPath = null;
					e.printStackTrace();
				} catch (IOException e) {
					mStatus = STATUS_ERROR;
					mCurPath = null;
					e.printStackTrace();
				}
				if (mStatus != STATUS_ERROR) {
					if (mChatUI != null) {
						mChatUI.startCurVoiceAnim();
					}
				}
			}
		}
	}

	/**
	 * Always releases and nulls the player and clears mCurPath, so it is safe to call when nothing
	 * is playing.
	 */
	private void releasePlay() {
		if (mMusicPlayer != null) {
			if (mStatus == STATUS_PLAYING) {
				mMusicPlayer.stop();
				mMusicPlayer.reset();
			}
			mMusicPlayer.release();
		}
		mCurPath = null;
		mMusicPlayer = null;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mMusicPlayerHandler.sendEmptyMessage(0);
	}
}
