/*
 * A sign-up form screen for one contest entry. initData reads the contest and zone codes from the
 * launching Intent and starts a province and city query. addCentre builds the form, which holds a
 * name, a sex choice, an address picker, a phone field, the user's avatar and an agreement box.
 * onClick routes every button. The address button opens UserEditAddressActivity, but only after
 * the province query has answered. The submit button validates the fields and sends a join
 * request. Both server replies come back through onHttpRespondContent and are told apart by their
 * command id. The avatar popup's buttons also feed back into onClick.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrono.imusic.kalaok.R;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.model.PopularizeUserJoinInfo;
import com.torrono.imusic.kalaok.model.ProvinceUnit;
import com.torrono.imusic.kalaok.model.ProvincesPackage;
import com.torrono.imusic.kalaok.model.ProvincesPackageList;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.view.CircleDrawable;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PopularizeUserJoinAct extends PopularizeMainAct  {
	private String mActName;
	private String mActCode;
	/**
	 * Joined with mActCode as "act:zone" for the province query, and sent as zone_code when
	 * joining.
	 */
	private String mZoonCode;
	private String mZoonMake;
	private CheckBox mCheck;
	private String mDelailsUrl;
	private TextView mText;
	/**
	 * Starts true in initUserSex, is flipped by the radio listener, and is sent as "m" or "f".
	 */
	private boolean isBoy;
	
	/**
	 * Stays null while the user has no logo; getUserTextInfo refuses to submit while it is null.
	 */
	private String iconUrl;
	private String mAgreement;

	private String userName;
	private String userAddress;
	private String userPhone;
	
	/**
	 * Built once on the first call to chooseUserIcon, then reused for every later show or dismiss.
	 */
	private PopupWindow mPopup;
	
	/**
	 * Both maps are keyed by a province's position in the server array, so the same key links a
	 * province name to its city names. They stay null until a non-empty package list arrives.
	 */
	private HashMap<Integer, String> mProvinces;
	private HashMap<Integer, String[]> mProAndCitys;
	
	/** 标记省市数据是否下载好 */
	private boolean mIsProvincesGeted;
	
	@Override
	protected void initData() {
		super.initData();
		
		UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
		String iconPath = null;
		if(userInfo != null) {
			iconPath = userInfo.m_logo;
		}
		// An empty logo value is stored as null so the later null checks cover both cases.
		if(AppTools.isNull(iconPath)) {
			this.iconUrl = null;
		} else {
			this.iconUrl = iconPath;
		}
		
		Intent intent = getIntent();
		mActName = intent.getStringExtra("act_name");
		mActCode = intent.getStringExtra("act_code");
		mZoonCode = intent.getStringExtra("zone_code");
		mZoonMake = intent.getStringExtra("zone_make"); 
		mDelailsUrl = intent.getStringExtra("details_url");
		mAgreement = intent.getStringExtra("act_agreement");
		
		// The reply arrives asynchronously in onHttpRespondContent as CMD_QUERY_SYSTEM_PROVINCE,
		// or in onException if the request fails.
		queryActivityProvinces();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// 锁住全局控制
		Home.setGlobalControlIsLock(true);
		
		UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
		// Sign-up requires an avatar, so a missing user or a null logo closes the screen at once.
		// An empty logo string instead keeps the screen open with iconUrl null, and submit then
		// rejects it.
		if(userInfo == null || userInfo.m_logo == null) {
			Home.showTost("请先上传头像，然后再来报名哦!");
			finish();
		} else {
			String u = userInfo.m_logo;
			if(AppTools.isNull(u)) {
				iconUrl = null;
			} else {
				iconUrl = u;
				// Runs on every resume, so an avatar uploaded from the picture screen is shown on
				// return.
				loadUserIcon();
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// 解锁全局视图
		Home.setGlobalViewIsLock(false);
	}

	@Override
	protected void addTitle() {
		super.addTitle();
		setTitleName(mActName, -1);
		setTitleBtnRight(View.VISIBLE, R.string.n_act_details);
	}
	
	@Override
	protected void addTop() {
		ImageView img = new ImageView(mSelf);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		img.setLayoutParams(lp);
		img.setScaleType(ScaleType.CENTER_INSIDE);
		img.setImageResource(R.drawable.popularize_user_top);
		mTopContainer.addView(img);
		mTopContainer.setPadding(0, 30, 0, 30);
	}
	
	@Override
	protected void addCentre() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		ScrollView scroll = new ScrollView(mSelf);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		scroll.setVerticalScrollBarEnabled(false);
		scroll.setLayoutParams(params);
		
		LinearLayout layout = (LinearLayout) LayoutInflater.from(mSelf)
				.inflate(R.layout.layout_popularize_sing_up_for, null);
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(mParams);
		layout.findViewById(R.id.popularize_bottom_submit).setOnClickListener(mSelf);
		layout.findViewById(R.id.popularize_bottom_layout_check).setOnClickListener(mSelf);
		layout.findViewById(R.id.popularize_user_address).setOnClickListener(mSelf);
		mCheck = (CheckBox) layout.findViewById(R.id.popularize_bottom_checkbox);
		// Starts ticked, so submit goes ahead unless the user unticks the agreement.
		mCheck.setChecked(true);
		scroll.addView(layout);
		mCentreContainer.addView(scroll);
		mCentreContainer.setPadding(20, 0, 20, 0);
		ImageView img = (ImageView) layout.findViewById(R.id.popularize_user_icon);
		img.setOnClickListener(mSelf);
		mText = (TextView) layout.findViewById(R.id.popularize_bottom_details);
		// mAgreement must already hold the Intent extra here, because replace is called on it.
		// Each semicolon becomes a line break, so "a;b" shows as two lines.
		mAgreement = mAgreement.replace(";", "\n");
		mText.setText(mAgreement);
		
		loadUserIcon();
		initUserSex();
	}
	
	private void queryActivityProvinces() {
		// Reset before each request. The reply or the exception sets it true again, so the address
		// button only waits while a request is pending.
		mIsProvincesGeted = false;
		Home.getInstance(mSelf).getHomeInterface()
				.querySystemProvince(1, 
						"" + mActCode + ":" + mZoonCode, this);
	}
	
	private void initUserSex() {
		RadioGroup group = (RadioGroup) mCentreContainer
				.findViewById(R.id.popularize_user_sex_group);
		RadioButton btn = (RadioButton) mCentreContainer
				.findViewById(R.id.popularize_user_sex_boy);
		// isBoy is set by hand because the listener is attached only after this line, so this
		// first check never reaches it.
		btn.setChecked(true);
		isBoy = true;
		
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.popularize_user_sex_boy:
					isBoy = true;
					break;
				case R.id.popularize_user_sex_girl:
					isBoy = false;
					break;
				default:
					break;
				}
			}
		});
	}
	
	private void loadUserIcon() {
		ImageView imgView = (ImageView) mCentreContainer
				.findViewById(R.id.popularize_user_icon);
		
		if(iconUrl != null) {
			// A null result leaves the default image in place. The bitmap can also reach the view
			// later through onLoaded, since this activity is passed as the callback.
			AsyncLoadImage loadImage = AsyncLoadImage.getAysncLoadImageInstance(this);
			Bitmap b = loadImage
							.load(AppTools.getTagImageUrl(iconUrl, 1), 
									iconUrl, 0, 0, this);
			if(b != null) {
				imgView.setImageDrawable(new CircleDrawable(b, getResources()
						.getDimension(R.dimen.big)));
			}
		}
	}
	
	@Override
	protected void addBottom() {
		super.addBottom();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// -1 leaves the popup alone, 0 shows the avatar popup and 1 dismisses it; the value is
		// applied after the switch.
		int action = -1;
		switch (v.getId()) {
		case R.id.popularize_user_icon:
			action = 0;
			break;
		case R.id.popularize_user_address:
			if(mIsProvincesGeted) {
				Intent intent = new Intent(mSelf, UserEditAddressActivity.class);
				// The province lists are attached only if the reply parsed into a non-empty set.
				// After a failed query the editor opens with no lists.
				if(mProvinces != null && mProvinces.size() > 0) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("key_address_province", mProvinces);
					bundle.putSerializable("key_address_city", mProAndCitys);
					intent.putExtras(bundle);
				}
				// Request code 1101 is matched in onActivityResult to fill the address field.
				startActivityForResult(intent, 1101);
				
			} else {
				Home.showTost("正在为您获取报名省市信息，请等待");
			}
			break;
		case R.id.popularize_bottom_submit:
			if (mCheck.isChecked()) {
				if (getUserTextInfo()) {
					Home.showProgressView(mSelf);
					UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
					PopularizeUserJoinInfo joinInfo = new PopularizeUserJoinInfo();
					// userInfo is treated as non-null here, because onResume closes the screen
					// when there is none.
					joinInfo.user_id = userInfo.m_user_id;
					joinInfo.name = userName;
					joinInfo.sex = isBoy == true ? "m" : "f";
					joinInfo.native_place = userAddress;
					// The same picked address is sent as both native_place and seat.
					joinInfo.seat = userAddress;
					joinInfo.phone = userPhone;
					joinInfo.activity_code = mActCode;
					joinInfo.zone_code = mZoonCode;
					joinInfo.activity_make = mZoonMake;
					Home.getInstance(this).getHomeInterface()
							.queryUserJoin(mSelf, joinInfo, mSelf);
				}
			} else {
				Home.showTost("请同意比赛规则");
			}
			break;
		case R.id.popularize_bottom_layout_check:
			break;
		case R.id.popularize_title_btn_right:
			Intent intent = new Intent();
			intent.setClass(mSelf, PopularizeDetailsAct.class);
			intent.putExtra("details_url", mDelailsUrl);
			startActivity(intent);
			break;
		case R.id.btnPersonDomainAddPicPhoto:
			String state = Environment.getExternalStorageState();
			// When storage is not mounted, action stays -1, so the popup stays open after the
			// message.
			if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
				Home.showTost("您的存储卡目前还没有准备好！");
			} else {
				// Dismisses the popup once the picture screen is launched.
				action = 1;

				Bundle bundlePic = new Bundle();
				// open_type 1:打开图库，2：打开照相机
				bundlePic.putInt("open_type", 1);
				// The gallery and camera branches differ only in open_type; both pass
				// pickture_type 1 and the same class name.
				bundlePic.putString("class_name", N_UZoneAct.class.getName());
				bundlePic.putInt("pickture_type", 1);
				Home.getInstance(mSelf).getHomeView()
						.appShowWindow(mSelf, SpaceGetPicActivity.class, bundlePic);
			}
			break;
		case R.id.btnPersonDomainAddPicCamera:
			String state2 = Environment.getExternalStorageState();
			if (!state2.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
				Home.showTost("您的存储卡目前还没有准备好！");
			} else {
				action = 1;

				Bundle bundlePic2 = new Bundle();
				// open_type 1:打开图库，2：打开照相机
				bundlePic2.putInt("open_type", 2);
				bundlePic2.putString("class_name", N_UZoneAct.class.getName());
				bundlePic2.putInt("pickture_type", 1);
				Home.getInstance(mSelf).getHomeView()
						.appShowWindow(mSelf, SpaceGetPicActivity.class, bundlePic2);
			}
			break;
		case R.id.btnPersonDomainAddPicCancel:
			action = 1;
			break;
		}
		
		if(action > -1) {
			// Only the avatar tap yields action 0, so only it shows the popup; every other handled
			// button hides it.
			chooseUserIcon(action == 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1101:
			if(data != null) {
				// 获得数据
				String pro = data.getStringExtra("key_address_province");
				String city = data.getStringExtra("key_address_city");
				
				// The field shows the province alone, or "province city" when a city was picked,
				// for example "Hebei Baoding".
				String address = pro;
				if(!AppTools.isNull(city)) {
					address = pro + " " + city;
				}
				
				// This is the TextView that getUserTextInfo later reads as userAddress.
				CommonUI.setTextViewString(this, R.id.popularize_user_address, address);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		if(bitmap != null) {
			ImageView imgView = (ImageView) mCentreContainer
					.findViewById(R.id.popularize_user_icon);
			imgView.setImageDrawable(new CircleDrawable(bitmap, getResources()
					.getDimension(R.dimen.big)));
		}
	}
	
	@Override
	public void onHttpRespondContent(int what, int code, String content,
			Header[] headers, Object user_data) {
		super.onHttpRespondContent(what, code, content, headers, user_data);
		
		// The progress view shown at submit is hidden first. Result 0 returns RESULT_OK and closes
		// the screen, 1 means the user already signed up, 101 means the user is not allowed to
		// join, and any other value or bad JSON shows the system error.
		if(what == KalaOKProtocol.CMD_SING_UP_FOR) {
			Home.hideProgressView();
			try {
				JSONObject object = new JSONObject(content);
				int result = object.optInt("result");
				if (result == 0) {
					Toast.makeText(mSelf, "亲，报名成功，赶紧去打败您的小伙伴们吧~~", 300).show();
					Intent data = new Intent();
					setResult(RESULT_OK, data);
					finish();
				} else if (result == 1) {
					Toast.makeText(mSelf, "亲，您已经报名该活动~~", 300).show();
				} else if(result == 101) {
					Toast.makeText(mSelf, "只有电信用户才能参见此活动！", 300).show();
				} else {
					Toast.makeText(mSelf, R.string.system_error, 300).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mSelf, R.string.system_error, 300).show();
			}
		
		} else if(what == KalaOKProtocol.CMD_QUERY_SYSTEM_PROVINCE) {
			// Set even when content is null or the result is non-zero, so the address picker still
			// opens, just without lists.
			mIsProvincesGeted = true;
			if(content != null) {
				ProvincesPackageList pgs = new ProvincesPackageList(content);
				if(pgs.getmResult() == 0) {
					ProvincesPackage[] ps = pgs.getmProAndCitys();
					processProvinces(ps);
				}
			}
		}
	}
	
	@Override
	public void onException(int what, Exception e, Object user_data) {
		super.onException(what, e, user_data);
		
		if(what == KalaOKProtocol.CMD_QUERY_SYSTEM_PROVINCE) {
			// A failed province query also ends the wait, so the address button opens the editor
			// without lists.
			mIsProvincesGeted = true;
		}
	}
	
	/***
	 * 处理省市数据
	 */
	private void processProvinces(ProvincesPackage[] ps) {
		// The maps are rebuilt only for a non-empty array; a null or empty one keeps any earlier
		// maps.
		if(ps != null && ps.length>0) {
			mProvinces = new HashMap<Integer, String>();
			mProAndCitys = new HashMap<Integer, String[]>();
			
			int size = ps.length;
			for(int pi=0; pi<size; pi++) {
				ProvincesPackage p = ps[pi];
				if(p != null) {
					if(p.getmProvinceUnit() != null) {
						// A province with no unit gets no name entry, but its cities are still
						// stored under the same index, so the keys stay aligned across both maps.
						mProvinces.put(pi, p.getmProvinceUnit().getmName());
					}
					
					ProvinceUnit[] cities = p.getmCityUnits();
					if(cities != null) {
						int citySize = cities.length;
						String[] cs = new String[citySize];
						for(int ci=0; ci<citySize; ci++) {
							ProvinceUnit u = cities[ci];
							if(u != null) {
								// A null city unit leaves a null slot in the array at that
								// position.
								cs[ci] = u.getmName();
							}
						}
						
						mProAndCitys.put(pi, cs);
					}
				}
			}
		}
	}
	
	/**
	 * true shows the popup at the bottom of the window and hides the global control; false
	 * dismisses it and shows the control again.
	 */
	private void chooseUserIcon(boolean show) {
		if(mPopup == null) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(mSelf)
					.inflate(R.layout.n_zone_photo_pop, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(lp);
			
			mPopup = new PopupWindow(layout, 
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// A background drawable together with setFocusable lets touches outside the popup and
			// the back key close it.
			mPopup.setBackgroundDrawable(new BitmapDrawable());
			mPopup.setFocusable(true);
			mPopup.setAnimationStyle(R.style.work_play_anim_style);
			
			layout.findViewById(R.id.btnPersonDomainAddPicPhoto)
				.setOnClickListener(mSelf);
			layout.findViewById(R.id.btnPersonDomainAddPicCamera)
				.setOnClickListener(mSelf);
			layout.findViewById(R.id.btnPersonDomainAddPicCancel)
				.setOnClickListener(mSelf);
		}
		
		if(show) {
			mPopup.showAtLocation(mSelf.getWindow().getDecorView(), 
					Gravity.BOTTOM, 0, 0);
			Home.hideGlobalControl();
		} else {
			mPopup.dismiss();
			Home.showGlobalControl();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Runs after super.onBackPressed, so an open popup is dismissed even as the activity
		// closes.
		if(mPopup != null && mPopup.isShowing()) {
			mPopup.dismiss();
		}
	}
	
	/**
	 * 获取用户输入的姓名，地址，电话
	 * @return 信息是否填写完整
	 */
	private boolean getUserTextInfo() {
		boolean isCompleted = true;
		// Each missing field appends ",name". A leading comma is cut off later. Missing name and
		// phone gives "姓名,电话"; only a missing phone gives ",电话", which becomes "电话".
		String errMsg = "";
		
		EditText editName = (EditText) mCentreContainer.findViewById(R.id.popularize_user_name);
		userName = editName.getText().toString().trim();
		if(userName.equals("")) {
			errMsg = "姓名";
		}
		
		TextView textAddress = (TextView) mCentreContainer.findViewById(R.id.popularize_user_address);
		userAddress = textAddress.getText().toString().trim();
		if(userAddress.equals("")) {
			errMsg += ",地址";
		}

		EditText editPhone = (EditText) mCentreContainer.findViewById(R.id.popularize_user_phone);
		userPhone = editPhone.getText().toString().trim();
		if(userPhone.equals("")) {
			errMsg += ",电话";
		}
		
		if(iconUrl == null || iconUrl.equals("")) {
			errMsg += ",头像";
		}
		
		if(errMsg.startsWith(",")) {
			errMsg = errMsg.substring(1);
		}
		
		// A non-empty list means at least one field is missing, so one toast names all of them.
		if(errMsg != null && !errMsg.equals("")) {
			Toast.makeText(mSelf, "亲,你的"+errMsg + "还没有完善!", 300).show();
		}
		
		// Returns false when any text field is empty or iconUrl is null. Only then does onClick
		// skip the join request.
		if(userName.equals("") || userAddress.equals("") || userPhone.equals("") || iconUrl == null) {
			isCompleted = false;
		}
		
		return isCompleted;
	}
	
	@Override
	public void finish() {
		super.finish();
	}
}
