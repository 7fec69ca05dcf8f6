package com.torrono.imusic.kalaok.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.torrono.imusic.kalaok.model.ChatMsgInfo;
import com.torrono.imusic.kalaok.model.ChatUsrInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ChatRecordDB{
    private static final String TAG = "ChatRecordDB";
    private static final String DB_NAME = "lutong_chat.db";
    
    private static String USR_TABLE;/**用户信息表:用户名,用户头像,最后一条消息内容,消息类型,消息阅读状态,未读条数*/
    private static final String USR_TABLE_SUFFIX = "TB_USER";
    private static final String USR_ID = "user_id";/**用户id*/
    private static final String USR_NAME = "user_name";
    private static final String USR_LOGO = "logo";
    private static final String LAST_MSG_CONTENT = "last_letter_content";/**最后一条消息的内容*/
    private static final String LAST_MSG_DATE = "last_letter_date";/**消息发送或是接收的日期*/
    private static final String LAST_MSG_STATUS = "last_letter_content_status";
    private static final String LAST_MSG_TYPE = "last_letter_content_type";
    private static final String LAST_MSG_ID = "last_letter_id";
    private static final String NOT_READ_NUM = "not_read";
    private static final String RESPONSE_VALUE = "response_value";/*回馈值*/
    private static final String SERVER_ID = "server_id";
    
    private static String MSG_TABLE;/**消息表--接收或是发送的消息记录*/
    private static final String MSG_TABLE_SUFFIX = "TB_LETTER";
    private static final String MSG_ID = "letter_id";
    private static final String MSG_TYPE = "type";
    private static final String MSG_CONTENT = "content";
    private static final String MSG_DATE = "letter_date";
    private static final String CONTENT_TYPE = "content_type";
    private static final String CONTENT_STATUS = "content_status";
    private static final String CONTENT_DURATION = "content_duration";/*内容播放时长*/
    
    
    private static final int DB_VERSION = 2;
    private AtomicInteger openCount = new AtomicInteger();
    private String loginUsrId;
    private DatabaseHelper databaseHelper;
    private Context context;
    
    public ChatRecordDB(Context context,String uId) {
        this.context = context;
        loginUsrId = uId;
        if(uId != null){
            createNewTable(uId);
        }
    }
    /*************************		create					*******************************/
    /**
     * 
     * @Title: createNewTable
     * @Description: 创建新的数据表，表名取用户id的最后9位
     * @param userId 用户的id标识
     */
    public void createNewTable(String userId){
        if (userId == null || "".equals(userId.trim()) || userId.equalsIgnoreCase("null")) {
            return;
        }
        
        int length = userId.length();
        if(length >= 9){
            userId = userId.substring(length-9, length);
        }
        
        USR_TABLE = USR_TABLE_SUFFIX+"_"+userId;
        MSG_TABLE = MSG_TABLE_SUFFIX+"_"+userId;
        if(databaseHelper == null){
            databaseHelper = new DatabaseHelper(context);
        }
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        createTables(db);
    }
    
    private static void createTables(SQLiteDatabase db) {
        if(db != null){
            db.execSQL("CREATE TABLE IF NOT EXISTS "+USR_TABLE+"("
                    + USR_ID+" TEXT primary key not null unique,"
                    + USR_NAME+" TEXT,"
                    + USR_LOGO+" TEXT,"
                    + LAST_MSG_CONTENT+" TEXT,"
                    + LAST_MSG_TYPE+" INTEGER,"
                    + LAST_MSG_STATUS+" INTEGER,"
                    + LAST_MSG_DATE+" TEXT not null,"
                    + LAST_MSG_ID+" INTEGER not null,"
                    + RESPONSE_VALUE +" INTEGER default 0,"
                    + SERVER_ID+" TEXT,"
                    + NOT_READ_NUM+" INTEGER default 0)");
            
            
            db.execSQL("CREATE TABLE IF NOT EXISTS "+MSG_TABLE+"("
                    + MSG_ID+" INTEGER primary key autoincrement not null unique default 1,"
                    + MSG_TYPE+" INTEGER not null,"
                    + MSG_CONTENT+" TEXT not null,"
                    + CONTENT_DURATION+" INTEGER default 0,"
                    + CONTENT_TYPE+" INTEGER not null,"
                    + CONTENT_STATUS+ " INTEGER not null,"
                    + MSG_DATE+" TEXT not null,"
                    + RESPONSE_VALUE +" TEXT INTEGER default 0,"
                    + SERVER_ID+" TEXT,"
                    + USR_ID + " TEXT not null,"
                    +" CONSTRAINT " + USR_ID
                    + " FOREIGN KEY(" + USR_ID + ") REFERENCES "
                    + USR_TABLE + "(" + USR_ID + ")" + " ON DELETE CASCADE ON UPDATE CASCADE)");
        }
        System.out.println("new user login ----> "+USR_TABLE);
    }
    
    public String getLoginUsrId() {
        return loginUsrId;
    }
    /**
     * 
     * @Title: releaseResources
     * @Description: 释放各种资源用的，最后一个使用者释放时关闭数据库
     * @param db
     * @param cursor
     */
    private void releaseResources(SQLiteDatabase db,Cursor cursor){
        if(cursor != null && !cursor.isClosed()){
            cursor.close();
        }
        if(openCount.decrementAndGet() == 0){
            if(db != null){
                db.close();
            }
        }
    }
    /**
     * 
     * @Title: openDatabase
     * @Description: 打开数据库，决定读或是写的方式
     * @param dbOperationStatus 0：只读，1：可写
     * @return SQLiteDatabase 打开的数据库，无法打开时为null
     */
    private SQLiteDatabase openDatabase(int dbOperationStatus){
        SQLiteDatabase db = null;
        if(openCount.incrementAndGet() > 0){
            if(dbOperationStatus == 0){
                db = databaseHelper.getReadableDatabase();
            }else if(dbOperationStatus == 1){
                db = databaseHelper.getWritableDatabase();
            }
        }
        return db;
    }
    /**
     * 
     * @Title: addMsgRecord
     * @Description: 接收和发送消息时存储消息记录到数据库
     * @param msg
     * @return long -1 存储消息失败
     * 						其它：插入消息表的行id
     */
    public long addMsgRecord(ChatMsgInfo msg){
        if(msg == null){
            return -1;
        }
        long rowId = -1;
        ContentValues values = new ContentValues();
        values.put(MSG_TYPE, msg.getmMsgType());
        values.put(MSG_CONTENT, msg.getmMsgContent());
        values.put(CONTENT_DURATION, msg.getmMsgDuration());
        values.put(CONTENT_TYPE, msg.getmContentType());
        values.put(CONTENT_STATUS, msg.getmContentStatus());
        values.put(MSG_DATE, msg.getmMsgDate());
        values.put(RESPONSE_VALUE, msg.getmResponseValue());
        values.put(SERVER_ID, msg.getmServerId());
        values.put(USR_ID, msg.getmUsrId());
        SQLiteDatabase db = null;
        try {
            db = openDatabase(1);
            if(db!= null){
                rowId = db.insertOrThrow(MSG_TABLE, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            releaseResources(db,null);
        }
        return rowId;
    }
    /**
     * 
     * @Title: addUsrRecord
     * @Description: 保存用户基本信息及其最后一条消息，已存在的用户记录会被替换，未读条数累加
     * @param usrInfo 用户基本信息 & 用户最后一条消息的信息
     * @return long -1 插入用户信息数据失败；其它：插入的行id
     */
    public long addUsrRecord(ChatUsrInfo usrInfo){
        if(usrInfo == null){
            return -1;
        }
        long rowId = -1;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        
        try {
            db = openDatabase(1);
            if(db != null){
                db.beginTransaction();
                cursor = db.query(USR_TABLE, null, USR_ID+"=?", new String[]{usrInfo.getmUsrId()}, null, null, null);
                
                ChatUsrInfo msgInfo = queryLastMsgFromUsr(usrInfo.getmUsrId());
                ChatUsrInfo updUsrInfo = new ChatUsrInfo();
                if(msgInfo != null){
                    String logo = usrInfo.getmUsrLogo();
                    if(logo != null && !"".equals(logo.trim())&&!logo.equalsIgnoreCase("null")){
                        msgInfo.setmUsrLogo(usrInfo.getmUsrLogo());
                    }
                    String usrName = usrInfo.getmUsrName();
                    if(usrName != null&&!"".equals(usrName)&&!usrName.equalsIgnoreCase("null")){
                        msgInfo.setmUsrName(usrInfo.getmUsrName());
                    }
                    msgInfo.setmLastMsgContent(usrInfo.getmLastMsgContent());
                    msgInfo.setmLastMsgDate(usrInfo.getmLastMsgDate());
                    msgInfo.setmLastMsgId(usrInfo.getmLastMsgId());
                    msgInfo.setmLastMsgStatus(usrInfo.getmLastMsgStatus());
                    msgInfo.setmLastMsgType(usrInfo.getmLastMsgType());
                    msgInfo.setmResponseValue(usrInfo.getmResponseValue());
                    msgInfo.setmServerId(usrInfo.getmServerId());
                    msgInfo.setmNotReadNum(usrInfo.getmNotReadNum()+msgInfo.getmNotReadNum());
                }else{
                    msgInfo = usrInfo;
                }
                
                String status = usrInfo.getmUsrName();
                ContentValues values = new ContentValues();
                values.put(USR_ID, msgInfo.getmUsrId());
                values.put(USR_LOGO, msgInfo.getmUsrLogo());
                values.put(USR_NAME, msgInfo.getmUsrName());
                values.put(LAST_MSG_CONTENT, msgInfo.getmLastMsgContent());
                values.put(LAST_MSG_DATE, msgInfo.getmLastMsgDate());
                values.put(LAST_MSG_STATUS, msgInfo.getmLastMsgStatus());
                values.put(LAST_MSG_TYPE, msgInfo.getmLastMsgType());
                values.put(LAST_MSG_ID, msgInfo.getmLastMsgId());
                values.put(RESPONSE_VALUE, msgInfo.getmResponseValue());
                values.put(SERVER_ID, msgInfo.getmServerId());
                values.put(NOT_READ_NUM, msgInfo.getmNotReadNum());/*未读条数*/
                
                if(cursor.moveToNext()){
                    /**如果已经存有此用户的信息数据的话，就隐式执行删除操作*/
                    db.delete(USR_TABLE, USR_ID+"=?", new String[]{usrInfo.getmUsrId()});
                }
                rowId = db.insertOrThrow(USR_TABLE, null, values);
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(db !=null){
                db.endTransaction();
            }
            releaseResources(db,cursor);
        }
        return rowId;
    }
    /**
     * 
     * @Title: queryLastMsgFromUsr
     * @Description: 根据用户id从用户表获取用户的最后一条消息
     * @param uId
     * @return ChatUsrInfo 为null，表示查找失败或没有对应id的用户
     * 									其它是表示查找返回的用户消息
     */
    public ChatUsrInfo queryLastMsgFromUsr(String uId){
        if(TextUtils.isEmpty(uId)){
            return null;
        }
        ChatUsrInfo msg = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = openDatabase(0);
            if(db != null){
                cursor = db.query(USR_TABLE, null,  USR_ID+"=?", new String[]{uId}, null, null, null);
                if (cursor.moveToNext()) {
                    msg = new ChatUsrInfo();
                    msg.setmUsrId(cursor.getString(cursor.getColumnIndex(USR_ID)));
                    msg.setmUsrName(cursor.getString(cursor.getColumnIndex(USR_NAME)));
                    msg.setmUsrLogo(cursor.getString(cursor.getColumnIndex(USR_LOGO)));
                    msg.setmLastMsgContent(cursor.getString(cursor.getColumnIndex(LAST_MSG_CONTENT)));
                    msg.setmLastMsgDate(cursor.getString(cursor.getColumnIndex(LAST_MSG_DATE)));
                    msg.setmLastMsgStatus(cursor.getInt(cursor.getColumnIndex(LAST_MSG_STATUS)));
                    msg.setmLastMsgType(cursor.getInt(cursor.getColumnIndex(LAST_MSG_TYPE)));
                    msg.setmLastMsgId(cursor.getInt(cursor.getColumnIndex(LAST_MSG_ID)));
                    msg.setmNotReadNum(cursor.getInt(cursor.getColumnIndex(NOT_READ_NUM)));
                    msg.setmResponseValue(cursor.getInt(cursor.getColumnIndex(RESPONSE_VALUE)));
                    msg.setmServerId(cursor.getString(cursor.getColumnIndex(SERVER_ID)));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }finally{
            releaseResources(db,cursor);
        }
        return msg;
    }
    /**
     * 
     * @Title: queryLastMsgFromMsg
     * @Description: 从消息表中查找此用户的最后一条消息
     * @param uId 用户id
     * @return ChatMsgInfo 为null:从消息表中查找失败
     * 							other:从消息表中查找成功
     */
    public ChatMsgInfo queryLastMsgFromMsg(String uId){
        ChatMsgInfo msg = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        
        try {
            db = openDatabase(0);
            if (db != null) {
                cursor = db.query(MSG_TABLE, null, USR_ID+"=?", new String[]{uId}, null, null, null);
                if(cursor.moveToLast()){
                    msg = new ChatMsgInfo();
                    msg.setmUsrId(uId);
                    msg.setmMsgId(cursor.getLong(cursor.getColumnIndex(MSG_ID)));
                    msg.setmMsgType(cursor.getInt(cursor.getColumnIndex(MSG_TYPE)));
                    msg.setmMsgContent(cursor.getString(cursor.getColumnIndex(MSG_CONTENT)));
                    msg.setmMsgDuration(cursor.getInt(cursor.getColumnIndex(CONTENT_DURATION)));
                    msg.setmMsgDate(cursor.getString(cursor.getColumnIndex(MSG_DATE)));
                    msg.setmContentStatus(cursor.getInt(cursor.getColumnIndex(CONTENT_STATUS)));
                    msg.setmContentType(cursor.getInt(cursor.getColumnIndex(CONTENT_TYPE)));
                    msg.setmResponseValue(cursor.getInt(cursor.getColumnIndex(RESPONSE_VALUE)));
                    msg.setmServerId(cursor.getString(cursor.getColumnIndex(SERVER_ID)));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }finally{
            releaseResources(db,cursor);
        }
        return msg;
    }
    /**
     * 
     * @Title: queryMsgFromMsg
     * @Description: 根据消息id查找对应的消息
     * @param id 消息id
     * @return ChatMsgInfo 不为null：表示查找到了消息id对应的消息
     * 							   为null：表示没有找到消息id对应的消息
     */
    public ChatMsgInfo queryMsgFromMsg(long id){
        ChatMsgInfo msg = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = openDatabase(0);
            if (db != null) {
                cursor = db.query(MSG_TABLE, null, MSG_ID+"=?", new String[]{id+""}, null, null, null);
                if(cursor.moveToNext()){
                    msg = new ChatMsgInfo();
                    msg.setmUsrId(cursor.getString(cursor.getColumnIndex(USR_ID)));
                    msg.setmMsgId(cursor.getLong(cursor.getColumnIndex(MSG_ID)));
                    msg.setmMsgType(cursor.getInt(cursor.getColumnIndex(MSG_TYPE)));
                    msg.setmMsgContent(cursor.getString(cursor.getColumnIndex(MSG_CONTENT)));
                    msg.setmMsgDuration(cursor.getInt(cursor.getColumnIndex(CONTENT_DURATION)));
                    msg.setmMsgDate(cursor.getString(cursor.getColumnIndex(MSG_DATE)));
                    msg.setmContentStatus(cursor.getInt(cursor.getColumnIndex(CONTENT_STATUS)));
                    msg.setmContentType(cursor.getInt(cursor.getColumnIndex(CONTENT_TYPE)));
                    msg.setmResponseValue(cursor.getInt(cursor.getColumnIndex(RESPONSE_VALUE)));
                    msg.setmServerId(cursor.getString(cursor.getColumnIndex(SERVER_ID)));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }finally{
            releaseResources(db,cursor);
        }
        return msg;
    }
    /**
     * 
     * @Title: queryAllMsgById
     * @Description:根据用户id获取所有的私信对话信息
     * @param uId 用户id
     * @return List<ChatMsgInfo> 此用户的私信对话集合，出错或没有记录时为空集合
     */
    public List<ChatMsgInfo> queryAllMsgById(String uId){
        List<ChatMsgInfo> list = new ArrayList<ChatMsgInfo>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = openDatabase(0);
            if (db != null) {
                cursor = db.query(MSG_TABLE, null, USR_ID+"=?", new String[]{uId}, null, null, null);
                ChatMsgInfo msg = null;
                while(cursor.moveToNext()){
                    msg = new ChatMsgInfo();
                    msg.setmUsrId(uId);
                    msg.setmMsgId(cursor.getLong(cursor.getColumnIndex(MSG_ID)));
                    msg.setmMsgType(cursor.getInt(cursor.getColumnIndex(MSG_TYPE)));
                    msg.setmMsgContent(cursor.getString(cursor.getColumnIndex(MSG_CONTENT)));
                    msg.setmMsgDuration(cursor.getInt(cursor.getColumnIndex(CONTENT_DURATION)));
                    msg.setmMsgDate(cursor.getString(cursor.getColumnIndex(MSG_DATE)));
                    msg.setmContentStatus(cursor.getInt(cursor.getColumnIndex(CONTENT_STATUS)));
                    msg.setmContentType(cursor.getInt(cursor.getColumnIndex(CONTENT_TYPE)));
                    msg.setmResponseValue(cursor.getInt(cursor.getColumnIndex(RESPONSE_VALUE)));
                    msg.setmServerId(cursor.getString(cursor.getColumnIndex(SERVER_ID)));
                    list.add(msg);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }finally{
            releaseResources(db,cursor);
        }
        return list;
    }
    /**
     * 
     * @Title: queryAllMsgById
     * @Description: 根据用户id分页获取消息内容，从最后一条消息往前数
     * @param uId 用户标识
     * @param limit 从末尾跳过的消息条数
     * @param offset 本页取的消息条数
     * @return List<ChatMsgInfo> uId为空时为null
     */
    public List<ChatMsgInfo> queryAllMsgById(String uId,int limit,int offset){
        if(TextUtils.isEmpty(uId)){
            return null;
        }
        List<ChatMsgInfo> list = new ArrayList<ChatMsgInfo>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = openDatabase(0);
            if (db != null) {
                cursor = db.query(MSG_TABLE, null, USR_ID+"=?", new String[]{uId}, null, null, null);
                int count = cursor.getCount();/*查询总条数*/
                cursor.close();
                
                int index = count-limit-offset;/*本页第一条的位置*/
                if(index > count){
                    index = count;
                    offset = 0;
                }else if(index < 0){
                    offset += index;
                    index = 0;
                }
                cursor = db.query(MSG_TABLE, null, USR_ID+"=?", new String[]{uId}, null, null, null, index+","+offset);
                ChatMsgInfo msg = null;
                while(cursor.moveToNext()){
                    msg = new ChatMsgInfo();
                    msg.setmUsrId(uId);
                    msg.setmMsgId(cursor.getLong(cursor.getColumnIndex(MSG_ID)));
                    msg.setmMsgType(cursor.getInt(cursor.getColumnIndex(MSG_TYPE)));
                    msg.setmMsgContent(cursor.getString(cursor.getColumnIndex(MSG_CONTENT)));
                    msg.setmMsgDuration(cursor.getInt(cursor.getColumnIndex(CONTENT_DURATION)));
                    msg.setmMsgDate(cursor.getString(cursor.getColumnIndex(MSG_DATE)));
                    msg.setmContentStatus(cursor.getInt(cursor.getColumnIndex(CONTENT_STATUS)));
                    msg.setmContentType(cursor.getInt(cursor.getColumnIndex(CONTENT_TYPE)));
                    msg.setmResponseValue(cursor.getInt(cursor.getColumnIndex(RESPONSE_VALUE)));
                    msg.setmServerId(cursor.getString(cursor.getColumnIndex(SERVER_ID)));
                    list.add(msg);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }finally{
            releaseResources(db,cursor);
        }
        return list;
    }
    
    /**
     * 
     * @Title: hasNextPage
     * @Description: 是否有下一页：跳过limit+offset条后是否还有消息
     * @param uId 用户id
     * @param limit 已跳过的条数
     * @param offset 分页大小
     * @return boolean 
     * 									false 表示已经无数据了，true：表示还有数据
     */
    public boolean hasNextPage(String uId,int limit,int offset){
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try{
            db = openDatabase(0);
            if (db != null) {
                cursor = db.query(MSG_TABLE, null, USR_ID+"=?", new String[]{uId}, null, null, null, (limit+offset)+","+offset);
                if(cursor.getCount() > 0){
                    return true;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }finally{
            releaseResources(db, cursor);
        }
        return false;
    }
    /**
     * 
     * @Title: hasNextPage
     * @Description: 跳过limit条后是否还有消息；uId为空时判断消息表是否有数据
     * @param uId 用户id
     * @param limit 已跳过的条数
     * @return boolean 
     * 									false 表示已经无数据了，true：表示还有数据
     */
    public boolean hasNextPage(String uId,int limit){
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try{
            db = openDatabase(0);
            if (db != null) {
                if(TextUtils.isEmpty(uId)){
                    cursor = db.query(MSG_TABLE, null, null, null, null, null, null);
                }else{
                    cursor = db.query(MSG_TABLE, null, USR_ID+"=?", new String[]{uId}, null, null, null, limit+","+1);
                }
                if(cursor.getCount() > 0){
                    return true;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }finally{
            releaseResources(db, cursor);
        }
        return false;
    }
    /**
     * 
     * @Title: queryAllLastMsg
     * @Description: 获取所有用户最后一条消息的信息，按插入顺序倒序
     * @return List<ChatUsrInfo>
     */
    public List<ChatUsrInfo> queryAllLastMsg(){
        SQLiteDatabase db = null;
        List<ChatUsrInfo> list = new ArrayList<ChatUsrInfo>();
        Cursor cursor = null;
        try {
            db = openDatabase(0);
            if(db != null){
                cursor = db.query(USR_TABLE, null, null, null, null, null, null);
                cursor.moveToPosition(cursor.getCount());
                ChatUsrInfo usr = null;
                while(cursor.moveToPrevious()){
                    usr = new ChatUsrInfo();
                    usr.setmUsrId(cursor.getString(cursor.getColumnIndex(USR_ID)));
                    usr.setmUsrName(cursor.getString(cursor.getColumnIndex(USR_NAME)));
                    usr.setmUsrLogo(cursor.getString(cursor.getColumnIndex(USR_LOGO)));
                    usr.setmLastMsgContent(cursor.getString(cursor.getColumnIndex(LAST_MSG_CONTENT)));
                    usr.setmLastMsgType(cursor.getInt(cursor.getColumnIndex(LAST_MSG_TYPE)));
                    usr.setmLastMsgDate(cursor.getString(cursor.getColumnIndex(LAST_MSG_DATE)));
                    usr.setmLastMsgStatus(cursor.getInt(cursor.getColumnIndex(LAST_MSG_STATUS)));
                    usr.setmLastMsgId(cursor.getInt(cursor.getColumnIndex(LAST_MSG_ID)));
                    usr.setmNotReadNum(cursor.getInt(cursor.getColumnIndex(NOT_READ_NUM)));
                    usr.setmResponseValue(cursor.getInt(cursor.getColumnIndex(RESPONSE_VALUE)));
                    usr.setmServerId(cursor.getString(cursor.getColumnIndex(SERVER_ID)));
                    list.add(usr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            releaseResources(db, cursor);
        }
        return list;
    }
    /**
     * 
     * @Title: queryNotReadCount
     * @Description: 查询未读消息总条数
     * @param uId 用户id，为null时统计所有用户
     * @return int 0：表示没有未读消息；大于0：表示未读消息条数
     */
    public int queryNotReadCount(String uId){
        Cursor cursor = null;
        SQLiteDatabase db = null;
        int notReadCount = 0;
        try {
            db = openDatabase(0);
            if(db != null){
                if(uId == null){
                    cursor = db.query(USR_TABLE, new String[]{NOT_READ_NUM}, null, null, null, null, null);
                }else{
                    cursor = db.query(USR_TABLE, new String[]{NOT_READ_NUM}, USR_ID+"=?", new String[]{uId}, null, null, null);
                }
                int num = 0;
                while(cursor.moveToNext()){
                    num = cursor.getInt(cursor.getColumnIndex(NOT_READ_NUM));
                    notReadCount += num;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            releaseResources(db, cursor);
        }
        return notReadCount;
    }
    /**
     * 
     * @Title: updateNotReadInc
     * @Description: 更新uId对应的未读消息条数+1（在接收到新消息的时候，未读条数需要自增1）
     * @param uId 用户id
     * @param mount 为0时不更新
     * @return int 0：更新失败；其它：更新的用户记录数
     */
    public int updateNotReadInc(String uId,int mount){
        if(TextUtils.isEmpty(uId) || mount == 0){
            return 0;
        }
        int count = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = openDatabase(1);
            if(db != null){
                cursor = db.query(USR_TABLE, new String[]{NOT_READ_NUM}, USR_ID+"=?", new String[]{uId}, null, null, null);
                if(cursor.moveToNext()){
                    int lastCount = cursor.getInt(0);
                    ContentValues values = new ContentValues();
                    values.put(NOT_READ_NUM, lastCount+1);
                    count = db.update(USR_TABLE, values, USR_ID+"=?", new String[]{uId});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            releaseResources(db, cursor);
        }
        return count;
    }
    /**
     * 
     * @Title: clearNotReadMsg
     * @Description: 将uId用户的未读消息条数归0
     * @param uId 用户id，为null时清除所有用户
     * @return int 0：更新错误或没有记录；其它：更新的用户记录数
     */
    public int clearNotReadMsg(String uId){
        int count = 0;
        SQLiteDatabase db = null;
        
        try {
            db = openDatabase(1);
            if(db != null){
                ContentValues values = new ContentValues();
                values.put(NOT_READ_NUM, 0);
                if(uId == null){
                    count = db.update(USR_TABLE, values, null, null);
                }else{
                    count = db.update(USR_TABLE, values, USR_ID+"=?", new String[]{uId});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            releaseResources(db, null);
        }
        return count;
    }
    /**
     * 
     * @Title: updateResponseData
     * @Description: 更新消息的服务器id和回馈值，用户表中最后一条消息是此消息时一并更新
     * @param rowId 消息行id
     * @param serverId 服务器id
     * @param value 回馈值
     * @return int 消息表中更新的消息条数，0表示更新失败
     */
    public int updateResponseData(long rowId,String serverId,int value){
        int count = 0;
        SQLiteDatabase db = null;
        try {
            db = openDatabase(1);
            if(db != null){
                ContentValues values = new ContentValues();
                values.put(SERVER_ID, serverId); 
                values.put(RESPONSE_VALUE, value); 
                db.beginTransaction();
                
                count = db.update(MSG_TABLE, values, MSG_ID+"=?", new String[]{rowId+""});/* *匹配消息表中的对应消息的字段进行修改 */
                if(count > 0){
                    db.update(USR_TABLE, values, LAST_MSG_ID+"=?", new String[]{rowId+""});/* *匹配用户表中的最后一条消息对应的id进行修改 */
                }
                
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(db != null){
                db.endTransaction();
            }
            releaseResources(db, null);
        }
        return count;
    }
    /**
     * 
     * @Title: delOneMsgById
     * @Description: 根据用户id和消息id--清除用户的一条消息记录，并用剩下的最后一条消息更新用户信息表；没有剩余消息时删除用户记录
     * @param uId 用户id标识
     * @param rowId 消息id标识
     * @return boolean false：清除失败
     * 								true：清除成功
     */
    public boolean delOneMsgById(String uId,long rowId){
        if(TextUtils.isEmpty(uId)){
            return false;
        }
        int count = 0;
        SQLiteDatabase db = null;
        
        try {
            db = openDatabase(1);
            if(db != null){
                count = db.delete(MSG_TABLE, MSG_ID+"=?", new String[]{rowId+""});
                if (count > 0) {
                    ChatMsgInfo curMsg = queryLastMsgFromMsg(uId);
                    ChatUsrInfo usrMsg = queryLastMsgFromUsr(uId);
                    if(curMsg == null){
                        delUsrInfo(uId);
                    }else{
                        usrMsg.setmLastMsgContent(curMsg.getmMsgContent());
                        usrMsg.setmLastMsgDate(curMsg.getmMsgDate());
                        usrMsg.setmLastMsgStatus(curMsg.getmContentStatus());
                        usrMsg.setmLastMsgType(curMsg.getmContentType());
                        usrMsg.setmLastMsgId(curMsg.getmMsgId());
                        usrMsg.setmResponseValue(curMsg.getmResponseValue());
                        usrMsg.setmServerId(curMsg.getmServerId());
                        usrMsg.setmNotReadNum(0);
                        addUsrRecord(usrMsg);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            releaseResources(db, null);
        }
        return count!=0;
    }
    /**
     * 
     * @Title: delAllMsgById
     * @Description: 根据用户id，清除属于此用户的消息
     * @param uId 用户id，为null时清除所有消息并重置自增序列
     * @return int 清除的条数
     */
    public int delAllMsgById(String uId){
        int count = 0;
        SQLiteDatabase db = null;
        try {
            db = openDatabase(1);
            if (db != null) {
                if(uId==null){
                    count = db.delete(MSG_TABLE, null,null);
                    db.execSQL("DELETE FROM sqlite_sequence WHERE name = ?", new String[] {MSG_TABLE});/*清空sqlit_sequence表中应对表MSG_TABLE数据*/
                }else{
                    count = db.delete(MSG_TABLE, USR_ID+"=?", new String[]{uId});
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }finally{
            releaseResources(db, null);
        }
        return count;
    }
    /**
     * 
     * @Title: delAllMsg
     * @Description: 清除所有的消息记录，有消息被清除时同时清空用户表
     * @return int 清除消息表的消息条数
     */
    public int delAllMsg(){
        int count = 0;
        SQLiteDatabase db = null;
        try {
            db = openDatabase(1);
            if(db != null){
                db.beginTransaction();
                count = db.delete(MSG_TABLE, null, null);
                if(count > 0){
                    db.delete(USR_TABLE, null, null);
                }
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }finally{
            if(db != null){
                db.endTransaction();
            }
            releaseResources(db, null);
        }
        return count;
    }
    /**
     * 
     * @Title: delUsrInfo
     * @Description: 清除用户私信信息表中的用户记录
     * @param uId 用户id，为null时清除所有用户
     * @return int 清除的条数
     */
    public int delUsrInfo(String uId){
        int count = 0;
        SQLiteDatabase db = null;
        
        try {
            db = openDatabase(1);
            if (db != null) {
                if(uId==null){
                    count = db.delete(USR_TABLE, null,null);
                    db.execSQL("DELETE FROM sqlite_sequence WHERE name = ?", new String[] {USR_TABLE});/*清空sqlit_sequence表中应对表USR_TABLE数据*/
                }else{
                    count = db.delete(USR_TABLE, USR_ID+"=?", new String[]{uId});
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }finally{
            releaseResources(db, null);
        }
        return count;
    }
    /**
     * 
     * @Title: updateMsgStatus
     * @Description: 更新消息的状态，用户表中最后一条消息是此消息时一并更新
     * @param rowId 行标识id
     * @param status 新的状态
     * @return int -1：数据库无法打开；其它：消息表中更新的条数
     */
    public int updateMsgStatus(long rowId,int status){
        int count = -1;
        SQLiteDatabase db = null;
        try {
            db = openDatabase(1);
            if(db != null){
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put(CONTENT_STATUS, status);
                count = db.update(MSG_TABLE, values, MSG_ID+"=?", new String[]{rowId+""});
                if(count > 0){
                    ChatMsgInfo msg = queryMsgFromMsg(rowId);
                    ContentValues v = new ContentValues();
                    v.put(LAST_MSG_STATUS, status);
                    db.update(USR_TABLE, v, LAST_MSG_ID+"=?", new String[]{msg.getmMsgId()+""});/*用户表只记录最后一条消息的id，只有以此消息为最后一条消息的用户记录需要同步状态*/
                }
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }finally{
            if(db != null){
                db.endTransaction();
            }
            releaseResources(db, null);
        }
        return count;
    }
    /**
     * 
     * @Title: updateUsrStatus
     * @Description: 更新用户最新消息的状态
     * @param uId 用户id
     * @param state 用户的最新消息状态
     * @return int -1表示更新异常情况
     * 					其他为更新的用户记录数
     */
    public int updateUsrStatus(String uId,int state){
        int count = -1;
        SQLiteDatabase db = null;
        try {
            db = openDatabase(1);
            if(db != null){
                ContentValues values = new ContentValues();
                values.put(LAST_MSG_STATUS, state);
                count = db.update(USR_TABLE, values, USR_ID+"=?", new String[]{uId});
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }finally{
            releaseResources(db, null);
        }
        return count;
    }
    /**
     * 
     * @Title: updateNicknameAndLogo
     * @Description: 更新用户的昵称与头像，空值不更新
     * @param uId
     * @param usrName
     * @param usrLogo
     * @return int -1：uId为空或更新异常；其它：更新的用户记录数
     */
    public int updateNicknameAndLogo(String uId,String usrName,String usrLogo){
        if(TextUtils.isEmpty(uId)){
            return -1;
        }
        int count = -1;
        SQLiteDatabase db = null;
        try {
            db = openDatabase(1);
            if(db != null){
                ContentValues values = new ContentValues();
                if(usrName != null&&!"".equals(usrName.trim())&&!usrName.equalsIgnoreCase("null")){
                    values.put(USR_NAME, usrName);
                }
                if(usrLogo != null&&!"".equals(usrLogo.trim())&&!usrLogo.equalsIgnoreCase("null")){
                    values.put(USR_LOGO, usrLogo);
                }
                count = db.update(USR_TABLE, values, USR_ID+"=?", new String[]{uId});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            releaseResources(db, null);
        }
        return count;
    }
    
    private static class DatabaseHelper extends SQLiteOpenHelper{
        public DatabaseHelper(Context context){
            super(context, DB_NAME, null, DB_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if(db != null){
                db.execSQL("DROP TABLE IF EXISTS " + USR_TABLE);
                db.execSQL("DROP TABLE IF EXISTS " + MSG_TABLE);
                onCreate(db);
            }
        }
        
    }
}
