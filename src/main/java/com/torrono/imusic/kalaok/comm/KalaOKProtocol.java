package com.torrono.imusic.kalaok.comm;

import android.content.res.Resources;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static, so callers use the class without creating instances. Because the class
 * is public and not final, a subclass can reach the protected table field and loader directly.
 */
public class KalaOKProtocol {
	/**
	 * A compile-time constant, so it can be concatenated into the host defaults below regardless
	 * of declaration order. It is the only host part here that no system property can override.
	 */
	public static final String SERVER_DOMAIN = "vendor.example"; //KaLaOK服务器根域名
	public static final String SERVER_HOST = System.getProperty("kalaok.server.host", "in-mobile-kalaok."+SERVER_DOMAIN);							//KaLaOK服务器站点
	/**
	 * Unlike SERVER_HOST, this value carries a port. With no property set it is
	 * "mobile-android-kalaok.vendor.example:8080". Every absolute upload and diy path below is
	 * built from it at class load.
	 */
	public static final String FILE_HOST_UPLOAD = System.getProperty("kalaok.file.host", "mobile-android-kalaok."+SERVER_DOMAIN+":8080");	//文件上传站点
	public static final String SHARE_HOST = System.getProperty("kalaok.share.host", "ack.share.example/us");
	/**
	 * Unlike the other host constants, this one is stored as a complete URL: the scheme is added
	 * here and the string ends with "/us/", so a caller can append a name directly.
	 */
	public static final String YX_SHARE_URL = "http://"+System.getProperty("kalaok.yx.share.host", "203.0.113.10:8080")+"/us/";
	public static final String ACK_HOST = System.getProperty("kalaok.ack.host", "203.0.113.20:8180");
	public static final String VOTE_HOST = System.getProperty("kalaok.vote.host", "203.0.113.20:8580");
	/**
	 * These three gzip database addresses are built from FILE_HOST_UPLOAD at class load. They must
	 * stay below that field, because Java rejects a simple-name forward reference to a static
	 * field inside a static initializer.
	 */
	public static final String URI_SY_SONG = "http://"+FILE_HOST_UPLOAD+"/resources/db/tbl_song.db.gz";
	public static final String URI_SY_SINGER = "http://"+FILE_HOST_UPLOAD+"/resources/db/tbl_singer.db.gz";
	public static final String URI_SY_TOPIC = "http://"+FILE_HOST_UPLOAD+"/resources/db/tbl_topic_song.db.gz";
	/**
	 * Takes exactly one %s, filled with the host. It adds no trailing slash, so getFullURL appends
	 * the "/" separator itself.
	 */
	public static final String SERVER_URL_FMT = "http://%s";
	/**
	 * Command numbers serve as keys into the table built by loadCommandURL. The values are grouped
	 * by feature rather than kept in order, and they have gaps (55 to 59 are unused), so each
	 * command has to be registered by hand; a range loop would not cover them.
	 */
	public static final int CMD_USER_REGISTE = 1;//注册
	public static final int CMD_USER_LOGIN = 2;//登录
	public static final int CMD_QUERY_USER_INFO = 3;//查询用户详细信息
	public static final int CMD_MODIFY_USER_INFO = 4;//个人信息修改
	public static final int CMD_QUERY_PLAYER_INFO = 5;//查询用户基本信息(头像、等级、个性签名)
	public static final int CMD_QUERY_ACHIEVEMENT = 6;//查询用户成就楼
	public static final int CMD_FOLLOW_USER = 7;//关注用户
	public static final int CMD_QUERY_FOLLOW_LIST = 8;//查询关注用户列表
	public static final int CMD_QUERY_FANS_LIST = 9;//查询粉丝列表
	public static final int CMD_UPLOAD_PICTURE = 10;//上传背景图片
	public static final int CMD_DELETE_PICTURE = 11;//删除背景图片
	public static final int CMD_QUERY_PICTURE_LIST = 12;//查询默认背景图片
	
	/**
	 * Commands 13 to 54 cover the catalogue, works, comments, challenges and related user actions.
	 * Most of them map to relative paths on SERVER_HOST.
	 */
	public static final int CMD_QUERY_TOPIC_CLASS = 13;//查询主题分类
	public static final int CMD_QUERY_TOPIC = 14;//查询主题下歌曲列表
	public static final int CMD_QUERY_SONG_LIST = 15;//查询主题下歌曲列表
	public static final int CMD_QUERY_SONG_INFO = 16;
	public static final int CMD_SPELL_SEARCH = 17;//搜索
	public static final int CMD_SEARCH_SINGER = 18;//歌手搜索
	public static final int CMD_SEARCH_SONG = 19;//歌曲搜索
	public static final int CMD_QUERY_SONG_FROM_SINGER = 20;//根据歌手id查询该歌手的所有歌曲
	public static final int CMD_UPLOAD_WORKS = 21;//上传作品
	public static final int CMD_QUERY_WORKS_INFO = 22;//查询用户作品信息
	public static final int CMD_QUERY_WORKS_LIST = 23;//查询用户作品信息列表
	public static final int CMD_DELETE_WORKS = 24;//删除作品
	public static final int CMD_COMMENT_WORKS = 25;//作品评论
	public static final int CMD_COMMENT_REPLY = 26;//回复作品评论
	public static final int CMD_QUERY_WORKS_COMMENT = 27;//查询作品评论
	public static final int CMD_QUERY_COMMENT_REPLY = 28;//查询作品评论的回复
	public static final int CMD_ENCOURAGE_WORKS = 29;//赞作品
	public static final int CMD_CHALLENGE_LAUNCH = 30;//发起挑战
	public static final int CMD_QUERY_CHALLENGE = 31;//查询挑战详情
	public static final int CMD_QUERY_CHALLENGE_LIST = 32;//查询挑战列表
	public static final int CMD_QUERY_HIS_CHALLENGE_LIST = 33;//查询历史挑战列表
	public static final int CMD_CHALLENGE_VOTE = 34;//挑战投票
	public static final int CMD_BIND_ACCOUNT = 35;//绑定账号
	public static final int CMD_QUERY_ALL_TOPIC = 36;//查询所有主题
	public static final int CMD_QUERY_HOT_WORKS = 37;//查询最热作品
	public static final int CMD_QUERY_HOT_AUTHOR = 38;//查询最热作者
	/**
	 * This number and CMD_QUERY_WORKS_DETAIL_LIST below have no inline note. Their paths are the
	 * similarly named URI_ constants, and that pairing is made in loadCommandURL.
	 */
	public static final int CMD_FIND_PERSON = 39;
	public static final int CMD_QUERY_WORKS_DETAIL_LIST = 40;
	public static final int CMD_QUERY_NEWEST = 41;//最新推荐列表
	public static final int CMD_FIND_OPPONENT_WORKS = 42;//搜索对手实力列表
	public static final int CMD_LISTEN_WORKS = 43;//点击作品
	public static final int CMD_SET_WORKS_SHARE = 44;//设置作品的分享状态
	public static final int CMD_GET_RECOMMEND = 45;
	public static final int CMD_FIND_RINGID = 46;//搜索彩印铃音ringId
	public static final int CMD_FIND_PHONE_NUMBER = 47;//搜索手机号码
	public static final int CMD_UPDATE_VERSION = 48;//轻量级检测升级
	public static final int CMD_MESSAGE_SUGGESTION = 49;//用户意见反馈
	public static final int CMD_UPLOAD_BACKGROUND_PICKTURE = 50;//手机背景图上传
	public static final int CMD_QUERY_BACKGROUND_PICKTURE = 51;//手机背景图查询
	public static final int CMD_DELETE_BACKGROUND_PICKTURE = 52;//手机背景图删除
	public static final int CMD_CHALLENGE_ALL_LIST = 53;//查询所有正在挑战
	public static final int CMD_GET_RESPONSE_MESSAGE = 54;//获取请求响应信息
	/**
	 * Commands 62 to 64 and their _EX versions 74 to 76 are registered with the same three paths,
	 * so each pair returns an identical URL from getCommandURL.
	 */
	public static final int CMD_QUERY_ALL_SONG_BY_SPELL = 62;
	public static final int CMD_QUERY_ALL_SINGER_BY_SPELL = 63;
	public static final int CMD_QUERY_ALL_TOPIC_SONG_CODE = 64;
	public static final int CMD_QUERY_MAIN_BOARD = 60;//主页排行榜
	public static final int CMD_QUERY_BOUND_LIST = 61;//已绑定账号列表查询
	/**
	 * These _EX numbers have no paths of their own; loadCommandURL reuses
	 * URI_QUERY_ALL_SONG_BY_SPELL and its two siblings for them.
	 */
	public static final int CMD_QUERY_ALL_SONG_BY_SPELL_EX = 74;
	public static final int CMD_QUERY_ALL_SINGER_BY_SPELL_EX = 75;
	public static final int CMD_QUERY_ALL_TOPIC_SONG_CODE_EX = 76;
	public static final int CMD_QUERY_USER_BOARD_LIST = 77;//用户作品排行列表
	public static final int CMD_QUERY_USER_IS_ATTENTION = 78;//查询是否已关注用户
	public static final int CMD_QUERY_USER_IS_CRBTED = 79;//用户 彩印情况查询
	public static final int CMD_SET_USER_OPEN_CRBT = 80;//用户开通彩印
	public static final int CMD_SET_USER_CLOSE_CRBT = 81;//用户关闭彩印
	public static final int CMD_UPLOAD_USER_CRBT = 82;//用户开通彩印上传作品
	public static final int CMD_SEND_VERIFY_CODE = 83;//发送验证码
	public static final int CMD_CHECK_VERIFY_CODE = 84;//核对验证码
	public static final int CMD_QUERY_NOREAD_COMMEND = 85;//查询未读作品评论
	/**
	 * Number 88 is not assigned. CMD_NEW_HOME and CMD_HOT_HOME both resolve to the main-board
	 * path, the same one used by CMD_QUERY_MAIN_BOARD.
	 */
	public static final int CMD_SEARCH_HOME = 86;
	public static final int CMD_NEW_HOME = 87;
	public static final int CMD_HOT_HOME = 89;
	public static final int CMD_SUBJECT_HOME = 90;//作品专题
	public static final int CMD_UNREAD_HOME = 91;//通知
	public static final int CMD_SUBJECT = 93;//作品专题
	public static final int CMD_USER_REMOVE_BIND = 92;//解除第三方绑定
	public static final int CMD_GET_FILE_LENGTH = 94;//得到我的作品文件的长度
	public static final int CMD_HELP_INFO = 66;//帮助
	public static final int CMD_HELP_ABOUT = 67;//关于
	public static final int CMD_HELP_COPYRIGHT = 68;//版权
	public static final int CMD_QUERY_USER_NOREAD_COUNT = 70;//用户未读信息数量
	public static final int CMD_QUERY_SYSTEM_NOTIFY = 65;//系统通知
	public static final int CMD_QUERY_USER_RANKING = 69;//查询我的排名
	public static final int CMD_QUERY_TRENDS_NOREAD_COUNT = 71;
	public static final int CMD_QUERY_TRENDS_WORKS_LIST = 72;
	public static final int CMD_FIND_PHONE_FROM_IMSI = 73;
	/**
	 * These two values sit outside the 1 to 255 block used by most commands. As map keys they are
	 * looked up in the same way as any other number.
	 */
	public static final int CMD_QUERY_SYSTEM_PROVINCE = 257;//查询放行省份
	public static final int CMD_QUERY_USER_WORKS = 258;//我的作品信息列表
	
	/**
	 * The MV match group uses 101 to 115, and its paths share the mv_match/ prefix except for two
	 * under works/. CMD_ACTIVITY_QUERY_RULE (116) continues this run further down.
	 */
	public static final int CMD_MV_MATCH_SIGN_UP = 101;
	public static final int CMD_MV_MATCH_UPLOAD = 102;
	public static final int CMD_MV_MATCH_QUERY_AUTHOR_LIST = 103;
	public static final int CMD_MV_MATCH_VOTE = 104;
	public static final int CMD_MV_MATCH_DELETE = 105;
	public static final int CMD_MV_MATCH_COMMENT_WORKS = 106;
	public static final int CMD_MV_MATCH_COMMENT_REPLY = 107;
	public static final int CMD_MV_MATCH_QUERY_WORKS_COMMENT = 108;
	public static final int CMD_MV_MATCH_QUERY_COMMENT_REPLY = 109;
	public static final int CMD_MV_MATCH_MODIFY_SIGN_UP = 110;
	public static final int CMD_MV_MATCH_QUERY_SIGN_UP = 111;
	public static final int CMD_MV_MATCH_SET_WORKS_SHARE = 112;
	public static final int CMD_MV_MATCH_QUERY_RECOMMEND_WORKS = 113;
	public static final int CMD_MV_MATCH_QUERY_GAMEING_WORKS = 114;
	public static final int CMD_MV_MATCH_MANAGER_LOGIN = 115;
	
	/**
	 * Activity commands 120 to 130 are declared out of numeric order (126 comes before 124), which
	 * is harmless because lookup goes only by value.
	 */
	public static final int CMD_POPULARIZE_LIST = 120;// 活动列表
	public static final int CMD_POPULARIZE_ZONE = 121;// 活动专区列表
	public static final int CMD_POPULARIZE_ENTRIES = 122;// 活动作品列表
	public static final int CMD_SING_UP_FOR = 123;// 活动报名
	public static final int CMD_CHECK_USER = 126;// 活动查询用户激活
	public static final int CMD_POPULARIZE_VOTE = 124;// 活动投票
	public static final int CMD_ACTIVED_USER = 125;//激活用户 
	public static final int CMD_ZONE_BG_CHANGED = 235;//修改专区背景
	public static final int CMD_CHRISTMAS = 228;//圣诞活动  、查询活动所需要的信息
	public static final int CMD_CHRISTMAS_WORKS = 229;//查询分享者所上传的作品列表
	public static final int CMD_CHRISTMAS_SHARE = 230;//分享
	public static final int CMD_ACTIVITY_QUERY_RULE = 116;//活动规则
	
	/**
	 * Commands 127 and 128 are declared here, but neither gets a put in loadCommandURL, so
	 * getCommandURL returns null for them.
	 */
	public static final int CMD_POPULARIZE_SYNOPSIS = 127;// 活动简介
	public static final int CMD_POPULARIZE_RILES = 128;// 活动规则
	public static final int CMD_INVOLVED_ACTIVITYS = 129;// 已参加活动列表
	public static final int CMD_HOME_POPULARIZE_LOGO = 130;// 推广专区编辑图标列表
	public static final int CMD_QUERY_WORKS_TYPE = 131;// 作品曲调风格类型
	public static final int CMD_QUERY_WORKS_BY_TYPE = 132;// 作品曲调风格类型
	public static final int CMD_QUERY_BOARD_LOGO_LIST = 133;
	public static final int CMD_QUERY_IS_CRBT_USER = 134;// 判断是否是彩印用户
	public static final int CMD_SEND_SUBSCRIBE_SMS = 135;
	public static final int CMD_ORDING_SUBSCRIBE = 136;
	/**
	 * Numbers 200 to 245 are another block, added later in the sequence. Each one still needs its
	 * own put in loadCommandURL before getCommandURL can resolve it.
	 */
	public static final int CMD_QUERY_ALL_WORKS_LISST = 200;
	public static final int CMD_QUERY_POPULARIZE_MUSIC_LIST = 201;
	public static final int CMD_QUERY_DEL_NOTIFY = 202;
	public static final int CMD_QUERY_REPORT = 203;
	public static final int CMD_QUERY_DAILY_STAR = 204;
	public static final int CMD_QUERY_HOME_LOGOS = 205;
	public static final int CMD_QUERY_ACTIVITY_MAKE = 206;
	public static final int CMD_QUERY_COMMENT_TRENDS = 208;// 获取评论动态列表信息
	public static final int CMD_QUERY_PARAMTER_VALUE = 209;//查询系统参数项值
	public static final int CMD_KB_EXCHANGER_FLOWER = 210;//K币兑换鲜花
	public static final int CMD_QUERY_WORKS_TRENDS = 207;// 获取作品动态列表信息
	public static final int CMD_EDIT_USER_PROVINCE = 211;// 编辑用户省份
	public static final int CMD_REGISTE_VISITOR= 212;// 游客注册
	public static final int CMD_REGISTE_WEIBO= 213;// 微博注册
	public static final int CMD_USERNAME_LOGON= 214;// 用户名登录
	public static final int CMD_FIND_SOUND_TEACHER_HOME= 215;// 发声教练首页
	public static final int CMD_FIND_SOUND_TEACHER_VOTE= 216;// 发声教练首页给评论投票
	public static final int CMD_KALAOK_INFORM= 217;// 举报作品发歌曲错误
	public static final int CMD_QUERY_SAY_STAR = 218;//一句话歌星
	public static final int CMD_QUERY_CHILDREN_MV = 219;//少儿MV查询用户详情
	public static final int CMD_QUERY_CHILDREN_MV_VOTE = 220;//mv大赛投票
	public static final int CMD_QUERY_CHILDREN_MV_VOTE_PHONE = 221;//MV大赛投票获取用户电话
	public static final int CMD_QUERY_CHILDREN_MV_GET_PHONE = 222; //MV大赛查询电话
	public static final int CMD_QUERY_CHILDREN_MV_SEARCH = 223; //MV大赛查询用户信息
	public static final int CMD_QUERY_HOME_RECOMMEND = 224; //首页首页推荐
	public static final int CMD_REGIST_ACK_USER = 225; //注册成ACK用户
	public static final int CMD_QUERY_QUESTION_ANSWER = 226; //用于审核用户回答安全问题答案是否正确
	public static final int CMD_EDIT_USERNAME_PASSWORD = 227; //编辑用户昵称和密码
	/**
	 * The CMD_N_ commands map to the URI_N_ paths further down; 233 uses a path constant named
	 * ..._RECOMMENDS_BY_TYPE, spelled with a plural.
	 */
	public static final int CMD_N_QUERY_USER_SONG_BY_CODE = 231;
	public static final int CMD_N_QUERY_SONG_BY_CODE = 232;
	public static final int CMD_N_QUERY_RECOMMEND_BY_TYPE = 233;
	public static final int CMD_ACHIEVEMENT = 234; //成就楼
	public static final int CMD_HOT_TOP_LIST = 236; //热门排行榜
	public static final int CMD_UPLOAD_FILE = 237; //支持断点续传 上传文件源
	public static final int CMD_HOME_TAG = 238; //用户标签
	public static final int CMD_PLAYING_VOTE = 239;
	public static final int CMD_SEACH_KEY_RECOMMEND = 240; //热门搜索 查询
	public static final int CMD_INSEART_SEARCH_KEY = 241; //增加搜索记录
	public static final int CMD_STATISTICS_PAGE = 242;   //页面访问统计
	public static final int CMD_STATISTICS_ACTION = 243;   //点击访问统计
	public static final int CMD_GET_REMOTE_TIME = 244;   //得到远程服务器当前时间
	public static final int CMD_QUERY_CHAT_RULE = 245;   //查询聊天服务启用性（提示、允许、禁止、仅好友）
	public static final int CMD_UPDATE_CHAT_RULE = 256;   //更新聊天规则
	/**
	 * Both of these numbers resolve to absolute URLs on VOTE_HOST rather than SERVER_HOST.
	 */
	public static final int CMD_QUERY_VOTER_LIST = 1001;   //查询投票详细信息
	public static final int CMD_VOTER_VOTE = 1002;   //投票
	/**
	 * 300 to 303 are registered in loadCommandURL alongside the download and ordering paths
	 * declared near the end of the path list.
	 */
	public static final int CMD_SAVE_DOWNLOAD_COUNT = 301; //保存下载量
	public static final int CMD_QUERY_DOWNLOAD_BY_ID = 300;
	public static final int CMD_ORDER_MUSIC_BY_ID = 302; //专属铃声  订购
	public static final int CMD_QUERY_CRBT_BY_ID = 303; //查询是否已订购彩印
	
	/** 放行批量命令号  */
	public static final int CMD_APP_MULT_CMD = 2011;
	
	public static final String FIELD_USER_NAME="user_name";
	public static final String FIELD_USER_PWD="user_pwd";
	public static final String FIELD_USER_ID="user_id";
	public static final String FIELD_RESULT="result";
	public static final String FIELD_CODE_SPEED="code_speed";
	public static final String FIELD_FORMAT="format";
	public static final String FIELD_TYPE="type";
	
	
	/** 活动规则页面 */
	public static final String URI_ACTIVITY_QUERY_RULE = "resources/rule/activityrule.html";
	/** 放行多命令 */
	public static final String URI_APP_MULT_CMD = "request/multi";
	/** 用户注册 */
	public static final String URI_USER_REGISTE = "user/register";
	/** 用户登录 */
	public static final String URI_USER_LOGIN = "user/login";
	/** 游客注册 */
	public static final String URI_REGISTE_VISITOR = "user/register_visitor";
	/** 微博注册 */
	public static final String URI_REGISTE_WEIBO= "user/register_weibo";
	/** 用户名登录 */
	public static final String URI_USERNAME_LOGON= "user/login_on";
	/** 用户个人基本信息查询 */
	public static final String URI_QUERY_USER_INFO = "user/query";
	/** 用户个人基本信息更新 */
	public static final String URI_MODIFY_USER_INFO = "user/modify";
	/** 查询用户基本信息 */
	public static final String URI_QUERY_PLAYER_INFO = "user/query_player_info";
	/** 查询用户成就楼 */
	public static final String URI_QUERY_ACHIEVEMENT = "user/query_player_achieve";
	/** 成就楼 */
	public static final String URL_CMD_ACHIEVEMENT = "user/query_achievement_info";
	/** 关注用户 */
	public static final String URI_FOLLOW_USER = "user/follow_user";
    /** 查询关注列表 */
    public static final String URI_QUERY_FOLLOW_LIST = "user/query_follow_list";
    /** 查询粉丝列表 */
    public static final String URI_QUERY_FANS_LIST = "user/get_fans_list";
	/** 上传照片 */
	public static final String URI_UPLOAD_PICTURE = "http://"+FILE_HOST_UPLOAD+"/user/upload_picture";
	/** 删除背景图片 */
	public static final String URI_DELETE_PICTURE = "user/delete_picture";
	/** 查询所有的背景图片 */
	public static final String URI_QUERY_PICTURE_LIST = "user/query_picture_list";
	/** 歌曲主题查询 */
	public static final String URI_QUERY_TOPIC_CLASS = "music/query_topic_class";
	/** 歌曲主题查询 */
	public static final String URI_QUERY_TOPIC = "music/query_topic";
	/** 歌曲数据查询 */
	public static final String URI_QUERY_SONG_LIST = "music/query_list";
	/** 歌曲数据查询 */
	public static final String URI_QUERY_SONG_INFO = "music/query_list_from_id";
	/** 根据首字母搜索歌曲 */
	public static final String URI_SPELL_SEARCH = "music/search_general";
	/** 根据首字母搜索歌手 */
	public static final String URI_SEARCH_SINGER = "music/search_singer";
	/** 根据首字母搜索歌曲 */
	public static final String URI_SEARCH_SONG = "music/search_song";
	/** 根据歌手查询歌曲 */
	public static final String URI_QUERY_SONG_FROM_SINGER = "music/get_song_from_singer";
	/** 上传作品 */
	public static final String URI_UPLOAD_WORKS = "http://"+FILE_HOST_UPLOAD+"/works/upload";
	/** 断点续传上传文件 */
	public static final String URI_UPLOAD_FILE = "http://"+FILE_HOST_UPLOAD+"/works/point_upload_works";
	/** 查询作品 */
	public static final String URI_QUERY_WORKS_INFO = "works/query_info";
	/** 查询作品列表 */
	public static final String URI_QUERY_WORKS_LIST = "works/query_author_list";
	
	/**
	 * Registered under CMD_QUERY_ALL_WORKS_LISST (200). As a relative path, it ends up on
	 * SERVER_HOST.
	 */
	public static final String URI_QUERY_ALL_WORKS_LIST = "works/query_all_works";
	
	/** 删除作品 */
	public static final String URI_DELETE_WORKS = "works/delete";
	/** 评论作品 */
	public static final String URI_COMMENT_WORKS = "works/comment";
	/** 回复作品评论 */
	public static final String URI_COMMENT_REPLY = "works/comment_reply";
	/** 查询作品评论 */
	public static final String URI_QUERY_WORKS_COMMENT = "works/query_works_comment";
	/** 查询作品评论回复 */
	public static final String URI_QUERY_COMMENT_REPLY = "works/query_comment_reply";
	/** 赞作品 */
	public static final String URI_ENCOURAGE_WORKS = "works/encourage";
	/** 发起挑战 */
	public static final String URI_CHALLENGE_LAUNCH = "challenge/launch";
	/** 查询挑战 */
	public static final String URI_QUERY_CHALLENGE = "challenge/query";
	/** 查询挑战列表 */
	public static final String URI_QUERY_CHALLENGE_LIST = "challenge/query_list";
	/** 查询所有正在挑战*/
	public static final String URI_CHALLENGE_ALL_LIST = "challenge/query_all_list";
	/** 查询历史挑战列表 */
	public static final String URI_QUERY_HIS_CHALLENGE_LIST = "challenge/query_history_list";
	/** 挑战投票 */
	public static final String URI_CHALLENGE_VOTE = "challenge/vote_1vs1";
	/** 绑定账号 */
	public static final String URI_BIND_ACCOUNT = "user/bind_account";
	/** 查询所有主题 */
	public static final String URI_QUERY_ALL_TOPIC = "music/query_all_topic";
	/** 查询最热作品 */
	public static final String URI_QUERY_HOT_WORKS = "works/query_hot_works";
	/** 查询最热作者 */
	public static final String URI_QUERY_HOT_AUTHOR = "works/query_hot_authors";
	public static final String URI_FIND_PERSON = "user/find_person";
	public static final String URI_QUERY_WORKS_DETAIL_LIST = "works/query_works_detail_list";
	/** 最新推荐列表 */
	public static final String URI_QUERY_NEWEST = "form/get_newest";
	/** 搜索对手作品  */
	public static final String URI_FIND_OPPONENT_WORKS = "challenge/find_opponent_works";
	/** 点击作品  */
	public static final String URI_LISTEN_WORKS = "works/listen";
	/** 设置作品的分享状态*/
	public static final String URI_SET_WORKS_SHARE="works/set_works_share";
	/** 推荐 */
	public static final String URI_GET_RECOMMEND = "form/get_mobile_recommend";
	/** 搜索彩印铃音RingId  */
	public static final String URI_FIND_RINGID = "imusic/find_ring_by_music_name";
	/** 搜索手机号码  */
	public static final String URI_FIND_PHONE_NUMBER = "http://"+FILE_HOST_UPLOAD+"/user/url_request";
	/**
	 * Registered under CMD_UPDATE_VERSION (48). The constant's name is spelled differently from
	 * the command's, so search by value when tracing it.
	 */
	public static final String URI_UPDATE_VIERSION = "version/detect";
	public static final String URI_MESSAGE_SUGGESTION = "message/up_suggestion";
	public static final String URI_GET_RESPONSE_MESSAGE = "message/get_message";

	/** mv比赛  比赛报名  */
	public static final String URI_MV_MATCH_SIGN_UP = "mv_match/sign_up";
	/** mv比赛  上传作品  */
	public static final String URI_MV_MATCH_UPLOAD = "http://"+FILE_HOST_UPLOAD+"/mv_match/upload";
	/** mv比赛  查询作者作品  */
	public static final String URI_MV_MATCH_QUERY_AUTHOR_LIST = "mv_match/query_author_list";
	/** mv比赛  mv比赛投票 */
	public static final String URI_MV_MATCH_VOTE = "mv_match/vote";
	/** mv比赛  mv比赛删除 */
	public static final String URI_MV_MATCH_DELETE = "mv_match/delete";
	/** mv比赛  评论作品 */
	public static final String URI_MV_MATCH_COMMENT_WORKS = "mv_match/comment_works";
	/** mv比赛  回复评论 */
	public static final String URI_MV_MATCH_COMMENT_REPLY = "mv_match/comment_reply";
	/** mv比赛  查询作品评论 */
	public static final String URI_MV_MATCH_QUERY_WORKS_COMMENT = "mv_match/query_works_comment";
	/** mv比赛  查询回复评论 */
	public static final String URI_MV_MATCH_QUERY_COMMENT_REPLY = "mv_match/query_comment_reply";
	/** mv比赛  修改报名信息 */
	public static final String URI_MV_MATCH_MODIFY_SIGN_UP = "mv_match/modify_sign_up";
	/** mv比赛  查询报名 */
	public static final String URI_MV_MATCH_QUERY_SIGN_UP = "mv_match/query_sign_up";
	/** mv比赛  设置share分享属性  */
	public static final String URI_MV_MATCH_SET_WORKS_SHARE = "works/video_works_share";
	/** mv比赛  查询推荐 */
	public static final String URI_MV_MATCH_QUERY_RECOMMEND_WORKS = "mv_match/recommend_works";
	/** mv比赛  查询作品数 */
	public static final String URI_MV_MATCH_QUERY_GAMEING_WORKS = "works/upload_count";
	/** mv比赛  管理员登录 */
	public static final String URI_MV_MATCH_MANAGER_LOGIN = "mv_match/admin_login";
	
	
	/**
	 * Registered under CMD_QUERY_BOARD_LOGO_LIST (133).
	 */
	public static final String URI_QUERY_BOARD_LOGO_LIST = "works/query_board_top_logo_list";
	/**主页排行榜*/
	public static final String URI_QUERY_MAIN_BOARD="works/query_board";
	/**查询已绑定账号列表*/
	public static final String URI_QUERY_BOUND_LIST="user/query_bound_list";
	/**
	 * Each of these three paths backs two command numbers, the plain one and its _EX partner.
	 */
	public static final String URI_QUERY_ALL_SONG_BY_SPELL="music/query_all_song_by_spell";
	public static final String URI_QUERY_ALL_SINGER_BY_SPELL="music/query_all_singer_by_spell";
	public static final String URI_QUERY_ALL_TOPIC_SONG_CODE="music/query_all_topic_song_code";
	public static final String URI_QUERY_USER_BOARD_LIST="user/query_user_board";
	public static final String URI_QUERY_USER_IS_ATTENTION="user/check_if_follow";
	/**
	 * The diy paths from here on are absolute on FILE_HOST_UPLOAD, so getFullURL keeps them as
	 * they are and they do not use SERVER_HOST.
	 */
	public static final String URI_QUERY_USER_IS_CRBTED="http://"+FILE_HOST_UPLOAD+"/diy/query_diy_business";
	/**开通彩印*/
	public static final String URI_SET_USER_OPEN_CRBT="http://"+FILE_HOST_UPLOAD+"/diy/diy_open";
	/**关闭彩印*/
	public static final String URI_SET_USER_CLOSE_CRBT="http://"+FILE_HOST_UPLOAD+"/diy/diy_close";
	/***开通彩印作品上传 */
	public static final String URI_UPLOAD_USER_CRBT="http://"+FILE_HOST_UPLOAD+"/diy/diy_upload";
	/**发送验证码*/
	public static final String URI_SEND_VIRIFY_CODE="http://"+FILE_HOST_UPLOAD+"/diy/send_verify_code";
	/**判断验证码*/
	public static final String URI_CHECK_VIRIFY_CODE="http://"+FILE_HOST_UPLOAD+"/diy/verify_code";
	/**
	 * Registered under CMD_QUERY_QUESTION_ANSWER (226).
	 */
	public static final String URI_QUERY_QUESTION_ANSWER="user/query_user_question";
	/**查询未读评论数 */
	public static final String URI_QUERY_NOREAD_COMMENT="works/query_no_read_comment_count";
	public static final String URI_FIND_PHONE_FROM_IMSI="http://"+FILE_HOST_UPLOAD+"/user/find_phonenumber_imsi";
	public static final String URI_SEACH_KEY_RECOMMEND= "search/recommend_key";
	public static final String URI_INSEART_SEARCH_KEY= "search/add_search_log";
	public static final String URI_GET_REMOTE_TIME= "activity_module/query_current_time";
	public static final String URI_QUERY_CHAT_RULE= "user/select_message_rule";
	public static final String URI_UPDATE_CHAT_RULE= "user/update_message_rule";
	public static final String URI_QUERY_USER_NOREAD_COUNT= "user/query_noread_count";
	public static final String URI_KALAOK_INFORM= "tip/tip_user_works";
	public static final String URI_QUERY_TRENDS_NOREAD_COUNT="user/query_trends_noread_by_user";
	public static final String URI_QUERY_USER_RANKING= "user/query_rank_no";
	public static final String URI_QUERY_TRENDS_WORKS_LIST= "works/query_works_trends_list";
	public static final String URI_QUERY_SYSTEM_NOTIFY= "user/query_system_info";
	public static final String URI_QUERY_SYSTEM_PROVINCE= "system/province_city_restrict";
	public static final String URI_QUERY_USER_WORKS= "works/query_user_works";
	public static final String URI_QUERY_HOME_RECOMMEND= "home/query_home_recommend";
	/**
	 * The URL_CMD_ prefix here does not mean an absolute URL. Like URI_ paths, these values lack a
	 * scheme and are joined to SERVER_HOST.
	 */
	public static final String URL_CMD_PLAYING_VOTE= "activity_module/query_works_activity_info";
	public static final String URL_CMD_QUERY_SAY_STAR= "activity_module/query_star_list";
	public static final String URL_CMD_FIND_SOUND_TEACHER_HOME= "activity_module/query_activity_teacher_remark";
	public static final String URL_CMD_FIND_SOUND_TEACHER_VOTE= "activity_module/teacher_remark_vote";
	/**
	 * These five are absolute on ACK_HOST, so getFullURL returns each one unchanged. They back
	 * commands 219 to 223.
	 */
	public static final String URL_CMD_QUERY_CHILDREN_MV="http://"+ACK_HOST+"/ack/player_info";
	public static final String URL_CMD_QUERY_CHILDREN_MV_VOTE="http://"+ACK_HOST+"/ack/player_vote";
	public static final String URL_CMD_QUERY_CHILDREN_MV_VOTE_PHONE="http://"+ACK_HOST+"/ack/insert_user_phone";
	public static final String URL_CMD_QUERY_CHILDREN_MV_GET_PHONE="http://"+ACK_HOST+"/ack/query_user_phone";
	public static final String URL_CMD_QUERY_CHILDREN_MV_SEARCH="http://"+ACK_HOST+"/ack/query_player_info";
	public static final String URI_REGIST_ACK_USER="user/register_ack_user";
	public static final String URI_EDIT_USERNAME_PASSWORD="user/edit_user_Name_and_pwd";
	
	public static final String URI_QUERY_WORKS_TRENDS= "trends/user_works_trends";
	public static final String URL_CMD_HOT_TOP_LIST= "works/query_user_works_rank";
	/**
	 * Absolute on VOTE_HOST. They back commands 1001 and 1002.
	 */
	public static final String URI_QUERY_VOTER_LIST= "http://"+VOTE_HOST+"/vote-system/player/info";
	public static final String URI_VOTER_VOTE= "http://"+VOTE_HOST+"/vote-system/player/vote";
	public static final String URI_QUERY_IS_CRBT_USER= "http://"+FILE_HOST_UPLOAD+"/diy/is_crbt_user";
	public static final String URI_SEND_SUBSCRIBE_SMS= "http://"+FILE_HOST_UPLOAD+"/diy/send_subscribe_sms";
	public static final String URI_ORDING_SUBSCRIBE= "http://"+FILE_HOST_UPLOAD+"/diy/subscribe";
	public static final String URL_CMD_HOME_TAG = "user/query_user_note";

	/** 编辑用户省份 */
	public static final String URI_EDIT_USER_PROVINCE  = "user/edit_user_province";
	
	/** 查询系统参数项值 */
	public static final String URI_QUERY_PARAMTER_VALUE  = "query_system_paramter_value";
	
	/** K币兑换鲜花 */
	public static final String URI_KB_EXCHANGER_FLOWER  = "exchange/kb_exchange_flower";
	public static final String URI_QUERY_COMMENT_TRENDS = "trends/user_comment_trends";
	
	public static final String URI_USER_REMOVE_BIND = "user/remove_bind";
	public static final String URI_QUERY_WORKS_TYPE = "works/query_works_types";
	public static final String URI_QUERY_WORKS_BY_TYPE="works/query_works_by_type_code";
	public static final String URI_N_QUERY_USER_SONG_BY_CODE = "works/query_user_work_by_song_code";
	public static final String URI_N_QUERY_SONG_BY_CODE = "works/query_works_by_song_code";
	public static final String URI_N_QUERY_RECOMMENDS_BY_TYPE = "home/query_recommends_by_type";
	public static final String URI_SAVE_DOWNLOAD_COUNT = "works/save_downLoad_count";
	public static final String URI_QUERY_DOWNLOAD_BY_ID = "works/query_download_by_id";
	public static final String URI_ORDER_MUSIC_BY_ID = "/works/order_music_by_id";
	public static final String URI_QUERY_CRBT_BY_ID = "/works/query_crbt_by_id";
    
    /**
     * Static pages, like URI_ACTIVITY_QUERY_RULE, stored under resources/ on SERVER_HOST and
     * reached by commands 66 to 68.
     */
    public static final String URI_HELP_INFO="resources/help/help.html";
    public static final String URI_HELP_ABOUT="resources/help/about.html";
    public static final String URI_HELP_COPYRIGHT="resources/help/copyright.html";
	
    /**
     * URL_CMD_UNREAD_HOME just below has the same path as URI_QUERY_NOREAD_COMMENT, so commands 91
     * and 85 resolve to the same URL.
     */
    public static final String URL_CMD_SEARCH_HOME = "works/search_works";
    /**作品专题 **/
    public static final String URL_CMD_SUBJECT_HOME = "works/list_works_special";
    /**通知 **/
    public static final String URL_CMD_UNREAD_HOME = "works/query_no_read_comment_count";
    /**
     * Registered under CMD_SUBJECT (93). URL_CMD_GET_PATH_LENGTH on the next line backs
     * CMD_GET_FILE_LENGTH (94).
     */
    public static final String URL_CMD_SUBJECT = "works_special/list_special_works";
    public static final String URL_CMD_GET_PATH_LENGTH = "works/query_file_length";
    
	/**
	 * The activity paths from here on are relative and are matched to commands 120 to 135 and 200
	 * to 229 in loadCommandURL.
	 */
	public static final String URL_CMD_ACTIVED_USER = "activity_module/activate_user";//激活
	public static final String URL_CMD_CHECK_USER = "activity_module/query_if_activate";//查询是否激活
	public static final String URL_CMD_ZONE_BG_CHANGED = "user/modify_space_background";//修改专区背景
	public static final String URL_CMD_SING_UP_FOR = "activity_module/sing_up_activity";// 活动报名
	public static final String URL_CMD_POPULARIZE_LIST = "activity_module/query_activity_list";// 活动列表
	public static final String URL_CMD_POPULARIZE_ZONE = "activity_module/query_activity_zone_list";// 活动专区列表
	public static final String URL_CMD_POPULARIZE_ENTRIES = "activity_module/query_activity_zone_works";// 活动作品列表
	public static final String URL_CMD_POPULARIZE_VOTE = "activity_module/vote";// 活动投票
	public static final String URL_CMD_INVOLVED_ACTIVITYS = "activity_module/query_user_activitys";// 已参加活动列表
	public static final String URL_CMD_HOME_POPULARIZE_LOGO = "activity_module/query_activity_logos";// 推广专区编辑图标列表
	public static final String URL_CMD_CHRISTMAS = "activity_module/query_activity_elements";
	/**
	 * Same path as URI_QUERY_WORKS_LIST, so commands 229 and 23 return identical URLs.
	 */
	public static final String URL_CMD_CHRISTMAS_WORKS = "works/query_author_list";
	public static final String URL_CMD_CHRISTMAS_SHARE = "activity_module/insert_activity_share";
	public static final String URL_CMD_STATISTICS_PAGE = "report/page_access_info";
	public static final String URL_CMD_STATISTICS_ACTION = "report/site_click_info";
	public static final String URL_CMD_QUERY_POPULARIZE_MUSIC_LIST="activity_module/query_activity_restrict_songs";
	public static final String URL_CMD_QUERY_DEL_NOTIFY="user/delete_system_info";
	public static final String URL_CMD_QUERY_REPORT="tip/song_error_tip";
	public static final String URL_CMD_QUERY_DAILY_STAR ="works/query_star_day_works";
	/**
	 * Same path as URL_CMD_HOME_POPULARIZE_LOGO, so commands 205 and 130 resolve to the same URL.
	 */
	public static final String URL_CMD_QUERY_HOME_LOGOS="activity_module/query_activity_logos";
	public static final String URL_CMD_QUERY_ACTIVITY_MAKE="activity_module/query_activity_make_if_start";
	
	/**命令号列表*/
	protected static HashMap<Integer, String> m_hashCommandURL = null;
	
	/**获取URL全地址 */
	public static String getFullURL(String url){
		String format = null;
		if(url==null)
			format = String.format(SERVER_URL_FMT, SERVER_HOST);
		else
		{
			if(url.startsWith("http://"))
				format = url;
			else
			{
				StringBuilder builder = new StringBuilder();
				builder.append(String.format(SERVER_URL_FMT, SERVER_HOST));
				builder.append("/");
				builder.append(url);
				format = builder.toString();
			}
		}
		// The result is never null, whatever the input, because every branch assigns format.
		return format;
	}
	
	/**得到全局的URL域名的 URL 地址 */
	public static String getRemoteUrl(){
		// This recomputes the same string as getFullURL(null) on each call. Since SERVER_HOST is
		// final, the result never changes while the process runs.
		return String.format(SERVER_URL_FMT, SERVER_HOST);
	}
	
	/** 读取命令URL */
	protected static HashMap<Integer, String> loadCommandURL(){
		// A new map is built on every call and returned without being stored here; getCommandURL
		// is what caches it. If the same number were put twice, HashMap.put would keep the later
		// URL.
		HashMap<Integer,String> hashCommandURL = new HashMap<Integer,String>();
		
		//////////每新增加一个放行接口需要在这里加一个命令号///////////////////////
		// 放行多命令
		hashCommandURL.put(CMD_APP_MULT_CMD, getFullURL(URI_APP_MULT_CMD));
		// Each path is resolved through getFullURL when the table is built. Relative ones get
		// SERVER_HOST, and absolute upload, ACK and vote URLs are kept unchanged.
		hashCommandURL.put(CMD_USER_REGISTE, getFullURL(URI_USER_REGISTE));
		hashCommandURL.put(CMD_USER_LOGIN, getFullURL(URI_USER_LOGIN));
		hashCommandURL.put(CMD_QUERY_USER_INFO, getFullURL(URI_QUERY_USER_INFO));
		hashCommandURL.put(CMD_MODIFY_USER_INFO, getFullURL(URI_MODIFY_USER_INFO));
		hashCommandURL.put(CMD_QUERY_PLAYER_INFO, getFullURL(URI_QUERY_PLAYER_INFO));
		hashCommandURL.put(CMD_QUERY_ACHIEVEMENT, getFullURL(URI_QUERY_ACHIEVEMENT));
		hashCommandURL.put(CMD_FOLLOW_USER, getFullURL(URI_FOLLOW_USER));
		hashCommandURL.put(CMD_QUERY_FOLLOW_LIST, getFullURL(URI_QUERY_FOLLOW_LIST));
		hashCommandURL.put(CMD_QUERY_FANS_LIST, getFullURL(URI_QUERY_FANS_LIST));
		hashCommandURL.put(CMD_UPLOAD_PICTURE, getFullURL(URI_UPLOAD_PICTURE));
		hashCommandURL.put(CMD_DELETE_PICTURE, getFullURL(URI_DELETE_PICTURE));
		hashCommandURL.put(CMD_QUERY_PICTURE_LIST, getFullURL(URI_QUERY_PICTURE_LIST));

		// The catalogue and works commands follow. Commands 23 and 229 both end up on the
		// works/query_author_list path.
		hashCommandURL.put(CMD_QUERY_ALL_TOPIC, getFullURL(URI_QUERY_ALL_TOPIC));
		hashCommandURL.put(CMD_QUERY_TOPIC_CLASS, getFullURL(URI_QUERY_TOPIC_CLASS));
		hashCommandURL.put(CMD_QUERY_TOPIC, getFullURL(URI_QUERY_TOPIC));
		hashCommandURL.put(CMD_QUERY_SONG_LIST, getFullURL(URI_QUERY_SONG_LIST));
		hashCommandURL.put(CMD_QUERY_SONG_INFO, getFullURL(URI_QUERY_SONG_INFO));
		hashCommandURL.put(CMD_SPELL_SEARCH, getFullURL(URI_SPELL_SEARCH));
		hashCommandURL.put(CMD_SEARCH_SINGER, getFullURL(URI_SEARCH_SINGER));
		hashCommandURL.put(CMD_SEARCH_SONG, getFullURL(URI_SEARCH_SONG));
		hashCommandURL.put(CMD_QUERY_SONG_FROM_SINGER, getFullURL(URI_QUERY_SONG_FROM_SINGER));
		hashCommandURL.put(CMD_UPLOAD_WORKS, getFullURL(URI_UPLOAD_WORKS));
		hashCommandURL.put(CMD_QUERY_WORKS_INFO, getFullURL(URI_QUERY_WORKS_INFO));
		hashCommandURL.put(CMD_QUERY_WORKS_LIST, getFullURL(URI_QUERY_WORKS_LIST));
		hashCommandURL.put(CMD_DELETE_WORKS, getFullURL(URI_DELETE_WORKS));
		hashCommandURL.put(CMD_COMMENT_WORKS, getFullURL(URI_COMMENT_WORKS));
		hashCommandURL.put(CMD_COMMENT_REPLY, getFullURL(URI_COMMENT_REPLY));
		hashCommandURL.put(CMD_QUERY_WORKS_COMMENT, getFullURL(URI_QUERY_WORKS_COMMENT));
		hashCommandURL.put(CMD_QUERY_COMMENT_REPLY, getFullURL(URI_QUERY_COMMENT_REPLY));
		hashCommandURL.put(CMD_ENCOURAGE_WORKS, getFullURL(URI_ENCOURAGE_WORKS));
		hashCommandURL.put(CMD_CHALLENGE_LAUNCH, getFullURL(URI_CHALLENGE_LAUNCH));
		hashCommandURL.put(CMD_QUERY_CHALLENGE, getFullURL(URI_QUERY_CHALLENGE));
		hashCommandURL.put(CMD_QUERY_CHALLENGE_LIST, getFullURL(URI_QUERY_CHALLENGE_LIST));
		hashCommandURL.put(CMD_QUERY_HIS_CHALLENGE_LIST, getFullURL(URI_QUERY_HIS_CHALLENGE_LIST));
		hashCommandURL.put(CMD_CHALLENGE_VOTE, getFullURL(URI_CHALLENGE_VOTE));
		hashCommandURL.put(CMD_CHALLENGE_ALL_LIST, getFullURL(URI_CHALLENGE_ALL_LIST));
		hashCommandURL.put(CMD_BIND_ACCOUNT, getFullURL(URI_BIND_ACCOUNT));
		hashCommandURL.put(CMD_QUERY_HOT_WORKS, getFullURL(URI_QUERY_HOT_WORKS));
		hashCommandURL.put(CMD_QUERY_HOT_AUTHOR, getFullURL(URI_QUERY_HOT_AUTHOR));
		hashCommandURL.put(CMD_FIND_PERSON, getFullURL(URI_FIND_PERSON));
		hashCommandURL.put(CMD_QUERY_WORKS_DETAIL_LIST, getFullURL(URI_QUERY_WORKS_DETAIL_LIST));
		hashCommandURL.put(CMD_QUERY_NEWEST, getFullURL(URI_QUERY_NEWEST));
		hashCommandURL.put(CMD_FIND_OPPONENT_WORKS, getFullURL(URI_FIND_OPPONENT_WORKS));
		hashCommandURL.put(CMD_LISTEN_WORKS, getFullURL(URI_LISTEN_WORKS));
		hashCommandURL.put(CMD_SET_WORKS_SHARE, getFullURL(URI_SET_WORKS_SHARE));
		hashCommandURL.put(CMD_GET_RECOMMEND, getFullURL(URI_GET_RECOMMEND));
		hashCommandURL.put(CMD_FIND_RINGID, getFullURL(URI_FIND_RINGID));
		hashCommandURL.put(CMD_FIND_PHONE_NUMBER, getFullURL(URI_FIND_PHONE_NUMBER));
		hashCommandURL.put(CMD_UPDATE_VERSION, getFullURL(URI_UPDATE_VIERSION));
		hashCommandURL.put(CMD_MESSAGE_SUGGESTION, getFullURL(URI_MESSAGE_SUGGESTION));
		hashCommandURL.put(CMD_GET_RESPONSE_MESSAGE, getFullURL(URI_GET_RESPONSE_MESSAGE));
		
		// MV match commands 101 to 115 are registered here. The upload entry is absolute on
		// FILE_HOST_UPLOAD; the others are relative.
		hashCommandURL.put(CMD_MV_MATCH_SIGN_UP, getFullURL(URI_MV_MATCH_SIGN_UP));
		hashCommandURL.put(CMD_MV_MATCH_UPLOAD, getFullURL(URI_MV_MATCH_UPLOAD));
		hashCommandURL.put(CMD_MV_MATCH_QUERY_AUTHOR_LIST, getFullURL(URI_MV_MATCH_QUERY_AUTHOR_LIST));
		hashCommandURL.put(CMD_MV_MATCH_VOTE, getFullURL(URI_MV_MATCH_VOTE));
		hashCommandURL.put(CMD_MV_MATCH_DELETE, getFullURL(URI_MV_MATCH_DELETE));
		hashCommandURL.put(CMD_MV_MATCH_COMMENT_WORKS, getFullURL(URI_MV_MATCH_COMMENT_WORKS));
		hashCommandURL.put(CMD_MV_MATCH_COMMENT_REPLY, getFullURL(URI_MV_MATCH_COMMENT_REPLY));
		hashCommandURL.put(CMD_MV_MATCH_QUERY_WORKS_COMMENT, getFullURL(URI_MV_MATCH_QUERY_WORKS_COMMENT));
		hashCommandURL.put(CMD_MV_MATCH_QUERY_COMMENT_REPLY, getFullURL(URI_MV_MATCH_QUERY_COMMENT_REPLY));
		hashCommandURL.put(CMD_MV_MATCH_MODIFY_SIGN_UP, getFullURL(URI_MV_MATCH_MODIFY_SIGN_UP));
		hashCommandURL.put(CMD_MV_MATCH_QUERY_SIGN_UP, getFullURL(URI_MV_MATCH_QUERY_SIGN_UP));
		hashCommandURL.put(CMD_MV_MATCH_SET_WORKS_SHARE, getFullURL(URI_MV_MATCH_SET_WORKS_SHARE));
		hashCommandURL.put(CMD_MV_MATCH_QUERY_RECOMMEND_WORKS, getFullURL(URI_MV_MATCH_QUERY_RECOMMEND_WORKS));
		hashCommandURL.put(CMD_MV_MATCH_QUERY_GAMEING_WORKS, getFullURL(URI_MV_MATCH_QUERY_GAMEING_WORKS));
		hashCommandURL.put(CMD_MV_MATCH_MANAGER_LOGIN, getFullURL(URI_MV_MATCH_MANAGER_LOGIN));
		hashCommandURL.put(CMD_ACTIVITY_QUERY_RULE, getFullURL(URI_ACTIVITY_QUERY_RULE));
		
		
		// Commands 87, 89 and 60 all receive the main-board URL, so getCommandURL returns the same
		// string for each of them.
		hashCommandURL.put(CMD_NEW_HOME, getFullURL(URI_QUERY_MAIN_BOARD));
		hashCommandURL.put(CMD_HOT_HOME, getFullURL(URI_QUERY_MAIN_BOARD));
		hashCommandURL.put(CMD_QUERY_MAIN_BOARD, getFullURL(URI_QUERY_MAIN_BOARD));
		hashCommandURL.put(CMD_QUERY_BOUND_LIST, getFullURL(URI_QUERY_BOUND_LIST));
		hashCommandURL.put(CMD_QUERY_ALL_SONG_BY_SPELL, getFullURL(URI_QUERY_ALL_SONG_BY_SPELL));
		hashCommandURL.put(CMD_QUERY_ALL_SINGER_BY_SPELL, getFullURL(URI_QUERY_ALL_SINGER_BY_SPELL));
		hashCommandURL.put(CMD_QUERY_ALL_TOPIC_SONG_CODE, getFullURL(URI_QUERY_ALL_TOPIC_SONG_CODE));
		// The _EX commands reuse the base paths, giving the same URLs as 62 to 64.
		hashCommandURL.put(CMD_QUERY_ALL_SONG_BY_SPELL_EX, getFullURL(URI_QUERY_ALL_SONG_BY_SPELL));
		hashCommandURL.put(CMD_QUERY_ALL_SINGER_BY_SPELL_EX, getFullURL(URI_QUERY_ALL_SINGER_BY_SPELL));
		hashCommandURL.put(CMD_QUERY_ALL_TOPIC_SONG_CODE_EX, getFullURL(URI_QUERY_ALL_TOPIC_SONG_CODE));
		// Notification, ranking and help commands follow. The help entries point to static HTML
		// pages under resources/help.
		hashCommandURL.put(CMD_QUERY_SYSTEM_NOTIFY, getFullURL(URI_QUERY_SYSTEM_NOTIFY));		
		hashCommandURL.put(CMD_QUERY_USER_RANKING, getFullURL(URI_QUERY_USER_RANKING));
		hashCommandURL.put(CMD_QUERY_USER_NOREAD_COUNT, getFullURL(URI_QUERY_USER_NOREAD_COUNT));
		hashCommandURL.put(CMD_QUERY_TRENDS_NOREAD_COUNT, getFullURL(URI_QUERY_TRENDS_NOREAD_COUNT));
		hashCommandURL.put(CMD_QUERY_TRENDS_WORKS_LIST, getFullURL(URI_QUERY_TRENDS_WORKS_LIST));
		hashCommandURL.put(CMD_FIND_PHONE_FROM_IMSI, getFullURL(URI_FIND_PHONE_FROM_IMSI));
		hashCommandURL.put(CMD_HELP_INFO, getFullURL(URI_HELP_INFO));
		hashCommandURL.put(CMD_HELP_ABOUT, getFullURL(URI_HELP_ABOUT));
		hashCommandURL.put(CMD_HELP_COPYRIGHT, getFullURL(URI_HELP_COPYRIGHT));
		hashCommandURL.put(CMD_QUERY_USER_BOARD_LIST, getFullURL(URI_QUERY_USER_BOARD_LIST));
		hashCommandURL.put(CMD_QUERY_USER_IS_ATTENTION, getFullURL(URI_QUERY_USER_IS_ATTENTION));
		hashCommandURL.put(CMD_QUERY_USER_IS_CRBTED, getFullURL(URI_QUERY_USER_IS_CRBTED));
		hashCommandURL.put(CMD_SET_USER_OPEN_CRBT, getFullURL(URI_SET_USER_OPEN_CRBT));
		hashCommandURL.put(CMD_SET_USER_CLOSE_CRBT, getFullURL(URI_SET_USER_CLOSE_CRBT));
		hashCommandURL.put(CMD_UPLOAD_USER_CRBT, getFullURL(URI_UPLOAD_USER_CRBT));
		hashCommandURL.put(CMD_SEND_VERIFY_CODE, getFullURL(URI_SEND_VIRIFY_CODE));
		hashCommandURL.put(CMD_CHECK_VERIFY_CODE, getFullURL(URI_CHECK_VIRIFY_CODE));
		hashCommandURL.put(CMD_QUERY_NOREAD_COMMEND, getFullURL(URI_QUERY_NOREAD_COMMENT));
		hashCommandURL.put(CMD_SEARCH_HOME, getFullURL(URL_CMD_SEARCH_HOME));
		hashCommandURL.put(CMD_SUBJECT_HOME, getFullURL(URL_CMD_SUBJECT_HOME));
		hashCommandURL.put(CMD_UNREAD_HOME, getFullURL(URL_CMD_UNREAD_HOME));
		hashCommandURL.put(CMD_SUBJECT, getFullURL(URL_CMD_SUBJECT));
			
		// Commands 92 and 94 are registered here, next to the home entries they were declared
		// with.
		hashCommandURL.put(CMD_USER_REMOVE_BIND, getFullURL(URI_USER_REMOVE_BIND));
		hashCommandURL.put(CMD_GET_FILE_LENGTH,getFullURL(URL_CMD_GET_PATH_LENGTH));
        
        // Commands 133 to 136 follow; 134 to 136 are absolute diy URLs on the upload host.
        hashCommandURL.put(CMD_QUERY_BOARD_LOGO_LIST, getFullURL(URI_QUERY_BOARD_LOGO_LIST));
        hashCommandURL.put(CMD_QUERY_IS_CRBT_USER, getFullURL(URI_QUERY_IS_CRBT_USER));
        hashCommandURL.put(CMD_SEND_SUBSCRIBE_SMS, getFullURL(URI_SEND_SUBSCRIBE_SMS));
        hashCommandURL.put(CMD_ORDING_SUBSCRIBE, getFullURL(URI_ORDING_SUBSCRIBE));
        hashCommandURL.put(CMD_QUERY_WORKS_TYPE,getFullURL(URI_QUERY_WORKS_TYPE));
        hashCommandURL.put(CMD_QUERY_WORKS_BY_TYPE,getFullURL(URI_QUERY_WORKS_BY_TYPE));
        
        // Activity registrations begin here. Command numbers 127 and 128 have constants but do not
        // appear in this group.
        hashCommandURL.put(CMD_POPULARIZE_LIST, getFullURL(URL_CMD_POPULARIZE_LIST)); // 活动列表
        hashCommandURL.put(CMD_POPULARIZE_ZONE, getFullURL(URL_CMD_POPULARIZE_ZONE)); // 活动专区列表
        hashCommandURL.put(CMD_POPULARIZE_ENTRIES, getFullURL(URL_CMD_POPULARIZE_ENTRIES)); // 活动作品列表
        hashCommandURL.put(CMD_SING_UP_FOR, getFullURL(URL_CMD_SING_UP_FOR)); // 活动报名
        hashCommandURL.put(CMD_CHECK_USER, getFullURL(URL_CMD_CHECK_USER)); // 查询用户激活否
        hashCommandURL.put(CMD_ACTIVED_USER, getFullURL(URL_CMD_ACTIVED_USER)); // 用户激活
        hashCommandURL.put(CMD_POPULARIZE_VOTE, getFullURL(URL_CMD_POPULARIZE_VOTE)); // 活动投票
        hashCommandURL.put(CMD_INVOLVED_ACTIVITYS, getFullURL(URL_CMD_INVOLVED_ACTIVITYS));// 已参加活动列表
        hashCommandURL.put(CMD_HOME_POPULARIZE_LOGO, getFullURL(URL_CMD_HOME_POPULARIZE_LOGO));// 首页专区编辑图标列表
        hashCommandURL.put(CMD_QUERY_ALL_WORKS_LISST,getFullURL(URI_QUERY_ALL_WORKS_LIST));
        hashCommandURL.put(CMD_QUERY_POPULARIZE_MUSIC_LIST,getFullURL(URL_CMD_QUERY_POPULARIZE_MUSIC_LIST));
        hashCommandURL.put(CMD_QUERY_DEL_NOTIFY, getFullURL(URL_CMD_QUERY_DEL_NOTIFY));
        hashCommandURL.put(CMD_QUERY_REPORT, getFullURL(URL_CMD_QUERY_REPORT));
        hashCommandURL.put(CMD_QUERY_DAILY_STAR, getFullURL(URL_CMD_QUERY_DAILY_STAR));
        hashCommandURL.put(CMD_QUERY_HOME_LOGOS, getFullURL(URL_CMD_QUERY_HOME_LOGOS));
        hashCommandURL.put(CMD_QUERY_ACTIVITY_MAKE, getFullURL(URL_CMD_QUERY_ACTIVITY_MAKE));
        hashCommandURL.put(CMD_QUERY_COMMENT_TRENDS, getFullURL(URI_QUERY_COMMENT_TRENDS));
        hashCommandURL.put(CMD_QUERY_WORKS_TRENDS, getFullURL(URI_QUERY_WORKS_TRENDS));
        hashCommandURL.put(CMD_QUERY_PARAMTER_VALUE,getFullURL(URI_QUERY_PARAMTER_VALUE));
        hashCommandURL.put(CMD_KB_EXCHANGER_FLOWER,getFullURL(URI_KB_EXCHANGER_FLOWER));
        hashCommandURL.put(CMD_EDIT_USER_PROVINCE,getFullURL(URI_EDIT_USER_PROVINCE));
        hashCommandURL.put(CMD_QUERY_SYSTEM_PROVINCE,getFullURL(URI_QUERY_SYSTEM_PROVINCE));
        hashCommandURL.put(CMD_USERNAME_LOGON,getFullURL(URI_USERNAME_LOGON));
        hashCommandURL.put(CMD_REGISTE_WEIBO,getFullURL(URI_REGISTE_WEIBO));
        hashCommandURL.put(CMD_REGISTE_VISITOR,getFullURL(URI_REGISTE_VISITOR));
        hashCommandURL.put(CMD_KALAOK_INFORM,getFullURL(URI_KALAOK_INFORM));
        hashCommandURL.put(CMD_FIND_SOUND_TEACHER_HOME,getFullURL(URL_CMD_FIND_SOUND_TEACHER_HOME));
        hashCommandURL.put(CMD_FIND_SOUND_TEACHER_VOTE,getFullURL(URL_CMD_FIND_SOUND_TEACHER_VOTE));
        hashCommandURL.put(CMD_QUERY_SAY_STAR,getFullURL(URL_CMD_QUERY_SAY_STAR));
        // The ACK URLs are absolute, so getFullURL passes them through and these commands bypass
        // SERVER_HOST.
        hashCommandURL.put(CMD_QUERY_CHILDREN_MV,getFullURL(URL_CMD_QUERY_CHILDREN_MV));
        hashCommandURL.put(CMD_QUERY_CHILDREN_MV_VOTE,getFullURL(URL_CMD_QUERY_CHILDREN_MV_VOTE));//MV大赛投票
        hashCommandURL.put(CMD_QUERY_CHILDREN_MV_VOTE_PHONE,getFullURL(URL_CMD_QUERY_CHILDREN_MV_VOTE_PHONE));//MV大赛投票获取游客电话
        hashCommandURL.put(CMD_QUERY_CHILDREN_MV_GET_PHONE,getFullURL(URL_CMD_QUERY_CHILDREN_MV_GET_PHONE));//MV大赛查询用户电话
        hashCommandURL.put(CMD_QUERY_CHILDREN_MV_SEARCH,getFullURL(URL_CMD_QUERY_CHILDREN_MV_SEARCH));//MV大赛查询用户信息
        hashCommandURL.put(CMD_QUERY_HOME_RECOMMEND,getFullURL(URI_QUERY_HOME_RECOMMEND));
        hashCommandURL.put(CMD_REGIST_ACK_USER,getFullURL(URI_REGIST_ACK_USER));
        hashCommandURL.put(CMD_QUERY_QUESTION_ANSWER,getFullURL(URI_QUERY_QUESTION_ANSWER));
        hashCommandURL.put(CMD_EDIT_USERNAME_PASSWORD,getFullURL(URI_EDIT_USERNAME_PASSWORD));
        hashCommandURL.put(CMD_CHRISTMAS,getFullURL(URL_CMD_CHRISTMAS));
        hashCommandURL.put(CMD_CHRISTMAS_WORKS,getFullURL(URL_CMD_CHRISTMAS_WORKS));
        hashCommandURL.put(CMD_CHRISTMAS_SHARE,getFullURL(URL_CMD_CHRISTMAS_SHARE));
        // These four paths sit in this block with the download and ordering commands 300 to 303.
        hashCommandURL.put(CMD_SAVE_DOWNLOAD_COUNT, getFullURL(URI_SAVE_DOWNLOAD_COUNT));
        hashCommandURL.put(CMD_QUERY_DOWNLOAD_BY_ID, getFullURL(URI_QUERY_DOWNLOAD_BY_ID));
        hashCommandURL.put(CMD_ORDER_MUSIC_BY_ID, getFullURL(URI_ORDER_MUSIC_BY_ID));
        hashCommandURL.put(CMD_QUERY_CRBT_BY_ID,getFullURL(URI_QUERY_CRBT_BY_ID));
        hashCommandURL.put(CMD_N_QUERY_USER_SONG_BY_CODE,getFullURL(URI_N_QUERY_USER_SONG_BY_CODE));  
        hashCommandURL.put(CMD_N_QUERY_SONG_BY_CODE,getFullURL(URI_N_QUERY_SONG_BY_CODE));
        hashCommandURL.put(CMD_N_QUERY_RECOMMEND_BY_TYPE,getFullURL(URI_N_QUERY_RECOMMENDS_BY_TYPE));
        hashCommandURL.put(CMD_ACHIEVEMENT,getFullURL(URL_CMD_ACHIEVEMENT));
        hashCommandURL.put(CMD_HOT_TOP_LIST,getFullURL(URL_CMD_HOT_TOP_LIST));
        hashCommandURL.put(CMD_ZONE_BG_CHANGED,getFullURL(URL_CMD_ZONE_BG_CHANGED));
        hashCommandURL.put(CMD_UPLOAD_FILE,getFullURL(URI_UPLOAD_FILE));
        hashCommandURL.put(CMD_HOME_TAG,getFullURL(URL_CMD_HOME_TAG));
        hashCommandURL.put(CMD_PLAYING_VOTE,getFullURL(URL_CMD_PLAYING_VOTE));
        hashCommandURL.put(CMD_INSEART_SEARCH_KEY,getFullURL(URI_INSEART_SEARCH_KEY));
        hashCommandURL.put(CMD_SEACH_KEY_RECOMMEND,getFullURL(URI_SEACH_KEY_RECOMMEND));
        //页面访问统计
        hashCommandURL.put(CMD_STATISTICS_PAGE,getFullURL(URL_CMD_STATISTICS_PAGE));
        //点击访问统计
        hashCommandURL.put(CMD_STATISTICS_ACTION,getFullURL(URL_CMD_STATISTICS_ACTION));
        //参看远程服务时间
        hashCommandURL.put(CMD_GET_REMOTE_TIME,getFullURL(URI_GET_REMOTE_TIME));
        //查询聊天窗口服务启用性
        hashCommandURL.put(CMD_QUERY_CHAT_RULE,getFullURL(URI_QUERY_CHAT_RULE));
        //更新聊天规则
        hashCommandURL.put(CMD_UPDATE_CHAT_RULE,getFullURL(URI_UPDATE_CHAT_RULE));
        //我的作品信息列表
        hashCommandURL.put(CMD_QUERY_USER_WORKS,getFullURL(URI_QUERY_USER_WORKS));
      //查询投票详细信息
        hashCommandURL.put(CMD_QUERY_VOTER_LIST,getFullURL(URI_QUERY_VOTER_LIST));
      //投票
        hashCommandURL.put(CMD_VOTER_VOTE,getFullURL(URI_VOTER_VOTE));
		
		// The caller is handed a fully populated map. Only getCommandURL assigns it to
		// m_hashCommandURL.
		return hashCommandURL;
	}
	
	/**命令获取URL*/
	public static String getCommandURL(int nCommand){
		// The table is built lazily on the first lookup and then reused. Because every host is a
		// final value fixed at class load, the cached URLs cannot become stale later in the
		// process.
		if(m_hashCommandURL == null){
			m_hashCommandURL = loadCommandURL();
		}
		// The int is autoboxed into an Integer key. Any number without a put, such as 50
		// (CMD_UPLOAD_BACKGROUND_PICKTURE) or an unknown value, returns null, so callers must
		// handle null.
		return m_hashCommandURL.get(nCommand);			
	}
	
	/** 获取状态码错误对应的字符串 */
	public static String getStatusString(Resources res, int arrayResId, int resId){
		// Delegates with compatible set to false, so an unmatched key gives "" rather than the
		// fallback message.
		return getStatusString(res, arrayResId, resId, false);
	}
	/** 获取状态码错误对应的字符串 */
	public static String getStatusString(Resources res, int arrayResId, int resId, boolean compatible){
		// "" is the result for every early return and for a key that finds no match.
		String status = "";
		// The array is fetched before the resId check. Resources.getStringArray throws
		// Resources.NotFoundException for an unknown id, so an invalid arrayResId fails even when
		// resId is 0.
		String[] array = res.getStringArray(arrayResId);
		// Android never issues 0 as a valid resource id, so 0 means no key was given. This returns
		// "" even when compatible is true.
		if(resId == 0){
			return status;
		}
		// The key is the text of the string resource resId. getString throws NotFoundException for
		// an unknown id, so this call can fail as well.
		String statusField = res.getString(resId);
		if(statusField == null||statusField.length()==0)
			return status;
		// An empty array returns "" here and skips the compatible fallback below.
		if(array == null||array.length==0)
			return status;
		// Both groups are greedy, so the key runs up to the last colon. "ERR_LOGIN:Wrong password"
		// gives the key "ERR_LOGIN" and the text "Wrong password", while "A:B:C" gives the key
		// "A:B" and the text "C". A line with no colon fails find and is skipped.
		Pattern p = Pattern.compile("(.*)\\:(.*)");
		// Lines are checked in array order, and the first match ends the loop, so a later line
		// with the same key is never used.
		for(String line : array){
			Matcher m = p.matcher(line);
			if(m.find()){
				// The comparison ignores case but does not trim: "err_login" matches "ERR_LOGIN",
				// while " ERR_LOGIN" with a leading space does not.
				if(statusField.equalsIgnoreCase(m.group(1))){
					// This can be empty. A line such as "X:" sets status to "", and the compatible
					// fallback then applies.
					status = m.group(2);
					break;
				}
			}
		}
		// This is the only place the fallback message applies: after the scan, when no text was
		// found and compatible is true. It replaces the "" result.
		if((status == null || status.length() == 0) && compatible){
			status = "发生未知错误";
		}
		return status;
	}
	/** 获取状态码错误对应的字符串 */
	public static String getStatusString(Resources res, int arrayResId, String statusField){
		// A string-key version of the lookup above, delegating with compatible false so an
		// unmatched key returns "".
		return getStatusString(res, arrayResId, statusField, false);
	}
	/** 获取状态码错误对应的字符串 */
	public static String getStatusString(Resources res, int arrayResId, String statusField, boolean compatible){
		// Follows the same steps as the resId version, except the key comes straight from the
		// caller instead of from a string resource.
		String status = "";
		String[] array = res.getStringArray(arrayResId);
		// A null or empty key returns "" even when compatible is true, because the fallback runs
		// only after a scan.
		if(statusField == null||statusField.length()==0)
			return status;
		if(array == null||array.length==0)
			return status;
		// Uses the same greedy key:value pattern, so "A:B:C" again splits into the key "A:B" and
		// the text "C".
		Pattern p = Pattern.compile("(.*)\\:(.*)");
		for(String line : array){
			Matcher m = p.matcher(line);
			if(m.find()){
				if(statusField.equalsIgnoreCase(m.group(1))){
					status = m.group(2);
					break;
				}
			}
		}
		// As in the resId version, the fallback message replaces "" only when the scan found
		// nothing and compatible is true.
		if((status == null || status.length() == 0) && compatible){
			status = "发生未知错误";
		}
		return status;
	}
}
