/*
 * Lets the user write a comment on a work or a reply to a comment, choosing the mode by which ID
 * arrives in the intent extras. onCreate only sets the layout and raises a first-create flag. The
 * first onResume then reads the extras, wires the click listener and starts a call-state listener.
 * A single click listener handles back, confirm, the quick-phrase popup button and the phrase
 * items themselves. Confirm posts through the home interface behind a progress view, and the reply
 * is parsed by task ID. During a call, music is paused on ringing and resumed on idle, and the
 * listener is unregistered in onDestroy.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.torrono.imusic.kalaok.comm.CommentResponsePackage;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.comm.ReplyCommentResponsePackage;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;

public class CommentCreateActivity extends AplicationActivity implements
		OnHttpPostListener {

	public static final String KEY_COMMENT_ID = "key_comment_id";
	String m_commentID;
	String m_worksID;
	private PopupWindow mPopup;
	private OnePhoneStateListener m_phoneListener;
	/**
	 * Holds the music status read when a call starts ringing; 1 means music was playing, and -2
	 * and 255 mark that no ringing is pending.
	 */
	int m_callPhoneStatus = -2;
	/**
	 * Raised in onCreate and cleared on the first onResume, so the one-time setup runs once per
	 * activity instance.
	 */
	boolean m_isFristCreate = false;

	protected View.OnClickListener m_allViewOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_comment_create_back:
				CommentCreateActivity.this.onBackPressed();
				break;
			case R.id.iv_comment_create_confirm:
				// A works ID takes precedence: when both IDs are present the screen comments on
				// the work (tag 0) rather than replying to the comment (tag 1).
				if (m_worksID != null) {
					confirmComment(m_worksID, 0);
				} else {
					confirmComment(m_commentID, 1);
				}
				break;
			case R.id.btn_short_comment:
				showShortComment(v);
				break;
			// The quick-phrase TextViews use their string resource IDs as view IDs, so these cases
			// match resource IDs rather than layout IDs.
			case R.string.short_comment_01:
			case R.string.short_comment_02:
			case R.string.short_comment_03:
			case R.string.short_comment_04:
			case R.string.short_comment_05:
			case R.string.short_comment_06:
			case R.string.short_comment_07:
			case R.string.short_comment_08:
				// The popup is dismissed before the phrase is appended, so one tap both closes the
				// list and inserts the text.
				if (mPopup != null && mPopup.isShowing()) {
					mPopup.dismiss();
				}
				appedText(v);
				break;
			default:
				;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_comment_create);

		m_isFristCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		Home.getInstance(this).getHomeModel().getReportInformation()
				.access_entry("10011");

		// onResume runs every time the screen returns to the foreground; the flag keeps the
		// listeners and the phone listener from being registered twice.
		if (m_isFristCreate) {
			m_isFristCreate = false;

			initData();
			initListener();
			createPhoneListener();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		Home.getInstance(this).getHomeModel().getReportInformation()
				.access_exit("10011");
	}

	protected void initData() {
		Bundle data = getIntent().getExtras();
		if (data != null) {
			m_commentID = data.getString(KEY_COMMENT_ID);
			m_worksID = data.getString("key_works_id");
			// The title image depends only on whether a works ID was passed.
			if (m_worksID != null) {
				CommonUI.setViewBackground(this, R.id.iv_comment_top_title,
						R.drawable.comment_top_title_4);
			} else {
				CommonUI.setViewBackground(this, R.id.iv_comment_top_title,
						R.drawable.comment_top_title_3);
			}
		}
	}

	/**
	 * 电话状态监听
	 */
	public void createPhoneListener() {
		TelephonyManager phoneManagerOne = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		m_phoneListener = new OnePhoneStateListener();
		// The registration stays active until onDestroy replaces it with LISTEN_NONE.
		phoneManagerOne.listen(m_phoneListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	protected void initListener() {
		CommonUI.setViewOnClick(this, R.id.iv_comment_create_back,
				m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_comment_create_confirm,
				m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.btn_short_comment,
				m_allViewOnClickListener);

	}

	/**
	 * 电话监听类
	 */
	class OnePhoneStateListener extends PhoneStateListener {
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				// Music resumes only if it was playing when ringing began. For example, ringing
				// with status 1 pauses playback, and the later idle state resumes it and stores
				// 255, so a further idle event does nothing.
				if (m_callPhoneStatus == 1) {
					Home.getInstance(CommentCreateActivity.this)
							.continueMusicPlay();
				}
				m_callPhoneStatus = 255;
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				m_callPhoneStatus = Home.getInstance(
						CommentCreateActivity.this).getMusicStatus();
				if (m_callPhoneStatus == 1) { // 播放状态
					Home.getInstance(CommentCreateActivity.this)
							.pauseMusicPlay();
				}
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	/**
	 * 追加快捷评语,总长度不超过140
	 */
	protected void appedText(View v) {

		final EditText edit = (EditText) findViewById(R.id.et_comment_create_content);
		// The view ID is a string resource ID, so getString turns the tapped item straight into
		// its phrase.
		String s = getString(v.getId());
		String text = edit.getText().toString();
		// The whole phrase is rejected rather than cut short. For example, 135 existing characters
		// plus a 6-character phrase gives 141, which is over the 140 limit, so nothing is
		// appended.
		if ((text.length() + s.length()) > 140) {
			Toast.makeText(this, "您的输入过长！", 200).show();
			return;
		}
		edit.append(s);
	}

	/**
	 * 显示快捷评语弹窗
	 */
	private void showShortComment(View v) {
		// The popup is built once and reused on later taps, with one TextView for each entry in
		// strs.
		if (mPopup == null) {
			LinearLayout popupLinear = new LinearLayout(this);
			android.widget.LinearLayout.LayoutParams linearParams = new android.widget.LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			popupLinear.setLayoutParams(linearParams);
			popupLinear.setOrientation(LinearLayout.VERTICAL);
			popupLinear.setGravity(Gravity.CENTER);

			for (int i : strs) {
				TextView tvStr = new TextView(this);
				android.widget.LinearLayout.LayoutParams tvStrParams = new android.widget.LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				tvStr.setLayoutParams(tvStrParams);
				tvStr.setText(this.getString(i));
				tvStr.setId(i);
				tvStr.setOnClickListener(m_allViewOnClickListener);
				popupLinear.addView(tvStr);
			}

			mPopup = new PopupWindow(popupLinear,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopup.setOutsideTouchable(false);
			mPopup.setBackgroundDrawable(new BitmapDrawable());

		}
		mPopup.showAsDropDown(v);

	}

	/**
	 * The order here sets the order of items in the popup; every entry must also appear as a case
	 * in the click listener, or tapping it does nothing.
	 */
	private int[] strs = { R.string.short_comment_01,
			R.string.short_comment_02, R.string.short_comment_03,
			R.string.short_comment_04, R.string.short_comment_05,
			R.string.short_comment_06, R.string.short_comment_07,
			R.string.short_comment_08, };

	/**
	 * 发表评论
	 * 
	 * @param commentID
	 *            作品id或评论id
	 * @param commentTag
	 *            0为评论作品,否则为回复评论
	 */
	protected void confirmComment(String commentID, int commentTag) {
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		// Returns silently, with no hint, when there is no target ID or no logged-in user.
		if (commentID == null || userID == null) {
			return;
		}
		String commentContent = CommonUI.getEditTextString(this,
				R.id.et_comment_create_content).trim();
		// Content made only of spaces trims to an empty string and is rejected here.
		if (commentContent == null || "".equals(commentContent)) {
			Toast.makeText(this, "请输入评论信息！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The progress view is hidden again in both onHttpRespondContent and onException.
		CommonUI.showProgressView(this);
		if (commentTag == 0) {
			Home.getInstance(this).getHomeInterface()
					.commentWorks(this, userID, commentID, commentContent, this);
		} else {
			Home.getInstance(this).getHomeInterface()
					.replyComment(this, userID, commentID, commentContent, this);
		}
	}

	@Override
	public void onHttpRespondContent(int taskID, int httpResponseCode,
			String respondContent) {
		// The progress view is hidden first for any task ID, including ones neither branch
		// handles.
		CommonUI.hideProgressView();
		// On success the screen closes.
		if (taskID == KalaOKProtocol.CMD_COMMENT_WORKS) {
			// 解析
			CommentResponsePackage commentRsp = new CommentResponsePackage();
			int parseRet = JSONParser.parse(respondContent, commentRsp);
			// Success needs both a clean parse and a server result of 0; anything else shows the
			// generic system error.
			if (parseRet == 0 && commentRsp.result == 0) {
				CommonUI.showHintShort(this, "亲，评论成功啦~~");
				onBackPressed();
			} else {
				CommonUI.showHintShort(this, this.getResources().getString(
						R.string.system_error));
			}
		} else if (taskID == KalaOKProtocol.CMD_COMMENT_REPLY) {
			// 解析
			ReplyCommentResponsePackage replayCommentRsp = new ReplyCommentResponsePackage();
			int parseRet = JSONParser.parse(respondContent, replayCommentRsp);
			if (parseRet == 0 && replayCommentRsp.result == 0) {
				CommonUI.showHintShort(this, "亲，回复成功啦~~");
				onBackPressed();
			} else {
				CommonUI.showHintShort(this, this.getResources().getString(
						R.string.system_error));
			}
		}
	}

	@Override
	public void onException(int taskID, Exception ex) {
		CommonUI.hideProgressView();
		CommonUI.showHintShort(this, this.getResources().getString(
				R.string.net_error));
	}

	@Override
	protected void onDestroy() {
		// Clears the shared image loader before the activity is destroyed.
		AsyncLoadImage loadImage = AsyncLoadImage
				.getAysncLoadImageInstance(this);
		loadImage.clear();
		// Unregisters the call-state listener so the telephony service no longer calls back into
		// this destroyed activity.
		if (m_phoneListener != null) {
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
					.listen(m_phoneListener, PhoneStateListener.LISTEN_NONE);
			m_phoneListener = null;
		}
		super.onDestroy();
	}

}
