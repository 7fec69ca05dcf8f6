/*
 * Lets the user send a text suggestion. The submit button trims the edit text and rejects it if
 * shorter than five characters. Otherwise it posts the text with the user id, the app's
 * versionName and "android", then clears the field. The reply is parsed in onHttpRespondContent,
 * which toasts either a system error or a thank-you, and any network exception shows a
 * network-error toast.
 */
package com.torrono.imusic.kalaok.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.torrono.imusic.kalaok.comm.GeneralResponse;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.CommonUI;

import org.apache.http.Header;

public class MoreSuggestionActivity extends BaseActivity implements OnHttpResponseListener
{
	protected View.OnClickListener m_allViewOnClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			int id = v.getId();
			switch (id)
			{
				case R.id.iv_menu: //返回键
					MoreSuggestionActivity.this.onBackPressed();
					break;
				
				
				case R.id.tv_submit: //建议提交
					upSuggestion();
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_suggestion);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Unlike MoreDetailActivity there is no first-create flag, so listeners and the touch hook
		// are set again on every resume.
		initListener();
		initView();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	private void initView()
	{
		/** 返回键盘的stop事件监听 */
		View mainLayout = findViewById(R.id.layout_main);
		MusicControllerServices service = MusicControllerServices.getInstance();
		if (service != null)
		{
			mainLayout.setOnTouchListener(service.getOutSideTouch());
		}
	}
	
	protected void initListener()
	{
		CommonUI.setViewOnClick(this, R.id.iv_menu, m_allViewOnClickListener);
		
		//建议按钮
		CommonUI.setupViewOnClick(this, R.id.tv_submit, m_allViewOnClickListener);
	}
	
	protected void upSuggestion()
	{
		String text = CommonUI.getEditTextString(this, R.id.et_suggestion);
		// Trimming happens before the length check: "  ab  " becomes "ab", length 2 is below 5, so
		// the user gets a toast and focus returns to the field.
		text = text.trim();
		// 建议内容至少5个字
		if (text == null || text.length() < 5)
		{
			Home.showTost(R.string.suggest_word_too_little);
			CommonUI.setViewFocus(this, R.id.et_suggestion);
		}
		else
		{
			submitSuggest(text);
			// The field is cleared as soon as the request is sent, before any reply, so a failed
			// send still empties it.
			CommonUI.setEditTextString(this, R.id.et_suggestion, "");
		}
	}
	
	protected void submitSuggest(String content)
	{
		
		try
		{
			// versionName comes from this app's own package; if the lookup throws
			// NameNotFoundException the trace is printed and no request is sent.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = info.versionName;
			Home.getInstance(this).getHomeInterface()
					.upSuggestion(Home.getInstance(this).getHomeModel().getUserId(), version, content, "android", this);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onHttpRespondContent(int command, int code, String response, Header[] headers, Object asyncTunnel)
	{
		// A parse failure and a nonzero result both show the system error.
		if (KalaOKProtocol.CMD_MESSAGE_SUGGESTION == command)
		{
			GeneralResponse resultData = new GeneralResponse();
			int parseCode = JSONParser.parse(response, resultData);
			if (parseCode != 0)
			{
				Home.showTost(R.string.system_error);
			}
			else if (resultData.result != 0)
			{
				Home.showTost(R.string.system_error);
			}
			else
			{
				Home.showTost("漂亮MM会尽快回复您的哦~~");
			}
		}
	}
	
	@Override
	public void onException(int command, Exception e, Object asyncTunnel)
	{
		// Every exception shows the same network-error toast, whatever the command.
		Home.showTost(R.string.net_error);
	}
}
