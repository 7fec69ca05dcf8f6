/*
 * Collects the user's nickname, city and a choice of star, then moves on to
 * SuperstarUploadActivity for the activity given by the PopularizeInfo extra. initData starts two
 * requests. The zone configuration reply fills the synopsis text and supplies the rule link that
 * opens PopularizeDetailsAct. The star list reply is built by initStarsLayout into a row of images
 * above a radio group whose button ids are list indexes. The Next button saves the edited name and
 * city with a modify-user request, and only a successful reply opens the upload screen with the
 * selected star or asks the user to log in first.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torrono.imusic.kalaok.comm.GeneralResponse;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.ModifyUserRequestPackage;
import com.torrono.imusic.kalaok.comm.PopularizeRequest;
import com.torrono.imusic.kalaok.comm.QueryPopularizeHome;
import com.torrono.imusic.kalaok.model.FindSoundTeacherInfo;
import com.torrono.imusic.kalaok.model.PopularizeInfo;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * @Description: 选择明星,抢沙发页面
 * @Package com.torrono.imusic.kalaok.activity
 * @Class PopularizeChooseStarsAct.java
 *
 */
public class PopularizeChooseStarsAct extends PopularizeMainAct{

	/**
	 * View id of the Next button, which onClick uses to tell it apart from the synopsis link.
	 */
	private static final int NEXT = 17;
	private PopularizeInfo mPopuInfo;
	private QueryPopularizeHome mQPopularizeWorks;
	private TextView mSynopsisTv;
	
	private EditText mEditUserName,mEidtUserAddress;
	private String mUserName,mUserAddrress;
	private RadioGroup mRadioGroup;
	private LinearLayout mStarImages;
	private ArrayList<FindSoundTeacherInfo> mTeacherList;
	/**
	 * Index of the checked star in mTeacherList; each radio button's id is its list index, so the
	 * checked id is the index.
	 */
	private int selected=0;
	private RadioGroup.OnCheckedChangeListener onCheckedChanged=new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			selected = checkedId;
		}
	};


	@Override
	protected void initData() {
		// Every request below reads codes from this extra.
		mPopuInfo = (PopularizeInfo) getIntent().getSerializableExtra("PopularizeInfo");
		queryPopularizeWorks();
		String   userID           = Home.getInstance(this).getHomeModel().getUserId();
		// Star list request; its reply is handled under CMD_QUERY_SAY_STAR.
		Home.getInstance(this).getHomeInterface().querySayStar(mSelf, userID, mPopuInfo.act_code, mPopuInfo.zone_make, mSelf);
	}
	
	/**
	 * Reads mEditUserName and mEidtUserAddress, so addCentre must have run first. Fills the form
	 * from the cached user info. When the logo URL is non-blank and not the text "null", it loads
	 * the icon: a cached bitmap is shown at once, otherwise onLoaded gets it with the URL as a
	 * String tag.
	 */
	@Override
	protected void initAction() {
		UserInfo userInfo = Home.getInstance(this).getHomeModel().getUserInfo();
		if(userInfo!=null){
			String icoUrl = userInfo.m_logo;
			if(icoUrl != null && !icoUrl.trim().equals("") && !icoUrl.trim().equals("null")){
				ImageView imgView = (ImageView) mCentreContainer.findViewById(R.id.choose_star_user_icon);
				AsyncLoadImage	asyncLoadImage = AsyncLoadImage.getAysncLoadImageInstance(this);
				Bitmap bitmap = asyncLoadImage.load(AppTools.getTagImageUrl(icoUrl, 1), icoUrl, 0, 0, this);
				if(bitmap != null){
					imgView.setImageBitmap(bitmap);
				}
			}
			mEditUserName.setText(userInfo.m_nick_name);
			mEidtUserAddress.setText(userInfo.m_local_city);
		}
	}
	
	/**
	 * 获取活动配置信息
	 */
	private void queryPopularizeWorks(){
		// Requests the first 20 entries in POLL_DOWN order with an empty condition; passing
		// CMD_POPULARIZE_ENTRIES makes the reply arrive under that command. The progress view
		// shown here is hidden by whichever reply reaches onHttpRespondContent first.
		Home.showProgressView(mSelf);
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		PopularizeRequest pr = new PopularizeRequest();
		pr.user_id = userID;
		pr.activity_code = mPopuInfo.act_code;
		pr.zone_make = mPopuInfo.zone_make;
		pr.condition = "";
		pr.page_code = 1;
		pr.page_row = 20;
		pr.order_type = PopularizeVoterAct.POLL_DOWN;
		pr.zone_code = mPopuInfo.zone_code;
		Home.getInstance(this).getHomeInterface().queryPopuWorks(mSelf, pr, mSelf,KalaOKProtocol.CMD_POPULARIZE_ENTRIES);
	}
	
	@Override
	protected void addTitle() {
		super.addTitle();
		setTitleName(null, R.drawable.superstar_title);
		
	}

	@Override
	protected void addTop() {
		LinearLayout synopsis = (LinearLayout) LayoutInflater.from(mSelf).inflate(R.layout.layout_popularize_home_synopsis, null);
		synopsis.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mSynopsisTv = (TextView) synopsis.findViewById(R.id.popularize_home_synopsis);
		// onClick opens the rules page only after the configuration reply has supplied zone info.
		synopsis.findViewById(R.id.popularize_home_synopsis_link).setOnClickListener(this);
		mTopContainer.addView(synopsis);
	}

	@Override
	protected void addCentre() {
			LinearLayout center = (LinearLayout) LayoutInflater.from(mSelf).inflate(R.layout.layout_popularize_choose_stars, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			center.setLayoutParams(lp);
			mEditUserName = (EditText) center.findViewById(R.id.choose_star_user_name);
			mEidtUserAddress = (EditText) center.findViewById(R.id.choose_star_user_address);
			mRadioGroup = (RadioGroup) center.findViewById(R.id.choose_star_group);
			mStarImages = (LinearLayout) center.findViewById(R.id.star_images_layout);
			mRadioGroup.setOnCheckedChangeListener(onCheckedChanged);
			
			FrameLayout iconLayout = (FrameLayout) center.findViewById(R.id.choose_star_icon_layout);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iconLayout.getLayoutParams();
			// The icon frame is a square 30% of the screen width, e.g. 216 by 216 pixels on a
			// 720-pixel-wide screen.
			params.width = (int) (mScreenWidth*0.3);
			params.height = (int) (mScreenWidth*0.3);
			iconLayout.setLayoutParams(params);
			mCentreContainer.addView(center);
	}
	
	
	@Override
	protected void addBottom() {
		LinearLayout bottom = new LinearLayout(mSelf);
		bottom.setBackgroundResource(R.drawable.zone_option_bottom_bg);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		bottom.setLayoutParams(lp);
		bottom.setGravity(Gravity.CENTER);
		bottom.setPadding(0, 10, 0, 10);
		Button btnNext = new Button(mSelf);
		btnNext.setBackgroundResource(R.drawable.popularizd_user_next);
		btnNext.setId(NEXT);
		btnNext.setOnClickListener(mSelf);
		bottom.addView(btnNext);
		mBottomContainer.addView(bottom);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.popularize_home_synopsis_link:
			if(mQPopularizeWorks != null && mQPopularizeWorks.mZoonInfo != null){
				Intent intent = new Intent();
				intent.setClass(mSelf, PopularizeDetailsAct.class);
				intent.putExtra("details_url", mQPopularizeWorks.mZoonInfo.rule_url);
				startActivity(intent);
			}
			break;
		case NEXT:
			mUserName = mEditUserName.getText().toString().trim();
			mUserAddrress = mEidtUserAddress.getText().toString().trim();
			// Both fields are trimmed first, so input made only of spaces counts as empty and no
			// request is sent.
			if(mUserName.equals("") || mUserAddrress.equals("")){
				Toast.makeText(this, "请先完善资料,谢谢！", 300).show();
				break;
			}else{
				UserInfo usrInfo = Home.getInstance(mSelf).getHomeModel().getUserInfo();
				if(usrInfo != null){
					// Every other profile field is copied from the cached user info, so the
					// request changes only the nickname and city.
					ModifyUserRequestPackage req = new ModifyUserRequestPackage();
					req.m_user_id = usrInfo.m_user_id;
					req.m_new_user_name = usrInfo.m_user_name;
					req.m_new_sex = usrInfo.m_sex;
					req.m_new_nick_name = mUserName;
					req.m_new_birth_date = usrInfo.m_birth_date;
					req.m_new_local_city = mUserAddrress;
					req.m_new_logo = usrInfo.m_logo;
					req.m_sign_text = usrInfo.m_sign_text;
					req.m_telephone = usrInfo.m_telephone;
					Home.showProgressView(mSelf);
					Home.getInstance(mSelf).getHomeInterface().modifyUserInfo(mSelf, req,mSelf);
				}
			}
			break;
		}
	}
	
	private FindSoundTeacherInfo getStarName(){
		// Returns null when no star list has loaded or the selected index is past its end; e.g.
		// with three stars, index 3 gives null.
		return mTeacherList == null || selected>mTeacherList.size()-1?null:mTeacherList.get(selected);
	}

	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
		// Hidden for every reply, including ones this activity ignores.
		Home.hideProgressView();
		switch (what) {
		case KalaOKProtocol.CMD_MODIFY_USER_INFO:
			GeneralResponse rsp = new GeneralResponse();
			int error = JSONParser.parse(content, rsp);
			if(0 != error){
				Home.showTost(R.string.system_error);
				return;
			}
			if(rsp.result == 0){
				UserInfo usrInfo = Home.getInstance(mSelf).getHomeModel().getUserInfo();
				if(usrInfo != null){
					// The cached user info is updated locally only after the server accepts the
					// change.
					usrInfo.m_nick_name = mUserName;
					usrInfo.m_local_city = mUserAddrress;
					FindSoundTeacherInfo info = getStarName();
					Bundle bundle = new Bundle();
					bundle.putSerializable("super_star", info);
					bundle.putSerializable("PopularizeInfo", mPopuInfo);
					Intent intent = new Intent(this,SuperstarUploadActivity.class);
					intent.putExtras(bundle);
					// A user who is not logged in gets the binding dialog, with the bundle and a
					// login_class_go target, instead of going straight to the upload screen.
					if(!Home.getInstance(this).getHomeModel().isLogin()) {
						bundle.putString("login_class_go", SuperstarUploadActivity.class.getName());
						initAppBindingDialog(this, bundle);
					}else{
						startActivity(intent);
					}
				}
			}
			break;
		case KalaOKProtocol.CMD_POPULARIZE_ENTRIES:
			int error1 = parsePopuWork(content);
			// A failed parse has already shown a toast; the synopsis is left unchanged then, and
			// also when zone info is missing.
			if(0 != error1 || mQPopularizeWorks.mZoonInfo == null){
				return;
			}
			mSynopsisTv.setText(mQPopularizeWorks.mZoonInfo.activity_infos);
			break;
		case KalaOKProtocol.CMD_QUERY_SAY_STAR:
			// Only a parser result of 255 stops the layout; other results still build it, and
			// initStarsLayout itself returns early on an empty list.
			if(parseSayStar(content) != -1){
				initStarsLayout();
			}
			break;
		}
	}

	private int parsePopuWork(String content) {
		// The result stays in mQPopularizeWorks for the synopsis text and for the rule link in
		// onClick.
		mQPopularizeWorks = new QueryPopularizeHome();
		int error = JSONParser.parse(content, mQPopularizeWorks);
		if(0 != error || mQPopularizeWorks.result!=0){
			Home.showTost(R.string.system_error);
			return -1;
		}
		return error;
	}
	
	private int parseSayStar(String content) {
		// The star list is replaced on every reply, so getStarName indexes the latest one.
		mTeacherList = new ArrayList<FindSoundTeacherInfo>();
		int error = JSONParser.parse(content, mTeacherList);
		if(error == 255){
			Home.showTost(R.string.not_data);
			return -1;
		}
		return error;
	}
	
	private void initStarsLayout() {
		if(mTeacherList == null || mTeacherList.size()==0){
			return;
		}
		AsyncLoadImage loadImage = AsyncLoadImage.getAysncLoadImageInstance(this);
		// Each star gets an image and a radio button that share one id, its list index. onLoaded
		// finds the image by its Integer tag, and the checked id maps back to the list.
		for(int i=0;i<mTeacherList.size();i++){
			FindSoundTeacherInfo info = mTeacherList.get(i);
			ImageView image = new ImageView(mSelf);
			image.setId(i);
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			image.setLayoutParams(lparams);
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// The index is the load tag. A bitmap returned right away is set directly, and one
			// that arrives later goes through onLoaded.
			Bitmap bitmap = loadImage.load(AppTools.getTagImageUrl(info.teacher_logo, 0), i, 0, 0, this);
			if(bitmap != null){
				image.setImageBitmap(bitmap);
			}
			mStarImages.addView(image);
			RadioButton btn = new RadioButton(mSelf);
			RadioGroup.LayoutParams rparams = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.MATCH_PARENT, 
					RadioGroup.LayoutParams.MATCH_PARENT, 1);
			btn.setLayoutParams(rparams);
			btn.setId(i);
			// The transparent button drawable hides the radio circle, and btn_radio drawn below
			// marks the choice.
			btn.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
			btn.setText("");
			btn.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
			btn.setPadding(1, 1, 1, 1);
			btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.btn_radio);
			mRadioGroup.addView(btn);
			// Checking the first button fires onCheckedChanged, so selected starts at 0.
			if(i==0){
				btn.setChecked(true);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private Bitmap matrixBitmaps(int screenWidth,Bitmap bitmap){
		int h = bitmap.getHeight();
		int	w = bitmap.getWidth();
		Bitmap newBtm = null;
		Matrix matrix = new Matrix();
		// Scales uniformly so the width becomes a fifth of the screen. Example: on a 1080-wide
		// screen, a 432 by 300 bitmap gets scale 0.5 and comes out 216 by 150.
		int needWidth = screenWidth/5;
		float scaleWidth = (float)needWidth/w;
		matrix.postScale(scaleWidth, scaleWidth);
		newBtm=Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		return newBtm;
	}

	
	@Override
	public void onLoaded(Bitmap bitmap, Object tag) {
		if(bitmap != null){
			// A String tag marks the user's own icon from initAction; an Integer tag marks the
			// star image with that id.
			if(tag instanceof String){
				ImageView imgView = (ImageView) mCentreContainer.findViewById(R.id.choose_star_user_icon);
				imgView.setImageBitmap(bitmap);
			}else if(tag instanceof Integer){
				ImageView imgView = (ImageView) mStarImages.findViewById((Integer)tag);
				imgView.setImageBitmap(matrixBitmaps(mScreenWidth, bitmap));
			}
		}
	}
}
