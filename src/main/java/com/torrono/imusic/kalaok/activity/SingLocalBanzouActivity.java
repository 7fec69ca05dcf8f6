/*
 * Lists the .mp3 files in an imusic folder on external storage. On the first onResume, initView
 * finds the ListView and sets the banner and notes, initListener wires the back button, and
 * initData checks that storage is mounted, creates the folder if needed and scans it. getFileDir
 * fills two parallel lists of names and paths and hands them to a new SingLocalBanzouAdapter.
 * initView has to run before initData, because the scan ends by setting the adapter on m_list.
 */
package com.torrono.imusic.kalaok.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.torrono.imusic.kalaok.adapter.SingLocalBanzouAdapter;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;

import java.io.File;
import java.util.ArrayList;

/**
 * MP3格式伴奏歌曲列表
 */
public class SingLocalBanzouActivity extends BaseActivity implements View.OnClickListener {
	
	/**文件列表*/
	ListView m_list;
	/**
	 * m_items and m_paths are parallel: index i holds the name and the absolute path of the same
	 * file.
	 */
	ArrayList<String> m_items;
	ArrayList<String> m_paths;
	SingLocalBanzouAdapter m_adapter;
	/**第一次到前端*/
	boolean m_isFristCreate = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_upload);
		m_isFristCreate = true;
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		if( m_isFristCreate ) {
			m_isFristCreate = false;
			// This order matters: refreshAdapterView, reached from initData, uses the m_list that
			// initView sets.
			initView();
			initListener();
			initData();
		}
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	
	/********************************初始化数据***********************************/
	/**
	 * 初始化数据
	 */
	protected void initData()
	{
		//判断sd卡是否存在
		if(!hasSDCard())
		{
			// Without mounted storage nothing is scanned, and the list is left without an adapter.
			Toast.makeText(this,"no sdcard",Toast.LENGTH_SHORT).show();
			return;
		}
		
		//先在sd卡上创建目录
		String root_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/imusic";
		File dir = new File(root_path);
		if( !dir.exists() ){
			// A folder created just now is empty, so the scan then shows no rows.
			dir.mkdirs();
		}
		//获取指定目录下的文件
		getFileDir(root_path);
	}
	
	/********************************初始化界面***********************************/
	/**
	 * 初始化界面
	 */
	protected void initView()
	{
		//获取list对象
		m_list = (ListView)findViewById(R.id.lv_file_list);
		//banner
		CommonUI.setViewBackground(this, R.id.local_title, R.drawable.local_banzou_title);
		//local file description
		String strDes = "注：1、请将mp3伴奏放入SD卡的imusic文件夹中";
		CommonUI.setTextViewString(this,R.id.tv_local_1,strDes);
		
		strDes = "        2、本地伴奏涉及版权问题,与本产品无关.";
		CommonUI.setTextViewString(this,R.id.tv_local_2,strDes);
	}
	
	/********************************初始化监听***********************************/
	/**
	 * 初始化监听
	 */
	protected void initListener()
	{
		//后退
		CommonUI.setViewOnClick(this,R.id.iv_back,this);
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.iv_back://返回
			{
				onBackPressed();
				break;
			}
			default:break;
		}
	}

	/**
	 * 获取SD卡上指定目录下的文件
	 * @param path 绝对路径
	 */
	protected void getFileDir(String path) 
	{
		if( path == null ) return;
		
		// Both lists are recreated on each call, so a rescan replaces earlier results instead of
		// adding to them.
		m_items = new ArrayList<String>();
		m_paths = new ArrayList<String>();
		
		File f = new File(path);
		if( f.exists() )
		{
       	 	CommonUI.showProgressView(this);
       	 	//获取其文件下各个文件  
       	 	File[] files = f.listFiles();  
       	 	// listFiles returns null when the path is not a readable directory; an empty array
       	 	// turns the loop into a no-op.
       	 	if(files == null) files = new File[0];
         
       	 	//将所有文件信息存入list中 
       	 	int size = files.length;
       	 	File file = null;
       	 	for(int i = 0; i < size; i++)
       	 	{  
       	 		file = files[i];
       	 		//only list the mp3 file
       	 		if( !checkTagFile(file, "mp3") ) continue;
       	 		m_items.add(file.getName());  
       	 		m_paths.add(file.getAbsolutePath());
       	 	}
       	 	CommonUI.hideProgressView();
       	 	//设置适配器
       	 	refreshAdapterView(m_items,m_paths);
		}
	}
	
    /**
     * 判断SD卡是否存在
	 */
	protected boolean hasSDCard()
	{
		String statusString = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(statusString))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * 重新设置适配器对象
	 * @param title
	 * @param subtitle
	 */
	protected void refreshAdapterView(ArrayList<String> title,ArrayList<String> subtitle)
	{
		m_adapter = new SingLocalBanzouAdapter(this,title,subtitle);
		m_list.setAdapter(m_adapter);
	}

	/**
	 * Check the file extension has been match 
	 * @param file
	 * @param ended
	 */
	protected boolean checkTagFile(File file, String ended) 
	{
		boolean ret = false;
		if( file == null || ended == null ) return ret;
		
		String filename = file.getName();
		// The text after the last dot is compared. With no dot, lastIndexOf gives -1, so the whole
		// name is used. For example, "Song.MP3" yields "mp3" and matches, and so does a file named
		// just "mp3".
		String tempname = filename.substring(filename.lastIndexOf(".") + 1, filename.length()).toLowerCase();
		if( ended.toLowerCase().equals(tempname) ) ret = true;
		return ret;
	}
	
	/**释放内存*/
	@Override
	protected void onDestroy() 
	{
		//释放内存
		AsyncLoadImage.getAysncLoadImageInstance(this).clear();
		super.onDestroy();
	}
}
