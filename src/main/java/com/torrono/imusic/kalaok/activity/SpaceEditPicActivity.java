/*
 * Shows a user's pictures in a square, swipeable pager and, when they are the logged-in user's
 * own, lets them set the shown picture as avatar or space background or delete it. onCreate only
 * raises a flag, so the first onResume reads the intent extras, wires the click handlers, builds
 * the views and requests the "head" picture list. Every network result returns through
 * onHttpRespondContent, dispatched on the request ID. The loaded list fills mPics, a map from
 * pager position to PictureInfo, which the click handlers, the page-change callback and the delete
 * response all read by position.
 */
package com.torrono.imusic.kalaok.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.comm.GeneralResponse;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.ModifyUserRequestPackage;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryPictureListResponsePackage;
import com.torrono.imusic.kalaok.model.PictureInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.view.ImageViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class SpaceEditPicActivity extends BaseActivity implements OnHttpResponseListener, ImageViewPager.IvpPageChangeListener
{

	/**
	 * Type strings for queryPictureList; only the head type is requested here.
	 */
	public static final String	USER_IMAGE_TYPE_BACKGROUND	= "background";
	public static final String	USER_IMAGE_TYPE_HEAD		= "head";

	/**
	 * Set in onCreate and cleared on the first onResume, so setup and the list request run once
	 * per instance rather than on every return to the screen.
	 */
	boolean					mIsCreated		= false;
	/**
	 * True while the shown picture matches the user's logo or space background; the delete click
	 * is ignored while it is true.
	 */
	boolean					mIsHeadImage	= false;
	private String			mUserID;
	private PictureInfo		mClickedPic;
	private ImageView		mDeleteImage;
	private TextView		mTotalPic;
	private TextView		mCurPic;
	private int				mScreenWidth;
	/**
	 * Keys are pager positions starting at 0; created lazily in refreshPictureList and re-keyed
	 * after each successful delete.
	 */
	private HashMap<Integer, PictureInfo>	mPics;
	/**
	 * The picture last chosen by a click; the modify-user and background responses copy its URL
	 * into the cached user info.
	 */
	private PictureInfo		mPicInfo;
	private RelativeLayout	mBottomLayout;
	private ImageViewPager	mIVP;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_space_home_edit_pic);

		mIsCreated = true;
		isMyPhotos = false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		Home.setGlobalControlIsLock(true);

		// 创建主界面数据
		if (mIsCreated)
		{
			mIsCreated = false;

			mScreenWidth = AppTools.getScreenWidth(this);
			// getBundleParams must run before initView, because initView reads isMyPhotos to show
			// or hide the delete icon; mScreenWidth is read first for the pager size.
			getBundleParams();
			initListener();
			initView();
			queryPictureList(USER_IMAGE_TYPE_HEAD, mUserID);
		}
	}

	@Override
	protected void onPause()
	{

		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		Home.setGlobalViewIsLock(false);

		super.onDestroy();
	}

	protected void initView()
	{
		mDeleteImage = (ImageView) findViewById(R.id.iv_space_edit_pic_delete);
		mTotalPic = (TextView) findViewById(R.id.n_pic_edit_title_03);
		mCurPic = (TextView) findViewById(R.id.n_pic_edit_title_01);

		mBottomLayout = (RelativeLayout) findViewById(R.id.layout_space_edit_pic_btn);
		// The bottom button bar stays hidden until a non-empty list arrives for the user's own
		// photos.
		mBottomLayout.setVisibility(View.GONE);

		mIVP = (ImageViewPager) findViewById(R.id.ivp_pictures);

		if (isMyPhotos)
		{
			mDeleteImage.setVisibility(View.VISIBLE);
		} else
		{
			mDeleteImage.setVisibility(View.GONE);
		}

		initIVP();
	}

	private void initIVP()
	{
		// Every dimension is the screen width, so the pager and its images are square, e.g. 1080
		// by 1080 pixels on a 1080-pixel-wide screen.
		mIVP.setWholeWidth(mScreenWidth);
		mIVP.setWholeHeight(mScreenWidth);

		mIVP.setImageWidth(mScreenWidth);
		mIVP.setImageHeight(mScreenWidth);

		mIVP.setIsRepeat(false);
		mIVP.setAutoScroll(false);
		mIVP.setAbleTouch(true);
		// Registering this activity makes each swipe call IvpPageSelected, which keeps the
		// counters and delete state in step with the shown page.
		mIVP.setIvpPageChangeListener(this);
	}

	protected void initListener()
	{
		CommonUI.setViewOnClick(this, R.id.iv_space_account_back, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_space_edit_pic_modif, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_space_edit_pic_modif_bg, m_allViewOnClickListener);
		CommonUI.setViewOnClick(this, R.id.iv_space_edit_pic_delete, m_allViewOnClickListener);
	}

	protected View.OnClickListener	m_allViewOnClickListener	= new View.OnClickListener()
															{

																@Override
																public void onClick(View aView)
																{
																	switch (aView.getId())
																	{
																	case R.id.iv_space_account_back:
																	{
																		onBackPressed();
																	}
																		break;
																	case R.id.iv_space_edit_pic_modif:
																	{
																		if (mIVP != null)
																		{
																			int position = mIVP.getCurrentPosition();
																			// The picture is looked up by the pager's current
																			// position; modifyUserInfo ignores a null entry.
																			mPicInfo = mPics.get(position);
																			modifyUserInfo(mPicInfo);
																		}
																	}
																		break;
																	case R.id.iv_space_edit_pic_modif_bg:
																	{
																		if (mIVP != null)
																		{
																			int position = mIVP.getCurrentPosition();
																			mPicInfo = mPics.get(position);
																			if (mPicInfo != null)
																			{
																				String bgurl = mPicInfo.m_picture_url;
																				// A background change is sent only for a non-empty
																				// URL; its reply arrives under CMD_ZONE_BG_CHANGED
																				// and reads mPicInfo set just above.
																				if (!AppTools.isNull(bgurl))
																				{
																					UserInfo usrInfo = Home.getInstance(
																							SpaceEditPicActivity.this).getHomeModel()
																							.getUserInfo();
																					Home.getInstance(SpaceEditPicActivity.this)
																							.getHomeInterface()
																							.queryChangeZoneBg(SpaceEditPicActivity.this, usrInfo.m_user_id,
																									bgurl, SpaceEditPicActivity.this);
																				}
																			}
																		}
																	}
																		break;
																	case R.id.iv_space_edit_pic_delete:
																	{
																		// Deletion is skipped while the shown picture is the
																		// avatar or background.
																		if (mIsHeadImage == false && mIVP != null && mPics != null)
																		{
																			int _position = mIVP.getCurrentPosition();
																			mPicInfo = mPics.get(_position);
																			deletePicture(mPicInfo);
																		}
																	}
																		break;
																	default:
																		break;
																	}
																}
															};

	protected void getBundleParams()
	{
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			mUserID = bundle.getString("key_user_id");
			mClickedPic = (PictureInfo) bundle.getSerializable("PictureInfo");

			String loginUserAccount = Home.getInstance(this).getHomeModel().getUserId();

			// The comparison trims both IDs, so " 42" and "42 " count as the same user.
			isMyPhotos = mUserID.trim().equals(loginUserAccount.trim());
		}
	}

	private boolean	isMyPhotos	= false;

	protected void queryPictureList(String aType, String aUserID)
	{
		if (aUserID != null)
		{
			// The progress view shown here is hidden again in onHttpRespondContent or onException.
			Home.showProgressView(SpaceEditPicActivity.this);
			String u = Home.getInstance(SpaceEditPicActivity.this).getHomeModel().getUserId();
			// The logged-in user's ID is sent as the requester, and aUserID names whose pictures
			// to list.
			Home.getInstance(SpaceEditPicActivity.this).getHomeInterface().queryPictureList(SpaceEditPicActivity.this, u, aType, aUserID, this);
		}
	}

	protected void refreshPictureList(ArrayList<PictureInfo> aPictureList)
	{
		// For a null or empty list only a message is shown; the pager, counters and mPics stay
		// untouched and the bottom bar stays hidden.
		if (aPictureList == null || aPictureList.size() == 0)
		{
			if (isMyPhotos)
			{
				CommonUI.showMessage(this, "\u60a8\u8fd8\u6ca1\u6709\u56fe\u7247\u4fe1\u606f\u54e6,\u8d76\u5feb\u5230\u4e2a\u4eba\u4e3b\u9875\u91cc\u9762\u70b9\u51fb\u5934\u50cf\u4e0a\u4f20\u9753\u7167\u5427");
			} else
			{
				CommonUI.showMessage(this, "\u4eb2\uff0c\u6ca1\u6709\u7528\u6237\u6ca1\u6709\u56fe\u7247\u4fe1\u606f~~");
			}

		} else
		{
			mCurPic.setText("1");
			mTotalPic.setText(aPictureList.size() + "");

			if (mClickedPic != null)
			{
				if (isMyPhotos)
				{
					UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
					if (userInfo != null)
					{
						if (userInfo.m_logo != null)
						{
							String logoURL = userInfo.m_logo;
							// If the clicked picture is the avatar or background, the delete icon
							// shrinks with fill-after so it stays shrunk, stops taking clicks and
							// mIsHeadImage is set.
							if (logoURL.equals(mClickedPic.m_picture_url) || userInfo.space_background.equals(mClickedPic.m_picture_url))
							{
								Animation _anim = AnimationUtils.loadAnimation(SpaceEditPicActivity.this, R.anim.big_to_small);
								_anim.setFillAfter(true);
								mDeleteImage.startAnimation(_anim);
								mDeleteImage.setClickable(false);
								mIsHeadImage = true;
							}
						}
					}
				}

				// 将点击的图片移到第一位
				for (int k = 0; k < aPictureList.size(); k++)
				{
					// The first match is swapped with index 0 through a new PictureInfo that
					// copies only ID and URL, e.g. a click on index 3 of 5 swaps indexes 0 and 3
					// so the pager opens on it; with no match the order is kept.
					if (aPictureList.get(k).m_picture_url.equals(mClickedPic.m_picture_url))
					{
						PictureInfo tempPictureInfo = aPictureList.get(0);
						PictureInfo nowPictureInfo = new PictureInfo();
						nowPictureInfo.m_picture_id = aPictureList.get(k).m_picture_id;
						nowPictureInfo.m_picture_url = aPictureList.get(k).m_picture_url;
						aPictureList.set(0, nowPictureInfo);
						aPictureList.set(k, tempPictureInfo);
						break;
					}
				}
			}
			ArrayList<String> pics = new ArrayList<String>();
			PictureInfo _info;
			for (int i = 0; i < aPictureList.size(); i++)
			{
				if (mPics == null)
				{
					mPics = new HashMap<Integer, PictureInfo>();
				}
				_info = aPictureList.get(i);
				// Null entries are left out of both the URL list and mPics, so their key is absent
				// from the map.
				if (_info != null)
				{
					pics.add(_info.m_picture_url);
					mPics.put(i, _info);
				}
			}
			if (mIVP != null)
			{
				mIVP.setSourceData(pics);
			}

			if (isMyPhotos)
			{
				// The avatar and background buttons are offered only for the user's own photos.
				mBottomLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	protected void deletePicture(PictureInfo aInfo)
	{
		if (aInfo != null)
		{
			mPicInfo = aInfo;
			Home.showProgressView(SpaceEditPicActivity.this);
			Home.getInstance(this).getHomeInterface()
					.deletePicture(this, Home.getInstance(this).getHomeModel().getUserId(), aInfo.m_picture_id, this);
		}
	}

	protected void modifyUserInfo(PictureInfo aParInfo)
	{
		if (aParInfo != null)
		{
			UserInfo usrInfo = Home.getInstance(this).getHomeModel().getUserInfo();
			if (usrInfo != null)
			{
				// Every field is copied from the cached profile unchanged except the logo, which
				// takes the picture URL, so only the avatar changes.
				ModifyUserRequestPackage req = new ModifyUserRequestPackage();
				req.m_user_id = usrInfo.m_user_id;
				req.m_new_user_name = usrInfo.m_user_name;
				req.m_new_sex = usrInfo.m_sex;
				req.m_new_nick_name = usrInfo.m_nick_name;
				req.m_new_birth_date = usrInfo.m_birth_date;
				req.m_new_local_city = usrInfo.m_local_city;
				req.m_new_logo = aParInfo.m_picture_url;
				req.m_sign_text = usrInfo.m_sign_text;
				req.m_telephone = usrInfo.m_telephone;
				Home.showProgressView(SpaceEditPicActivity.this);
				Home.getInstance(this).getHomeInterface().modifyUserInfo(this, req, this);
			}
		}
	}

	/**
	 * Shows the 0-based pager position plus one, e.g. position 2 of 5 gives "3" and "5", then
	 * compares the shown picture's URL with the logo and background. A match shrinks and disables
	 * the delete icon, any other picture grows and enables it, and each animation runs only when
	 * clickability actually changes, so swiping between two ordinary pictures does not replay it.
	 */
	private void isHeadView()
	{
		if (mIVP != null)
		{
			int index = mIVP.getCurrentPosition();
			mCurPic.setText(index + 1 + "");
			mTotalPic.setText(mIVP.getTotalCount() + "");

			PictureInfo pic = mPics.get(index);
			// A position with no map entry leaves the delete state as it was.
			if (pic != null)
			{
				UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
				if (userInfo != null)
				{
					if (!pic.m_picture_url.equals(userInfo.m_logo) && !pic.m_picture_url.equals(userInfo.space_background))
					{
						if (mDeleteImage.isClickable() != true)
						{
							Animation _anim = AnimationUtils.loadAnimation(SpaceEditPicActivity.this, R.anim.small_to_big);
							_anim.setFillAfter(true);
							mDeleteImage.startAnimation(_anim);
							mDeleteImage.setClickable(true);
						}
						mIsHeadImage = false;
					} else
					{
						if (mDeleteImage.isClickable())
						{
							Animation _anim = AnimationUtils.loadAnimation(SpaceEditPicActivity.this, R.anim.big_to_small);
							_anim.setFillAfter(true);
							mDeleteImage.startAnimation(_anim);
							mDeleteImage.setClickable(false);
							mIsHeadImage = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Last position reported by IvpPageSelected; its default of 0 matches the first page before
	 * any swipe.
	 */
	private int	mCurrentPosition;

	// 实现监听
	@Override
	public void onHttpRespondContent(int aReqID, int aRspCode, String aRspContent, Header[] aHeaders, Object aUserTag)
	{
		// Each request path showed the progress view, so every reply hides it first.
		Home.hideProgressView();

		if (KalaOKProtocol.CMD_QUERY_PICTURE_LIST == aReqID)
		{
			QueryPictureListResponsePackage rsp = new QueryPictureListResponsePackage();
			int errCode = JSONParser.parse(aRspContent, rsp);

			// Success needs both a clean parse and a server result of 0.
			if (errCode == 0 && rsp.result == 0)
			{
				refreshPictureList(rsp.m_picture_list);
			} else
			{
				Home.showTost(R.string.system_error);
			}
		} else if (KalaOKProtocol.CMD_DELETE_PICTURE == aReqID)
		{
			GeneralResponse rsp = new GeneralResponse();
			int errCode = JSONParser.parse(aRspContent, rsp);

			if (errCode == 0 && rsp.result == 0)
			{
				if (mPics != null)
				{
					// Removes by the last position reported to IvpPageSelected, which starts at 0.
					// Later keys move down by one to follow the pager positions.
					mPics.remove(mCurrentPosition);
					// Re-keying closes the gap, e.g. keys 0,1,3,4 left after deleting 2 become
					// 0,1,2,3.
					HashMap<Integer, PictureInfo> _shifted = new HashMap<Integer, PictureInfo>();
					for (Map.Entry<Integer, PictureInfo> _e : mPics.entrySet())
					{
						int _k = _e.getKey();
						_shifted.put(_k > mCurrentPosition ? _k - 1 : _k, _e.getValue());
					}
					mPics = _shifted;
				}

				if (mIVP != null)
				{
					// The pager drops its own current picture after the map has been re-keyed.
					mIVP.deleteCurrentPic();
				}

				Home.showTost("\u54ce,\u53ef\u60dc\u5566~~");
			} else
			{
				Home.showTost(R.string.system_error);
			}
		} else if (KalaOKProtocol.CMD_MODIFY_USER_INFO == aReqID)
		{// 修改头像
			GeneralResponse rsp = new GeneralResponse();
			int errCode = JSONParser.parse(aRspContent, rsp);

			if (errCode == 0 && rsp.result == 0)
			{
				Home.showTost("\u8bbe\u7f6e\u6210\u529f!");
				UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
				// The cached user info gets the new logo so it matches the server, then the screen
				// closes.
				userInfo.m_logo = mPicInfo.m_picture_url;
				onBackPressed();
			} else
			{
				Home.showTost(R.string.system_error);
			}
		} else if (KalaOKProtocol.CMD_ZONE_BG_CHANGED == aReqID)
		{
			// Printed for every reply of this type, before the result is parsed.
			System.out.println("-------------------------------setZoneBg_Sussessed!");
			GeneralResponse rsp = new GeneralResponse();
			int errCode = JSONParser.parse(aRspContent, rsp);
			if (errCode == 0 && rsp.result == 0)
			{
				Home.showTost("\u8bbe\u7f6e\u6210\u529f!");
				UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
				userInfo.space_background = mPicInfo.m_picture_url;
				onBackPressed();
			} else
			{
				// A failed background change is shown as a message rather than a toast.
				CommonUI.showMessage(this, getResources().getString(R.string.system_error));
			}
		}
	}

	@Override
	public void onException(int aReqID, Exception aExp, Object aUserTag)
	{
		// Any failed request hides the progress view and shows the same network error.
		Home.hideProgressView();
		Home.showTost(R.string.net_error);
	}


	@Override
	public void IvpPageScrollStateChanged(int state)
	{

	}

	@Override
	public void IvpPageSelected(int position)
	{
		// The position is stored only when it changes, but isHeadView runs on every call.
		if (position != mCurrentPosition)
		{
			mCurrentPosition = position;

		}
		isHeadView();
	}
}
