/*
 * Shows the logged-in user's profile in an edit form and sends the changed fields (nickname, sex,
 * birthday, location, phone, signature) to the server. The layout is set in onCreate, and the
 * first onResume reads the intent extras, fills the form from the cached UserInfo and attaches the
 * listeners. The birthday and location text views are filled by the date picker and by the address
 * activity, and the save handler reads them back. Saving builds a ModifyUserRequestPackage with
 * this activity as the response listener. A successful reply leaves through onBackPressed, which
 * goes to the screen named by the "login_class_go" extra.
 */
package com.torrono.imusic.kalaok.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.torrono.imusic.kalaok.R;
import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.comm.GeneralResponse;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.ModifyUserRequestPackage;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.model.LoginAccount;
import com.torrono.imusic.kalaok.model.UserInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AppTools;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;

import java.util.Calendar;

import org.apache.http.Header;

public class SpaceEditInfoActivity extends BaseActivity implements
		OnHttpResponseListener, TextWatcher {

	/**
	 * Set in onCreate and cleared on the first onResume, so initialisation runs once per instance
	 * and not again after returning from the address picker or date dialog.
	 */
	boolean m_isFirstCreate = false;
	private Bundle mBundle;
	String m_classGo;
	/**
	 * Defaults to female; initView clears it only when the cached sex is "male" or "m", and save
	 * sends "f" or "m".
	 */
	boolean m_isSexFemale = true;

	/**
	 * Read from the form only when save is pressed; m_telephone is also set by initView from the
	 * cached profile.
	 */
	String m_nickname, m_birthday, m_location, m_signal, m_telephone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_zone_edit_data);
		m_isFirstCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Home.setGlobalControlIsLock(true);
		// Initialisation waits for the first resume, after setContentView, so every findViewById
		// has the inflated layout.
		if (m_isFirstCreate) {
			m_isFirstCreate = false;
			initData();
			initView();
			initListener();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Home.setGlobalViewIsLock(false);
	}

	@Override
	public void onBackPressed() {

		// With no target class the default back behaviour runs.
		if (m_classGo != null) {
			try {
				// To return to MainActivity, copy MENU_KEY from the incoming extras into a new
				// bundle; menu id n_menu_7 also adds check_crbt=1. If the extras were null the
				// bundle stays empty.
				if (m_classGo.equals(MainActivity.class.getName())) {
					Intent intent = new Intent(this, MainActivity.class);
					final Bundle m_menubundle = new Bundle();
					int id = 0;
					if (mBundle != null) {
						id = mBundle.getInt("MENU_KEY");
						m_menubundle.putInt("MENU_KEY", id);

						if (id == R.drawable.n_menu_7) {
							m_menubundle.putInt("check_crbt", 1);
						}

					}

					((ACKApplication) this.getApplication())
							.setMenuBundle(m_menubundle);
					intent.putExtras(m_menubundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					Home.getInstance(this).getHomeInterface().stopLightConect();

					startActivity(intent);
					finish();
					return;
				} else {
					// Other targets are opened through the home view without finishing this
					// activity; an unknown class name throws, the exception is ignored and
					// super.onBackPressed runs instead.
					Home.getInstance(this)
							.getHomeView()
							.showWindow(this,
									Class.forName(m_classGo));
					return;
				}
			} catch (final ClassNotFoundException e) {
			}
		}
		super.onBackPressed();
	}

	/**
	 * A single handler, registered in initListener for six views, dispatches on view id.
	 */
	protected View.OnClickListener m_allViewOClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_space_account_back:
				onBackPressed();
				break;
			case R.id.iv_space_account_center_male:
				// The chosen sex icon gets the circle background and the other turns transparent,
				// with m_isSexFemale kept in step.
				changeViewBackgroundRes(R.id.iv_space_account_center_male,
						R.drawable.edit_message_circle);
				changeViewBackgroundColor(R.id.iv_space_acccount_center_female,
						Color.argb(0, 0, 0, 0));
				m_isSexFemale = false;
				break;

			case R.id.iv_space_acccount_center_female:
				changeViewBackgroundColor(R.id.iv_space_account_center_male,
						Color.argb(0, 0, 0, 0));
				changeViewBackgroundRes(R.id.iv_space_acccount_center_female,
						R.drawable.edit_message_circle);
				m_isSexFemale = true;
				break;

			case R.id.layout_space_account_center_birth:

				// The picker opens on today's date, not on the stored birthday.
				Calendar calendar = Calendar.getInstance();
				DatePickerDialog dialog = new DatePickerDialog(
						SpaceEditInfoActivity.this, dateListener,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();
				break;

			case R.id.layout_user_address:
				Intent intent = new Intent(SpaceEditInfoActivity.this,
						UserEditAddressActivity.class);
				// Request code 1101 is matched in onActivityResult, which writes the chosen
				// province and city into the location field.
				startActivityForResult(intent, 1101);
				break;

			case R.id.iv_space_account_save:

				m_nickname = CommonUI.getEditTextString(
						SpaceEditInfoActivity.this,
						R.id.tv_space_account_center_nickname);

				m_location = CommonUI.getTextViewString(
						SpaceEditInfoActivity.this,
						R.id.tv_space_account_center_location);

				TextView tvbirth = (TextView) findViewById(R.id.tv_space_account_center_birth);

				m_signal = CommonUI.getEditTextString(
						SpaceEditInfoActivity.this,
						R.id.tv_space_account_bottom_signal);

				m_telephone = CommonUI.getEditTextString(
						SpaceEditInfoActivity.this,
						R.id.tv_space_account_center_tele);

				// Holds either the cached birthday set by initView or the date written by
				// dateListener.
				m_birthday = tvbirth.getText().toString();

				LoginAccount account = Home.getInstance(
						SpaceEditInfoActivity.this).getHomeModel()
						.getLoginAccount();
				// With no logged-in account nothing is sent and no message is shown.
				if (account != null) {

					// An empty nickname blocks the request with a toast. The other text fields
					// become "" when null, but the telephone is passed as read.
					if (m_nickname != null && !"".equals(m_nickname)) {
						UserInfo userInfo = Home
								.getInstance(SpaceEditInfoActivity.this)
								.getHomeModel().getUserInfo();

						ModifyUserRequestPackage req = new ModifyUserRequestPackage();
						req.m_user_id = account.m_userID;

						// The user name comes unchanged from the account, and the logo is reused
						// from the cached profile so it is kept.
						req.m_new_user_name = account.m_userName;
						req.m_new_sex = m_isSexFemale ? "f" : "m";
						req.m_new_nick_name = m_nickname == null ? ""
								: m_nickname;
						req.m_new_birth_date = m_birthday == null ? ""
								: m_birthday;
						req.m_new_local_city = m_location == null ? ""
								: m_location;
						req.m_sign_text = m_signal == null ? "" : m_signal;
						if (userInfo != null) {
							req.m_new_logo = userInfo.m_logo;
						}
						req.m_telephone = m_telephone;

						// The progress view shown here is hidden in both onHttpRespondContent and
						// onException.
						Home.showProgressView(SpaceEditInfoActivity.this);
						Home.getInstance(SpaceEditInfoActivity.this)
								.getHomeInterface()
								.modifyUserInfo(SpaceEditInfoActivity.this, req, SpaceEditInfoActivity.this);
					} else {
						Home.showTost("请先取一个昵称吧");
					}
				}

				break;

			default:
				break;
			}
		}
	};

	protected DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// DatePicker months are zero-based, so year 2020, month 0, day 5 becomes "2020-01-05".
			String strDate = String.format("%04d-%02d-%02d", year,
					monthOfYear + 1, dayOfMonth);
			CommonUI.setTextViewString(SpaceEditInfoActivity.this,
					R.id.tv_space_account_center_birth, strDate);
		}
	};

	/**
	 * Fields whose cached value AppTools.isNull rejects keep their layout defaults.
	 */
	protected void initView() {
		UserInfo userInfo = Home.getInstance(SpaceEditInfoActivity.this)
				.getHomeModel().getUserInfo();
		if (userInfo != null) {

			String sex = userInfo.m_sex;
			if ("male".equals(sex) || "m".equals(sex)) {
				m_isSexFemale = false;
				changeViewBackgroundRes(R.id.iv_space_account_center_male,
						R.drawable.edit_message_circle);
				changeViewBackgroundColor(R.id.iv_space_acccount_center_female,
						Color.argb(0, 0, 0, 0));
			}

			String nickname = userInfo.m_nick_name;
			if (!AppTools.isNull(nickname)) {
				CommonUI.setEditTextString(SpaceEditInfoActivity.this,
						R.id.tv_space_account_center_nickname, nickname);
			}

			String birthday = userInfo.m_birth_date;
			if (!AppTools.isNull(birthday)) {
				CommonUI.setTextViewString(SpaceEditInfoActivity.this,
						R.id.tv_space_account_center_birth, birthday);
			}

			String location = userInfo.m_local_city;
			if (!AppTools.isNull(location)) {
				CommonUI.setTextViewString(SpaceEditInfoActivity.this,
						R.id.tv_space_account_center_location, location);
			}

			m_telephone = userInfo.m_telephone;
			if (!AppTools.isNull(m_telephone)) {
				CommonUI.setTextViewString(SpaceEditInfoActivity.this,
						R.id.tv_space_account_center_tele, m_telephone);
			}

			String signal = userInfo.m_sign_text;
			if (!AppTools.isNull(signal)) {
				CommonUI.setEditTextString(SpaceEditInfoActivity.this,
						R.id.tv_space_account_bottom_signal, signal);
				// The counter shows 30 minus the trimmed length, so "hello " shows 25.
				int count = 30 - (signal.trim()).length();
				CommonUI.setTextViewString(SpaceEditInfoActivity.this,
						R.id.tv_count, "" + count);
			}
		}

	}

	protected void initData() {
		// Extras may be null; m_classGo then stays null and back uses the default behaviour.
		mBundle = getIntent().getExtras();
		if (mBundle != null) {
			m_classGo = mBundle.getString("login_class_go");
		}
	}

	protected void initListener() {

		// This activity is the TextWatcher for the signature field, so afterTextChanged updates
		// the counter on each edit.
		CommonUI.setEditTextChangeListener(SpaceEditInfoActivity.this,
				R.id.tv_space_account_bottom_signal, this);

		CommonUI.setViewOnClick(SpaceEditInfoActivity.this,
				R.id.iv_space_account_back, this.m_allViewOClickListener);
		CommonUI.setViewOnClick(SpaceEditInfoActivity.this,
				R.id.iv_space_account_save, this.m_allViewOClickListener);
		CommonUI.setViewOnClick(SpaceEditInfoActivity.this,
				R.id.iv_space_account_center_male, this.m_allViewOClickListener);
		CommonUI.setViewOnClick(SpaceEditInfoActivity.this,
				R.id.iv_space_acccount_center_female,
				this.m_allViewOClickListener);
		CommonUI.setViewOnClick(SpaceEditInfoActivity.this,
				R.id.layout_space_account_center_birth,
				this.m_allViewOClickListener);
		CommonUI.setViewOnClick(this, R.id.layout_user_address,
				this.m_allViewOClickListener);
	}

	@Override
	public void afterTextChanged(Editable s) {

		if (s != null) {
			// Uses the untrimmed length, unlike initView; a 32-character text shows -2.
			int count = 30 - s.length();
			CommonUI.setTextViewString(this, R.id.tv_count, "" + count);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the address picker's result is handled; resultCode is not checked, so any returned
		// intent updates the location.
		if (requestCode == 1101) {

			if (data != null) {

				String pro = data.getStringExtra("key_address_province");
				String city = data.getStringExtra("key_address_city");
				String address = pro;
				if (!AppTools.isNull(city)) {
					// Province "A" with city "B" gives "A B"; an empty city leaves the province
					// alone.
					address = pro + " " + city;
				}
				CommonUI.setTextViewString(this,
						R.id.tv_space_account_center_location, address);

			}
		}

	}

	protected void changeViewBackgroundColor(int res, int color) {
		// Assumes the id exists in the current layout.
		View view = findViewById(res);
		view.setBackgroundColor(color);
	}

	protected void changeViewBackgroundRes(int res, int reses) {
		View view = findViewById(res);
		view.setBackgroundResource(reses);
	}

	@Override
	protected void onDestroy() {
		// Clears the shared async image loader when this screen is destroyed.
		AsyncLoadImage.getAysncLoadImageInstance(this).clear();
		super.onDestroy();
	}
	
	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers,
			Object tag) {
		Home.hideProgressView();
		// Only modify-user-info replies are handled; success needs both a parse status of 0 and
		// rsp.result of 0, then it leaves the screen the same way the back button does.
		if( KalaOKProtocol.CMD_MODIFY_USER_INFO == what ) {
			GeneralResponse rsp = new GeneralResponse();
			int status = JSONParser.parse(content, rsp);
			if( 0== status && 0 == rsp.result) { 
				Home.showTost("亲，信息修改成功啦~~");
				onBackPressed();
			} else {
				Home.showTost(R.string.system_error);
			}
		}
	}
	
	@Override
	public void onException(int what, Exception e, Object tag) {
		// Any network failure hides the progress view and shows an error toast, leaving the form
		// filled so the user can save again.
		Home.hideProgressView();
		Home.showTost(R.string.net_error);
	}

}
