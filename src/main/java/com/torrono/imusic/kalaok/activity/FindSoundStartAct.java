/*
 * Shows the start screen of a sound-finding activity and colours or enables its teacher-interview
 * and room entries from a server query. initData reads the PopularizeInfo extra and, when present,
 * sends queryActMakeStarted for two make codes, first seeding mMakes with 1 for both. addCentre
 * inflates the layout, wires the click targets and calls makeChanged, so both entries show grey
 * until the reply arrives. The reply goes through parseActMake, which overwrites mMakes, and
 * makeChanged then recolours the entries. A value of 0 turns an entry pink, and for the teacher
 * entry it also lets a click open FindSoundTeacherAct.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrono.imusic.kalaok.comm.FindSoundStartedRequest;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.model.PopularizeInfo;
import com.torrono.imusic.kalaok.tools.Home;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 寻音官起动画面
 */
public class FindSoundStartAct extends PopularizeMainAct {
	private TextView mTeacher;
	private TextView mRoom;
	private PopularizeInfo mPopularizeInfo;
	private ArrayList<Integer> mActMakesList=null;
	/**
	 * Maps each make code to its if_start value from the server; a value of 0 makes the matching
	 * entry pink and, for the teacher entry, clickable.
	 */
	private HashMap<String, Integer> mMakes=new HashMap<String,Integer>();
	
	@Override
	protected void initData() {
		super.initData();
		mPopularizeInfo=(PopularizeInfo) getIntent().getSerializableExtra("PopularizeInfo");
		if(mPopularizeInfo!=null){
			FindSoundStartedRequest request=new FindSoundStartedRequest();
			request.activity_code=mPopularizeInfo.act_code;
			request.zone_code="";
			request.activity_make_list=new String[2];
			//00000006	老师面试 00000007	房间
			request.activity_make_list[0]="00000006";
			request.activity_make_list[1]="00000007";
			// Seeding both codes with 1 means makeChanged, which addCentre calls before any reply,
			// finds both keys and draws the entries grey.
			mMakes.put("00000006",1);
			mMakes.put("00000007",1);
			Home.getInstance(FindSoundStartAct.this).getHomeInterface().queryActMakeStarted(mSelf, request, mSelf);
		}
	}
	
	@Override
	protected void addTitle() {
		super.addTitle();
		// Reads mPopularizeInfo directly, so it expects initData to have already set it from the
		// intent.
		setTitleName(mPopularizeInfo.act_name, -1);
		setTitleBtnRight(View.VISIBLE,R.string.n_act_rule);
	}
	
	@Override
	protected void addTop() {
	}

	@Override
	protected void addCentre() {
		LayoutInflater inflater = LayoutInflater.from(mSelf);
		LinearLayout initLayout = (LinearLayout) inflater.inflate(R.layout.find_sound_start_layout, null);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		initLayout.setLayoutParams(p);
		TextView zoon = (TextView)initLayout.findViewById(R.id.find_sound_start_zoon);
		mTeacher = (TextView)initLayout.findViewById(R.id.find_sound_start_teacher);
		mRoom = (TextView)initLayout.findViewById(R.id.find_sound_start_room);
		TextView winner = (TextView)initLayout.findViewById(R.id.find_sound_start_winner);
		zoon.setOnClickListener(mSelf);
		mTeacher.setOnClickListener(mSelf);
		mRoom.setOnClickListener(mSelf);
		winner.setOnClickListener(mSelf);
		// Runs once with the seeded values; the server reply recolours these views later through
		// onHttpRespondContent.
		makeChanged();
		mCentreContainer.addView(initLayout);
	}

	@Override
	protected void addBottom() {
	}

	@Override
	protected void initAction() {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.find_sound_start_zoon://查看赛区
			intent.putExtra("PopularizeInfo", mPopularizeInfo);
			intent.setClass(mSelf, FindSoundZoonAct.class);
			startActivity(intent);
			break;
		case R.id.find_sound_start_teacher://老师面试
			// The teacher screen opens only when the stored value is 0; zone_make is set first so
			// FindSoundTeacherAct receives the teacher make code inside PopularizeInfo.
			int teacher=mMakes.get("00000006");
			if(teacher==0){
				mPopularizeInfo.zone_make="00000006";
				intent.putExtra("PopularizeInfo", mPopularizeInfo);
				intent.setClass(mSelf, FindSoundTeacherAct.class);
				startActivity(intent);
			}
			break;
		case R.id.find_sound_start_room://赛区房间
			mMakes.get("00000007").intValue();
			break;
		case R.id.find_sound_start_winner://获奖名单
			String wapUrl=KalaOKProtocol.getFullURL("activity/wap_redirect");
			// Appends the user and activity query parameters to the redirect address before it is
			// handed to PopularizeDetailsAct.
			wapUrl=getFullURL(wapUrl);
			intent.setClass(mSelf, PopularizeDetailsAct.class);
			intent.putExtra("details_url", wapUrl);
			intent.putExtra("details_title", "获奖名单");
			startActivity(intent);
			break;
		case R.id.popularize_title_btn_right://查看规则
			String mURL=mPopularizeInfo.rule_url;
			// A null or blank rule URL returns without starting any screen.
			if (mURL==null||mURL.trim().equals("")) {
				return;
			}
			intent.setClass(mSelf, PopularizeDetailsAct.class);
			intent.putExtra("details_url", mURL);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * Builds the winners-page URL by appending five query parameters, and only activity_name is
	 * URI-encoded. For example, base X, user u1 and code A1 give
	 * X?user_id=u1&activity_code=A1&activity_name=…&zone_code=…&activity_make=…, and any null
	 * field is appended as the text null.
	 */
	private String getFullURL(String wapUrl) {
		String user_id=Home.getInstance(mSelf).getHomeModel().getUserId();
		String activity_code=mPopularizeInfo.act_code;
		String activity_name=mPopularizeInfo.act_name;
		String zone_code=mPopularizeInfo.zone_code;
		String activity_make=mPopularizeInfo.zone_make;
		StringBuilder sb=new StringBuilder(String.valueOf(wapUrl));
		sb.append("?user_id=").append(user_id);
		sb.append("&activity_code=").append(activity_code);
		sb.append("&activity_name=").append(Uri.encode(activity_name));
		sb.append("&zone_code=").append(zone_code);
		sb.append("&activity_make=");
		sb.append(activity_make);
		return sb.toString();
	}

	
	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers, Object tag) {
		switch (what) {
		case KalaOKProtocol.CMD_QUERY_ACTIVITY_MAKE:
			// Entries are recoloured only when parsing reports 0; any other result leaves the
			// current colours.
			int result=parseActMake(content);
			if(result==0){
				makeChanged();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Returns 0 when the server result is 0, and 255 otherwise, including when the body is not
	 * valid JSON. An exception thrown while reading array elements keeps the entries already
	 * stored, and result stays 0.
	 */
	private int parseActMake(String content){
		int result=255;
		try {
			JSONObject jsonObject=new JSONObject(content);
			// optInt yields 0 when the key is absent, so a body with no result field is treated as
			// success.
			result=jsonObject.optInt("result");
			if(result==0){
				JSONArray array=jsonObject.optJSONArray("if_start_results");
				mActMakesList=new ArrayList<Integer>();
				if(array!=null&&array.length()>0){
					int size=array.length();
					String activity_make="";
					Integer if_start=0;
					for (int i = 0; i <size; i++) {
						JSONObject object=array.getJSONObject(i);
						activity_make=object.optString("activity_make");
						if_start=object.optInt("if_start");
						// Each returned code overwrites its seeded value; codes the reply omits
						// keep their previous value, and extra codes are stored but never read by
						// makeChanged.
						mMakes.put(activity_make, if_start);
					}
				}
			}else{
				result=255;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	@Override
	protected boolean isShowMusicControl() {
		return false;
	}
	
	/**
	 * For example, a reply giving if_start 0 for the teacher code and 1 for the room code makes
	 * the teacher entry pink and the room entry light grey.
	 */
	private void makeChanged() {
		Integer teacher_if_start=mMakes.get("00000006");
		Integer room_if_start=mMakes.get("00000007");
		if(teacher_if_start==0){
			mTeacher.setTextColor(getResources().getColor(R.color.n_pink));
		}else{
			mTeacher.setTextColor(getResources().getColor(R.color.light_gray));
		}
		if(room_if_start==0){
			mRoom.setTextColor(getResources().getColor(R.color.n_pink));
		}else{
			mRoom.setTextColor(getResources().getColor(R.color.light_gray));
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
