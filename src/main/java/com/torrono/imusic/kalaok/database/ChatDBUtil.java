/*
 * Singleton front end over ChatRecordDB for the local chat store, which holds conversation list
 * entries (ChatUsrInfo) and their messages (ChatMsgInfo). login must run with a non-empty user id
 * first, because it creates the database object. Until then every method returns a fixed value
 * without touching storage. insertRecord links the two kinds of record by saving a message and
 * then refreshing the partner's list entry from it.
 */
package com.torrono.imusic.kalaok.database;

import android.content.Context;
import android.text.TextUtils;

import com.torrono.imusic.kalaok.model.ChatMsgInfo;
import com.torrono.imusic.kalaok.model.ChatUsrInfo;

import java.util.ArrayList;
import java.util.List;

public class ChatDBUtil {

	private static ChatDBUtil mInstance = null;	
	private ChatRecordDB chatRecordDb;
	/**
	 * Static and replaced on every getInstance call, so the database is opened with whichever
	 * context was passed most recently before the first login.
	 */
	private static Context mCtx;
	
	private String userId;
	
	private ChatDBUtil() {}
	
	/**
	 * Creates the single instance on the first call; later calls return the same instance and only
	 * replace mCtx.
	 */
	public static ChatDBUtil getInstance(Context ctx) {

		mCtx = ctx;
		if (mInstance == null)
			mInstance = new ChatDBUtil();
		return mInstance;
	}
	
	/**
	 *  登录
	 *  @param userId 用户ID
	 *  */
	public void login(String userId) {
		
		if (!TextUtils.isEmpty(userId)) {
			this.userId = userId;
			// The first login opens the database for this user. Later logins, such as after
			// switching accounts, only ask the existing object to create that user's table.
			if (chatRecordDb == null)
				chatRecordDb = new ChatRecordDB(mCtx, this.userId);
			else 
				chatRecordDb.createNewTable(this.userId);
		}
	}
	
	/** 
	 *  清空消息记录
	 *  @return 删除的消息数，数据库未初始化时返回0
	 *  */
	public int delAllMsgById(String usrId) {
		
		// Overwrites the stored userId with the id passed here.
		this.userId = usrId;
		int count = 0;
		if (chatRecordDb == null) {
			count =  0;
		} else {
			count = chatRecordDb.delAllMsgById(this.userId);
			// The list entry is deleted only when at least one message was removed, so a partner
			// with no messages keeps its entry.
			if (count > 0)
				chatRecordDb.delUsrInfo(this.userId);
		}
		return count;
	}
	
	/**
	 * 删除一条消息
	 * @param msgId 消息ID
	 */
	public boolean delOneMsgById(String userId,long msgId) {
		if (chatRecordDb == null)
			return false;
		else 
			return chatRecordDb.delOneMsgById(userId,msgId);
	}
	
	/**
	 *  清空列表记录
	 *  @return 数据库未初始化时返回0
	 *  */
	public int delListRecord(String userId) {
		
		int count = 0;
		if (chatRecordDb == null)
			return 0;
		
		count = chatRecordDb.delUsrInfo(userId);
		
		return count;
	}

	/**
	 *  保存信息
	 * @param usrInfo 对话所属相对方信息
	 * @param msgInfo 对话信息
	 * @return 返回-1则保存失败，其它则成功
	 */
    public long insertRecord(ChatUsrInfo usrInfo, ChatMsgInfo msgInfo) {
		
		long ret = -1;
		
		if ((chatRecordDb == null) || (usrInfo == null) || (msgInfo == null)) {
			return ret;
		}
		
		// The message is saved first because its returned row id becomes the list entry's
		// last-message id. If the save returns -1, the list entry is left untouched.
		ret = chatRecordDb.addMsgRecord(msgInfo);
		if (ret != -1) {
			usrInfo.setmLastMsgId(ret);
			usrInfo.setmLastMsgContent(msgInfo.getmMsgContent());
			usrInfo.setmLastMsgDate(msgInfo.getmMsgDate());
			usrInfo.setmLastMsgStatus(msgInfo.getmContentStatus());
			usrInfo.setmLastMsgType(msgInfo.getmContentType());
			usrInfo.setmResponseValue(msgInfo.getmResponseValue());
			usrInfo.setmServerId(msgInfo.getmServerId());
			chatRecordDb.addUsrRecord(usrInfo);
		}
		
		return ret;
	}
    
    public long insertUsrInfo(ChatUsrInfo usrInfo) {
    	
    	long ret = -1;
    	if (chatRecordDb == null || usrInfo == null) {
    		return ret;
    	}
    	
    	ret = chatRecordDb.addUsrRecord(usrInfo);
    	return ret;
    }
    
    public long insertMsgInfo(ChatMsgInfo msgInfo) {
    	
    	long ret = -1;
    	if (chatRecordDb == null || msgInfo == null) {
    		return ret;
    	}
    	
    	ret = chatRecordDb.addMsgRecord(msgInfo);
    	return ret;
    }
	
	/** 
	 *  更新发送消息状态
	 *  @param msgId 消息ID
	 *  @param msgStatus 当前状态
	 *  @return 数据库未初始化时返回-1
	 *  */
	public int updateRecordStatus(long msgId, int msgStatus) {
		
		// This returns -1 before login, while the unread-count and response-value methods below
		// return 0.
		int ret = -1;
		
		if (chatRecordDb == null) {
			return ret;
		}
		ret = chatRecordDb.updateMsgStatus(msgId, msgStatus);
		return ret;
	}
	
	/** 
	 *  更新未读消息数
	 *  @param userId 相对方用户ID
	 *  @param notRead 未读消息数的增量
	 *  */
	public int updateNotReadCount(String userId, int notRead) {
		
		int ret = 0;
		
		if (chatRecordDb == null) {
			return ret;
		}
		// notRead is passed on as an increment, not as a new total.
		ret = chatRecordDb.updateNotReadInc(userId, notRead);
		return ret;
	}
	
	/** 
	 *  清零未读消息数
	 *  @return 数据库未初始化时返回0
	 *  */
	public int clearNotReadMsg(String userId) {
		
		int ret = 0;
		
		if (chatRecordDb == null) {
			return ret;
		}
		ret = chatRecordDb.clearNotReadMsg(userId);
		return ret;
	}
	
	/** 
	 *  查询未读消息数
	 *  @return 返回未读消息数目
	 *  */
	public int queryNotReadCount(String usrId) {
		
		int ret = 0;
		
		if (chatRecordDb == null) {
			return ret;
		}
		
		ret = chatRecordDb.queryNotReadCount(usrId);
		return ret;
	}

	/** 
	 *  搜索和usrId最后一条聊天记录
	 *  @param usrId 聊天对象ID
	 *  @return chatInfo
	 *  */
	public ChatUsrInfo queryLastMsg(String usrId) {
		
		ChatUsrInfo chatInfo = null;
		
		if (chatRecordDb == null) {
			return null;
		}
		
		chatInfo = chatRecordDb.queryLastMsgFromUsr(usrId);
		
		return chatInfo;
	}
	
	/** 
	 *  搜索和所有对象的最新聊天记录
	 *  @return List<ChatUsrInfo>
	 *  */
	public List<ChatUsrInfo> queryAllLastMsg() {
		
		if (chatRecordDb == null) {
			return null;
		}
		return chatRecordDb.queryAllLastMsg();
	}
	
	/** 
	 *  分页查询消息记录
	 *  @param usrId 聊天对象Id
	 *  @param pageNo 页数
	 *  @param pageSize 每页大小
	 *  @return List<ChatMsgInfo>
	 *  */
	public List<ChatMsgInfo> queryMsgByPage(String usrId, int pageNo, int pageSize) {
		
		List<ChatMsgInfo> arrayList = new ArrayList<ChatMsgInfo>();
		// Returns null rather than an empty list before login, as queryAllLastMsg and queryLastMsg
		// do, so callers must check for null.
		if (chatRecordDb == null) {
			return null;
		} else {
			return chatRecordDb.queryAllMsgById(usrId, pageNo, pageSize);
		}
	}
	
	/** 
	 *  查询分页是否还有下一页
	 *  @param usrId 聊天对象Id
	 *  @param pageNo 页数
	 *  @return true 还有下一页；false 已到最后一页
	 *  */
	public boolean hasNextPage(String usrId, int pageNo) {
		
		if (chatRecordDb == null)
			return false;
		else
			return chatRecordDb.hasNextPage(usrId, pageNo);
	}
	
	/** 
	 *  更新消息表中的用户数据
	 *  @param msgId 消息ID
	 *  @param responseData 相对方id或群id
	 *  @param type 添加的字段类型
	 *  */
	public int updateResponseValue(long msgId, String responseData, int type) {
		
		int ret = 0;
		
		if (chatRecordDb == null) {
			return ret;
		}
		ret = chatRecordDb.updateResponseData(msgId, responseData, type);
		return ret;
	}
	
	/** 
	 *  更新用户昵称和头像
	 *  @param usrId 相对方id或群id
	 *  @param usname 昵称
	 *  @param usrLogo 头像
	 *  */
	public int updateNicknameAndLogo(String usrId, String usname, String usrLogo) {
		
		int ret = -1;
		if (chatRecordDb == null) {
			return ret;
		}
		ret = chatRecordDb.updateNicknameAndLogo(usrId, usname, usrLogo);
		return ret;
	}
}
