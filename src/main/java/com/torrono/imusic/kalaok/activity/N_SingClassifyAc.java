/*
 * Shows a karaoke song-picking list in one of two modes: topic categories fetched from the server,
 * or four fixed singer types. Tapping an item opens a song list or a singer list screen. Setup
 * runs once, on the first onResume after onCreate: the intent extra picks the mode, then the title
 * and list are filled. In topic mode, a cached reply is replayed through onHttpRespondContent
 * before the network query, whose reply comes back through the same callback. m_refreshHandler
 * hides the progress bar after each reply or error, and page statistics start on resume and stop
 * on pause under the same page code.
 */
package com.torrono.imusic.kalaok.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.torrono.imusic.kalaok.R;
import com.torrono.imusic.kalaok.adapter.SingHomeTextAdapter;
import com.torrono.imusic.kalaok.application.ACKApplication;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryAllTopicListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryAllTopicSongcodeResponsePackage;
import com.torrono.imusic.kalaok.model.TextAndCode;
import com.torrono.imusic.kalaok.model.TopicClassNode;
import com.torrono.imusic.kalaok.model.TopicInfo;
import com.torrono.imusic.kalaok.service.MusicControllerServices;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.CommonUI;

import java.util.ArrayList;

import org.apache.http.Header;

public class N_SingClassifyAc extends BaseActivity implements OnHttpResponseListener
{
	public static final String KEY_CLASSIFY_TYPE = "classify_type";

	public static final int VALUE_CLASSIFY = 1; 
	public static final int VALUE_SINGER = 2; 

	private int m_classifyType = VALUE_CLASSIFY; 

	/**
	 * Set in onCreate and cleared on the first onResume, so data, views and listeners are set up
	 * once per instance and not on every return to this screen.
	 */
	private boolean m_isFirstCreate = false;




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sing_home_new_classify);

		m_isFirstCreate = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Home.hideGlobalControl();
		
		// initData must run before initView, because the mode it reads picks the title and how the
		// list is filled.
		if(m_isFirstCreate) {
			m_isFirstCreate = false;
			initData();
			initView();
			initListener();
		}

		((ACKApplication) getApplication()).startStatistcsPages("page_second", getPageCode());
	}
	
	/**
	 * onResume and onPause both call this, so the statistics start and stop use the same code. Any
	 * mode other than VALUE_CLASSIFY, including 0, reports "vod_singer".
	 */
	private String getPageCode() {
		String pagecode;
		if(m_classifyType == VALUE_CLASSIFY){
			pagecode = "vod_class";
		}else{
			pagecode = "vod_singer";
		}
		return pagecode;
	}

	@Override
	protected void onPause() {
		super.onPause();
		((ACKApplication) getApplication()).stopStatisticsPages(getPageCode());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	protected void initData(){
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// If extras exist but lack the key, getInt yields 0, which matches neither branch in
			// initView, so the title and list stay unset.
			m_classifyType = bundle.getInt(KEY_CLASSIFY_TYPE);
		}
	}

	protected void initView() {
		if(m_classifyType == VALUE_CLASSIFY) {//按分类点歌
			CommonUI.setTextViewString(this, R.id.tv_title, getResources().getString(R.string.n_fen_lei_dian_ge));
			queryAllClassInfo();
		}else if(m_classifyType == VALUE_SINGER) {//按照歌手点歌
			CommonUI.setTextViewString(this, R.id.tv_title, getResources().getString(R.string.n_ge_shou_dian_ge));
			// The singer list is built locally and no network reply will follow, so a what of 0 is
			// sent here to hide the progress bar.
			Message msg = Message.obtain();
			msg.what = 0;
			m_refreshHandler.sendMessage(msg);
			refreshSingerType();
		}
	}

	protected void initListener(){
		CommonUI.setViewOnClick(this, R.id.iv_menu, m_allViewOnClickListener);
	}

	protected View.OnClickListener m_allViewOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_menu:// 返回
					N_SingClassifyAc.this.onBackPressed();
					break;
			}
		}
	};

	////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////
	//以上为内部结构
	////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////
	//以下为网络部分
	//主题
	protected void queryAllClassInfo()
	{
		//如果cache有值,先从cache上显示
		if(Home.getInstance(this).getHomeModel().isValidTextFileCache("mp3_query_all_topic.dat"))
		{
			// The cached JSON goes through the normal reply callback. Its what of 36 must equal
			// KalaOKProtocol.CMD_QUERY_ALL_TOPIC to be parsed, and status 210 keeps the callback
			// from writing it back to the cache.
			String content = Home.getInstance(this).getHomeModel().ReadTextFileCache("mp3_query_all_topic.dat");
			onHttpRespondContent(36,210,content, null, null);
		}

		// The network query runs even after a cache hit, so the list can be built twice: first
		// from the cache, then from the fresh reply.
		Home.getInstance(this).getHomeInterface().queryAllTopic(Home.getInstance(this).getHomeModel().getUserId(), "mp3", N_SingClassifyAc.this);
	}

	/*加载主题信息*/
	protected void refreshTopic(ArrayList<TopicClassNode> lst)
	{
		// Final so the posted Runnable can capture it. Topics from every class node are flattened
		// into one list, dropping any topic with the name checked below. For example, nodes
		// holding 3 and 2 topics, one of them that name, give 4 rows.
		final  ArrayList<TextAndCode> lst_text_code = new ArrayList<TextAndCode>();
		if(lst != null) {
			for(TopicClassNode node : lst) {
				for(TopicInfo topic : node.m_topic_info_list)
				{
					if("五分钟清唱".equals(topic.m_topic_name))
					{
						continue;
					}
					TextAndCode value = new TextAndCode(1,topic.m_topic_name,topic.m_topic_code);
					lst_text_code.add(value);
				}
			}
		}

		ListView listView = (ListView)(findViewById(R.id.lv_song));
		MusicControllerServices service = MusicControllerServices.getInstance();
		if(service!=null ){
			listView.setOnTouchListener(service.getOutSideTouch());
		}

		// Posting queues the adapter swap and item listener on the list's UI message queue, after
		// any pending view work.
		if(listView != null)
			listView.post(new Runnable()
			{
				@Override
				public void run()
				{
					SingHomeTextAdapter adapter = new SingHomeTextAdapter(N_SingClassifyAc.this,lst_text_code);
					CommonUI.setAdapterViewAdapter(N_SingClassifyAc.this, R.id.lv_song, adapter);
					CommonUI.setListViewItemClickListener(N_SingClassifyAc.this, R.id.lv_song, new OnTopicItemClickListener());
				}
			});
	}

	//歌手
	protected ArrayList<TextAndCode> initSingerTypeData()
	{
		// The order matters: singerItemClickListener maps positions 0 to 3 to the same type
		// strings, so reordering these entries means changing that switch too.
		ArrayList<TextAndCode> result = new ArrayList<TextAndCode>();
		result.add(new TextAndCode(1, getString(R.string.singer_type_all), "all"));
		result.add(new TextAndCode(2, getString(R.string.singer_type_male), "male"));
		result.add(new TextAndCode(3, getString(R.string.singer_type_female), "female"));
		result.add(new TextAndCode(4, getString(R.string.singer_type_group), "group"));
		return result;
	}

	protected void refreshSingerType()
	{
		ListView listView = (ListView)(findViewById(R.id.lv_song));
		MusicControllerServices service = MusicControllerServices.getInstance();
		if(service!=null){
			listView.setOnTouchListener(service.getOutSideTouch());
		}
		SingHomeTextAdapter adapter = new SingHomeTextAdapter(this,initSingerTypeData());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(singerItemClickListener);
	}

	AdapterView.OnItemClickListener singerItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Bundle bundle = new Bundle();
			// Each position opens N_Mp3SingerAct with the type string at that index of
			// initSingerTypeData. Any other position does nothing.
			switch (position)
			{
				case 0:
					bundle.putString("type", "all");
					Home.getInstance(N_SingClassifyAc.this).getHomeView().appShowWindow( N_SingClassifyAc.this,N_Mp3SingerAct.class, bundle);
					break;
				case 1:
					bundle.putString("type", "male");
					Home.getInstance(N_SingClassifyAc.this).getHomeView().appShowWindow( N_SingClassifyAc.this,N_Mp3SingerAct.class, bundle);
					break;
				case 2:
					bundle.putString("type", "female");
					Home.getInstance(N_SingClassifyAc.this).getHomeView().appShowWindow( N_SingClassifyAc.this,N_Mp3SingerAct.class, bundle);
					break;
				case 3:
					bundle.putString("type", "group");
					Home.getInstance(N_SingClassifyAc.this).getHomeView().appShowWindow( N_SingClassifyAc.this,N_Mp3SingerAct.class, bundle);
					break;

				default:
					break;
			}


		}
	};

	@Override
	public void onHttpRespondContent(int what, int status, String content, Header[] headers ,Object ext) 
	{
		// The bar is hidden for every reply, including the cached replay started from
		// queryAllClassInfo.
		Message msg = Message.obtain();
		msg.what = 0;
		m_refreshHandler.sendMessage(msg);
		
		//查询所有主题：查询全部分类下的所有主题
		if( KalaOKProtocol.CMD_QUERY_ALL_TOPIC == what){ 
			QueryAllTopicListResponsePackage value = new QueryAllTopicListResponsePackage();
			int error = JSONParser.parse(content, value);
			// A parse failure and a nonzero server result give the same toast and leave the
			// current list untouched.
			if(error != 0) {
				Home.showTost(R.string.network_load_fail);
			}else if(value.result!=0){
				Home.showTost(R.string.network_load_fail);
			}else{
				// Only live replies are cached. The replay from queryAllClassInfo passes 210, so
				// cached content is never rewritten with itself.
				if(210 != status) {
					Home.getInstance(this).getHomeModel().writeTextFileCache("mp3_query_all_topic.dat", content);
				}

				refreshTopic(value.m_topic_class_node_list);
			}
			return;
		}
		
		//获取关注主题码流
		if(KalaOKProtocol.CMD_QUERY_ALL_TOPIC_SONG_CODE == what){ 
			// This reply is only checked for errors; nothing changes on screen when it succeeds.
			QueryAllTopicSongcodeResponsePackage value = new QueryAllTopicSongcodeResponsePackage();
			int error = JSONParser.parse(content, value);
			if(error != 0) {
				Home.showTost(R.string.network_load_fail);
			}else if(value.result!=0){
				Home.showTost(R.string.network_load_fail);
			}
			return;
		}
	}

	@Override
	public void onException(int what ,Exception e ,Object ext) 
	{
		// Errors also hide the progress bar before showing the toast.
		Message msg = Message.obtain();
		msg.what = 0;
		m_refreshHandler.sendMessage(msg);
		
		Home.showTost(R.string.net_error);
	}
	Handler m_refreshHandler=new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			ProgressBar pb = (ProgressBar)(N_SingClassifyAc.this.findViewById(R.id.pb_main));
			// A what of 1 shows the bar. Every message this class sends uses 0, so here it only
			// ever hides it.
			if(msg.what==1)
			{
				pb.setVisibility(View.VISIBLE);
			}else {
				pb.setVisibility(View.GONE);
			}
		}
	};

	class OnTopicItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {

			// The item is read back from the adapter, so the position maps to the TextAndCode
			// built in refreshTopic, with skipped topics already removed.
			SingHomeTextAdapter adapter = (SingHomeTextAdapter)parent.getAdapter();
			TextAndCode value = adapter.getItem(position);
			if(value != null) {
				Bundle bundle = new Bundle();
				// N_Mp3ListAct gets a topic page to return to MainActivity, with the selected
				// topic's name as title and its code to query.
				bundle.putString("app_class_back", MainActivity.class.getName());
				bundle.putInt("page_type", N_Mp3ListAct.PAGE_TOPIC);

				bundle.putInt("MENU_KEY", MainActivity.RECORD_ID);

				bundle.putString("title",value.m_name);
				bundle.putString("code", value.m_code);
				Home.getInstance(N_SingClassifyAc.this).getHomeView().appShowWindow( N_SingClassifyAc.this,N_Mp3ListAct.class, bundle);
			}
		}
	}

}
