/*
 * Lists the mp3 files lying directly inside the imusic folder at the root of external storage, and
 * creates that folder if it is missing. onCreate only raises a flag, and the first onResume after
 * it builds the views, wires the back button and scans the folder, so later resumes do not rescan.
 * The scan fills two parallel lists of names and absolute paths and hands both to a new
 * SingLocalBanzouAdapter. onDestroy clears the shared AsyncLoadImage instance.
 */
package com.torrono.imusic.kalaok.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.torrono.imusic.kalaok.adapter.SingLocalBanzouAdapter;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.AsyncLoadImage;
import com.torrono.imusic.kalaok.util.CommonUI;

import java.io.File;
import java.util.ArrayList;

/**
 * 本地MP3的伴奏列表
 */
public class N_LocalMp3Act extends BaseActivity implements View.OnClickListener {

    ListView m_list;
    SingLocalBanzouAdapter m_adapter;
    ArrayList<String> m_items;
    ArrayList<String> m_paths;
    /**
     * Set in onCreate and cleared by the first onResume, so setup and the folder scan run once per
     * activity instance.
     */
    boolean m_isFristCreate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_local_mp3);
        this.m_isFristCreate = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.m_isFristCreate) {
            this.m_isFristCreate = false;
            initView();
            initListener();
            initData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void initData() {
        // Without mounted storage only a toast is shown, and the list gets no adapter.
        if (!hasSDCard()) {
            Toast.makeText(this, "no sdcard", Toast.LENGTH_SHORT).show();
        } else {
            String file_dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/imusic";
            File path = new File(file_dir);
            if (!path.exists()) {
                path.mkdirs();
            }
            getFileDir(file_dir);
        }

    }

    protected void initView() {
        this.m_list = (ListView) findViewById(R.id.lv_file_list);

        CommonUI.setTextViewString(this, R.id.tv_title, this.getResources().getString(R.string.title_mp3_local));
        CommonUI.setTextViewString(this, R.id.tv_local_1, "注：1、请将mp3伴奏放入SD卡的imusic文件夹中");
        CommonUI.setTextViewString(this, R.id.tv_local_2, "        2、本地伴奏涉及版权问题,与本产品无关.");
    }

    protected void initListener() {
        CommonUI.setViewOnClick(this, R.id.iv_menu, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.iv_menu:
            onBackPressed();
            break;
        }
    }

    protected void getFileDir(String filePath) {
        if (filePath == null) {
            return;
        }
        // Both lists are replaced on each call, so a repeated scan cannot append duplicates; index
        // i of m_items and m_paths describes the same file.
        this.m_items = new ArrayList<String>();
        this.m_paths = new ArrayList<String>();

        File f = new File(filePath);
        if (!f.exists()) {
            return;
        }
        Home.showProgressView(this);
        File[] files = f.listFiles();
        // listFiles returns null when the path is not a readable directory; the empty array then
        // yields an empty adapter.
        if (files == null) {
            files = new File[0];
        }
        int iLength = files.length;
        // Only direct children are checked; subfolders are not descended into.
        for (int i = 0; i < iLength; i++) {
            File file = files[i];
            if (checkTagFile(file, "mp3")) {
                m_items.add(file.getName());
                m_paths.add(file.getAbsolutePath());
            }
        }
        Home.hideProgressView();
        refreshAdapterView(this.m_items, this.m_paths);
    }

    protected boolean hasSDCard() {
        String status = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(status);
    }

    protected void refreshAdapterView(ArrayList<String> fileNames, ArrayList<String> filePaths) {
        m_adapter = new SingLocalBanzouAdapter(this, fileNames, filePaths);
        m_list.setAdapter(m_adapter);
    }

    protected boolean checkTagFile(File file, String ended) {
        if (file == null || ended == null) {
            return false;
        }
        boolean ret = false;
        String fileName = file.getName();
        // The extension is the text after the last dot, lower-cased: "Song.MP3" gives "mp3" and
        // matches. A name with no dot gives lastIndexOf -1, so the substring starts at 0 and the
        // whole name, such as "song", is compared.
        String bFix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();

        if (ended.toLowerCase().equals(bFix)) {
            ret = true;
        }

        return ret;
    }

    @Override
    protected void onDestroy() {
        // The image loader is cleared before the superclass teardown runs.
        AsyncLoadImage.getAysncLoadImageInstance(this).clear();

        super.onDestroy();
    }
}
