/*
 * Shows one of two screens chosen by the int extra under KEY_CLASSIFY_TYPE: a list of song topics
 * or four singer-type buttons. Setup runs once, on the first onResume: initData reads the type and
 * opens the CacheDatabase, initView sets up the chosen mode, and initListener wires the back
 * button. In topic mode, queryAllClassInfo first replays cached JSON through onHttpRespondContent
 * with code 210, then asks the server. The response path parses the reply, writes the cache,
 * flattens the topics into list rows and hides the progress bar through m_refreshHandler. Tapping
 * a row or a singer button opens a search window and passes the selection in a Bundle.
 */
package com.torrono.imusic.kalaok.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.torrono.imusic.kalaok.adapter.SingHomeTextAdapter;
import com.torrono.imusic.kalaok.comm.JSONParser;
import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.comm.OnHttpResponseListener;
import com.torrono.imusic.kalaok.comm.QueryAllTopicListResponsePackage;
import com.torrono.imusic.kalaok.comm.QueryAllTopicSongcodeResponsePackage;
import com.torrono.imusic.kalaok.model.TextAndCode;
import com.torrono.imusic.kalaok.model.TopicClassNode;
import com.torrono.imusic.kalaok.model.TopicInfo;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CacheDatabase;
import com.torrono.imusic.kalaok.util.CommonUI;
import com.torrono.imusic.kalaok.tools.Home;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 社区分类,演唱家
 */
public class SingClassifyActivity extends AplicationActivity implements OnHttpResponseListener{
		
	/**分类判断的键值*/
	public static final String KEY_CLASSIFY_TYPE = "classify_type";
	/**分类-分类*/
	public static final int VALUE_CLASSIFY = 1;
	/**分类-歌手*/
	public static final int VALUE_SINGER = 2;
	
	/**进入页-类型*/
	int m_classifyType = VALUE_CLASSIFY;
	/**第一次到前端*/
	boolean m_isFirstCreate = false;
	/**控件快速点击*/
	long m_beginTime;
	/**数据库*/
	CacheDatabase m_cache_database;
	
	/**所有控件的点击事件*/
	protected View.OnClickListener m_allViewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
				case R.id.btn_app_back://返回上一级菜单
				{
					 // Only the back button is handled here; any other id falls to default and
					 // does nothing.
					 onBackPressed();
					 break;
				}
				default:break;
			}
		}
	};
	
	/**歌手类型的切换*/
	protected View.OnClickListener m_singerOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//防快速点击
			long view_click_time = System.currentTimeMillis();
			// Taps within 800 ms of m_beginTime are ignored, and onResume resets that time. For
			// example, a tap 500 ms after the screen returns is dropped, while one at 900 ms goes
			// through.
			if((view_click_time - m_beginTime) < 800) return;
			TextAndCode value = null;
			switch(v.getId())
			{
				case R.id.iv_singer_all:
				{
					// Each case builds a category-2 entry whose code string reaches the singer
					// search screen as key_singer_type.
					value = new TextAndCode();
					value.m_cat = 2;
					value.m_code = "all";
					value.m_name = getString(R.string.singer_type_all);
					break;
				}
				case R.id.iv_singer_male:
				{
					value = new TextAndCode();
					value.m_cat = 2;
					value.m_code = "male";
					value.m_name = getString(R.string.singer_type_male);
					break;
				}
				case R.id.iv_singer_female:
				{
					value = new TextAndCode();
					value.m_cat = 2;
					value.m_code = "female";
					value.m_name = getString(R.string.singer_type_female);
					break;
				}
				case R.id.iv_singer_complex:
				{
					value = new TextAndCode();
					value.m_cat = 2;
					value.m_code = "group";
					value.m_name = getString(R.string.singer_type_group);
					break;
				}
				default:break;
			}
			//传到相应的歌手类型列表
			Bundle bundle = new Bundle();
			// The singer code and its localized name travel to SingerSearchActivity under
			// key_singer_type and key_singer_title.
			bundle.putString("key_singer_type",value.m_code);
			bundle.putString("key_singer_title",value.m_name);
			Home.getInstance(SingClassifyActivity.this).getHomeView().appShowWindow(SingClassifyActivity.this,SingerSearchActivity.class, bundle);
		}
	};
	
	/**Refresh progress bar*/
	Handler m_refreshHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// A message with what 1 shows the bar; any other value hides it, including the 0 that
			// every sender in this class uses.
			ProgressBar pb = (ProgressBar)findViewById(R.id.pb_main);
			if( msg.what == 1 ){
				pb.setVisibility(View.VISIBLE);
			}
			else{
				pb.setVisibility(View.GONE);
			}
		}		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sing_home_new_classify);
		// The flag defers setup to the first onResume, so initData, initView and initListener run
		// once per instance.
		m_isFirstCreate = true;
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Entry is reported here and exit in onPause under the same id, so each visible period is
		// reported as a pair.
		Home.getInstance(this).getHomeModel().getReportInformation().access_entry("10016");
		if( m_isFirstCreate ) {
			m_isFirstCreate = false;
			// initData must come first, because initView branches on m_classifyType, which
			// initData reads from the extras.
			initData();
			initView();
			initListener();
		}
		// Resetting the timestamp restarts the 800 ms tap guard each time the screen comes back to
		// the front.
		m_beginTime = System.currentTimeMillis();
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		
		Home.getInstance(this).getHomeModel().getReportInformation().access_exit("10016");
	}
	
	@Override
	protected void onDestroy() 
	{
		//close the local database object
		if( m_cache_database!= null ) {
			// The database is closed and the field is nulled, so a late song-code response skips
			// its update through the null check.
			m_cache_database.closeDatabase();
		}
		m_cache_database = null;
		//释放内存
		AsyncLoadImage.getAysncLoadImageInstance(this).clear();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}
	
	/******************************初始化数据*******************************/
	/**
	 * 初始化数据
	 */
	protected void initData()
	{
		// With no extras, the default VALUE_CLASSIFY stays. With extras but no key, getInt returns
		// 0, which matches neither branch in initView.
		Bundle bundle = getIntent().getExtras();
		if( bundle != null ){
			/**获取分类类型*/
			m_classifyType = bundle.getInt(KEY_CLASSIFY_TYPE);
		}
		//初始化本地数据库
		m_cache_database = new CacheDatabase(this);
	}
	
	/******************************初始化界面*******************************/
	/**
	 * 初始化界面
	 */
	protected void initView()
	{
		if( m_classifyType == VALUE_CLASSIFY )
		{
			//设置图片
			CommonUI.setViewBackground(this, R.id.iv_app_title, R.drawable.sing_title_classify);
			//获取分类信息
			queryAllClassInfo();
		}
		else if( m_classifyType == VALUE_SINGER )
		{
			//设置图片
			CommonUI.setViewBackground(this, R.id.iv_app_title, R.drawable.sing_title_singer);
			
			//设置控件是否可见
			CommonUI.setViewVisable(this, R.id.lv_song, false);
			// Singer mode swaps the topic list for the singer button layout and hides the progress
			// bar, because it sends no request.
			CommonUI.setViewVisable(this, R.id.layout_singer, true);
			
			//刷新页面
			Message msg = Message.obtain();
			msg.what = 0;//refresh progress bar navigator
			m_refreshHandler.sendMessage(msg);
			
			//歌星
			refreshSingerType();
		}
	}
	
	/******************************初始化监听*******************************/
	/**
	 * 初始化监听
	 */
	protected void initListener()
	{
		//后退按钮
		CommonUI.setViewOnClick(this,R.id.btn_app_back,m_allViewOnClickListener);
	}
	

	/**
	 * 获取歌曲的分类信息
	 */
	protected void queryAllClassInfo()
	{
		//检测是否需要从本地读取数据
		if( Home.getInstance(this).getHomeModel().isValidTextFileCache("mp3_query_all_topic.dat") ){
			 
			// Cached text goes through the normal response handler with code 210, which refreshes
			// the list without rewriting the cache file.
			String content = Home.getInstance(this).getHomeModel().ReadTextFileCache("mp3_query_all_topic.dat");
			onHttpRespondContent(KalaOKProtocol.CMD_QUERY_ALL_TOPIC,210, content, null, null);
		}		
		// The network query is sent whether or not a cache exists, so the cached list shows first
		// and the server reply then replaces it.
		Home.getInstance(this).getHomeInterface().queryAllTopic(Home.getInstance(this).getHomeModel().getUserId(), "mp3",this);
	}
	
	/**
	 * 刷新列表
	 * @param lst
	 */
	protected void refreshTopic(ArrayList<TopicClassNode> lst)
	{
		//局部变量只有在方法体内不改变才能使用
		ArrayList<TextAndCode> lst_text_code=new ArrayList<TextAndCode>();//定义一个记录话题的实体
		// A null list gives an empty list, so the ListView still gets an adapter, just with no
		// rows.
		if( lst != null )
		{
			TextAndCode value;
			for(TopicClassNode node:lst)
			{
				for(TopicInfo topic:node.m_topic_info_list)
				{
					// The nesting is flattened: each TopicInfo of each class node becomes one
					// category-1 row. For example, nodes with 3 and 2 topics give 5 rows, in node
					// order.
					value = new TextAndCode(1,topic.m_topic_name,topic.m_topic_code);
					lst_text_code.add(value);
				}
			}
		}
		
		//set adapter to list view
		ListView listView = (ListView)findViewById(R.id.lv_song);
		if( listView == null ) return;
		
		// post queues the adapter and listener setup on the view's UI thread, whatever thread
		// called this method.
		listView.post(new Runnable() {
			@Override
			public void run() {
				SingHomeTextAdapter adapter = new SingHomeTextAdapter(SingClassifyActivity.this, lst_text_code);
				CommonUI.setAdapterViewAdapter(SingClassifyActivity.this, R.id.lv_song, adapter);
				//OnItemClickListener Event
				CommonUI.setListViewItemClickListener(SingClassifyActivity.this, R.id.lv_song, new OnTopicItemClickListener());
			}
		});
	}
	
	/**
	 * 初始化歌手类型
	 */
	protected void refreshSingerType()
	{
		ImageView allView = (ImageView)findViewById(R.id.iv_singer_all);
		ImageView maleView = (ImageView)findViewById(R.id.iv_singer_male);
		ImageView femaleView = (ImageView)findViewById(R.id.iv_singer_female);
		ImageView complexView = (ImageView)findViewById(R.id.iv_singer_complex);
		
		// All four buttons share one listener, which picks the singer type by view id.
		allView.setOnClickListener(m_singerOnClickListener);
		maleView.setOnClickListener(m_singerOnClickListener);
		femaleView.setOnClickListener(m_singerOnClickListener);
		complexView.setOnClickListener(m_singerOnClickListener);
	}
	
	/******************************回调函数***********************************/
	@Override
	public void onHttpRespondContent(int what, int code, String content, Header[] headers,Object param) 
	{
		// Every response, whether cached or from the network, first hides the progress bar.
		Message msg = Message.obtain();
		msg.what = 0;/**refresh progress bar*/
		m_refreshHandler.sendMessage(msg);
		
		//查询所有话题
		if( what == KalaOKProtocol.CMD_QUERY_ALL_TOPIC )
		{
			QueryAllTopicListResponsePackage value = new QueryAllTopicListResponsePackage();
			// A non-zero parse error stops here. A server result error only shows the hint. Only a
			// clean parse with result 0 refreshes the list.
			int error = JSONParser.parse(content, value);
			//网络异常
			if( error != 0 )
			{	
				CommonUI.showThreadHintShort(this,getString(R.string.network_load_fail));
				return;
			}		
			//后台执行错误
			else if( value.result != 0 )
			{
				CommonUI.showThreadHintShort(this,getString(R.string.network_load_fail));
			}
			else
			{
				//返回码210表示内容一样
				if( code != 210 ) {
					// Fresh content is saved so that the next visit can show it from the cache
					// before the network answers.
					Home.getInstance(this).getHomeModel().writeTextFileCache("mp3_query_all_topic.dat", content);
				}
				//刷新歌曲页面
				refreshTopic(value.m_topic_class_node_list);
			}
		}
		//创建话题歌曲列表
		else if( KalaOKProtocol.CMD_QUERY_ALL_TOPIC_SONG_CODE == what )
		{
			QueryAllTopicSongcodeResponsePackage value = new QueryAllTopicSongcodeResponsePackage();
			int error = JSONParser.parse(content, value);
			//网络异常
			if( error != 0 ||
					value.result != 0 )
			{
				CommonUI.showThreadHintShort(this,getString(R.string.network_load_fail));
				return;
			}
		
			// Song codes reach the local database only while it is open; after onDestroy the field
			// is null and the reply is dropped.
			if( m_cache_database != null )
			{
				m_cache_database.update_topic_song(value.m_lst_topic_media_code);
			}
		}
	}
	
	@Override
	public void onException(int what, Exception e,Object param) 
	{
		// On failure the progress bar is hidden the same way as for a response, and a network
		// error hint is shown.
		Message msg = Message.obtain();
		msg.what = 0;//取消掉刷新过程
		m_refreshHandler.sendMessage(msg);
		
		CommonUI.showHintShort(this,this.getResources().getString(R.string.net_error));
	}
	
	/******************************内部类***********************************/
	
	class OnTopicItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
		{
			// The row is read from the adapter the ListView currently holds, so the item matches
			// what was displayed at that position.
			SingHomeTextAdapter adapter = (SingHomeTextAdapter)parent.getAdapter();
			TextAndCode value = adapter.getItem(position);
			if( value == null ) return;
			//传到相应的歌曲列表
			Bundle bundle = new Bundle();
			// SongSearchActivity is opened in topic mode with the row's name and code, and
			// SingHomeNewActivity is named as the back target.
			bundle.putString("app_class_back", SingHomeNewActivity.class.getName());
			bundle.putInt("page_type", SongSearchActivity.PAGE_TOPIC);//传到相应的歌曲列表
			bundle.putString("title", value.m_name);
			bundle.putString("code", value.m_code);
			Home.getInstance(SingClassifyActivity.this).getHomeView().appShowWindow(SingClassifyActivity.this,SongSearchActivity.class, bundle);
		}
	}
}
