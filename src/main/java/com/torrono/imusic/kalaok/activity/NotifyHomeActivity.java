/*
 * A second notification list screen, built from the activity_notify_home layout instead of code.
 * On each onResume it wires the back button, reads the return class from global parameters and
 * sends the notification query with itself as listener. onHttpRespondContent parses the reply, and
 * on success refreshNotify puts a new adapter on the lv_show list.
 */
package com.torrono.imusic.kalaok.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.torrono.imusic.kalaok.adapter.NotifyCenterAdapter;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpPostListener;
import com.torrono.imusic.kalaok.comm.QueryNotifyResponsePackage;
import com.torrono.imusic.kalaok.model.NotifyUnit;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;

import java.util.ArrayList;

public class NotifyHomeActivity extends AplicationActivity implements OnHttpPostListener
{
	/**
	 * Class name read from global parameters under "app_class_back"; it keeps its previous value
	 * when no parameters are stored.
	 */
	String m_back_class;
	// 所有页面上各个View的点击监听器。

	protected View.OnClickListener m_allViewOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.iv_notify_back:
				onBackPressed();

				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void onBackPressed()
	{

		super.onBackPressed();
		return;

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_home);

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Home.getInstance(this).getHomeModel().getReportInformation().access_exit("10007");

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// 添加此Activity到Home中
		Home.getInstance(this).addHomeActivity(this);

		Home.getInstance(this).getHomeModel().getReportInformation().access_entry("10007");

		// These run on every resume, so the list is queried again each time the screen comes back
		// to the front.
		initListener();
		getParameter();
		queryNotify();
	}

	protected void initListener()
	{
		CommonUI.setViewOnClick(this, R.id.iv_notify_back, m_allViewOnClickListener);

	}

	// 读取全局参数,取得返回页面的类名。
	protected void getParameter()
	{
		// Parameters are looked up by this activity's class name.
		Bundle params = Home.getInstance(this).getHomeModel().readGrobalParam(this, getClass().getName());
		if (params != null)
		{
			m_back_class = params.getString("app_class_back");

		}
	}
	
	protected void queryNotify()
	{
		String userID = Home.getInstance(this).getHomeModel().getUserId();
		if (userID != null)
		{
			// Same command as NotifyCenterAct, but no progress view is shown.
			Home.getInstance(this).getHomeInterface().postGeneralCommand(this, KalaOKProtocol.CMD_QUERY_SYSTEM_NOTIFY, userID, this);
		}
	}
	
	protected void refreshNotify(ArrayList<NotifyUnit> lst){
		// A null list leaves the current list unchanged, but an empty list still gets a fresh
		// adapter.
		if(lst == null){
			return;
		}
		
		ListView listView = (ListView)findViewById(R.id.lv_show);
		if(listView!=null){
			final ArrayList<NotifyUnit> lstTemp = lst;
			// View.post runs the adapter swap on the UI thread whatever thread delivered the
			// reply; lstTemp is the final reference the Runnable needs.
			listView.post(new Runnable() {
				public void run() {
					NotifyCenterAdapter adapter = new NotifyCenterAdapter(NotifyHomeActivity.this,lstTemp);
					CommonUI.setAdapterViewAdapter(NotifyHomeActivity.this, R.id.lv_show, adapter);
				}
			});
		}
	}
	
	@Override
	public void onHttpRespondContent(int what, int code, String content) {
		// Other commands are ignored. Unlike NotifyCenterAct, no progress view is hidden and
		// overflowing entries are not trimmed.
		if (KalaOKProtocol.CMD_QUERY_SYSTEM_NOTIFY == what) {
			QueryNotifyResponsePackage queryNotifyResponse = new QueryNotifyResponsePackage();
			int error = JSONParser.parse(content, queryNotifyResponse);
			if (error != 0) {
				CommonUI.showThreadHintShort(this, getString(R.string.network_load_fail));
			} else if (queryNotifyResponse.result != 0) {
				// 出现错误
				CommonUI.showThreadHintShort(this, getString(R.string.network_load_fail));
			} else {
				// 刷新界面
				refreshNotify(queryNotifyResponse.m_notify_list);
			}
		}
		
	}

	@Override
	public void onException(int what, Exception e) {
    	 CommonUI.showThreadHintShort(this, getString(R.string.net_error));
	}

	@Override
	protected void onDestroy() {
		AsyncLoadImage.getAysncLoadImageInstance(this).clear();
		super.onDestroy();
	}
}
