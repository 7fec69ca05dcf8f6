/*
 * Holds the shared key names, cache file names, numeric codes and layout baselines for the karaoke
 * client, plus static helpers that build its on-device storage paths. Every directory helper
 * starts from getStorageHomeDir, which picks external storage when it is mounted and the data
 * directory otherwise. The helper then appends one subfolder and tries to create it on demand.
 * File-name helpers join one of these directories with a fixed name and return an empty string
 * when no base directory could be built. The chat-recording helpers return null instead. Further
 * helpers report free and total storage through StatFs and map protocol command ids to the SYNC_
 * codes.
 */
package com.torrono.imusic.kalaok.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.torrono.imusic.kalaok.comm.KalaOKProtocol;
import com.torrono.imusic.kalaok.tools.Home;

import java.io.File;

import org.apache.http.Header;

public class HomeConstant {

	public static final String DOMOA_PUBLISHER_ID = "YOUR_PUBLISHER_ID";
	public static final String DOMOA_PPID = "YOUR_PPID";	

	/** 程序类别标志： 后台 */
	public static final String APP_CLASS_BACK = "app_class_back";
	/** 程序类别标志: 库 */
	public static final String APP_CLASS_GO = "app_class_go";

	public static final String KEY_FLOWER_EXCHANGE_VALUE = "flower_exchange_count";

	/** 歌曲码率高低 */
	public static final String MEDIA_SPEED_CODE = "hight";

	/** 新歌 */
	public static final String MP3_NEW_SONG = "mp3_new_song";

	/** 活动加载页 */
	public static final String KEY_LOADING_PAGE = "loading";

	/** 首页滚动位置 */
	public static final String HOME_SCROLL_MESSAGE_POSITION = "home_position";

	/** 登录数据的保存文件名 */
	public static final String PROFILE_USERINFO = "user_info.dat";

	/** IMusic登录信息的存储key */
	/** 当前登录账号 */
	public static final String KEY_NAME_LOGIN_ID = "user_id";

	/** 当前登录账号昵称 */
	public static final String KEY_USER_NICKNAME = "key_user_nickname";

	/** 当前登录账号的session */
	public static final String KEY_NAME_SESSION_KEY = "session_key";

	/** 当前登录账号是否有绑定手机号 */
	public static final String KEY_USER_BIND_PHONE = "user_bind_phone";

	/** 当前登录账号手机号 */
	public static final String KEY_NAME_CRBT_CONTINUE_PHONE = "crbt_continue_phone";

	/** 设置连续铃声 */
	public static final String KEY_NAME_IS_CRBT_CONTINUE = "is_crbt_continue";

	/** 当前登录账号的省份id */
	public static final String KEY_NAME_USER_PROVINCE = "user_province";

	/** 当前登录账号类型 */
	public static final String KEY_NAME_ACCOUNT_TYPE = "account_type";

	/** 音乐宝-登录用户名key名称 */
	public static final String LOGIN_SYS_NAME = "user_name";

	/** 音乐宝-登录者昵称key名称 */
	public static final String KEY_NAME_LOGIN_NAME = "login_name";

	/** 音乐宝-登录者密码key名称 */
	public static final String KEY_NAME_LOGIN_PASSWORD = "login_password";

	/** 音乐宝-最后一次跳转的类 */
	public static final String KEY_NAME_CLASS_NAME = "class_name";

	/** 配置数据的保存文件名 */
	public static final String PROFILE_PARAMETER = "config.dat";

	/** 所有歌曲 */
	public static final String SY_ALL_SONG = "song";

	/** 所有歌手 */
	public static final String SY_ALL_SINGER = "player";

	/** 所有主题 */
	public static final String SY_ALL_TOPIC = "topic";

	/**
	 * SINGER_TYPE_ALL, SEARCH_TYPE_ALL and BRIEF_SONG_TYPE_ALL all hold "all", so a plain string
	 * comparison cannot tell which family a value came from.
	 */
	public static final String SINGER_TYPE_ALL = "all";// 所有歌手类别

	public static final String SINGER_TYPE_FEMALE = "female";// 女歌手

	public static final String SINGER_TYPE_GROUP = "group";// 组合

	public static final String SINGER_TYPE_MALE = "male";// 男歌手

	public static final String SEARCH_TYPE_ALL = "all";// 查询类型：全部
	
	/**
	 * These values overlap the SY_ALL_ family: "song" equals SY_ALL_SONG and "topic" equals
	 * SY_ALL_TOPIC, while the singer value here is "singer" and SY_ALL_SINGER is "player".
	 */
	public static final String BRIEF_SONG_TYPE_SONG="song";
	public static final String BRIEF_SONG_TYPE_SINGER="singer";
	public static final String BRIEF_SONG_TYPE_TOPIC="topic";
	public static final String BRIEF_SONG_TYPE_ALL="all";
	
	/**
	 * 同步类型
	 */
	public final static int SYNC_RECOMMEND_SONG_LIST = 1;// 猜你喜欢
	/**
	 * The sync codes run 1 to 5 with no gaps or repeats; getSyncCommandFromHttp uses 0 for an
	 * unknown command, so no sync type may be given the value 0.
	 */
	public final static int SYNC_ALL_TOPIC_TEXT = 2;// 优惠活动
	public final static int SYNC_TOPIC_SONG_CODE = 3;// 活动歌曲
	public final static int SYNC_ALL_SINGER = 4;// 所有歌手
	public final static int SYNC_ALL_SONG = 5;// 所有歌曲
	
	/**
	 * A fixed twelve-character song code kept as a String, so leading zeros are preserved exactly.
	 */
	public final static String KEY_SONG_BASE_CODE = "000100000001";// 歌曲编码

	public final static String KEY_SONG_STROE_URL = "song_stroe_url";// 歌曲下载地址

	public final static String KEY_SONG_SIGNLE_URL = "song_single_url";// 歌手照片

	public final static String KEY_SONG_MEDIA_NAME = "song_media_name";// 歌曲名

	public final static String KEY_SONG_MEDIA_CODE = "song_media_code";// 歌曲编码

	/**
	 * The key string is "song_free_value" although the constant name says FEE; code must look it
	 * up through the constant, not by a spelling derived from the name.
	 */
	public final static String KEY_SONG_FEE_VALUE = "song_free_value";// 歌曲价格

	public final static String KEY_SONG_THUMB_URL = "song_thumb_url";// 歌曲图片

	public final static String KEY_SONG_WORDS_URL = "song_words_url";// 歌词地址

	public final static String KEY_SONG_SINGER_NAME = "song_singer_name";// 歌手名

	public final static String KEY_SONG_DOWNLOAD_STATUS = "song_download_status";// 歌曲下载状态

	public final static String KEY_SONG_DOWNLOAD_PERCENT = "song_download_percent";// 歌曲下载百分比
	
	public static final String KEY_NAME_PICTURE_TYPE = "pickture_type";//图片类型
	
	/**
	 * Three page sizes for queries: 45, 20 and 10 items.
	 */
	public static final int KEY_QUERY_COUNT_LAGE = 45;//查询数量(大)
	
	public static final int KEY_QUERY_COUNT_MIDDLE= 20;//查询数量(中)
	
	public static final int KEY_QUERY_COUNT_SMALL= 10;//查询数量(小)
	
	/**
	 * Upper bound on the page number a query may request.
	 */
	public static final int MAX_QUERY_PAGE_COUNT=10;//最大可查询页码
	
	/**
	 * Menu slots are consecutive indices 0 to 6, each used once, so they can index an array of
	 * seven tabs directly.
	 */
	public static final int MENU_INDEX_HOME = 0; 		// 选单序号0 主页面
	public static final int MENU_INDEX_SING = 1;		// 选单序号1 
	public static final int MENU_INDEX_MY 	= 2;		// 选单序号2
	public static final int MENU_INDEX_SHOW = 3;		// 选单序号3
	public static final int MENU_INDEX_ACTIVITY = 4;	// 选单序号4
	public static final int MENU_INDEX_CRBT = 5;		// 选单序号5
	public static final int MENU_INDEX_MORE = 6;		// 选单序号6
	
	/**
	 * Selects which detail view to show: 0 for song details, 1 for singer details.
	 */
	public static final int MUSIC_SONG_INFO_TYPE = 0;    // 歌曲詳情
	public static final int MUSIC_SINGER_INFO_TYPE = 1;  // 歌手詳情
	
	public static final String XMPP_PASSWORD="xmpp_password";
	
	public final static String KEY_QQ_REDIRECT_KEY = "weibo.qq.redirect_uri";
	
	public final static String KEY_SINA_REDIRECT_KEY = "weibo.sina.redirect_uri";

	public final static String KEY_HOME_ACTIVITY_BUTTON = "activity_button";// 首页的活动按钮

	/** 图片类型-主背景 */
	public final static String KEY_ACTIVITY_BACKGROUND = "activity_background";// 活动全屏背景

	/** 图片类型-动图 */
	public final static String KEY_ACTIVITY_GIF_CODE = "activity_gif_code";// 动图的GIF字符串编码

	/** 图片类型-活动 */
	public final static String KEY_ACTIVITY_TIMER = "activity_timer";// 活动标题

	/** 首页活动按钮的跳转目标:新年祝福 */
	public final static String KEY_ACTIVITY_NEWYEAR_BLESS = "activity_newyear_bless";// 新年祝福

	/** 基准屏幕宽度 */
	public static final int DISP_BASE_WIDTH = 480;

	/** 基准屏幕高度 */
	public static final int DISP_BASE_HEIGHT = 800;

	/** 基准屏幕密度 */
	public static final float DISP_BASE_DENSITY = 1.5F;

	/** 初始保存目录 */
	public static final String PATH_HOME = ".mobile_kala_ok";

	/** 图片保存目录 */
	public static final String PATH_PHOTO = "photo";

	/** 歌曲保存目录 */
	public static final String PATH_MEDIA = "music";

	/** 录音缓存目录 */
	public static final String PATH_CACAHE = "cache";

	/** 录音资源的保存目录 */
	public static final String PATH_RECORD = "record";

	/** 录音后音频的缓存文件 */
	public static final String RECORD_TMP_RAWFILE = "tmp_raw.raw";

	/** 录音后音频的缓存文件 */
	public static final String RECORD_TMP_FILENAME = "tmp_record.wav";

	/** 录音后音频的缓存文件 MP3格式 */
	public static final String RECORD_MP3_FILENAME = "tmp_record.mp3";

	/** 录音后视频的缓存文件 */
	public static final String RECORD_MV_FILENAME = "tmp_record.mp4";

	/** 底噪生成的缓存文件 */
	public static final String RECORD_NOIZE_FILENAME = "temp_noise.wav";

	/** 混音的缓存文件 */
	public static final String MERAGE_TEMP_FILENAME = "temp_merage.wav";

	/** 混音之前的伴奏文件 */
	public static final String ACCOMPANY_TEMP_FILENAME = "tep_accompany.wav";

	/** 混响的缓存文件 */
	public static final String REVERB_TEMP_FILENAME = "temp_reverb.wav";

	/** 拍照图片的缓存文件 */
	public static final String CAMERA_TMP_FILENAME = "tmp_picture.jpg";

	/** 拍照裁剪后的头像缓存文件 */
	public static final String HEADIMAGE_TMP_FILENAME = "tmp_head_image.jpg";

	/** 音乐宝-背景图片的本地名 */
	public static final String PIC_TEMP_MAIN_FILENAME = "pic_background_main.jpg";

	/** 音乐宝-活动背景图片的本地名 */
	public static final String PIC_TEMP_ACTIVITY_FILENAME = "pic_background_activity.jpg";

	/** 音乐宝-首页活动背景图片的本地名 */
	public static final String PIC_TEMP_HOME_ACTIVITY_FILENAME = "pic_background_home_activity.jpg";

	/** 音乐宝-动态图的本地名 */
	public static final String PIC_TEMP_GIF_FILENAME = "pic_temp_gif.gif";

	/** 音频格式 - MP3 */
	public static final String MEDIA_FORMAT_MP3 = "mp3";

	/** 音频格式 - MV */
	public static final String MEDIA_FORMAT_MV = "mv";

	/** 性别 - 男 */
	public static final String SEX_MALE = "m";

	/** 性别 - 女 */
	public static final String SEX_FEMALE = "f";
	
	/**
	 * Key names for passing singer and user values; their strings carry a "key_" prefix, unlike
	 * most keys above.
	 */
	public static final String KEY_SINGER_TITLE="key_singer_title";//歌手头图
	
	public static final String KEY_SINGER_TYPE="key_singer_type";//歌手类型
	
	public static final String KEY_USER_ID="key_user_id";//用户id

	/** 歌曲下载数据表的数据序序列名 */
	public static final String FILENAME_MEDIA_DOWNLOAD_CACHE = "media_download_cache.text";

	/**
	 * Base names for cached work lists; they have no extension, unlike the ".dat" and ".txt" cache
	 * names elsewhere in this class.
	 */
	public final static String FILENAME_WORKS_ONLY_HOT = "works_only_hot";

	public final static String FILENAME_WORKS_ONLY_WEEK = "works_only_week";

	public final static String FILENAME_WORKS_ONLY_DAY = "works_only_day";

	public final static String FILENAME_SONG_TYPE_CACHE = "mp3_query_all_topic.dat";

	public final static String FILENAME_WORKS_SUBJECT_HOME = "works_only_home_subject";

	public final static String FILENAME_WORKS_SEARCH_HOME = "works_only_home_search";

	public final static String FILENAME_USER_WORKS_LSIT = "user_workslist";

	/**
	 * Singer list caches come in two media families, mp3 and mv, each with all, complex, female
	 * and male variants, for eight names in total.
	 */
	public final static String FILENAME_SINGER_MP3_All = "singer_mp3_all";

	public final static String FILENAME_SINGER_MP3_COMPLEX = "singer_mp3_complex";

	public final static String FILENAME_SINGER_MP3_FEMALE = "singer_mp3_female";

	public final static String FILENAME_SINGER_MP3_MALE = "singer_mp3_male";

	public final static String FILENAME_SINGER_MV_All = "singer_mv_all";

	public final static String FILENAME_SINGER_MV_COMPLEX = "singer_mv_complex";

	public final static String FILENAME_SINGER_MV_FEMALE = "singer_mv_female";

	public final static String FILENAME_SINGER_MV_MALE = "singer_mv_male";
	
	/**
	 * Key names for recording settings: duration, accompaniment, frequency and whether a wired
	 * headset is plugged in.
	 */
	public static final String WORKS_RECORD_DURATION = "works_record_duration";

	public static final String WORKS_RECORD_ACCOMPANY = "works_record_accompany";

	public static final String WORKS_RECORD_FREQUENCY = "works_record_frequency";

	public static final String WORKS_IS_WIRED_HEADSETON = "works_is_wired_headseton";

	public static final String KEY_NAME_VIDEO_FILE = "key_video_file";
	
	public static final String KEY_NAME_RECORD_TYPE="key_record_type";
	
	/**
	 * The record type comes in two forms: the string pair activity or normal here, and the int
	 * pair 0 (audio) or 1 (video) below; each is its own value set.
	 */
	public static final String VALUE_RECORD_TYPE_ACTIVITY="activity";
	
	public static final String VALUE_RECORD_TYPE_NORMAL="normal";
	
	public static final int VALUE_RECORD_TYPE_AUDIO=0;
	
	public static final int VALUE_RECORD_TYPE_VIDEO=1;

	/**
	 * String flags for whether a record belongs to an activity.
	 */
	public static final String VALUE_ACTIVITY_TRUE = "activity_true";

	public static final String VALUE_ACTIVITY_FALSE = "activity_false";
	
	/**
	 * 最新作品
	 */
	public final static String FILENAME_WORKS_WEEK_NEW = "works_week_new";

	/**
	 * 热门作品
	 */
	public final static String FILENAME_WORKS_WEEK_HOT = "works_week_hot";

	/**
	 * MV 定制推荐new
	 */
	public final static String FILENAME_WORKS_MV_NEW = "works_mv_new";

	/**
	 * MV 定制推荐hot
	 */
	public final static String FILENAME_WORKS_MV_HOT = "works_mv_hot";

	/**
	 * 个人最新照片
	 */
	public final static String FILENAME_PERSONAL_NEW = "personal_new";

	/**
	 * 个人热门照片
	 */
	public final static String FILENAME_PERSONAL_HOT = "personal_hot";

	/**
	 * 个人鲜花排行
	 */
	public final static String FILENAME_PERSONAL_FLOWERS = "personal_flowers";

	/**
	 * 首页热门歌曲
	 */
	public final static String FILENAME_HOME_WORKS_CACHE = "hot_works.txt";

	/**
	 * 推荐歌曲
	 */
	public final static String FILENAME_MP3_RECOMMEND_SONG_CACHE = "mp3_new_song.dat";

	/**
	 * Category values for the weekly new and hot work lists.
	 */
	public static final String KALAXIU_NEW_WORK = "new_on_week";

	public static final String KALAXIU_HOT_WORK = "hot_on_week";

	private static final int ERROR = -1;

	public static final String STAR_OF_MV = "star_of_mv";

	public static final String PATTERN_DETAIL_MV = "pattern_detail_mv";

	public static final String HOT_OR_NEW_MV = "hot_or_new_mv";

	public static final String DETAIL_LIST_MV = "detail_list_mv";
	
	public static final int FLING_MIN_VELOCITX=100;

	/**
	 * The three deletion states have ordinals 0, 1 and 2 in the declared order, so reordering them
	 * changes any value stored by ordinal.
	 */
	public enum Enum_delete_status {
		Status_browse, Status_ready_delete, Status_delete
	}

	/**
	 * Returns the app's home directory path, or "" if the chosen base directory is null; all other
	 * directory helpers build on this result.
	 */
	public static String getStorageHomeDir() {

		File fileDir = null;
		String path = "";

		// External storage is used only when its state is exactly MEDIA_MOUNTED; otherwise the app
		// falls back to the internal data directory.
		if (externalMemoryAvailable()) {
			fileDir = Environment.getExternalStorageDirectory();
		} else {
			fileDir = Environment.getDataDirectory();
		}
		// Empty string is the failure signal that every caller checks with a length test before
		// appending a subfolder.
		if (fileDir == null) {
			return path;
		}
		// The absolute path already starts with "/", so the leading "/" in the format doubles it:
		// "/sdcard" gives "//sdcard/.mobile_kala_ok". java.io.File treats the double slash as a
		// single separator.
		path = String.format("/%s/%s", fileDir.getAbsolutePath(), PATH_HOME);

		// 创建目录
		if (!new File(path).exists()) {
			// mkdir creates only the last path level, and its result is ignored, so the path is
			// returned even if creation failed; callers cannot assume the folder exists.
			new File(path).mkdir();
		}

		return path;

	}

	/**
	 * Builds "<home>/photo", the folder for all picture files below; returns "" when there is no
	 * home directory.
	 */
	public static String getPhotoDir() {

		String home = getStorageHomeDir();

		String path = "";
		if (!(home.length() > 0)) {
			return path;
		}

		path = String.format("%s/%s", home, PATH_PHOTO);

		// 创建目录
		File fileDir = new File(path);
		if (!fileDir.exists()) {
			fileDir.mkdir();
		}
		return path;
	}

	/**
	 * Builds "<home>/music"; it repeats the home creation attempt before adding the media
	 * subfolder, so a missing home is retried once more.
	 */
	public static String getMusicDir() {
		String home = getStorageHomeDir();

		String path = "";
		if (!(home.length() > 0)) {
			return path;
		}

		// 创建目录
		if (!new File(home).exists()) {
			new File(home).mkdir();
		}

		path = String.format("%s/%s", home, PATH_MEDIA);

		// 创建目录
		if (!new File(path).exists()) {
			new File(path).mkdir();
		}

		return path;
	}

	/**
	 * Builds "<home>/record", the base for every recording and mixing temp file below; it uses the
	 * same empty-string rule as the other folders.
	 */
	public static String getRecordDir() {
		String home = getStorageHomeDir();

		String path = "";
		if (!(home.length() > 0)) {
			return path;
		}

		// 创建目录
		File fileDir = new File(home);
		if (!fileDir.exists()) {
			fileDir.mkdir();
		}

		path = String.format("%s/%s", home, PATH_RECORD);

		// 创建目录
		if (!new File(path).exists()) {
			new File(path).mkdir();
		}

		return path;
	}
	
	/**
	 * 聊天记录录音本地临时文件
	 */
	public static String getChatRecordTmpfile(){
		// Unlike the other file helpers, which return "", both chat-recording helpers return null
		// when the record folder is unavailable, so callers must null-check them.
		String dir = getRecordDir();

		if (dir == null || dir.length() == 0) {
			return null;
		}
		return String.format("%s/%s", dir, "tempChat.amr");
	}
	/**
	 * 聊天记录录音新文件
	 */
	public static String getChatNewRecordFile(){
		String dir = getRecordDir();

		if (dir == null || dir.length() == 0) {
			return null;
		}
		// The name is the current time in milliseconds plus ".amr", for example
		// "<record>/1700000000000.amr"; two calls in the same millisecond yield the same path.
		return new StringBuilder(dir).append("/").append(System.currentTimeMillis()).append(".amr").toString();
	}

	/**
	 * Each helper from here to getNoiseTempFilename returns a fixed name inside the record folder,
	 * so repeated recordings reuse and overwrite the same temp file.
	 */
	public static String getRecordTmpfilename() {
		String dir = getRecordDir();

		if (dir == null || dir.length() == 0) {
			return "";
		}
		return String.format("%s/%s", dir, RECORD_TMP_FILENAME);
	}

	public static String getRecordMp3filename() {
		String dir = getRecordDir();

		if (dir == null || dir.length() == 0) {
			return "";
		}
		return String.format("%s/%s", dir, RECORD_MP3_FILENAME);
	}

	public static String getRecordVideofilename() {
		String dir = getRecordDir();

		if (dir == null || dir.length() == 0) {
			return "";
		}
		return String.format("%s/%s", dir, RECORD_MV_FILENAME);
	}

	public static String getAccompanyfilename() {
		String dir = getRecordDir();

		if (dir == null || dir.length() == 0) {
			return "";
		}
		return String.format("%s/%s", dir, ACCOMPANY_TEMP_FILENAME);

	}

	public static String getMergeTempfilename() {
		String dir = getRecordDir();

		if (dir == null || dir.length() == 0) {
			return "";
		}
		return String.format("%s/%s", dir, MERAGE_TEMP_FILENAME);
	}

	public static String getReverbTempfilename() {
		String dir = getRecordDir();

		if (dir == null || dir.length() == 0) {
			return "";
		}
		return String.format("%s/%s", dir, REVERB_TEMP_FILENAME);
	}

	public static String getNoiseTempFilename() {
		String dir = getRecordDir();

		if (dir == null || dir.length() == 0) {
			return "";
		}
		return String.format("%s/%s", dir, RECORD_NOIZE_FILENAME);
	}

	/**
	 * The picture helpers from here on place fixed file names in the photo folder and return "" if
	 * it is unavailable.
	 */
	public static String getMainBackgroundFile() {
		String dir = getPhotoDir();

		if (dir == null || dir.length() == 0) {
			return "";
		}
		return String.format("%s/%s", dir, PIC_TEMP_MAIN_FILENAME);
	}

	public static String getActivityBackgroundFile() {
		String dir = getPhotoDir();

		if (dir == null || dir.length() == 0) {
			return "";
		}
		return String.format("%s/%s", dir, PIC_TEMP_ACTIVITY_FILENAME);
	}

	public static String getHomeActivityBackgroundFile() {
		String dir = getPhotoDir();

		if (dir == null || dir.length() == 0) {
			return "";
		}
		return String.format("%s/%s", dir, PIC_TEMP_HOME_ACTIVITY_FILENAME);
	}

	public static String getTempGifFile() {
		String dir = getPhotoDir();

		if (dir == null || dir.length() == 0) {
			return "";
		}
		return String.format("%s/%s", dir, PIC_TEMP_GIF_FILENAME);
	}

	public static String getCameraTmpfilename() {
		String dir = getPhotoDir();

		if (dir == null || dir.length() == 0) {
			return "";
		}
		return String.format("%s/%s", dir, CAMERA_TMP_FILENAME);
	}

	public static String getHeadImagefilename() {
		String dir = getPhotoDir();

		if (dir == null || dir.length() == 0) {
			return "";
		}
		return String.format("%s/%s", dir, HEADIMAGE_TMP_FILENAME);
	}

	/**
	 * Builds "<home>/cache" with the same pattern; an empty home gives "".
	 */
	public static String getCacheDir() {
		String home = getStorageHomeDir();
		String dir = "";

		if (home == null || home.length() == 0) {
			return dir;
		}

		dir = String.format("%s/%s", home, PATH_CACAHE);
		// 创建目录
		if (!new File(dir).exists()) {
			new File(dir).mkdir();
		}

		return dir;
	}

	/**
	 * Evaluates to 210.
	 */
	public static final int FILE_CHACHE_SUCCESS = 200 + 10;

	/**
	 * 判断外部存储空间是否可用
	 * 
	 * @return true or false
	 */
	public static boolean externalMemoryAvailable() {
		// Only MEDIA_MOUNTED counts; a read-only mount or a removed card makes this false.
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取系统内部存储空间剩余容量
	 * 
	 * @return 大小，单位为B
	 */
	public static long getAvailableInternalMemorySize() {
		// Uses the data partition even when external storage is mounted, so it always reports
		// internal space.
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Both factors are longs before multiplying, so large volumes do not overflow: 4,096-byte
		// blocks times 1,000,000 free blocks is 4,096,000,000 bytes, which is past the int range.
		return availableBlocks * blockSize;
	}

	/**
	 * 获取系统内部可用存储总容量
	 * 
	 * @return 大小，单位为B
	 */
	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	/**
	 * 获取系统外部存储空间剩余容量
	 * 
	 * @return 大小，单位为B；-1为SDCard不可用
	 */
	public static long getAvailableExternalMemorySize() {
		// -1 means external storage is not mounted; a real free size is never negative.
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;
		} else {
			return -1;
		}
	}

	/**
	 * 获取系统外部可用存储总容量
	 * 
	 * @return 大小，单位为B；-1为SDCard不可用
	 */
	public static long getTotalExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			return totalBlocks * blockSize;
		} else {
			return -1;
		}
	}

	/**
	 * 容量可用判断 优先使用外部存储空间
	 * 
	 * @return 可用内存大小，-1为不可用
	 */
	public static long getAvailableMemorySize() {
		// Because the state is checked here first, -1 comes back only if storage is unmounted
		// between this check and the one inside getAvailableExternalMemorySize; the internal
		// branch never returns -1.
		if (externalMemoryAvailable()) {
			return getAvailableExternalMemorySize();
		} else {
			return getAvailableInternalMemorySize();
		}
	}

	/**
	 * Extra names for the title, message and thumbnail data handed to a message screen.
	 */
	public static class ShowMsgActivity {
		public static final String STitle = "showmsg_title";
		public static final String SMessage = "showmsg_message";
		public static final String BAThumbData = "showmsg_thumb_data";
	}
	
	 /**
	  * Forwards to Home unchanged, with the same arguments and the same result.
	  */
	 public static int getHeaderCommandStamp(Context context, int command, Header[] headers)
	 {
		 return Home.getHeaderCommandStamp(context, command, headers);
	 }

	 /**
	  * Forwards to Home unchanged; headers pass through as given.
	  */
	 public static String getHeaderCommandText(Header[] headers)
	 {
		 return Home.getHeaderCommandText(headers);
	 }

	 // 将网络请求命令号映射为同步类型，未知命令返回0
	 public static int getSyncCommandFromHttp(int	command)
	 {
		 int result =0;
		 // For example, CMD_QUERY_ALL_SONG_BY_SPELL maps to 5 (SYNC_ALL_SONG). Any command not
		 // listed leaves result at its initial 0. The case labels must be distinct compile-time
		 // constants for this switch to compile.
		 switch(command){
		 case KalaOKProtocol.CMD_QUERY_ALL_SINGER_BY_SPELL: result=SYNC_ALL_SINGER;break;
		 case KalaOKProtocol.CMD_QUERY_ALL_SONG_BY_SPELL: result=SYNC_ALL_SONG;break;
		 case KalaOKProtocol.CMD_QUERY_SONG_LIST: result=SYNC_RECOMMEND_SONG_LIST;break;
		 case KalaOKProtocol.CMD_QUERY_ALL_TOPIC_SONG_CODE: result=SYNC_TOPIC_SONG_CODE;break;
		 case KalaOKProtocol.CMD_QUERY_ALL_TOPIC: result=SYNC_ALL_TOPIC_TEXT;break;
		 }
		return result; 
	 }

}
