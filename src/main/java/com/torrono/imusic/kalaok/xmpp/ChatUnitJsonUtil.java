/*
 * Converts chat messages between ChatMsgInfo objects and JSON strings, and parses send
 * acknowledgements into ChatResponse. Audio and image payloads travel as Base64 text in the
 * content field. Outgoing payloads are read from the file path held in the message. Incoming
 * payloads are decoded into a file under HomeConstant.getRecordDir(), and that path replaces the
 * content. Local names come from getChatLocalFileName, which appends an extension to an md5 of a
 * key. JSONException and IOException are printed and yield null or false.
 */
package com.torrono.imusic.kalaok.xmpp;

import android.content.Context;
import android.util.Base64;

import com.torrono.imusic.kalaok.model.ChatMsgInfo;
import com.torrono.imusic.kalaok.tools.Home;
import com.torrono.imusic.kalaok.util.CommonTools;
import com.torrono.imusic.kalaok.util.HomeConstant;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatUnitJsonUtil {
	/**
	 * @param jsonstring
	 * @return 返回对应的ChatResponse 对象
	 */
	public static ChatResponse getChatResponse(String jsonstring) {
		// Null or empty input gives null. packetId is parsed as a long and sendResult as an int
		// only when non-empty; a NumberFormatException from either is not caught here.
		ChatResponse response = null;
		if (null == jsonstring || "".equals(jsonstring)) {
			return response;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonstring);
			if (null != jsonObject) {
				response = new ChatResponse();
				String packageid = jsonObject.optString("packetId");
				String serviceid = jsonObject.optString("id");
				String sendresult = jsonObject.optString("sendResult");
				if (null != packageid && !"".equals(packageid)) {
					response.setmPackageId(Long.parseLong(packageid));
				}
				if (null != sendresult && !"".equals(sendresult)) {
					response.setmSendResult(Integer.parseInt(sendresult));
				}
				// optString returns an empty string for a missing key rather than null, so the
				// service id is always set, possibly empty.
				if (null != serviceid) {
					response.setmServiceId(serviceid);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			response = null;
		}
		return response;
	}

	/**
	 * 根据json 字符串得到ChatUnit对象
	 * 
	 * @param jsonstring
	 * @return
	 */
	public static ChatMsgInfo getChatUnitFromJsonString(String jsonstring) {
		ChatMsgInfo unit = null;
		if (null == jsonstring || "".equals(jsonstring)) {
			return unit;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonstring);
			if (null != jsonObject) {
				unit = new ChatMsgInfo();
				String fromuserid = jsonObject.optString("fromUserId");
				String type = jsonObject.optString("type");
				String content = jsonObject.optString("content");
				String duration = jsonObject.optString("duration");
				String sendDatetime = jsonObject.optString("sendDatetime");
				// Keeps only the last path segment and prefixes a dot: "amr" becomes ".amr", and a
				// missing key gives ".".
				String fileDoc = "."+new File(jsonObject.optString("fileDoc")).getName();
				unit.setmUsrId(fromuserid);
				if (null != type && !"".equals(type)) {
					unit.setmContentType(Integer.parseInt(type));
				}
				unit.setmMsgContent(content);

				if (null != duration && !"".equals(duration)) {
					unit.setmMsgDuration(Integer.parseInt(duration));
				}
				unit.setmMsgDate(sendDatetime);
				unit.setmMsgType(1);
				// 语音和图片内容存为本地文件，内容改为文件路径
				switch (unit.getmContentType()) {
				case ChatMsgInfo.SEND_TYPE_MESSAGE:
					break;
				case ChatMsgInfo.SEND_TYPE_AUDIO: {
					// The key is the current time followed by the sender id, so each incoming file
					// gets a fresh md5-based name.
					String filename = getChatLocalFileName(
							System.currentTimeMillis()+unit.getmUsrId(), fileDoc);
					// The content becomes the file path whether or not the write returned true.
					saveFileFrombitString(unit.getmMsgContent(),filename);
					unit.setmMsgContent(filename);
					break;
				}
				case ChatMsgInfo.SEND_TYPE_IMAGE: {
					String filename = getChatLocalFileName(
							 System.currentTimeMillis()+unit.getmUsrId(), fileDoc);
					saveFileFrombitString(unit.getmMsgContent(),filename);
					unit.setmMsgContent(filename);
					break;
				}
				default:
					break;
				}
				if (null != unit) {
					unit.setmContentStatus(ChatMsgInfo.SEND_STATUS_SUCCESS);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			unit = null;
		}
		return unit;
	}

	/**
	 * 从 ChatUnit 得到 jsonstring
	 * 
	 * @param context
	 * @param unit
	 * @return
	 */
	public static String getJsonStringFromChatUnit(Context context,
			ChatMsgInfo unit) {
		String jsonstring = null;
		try {
			if (null != unit) {
				int type = unit.getmContentType();
				JSONObject jsonObject = new JSONObject();
				// Numbers go out as strings, matching the parse side, which reads them with
				// optString and parseInt.
				jsonObject.put("packetId",
						new StringBuilder(String.valueOf(unit.getmMsgId()))
								.toString());
				jsonObject
						.put("fromUserId",
								Home.getInstance(context).getHomeModel()
										.getUserId());
				jsonObject.put("toUserId", unit.getmUsrId());
				jsonObject
						.put("type",
								new StringBuilder(String.valueOf(type))
										.toString());
				jsonObject
						.put("duration",
								new StringBuilder(String.valueOf(unit
										.getmMsgDuration())).toString());
				jsonObject.put("sendDatetime", unit.getmMsgDate());

				
				// fileDoc carries only the extension word; the receiver turns it into a dotted
				// suffix. Other types get no content or fileDoc.
				switch (type) {
				case ChatMsgInfo.SEND_TYPE_MESSAGE:
					jsonObject.put("content", unit.getmMsgContent());
					jsonObject.put("fileDoc", CHAT_MESSAGE_TAIL);
					break;
				case ChatMsgInfo.SEND_TYPE_AUDIO:
					// If the file is missing, the Base64 string is null, and org.json's put with a
					// null value leaves no content key.
					jsonObject.put("content",
							getBitStringFromFile(unit.getmMsgContent()));
					jsonObject.put("fileDoc", CHAT_VOICE_TAIL);
					break;
				case ChatMsgInfo.SEND_TYPE_IMAGE:
					jsonObject.put("content",
							getBitStringFromFile(unit.getmMsgContent()));
					jsonObject.put("fileDoc", CHAT_IMAGE_TAIL);
					break;
				default:
					break;
				}

				jsonstring = jsonObject.toString();

			}
		} catch (JSONException e) {
			e.printStackTrace();
			jsonstring = null;
		}

		return jsonstring;
	}

	private static final String CHAT_MESSAGE_TAIL = "text";
	private static final String CHAT_VOICE_TAIL = "amr";
	private static final String CHAT_IMAGE_TAIL = "jpg";

	// 读取文件并转为 Base64 字符串
	private static String getBitStringFromFile(String fileName) {
		String resultstring = null;
		if (null == fileName || "".equals(fileName)) {
			return resultstring;
		}
		File file = new File(fileName);
		if (file.exists()) {
			try {
				InputStream inputStream = new FileInputStream(file);
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				byte[] b = new byte[1024];
				int n;
				try {
					while ((n = inputStream.read(b)) != -1) {
						outputStream.write(b, 0, n);
					}
				} finally {
					inputStream.close();
				}
				byte[] resultbytes = outputStream.toByteArray();
				outputStream.close();
				 // DEFAULT inserts line breaks; saveFileFrombitString decodes with DEFAULT, which
				 // accepts them.
				 byte[] tbytes =  Base64.encode(resultbytes,android.util.Base64.DEFAULT);
				 resultstring = new String(tbytes);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				resultstring = null;
			} catch (IOException e) {
				e.printStackTrace();
				resultstring = null;
			}

		}
		return resultstring;
	}

	/**
	 * 从 Base64 字符串还原为文件
	 * 
	 * @param filebits
	 *            Base64 字符串
	 * @param filename
	 *            文件路径
	 * @return 文件操作过程中是否成功
	 */
	private static boolean saveFileFrombitString(String filebits,
			String filename) {
		boolean isSuccess = false;
		if (null == filebits || "".equals(filebits)) {
			return isSuccess;
		}
		// Also rejects the literal text "null", as produced by concatenating a null path.
		if (null == filename || "".equals(filename) ||"null".equalsIgnoreCase(filename)) {
			return isSuccess;
		}
		byte[] bits = Base64.decode(filebits.getBytes(),android.util.Base64.DEFAULT);
		ByteArrayInputStream inputStream = new ByteArrayInputStream(bits);
		File file = new File(filename);
		// An existing file is removed first, so the new content fully replaces it.
		if (file.exists()) {
			file.delete();
		}
		try {
			FileOutputStream outputStream = new FileOutputStream(file);

			byte[] b = new byte[1024];
			int n;
			try {
				while ((n = inputStream.read(b)) != -1) {
					outputStream.write(b, 0, n);
					outputStream.flush();
				}
			} finally {
				outputStream.close();
			}
			inputStream.close();
			isSuccess = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return isSuccess;
	}

	/**
	 * 得到本地存储的文件路径
	 * 
	 * @param binfo
	 * @param filetail
	 * @return
	 */
	public static String getChatLocalFileName(String binfo, String filetail) {
		String filename = null;
		if (binfo == null || null == filetail) {
			return filename;
		}

		filename = CommonTools.md5(binfo);// 存储的文件名

		File dirFile = new File(HomeConstant.getRecordDir());// 生成文件夹
		dirFile.mkdirs();

		filename = String.format("%s/%s", dirFile.getPath(), filename);// 绝对路径
		// The tail is appended as given, so callers include the dot: ".amr" gives
		// "<dir>/<md5>.amr".
		filename = filename + filetail;

		return filename;
	}
	
}
