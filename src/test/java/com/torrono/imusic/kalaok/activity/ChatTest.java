package com.torrono.imusic.kalaok.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torrono.imusic.kalaok.TestBackend;
import com.torrono.imusic.kalaok.model.ChatMsgInfo;
import com.torrono.imusic.kalaok.service.AppInitService;
import com.torrono.imusic.kalaok.view.ChatUI;
import com.torrono.imusic.kalaok.xmpp.XmppConnection;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * 小雨点 chats through the app with 山里人, who uses a plain chat client: each message sent gets
 * the chat server's receipt; once he lets through only those he follows, his message rule refuses
 * hers until he follows her; his message sent while she is away reaches her at her next start.
 * The follow list that the chat's search opens with loads its next page at its end.
 */
public class ChatTest extends AppTest {
	private org.jivesoftware.smack.XMPPConnection shanliren;

	@After
	public void hangUp() throws Exception {
		if (shanliren != null) {
			shanliren.disconnect();
		}
		// his rule as it was, for whoever chats with him next
		TestBackend.start().getBackend().command("user/update_message_rule",
				new JSONObject().put("user_id", "10002").put("rule_flag", 0), "10002");
	}

	/** From the start, logged in, to her chat list, once her chat is up (her stored messages fetched, online). */
	private static Activity openChats() throws Exception {
		MainActivity main = (MainActivity) AppDriver.closeFinished();
		TestBackend.waitFor(() -> AppInitService.getInstance().getChatIsLogin() && XmppConnection.getInstance().isConnected()
				&& !XmppConnection.getInstance().getConnection().getChatManager().getChatListeners().isEmpty());
		main.findViewById(R.id.n_menu_user_icon).performClick(); // her zone
		TestBackend.waitFor(() -> AppDriver.find(main.getWindow().getDecorView(), v -> v.getId() == R.id.frame_chat) != null);
		main.findViewById(R.id.frame_chat).performClick();
		Activity chats = AppDriver.next();
		assertEquals(ChatRecordAct.class, chats.getClass());
		return chats;
	}

	/** 山里人 sends a text from his client, as the app's chat client writes it; his receipt's sendResult. */
	private String send(PacketCollector inbox, long id, String text) throws Exception {
		Message message = new Message("10001@vendor.example", Message.Type.chat);
		message.setPacketID(String.valueOf(id));
		message.setBody(new JSONObject().put("packetId", String.valueOf(id)).put("fromUserId", "10002").put("toUserId", "10001")
				.put("type", "0").put("duration", "0").put("sendDatetime", "2024-06-01 20:00:00").put("content", text)
				.put("fileDoc", "text").toString());
		shanliren.sendPacket(message);
		JSONObject receipt = new JSONObject(((Message) inbox.nextResult(15000)).getBody());
		assertEquals(String.valueOf(id), receipt.getString("packetId"));
		return receipt.getString("sendResult");
	}

	/** She types the text in the conversation and sends it. */
	private static void say(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.edt_chat)).setText(text);
		chat.findViewById(R.id.tv_chat_send).performClick();
	}

	/** The send state of her message shown with that text (ChatMsgInfo.SEND_STATUS_*). */
	private static int shown(ChatUI messages, String text) {
		for (int i = 0; i < messages.getAdapter().getCount(); i++) {
			Object unit = messages.getAdapter().getItem(i);
			if (unit instanceof ChatMsgInfo && text.equals(((ChatMsgInfo) unit).getmMsgContent())) {
				return ((ChatMsgInfo) unit).getmContentStatus();
			}
		}
		return -1;
	}

	@Test
	public void twoUsersChatWithReceiptsARuleAndAMessageKeptForLater() throws Exception {
		shanliren = TestBackend.chatClient("shanliren", "123456");
		PacketCollector inbox = shanliren.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		AppDriver.login(AppDriver.startMain(new ArrayList<String>()), "xiaoyudian", "123456");
		openChats().findViewById(R.id.tv_find_geyou).performClick();
		Activity search = AppDriver.next();
		((EditText) search.findViewById(R.id.edt_content)).setText("山里人");
		search.findViewById(R.id.iv_search).performClick();
		View[] row = new View[1];
		TestBackend.waitFor(() -> (row[0] = AppDriver.find(search.getWindow().getDecorView(),
				v -> v.getId() == R.id.layout_content && "10002".equals(v.getTag(R.id.usr_id_tag)))) != null);
		row[0].performClick();
		Activity chat = AppDriver.next();
		assertEquals(ChatHomeActivity.class, chat.getClass());
		ChatUI messages = chat.findViewById(R.id.cui_chat);

		// hers reaches his client; the chat server's receipt marks it delivered
		say(chat, "你好，山里人");
		Message got = (Message) inbox.nextResult(15000);
		assertEquals("10001@vendor.example", got.getFrom().split("/")[0]);
		assertEquals("你好，山里人", new JSONObject(got.getBody()).getString("content"));
		TestBackend.waitFor(() -> shown(messages, "你好，山里人") == ChatMsgInfo.SEND_STATUS_SUCCESS);

		// his reaches her screen
		assertEquals("0", send(inbox, 1, "我在山里"));
		List<String> texts = new ArrayList<String>();
		TestBackend.waitFor(() -> {
			texts.clear();
			AppDriver.texts(messages, texts);
			return texts.contains("我在山里");
		});

		// he lets through only those he follows (his setting, on his phone), not her: hers is refused, and she is told
		Backend backend = TestBackend.start().getBackend();
		backend.command("user/update_message_rule", new JSONObject().put("user_id", "10002").put("rule_flag", 1), "10002");
		backend.command("user/follow_user", new JSONObject().put("user_id", "10002").put("follow_user_id", "10001")
				.put("operate_type", 0), "10002");
		say(chat, "还在吗");
		TestBackend.waitFor(() -> shown(messages, "还在吗") == ChatMsgInfo.SEND_STATUS_REFUSED);
		assertEquals("亲，对方设置了TA关注你才能给TA私信喔，所以对方收不到喔！", ShadowToast.getTextOfLatestToast());
		assertNull(inbox.pollResult());
		// once he follows her, hers gets through
		backend.command("user/follow_user", new JSONObject().put("user_id", "10002").put("follow_user_id", "10001")
				.put("operate_type", 1), "10002");
		say(chat, "我们是朋友了");
		assertEquals("我们是朋友了", new JSONObject(((Message) inbox.nextResult(15000)).getBody()).getString("content"));
		TestBackend.waitFor(() -> shown(messages, "我们是朋友了") == ChatMsgInfo.SEND_STATUS_SUCCESS);

		// she leaves the app; his next message is kept for her, and her next start fetches it
		AppDriver.leave();
		assertEquals("0", send(inbox, 2, "明天见"));
		AppDriver.startMain(new ArrayList<String>());
		Activity chats = openChats();
		TestBackend.waitFor(() -> {
			texts.clear();
			AppDriver.texts(chats.getWindow().getDecorView(), texts);
			return texts.contains("明天见");
		});
	}

	@Test
	public void theFollowListLoadsItsNextPageAtItsEnd() throws Exception {
		Backend backend = TestBackend.start().getBackend();
		String reader = MyRoomTest.register("followreader");
		for (int i = 1; i <= 21; i++) { // one more than a page
			backend.command("user/follow_user", new JSONObject().put("user_id", reader)
					.put("follow_user_id", MyRoomTest.register(String.format("followed%02d", i))).put("operate_type", 1), null);
		}
		AppDriver.login(AppDriver.startMain(new ArrayList<String>()), "followreader", "123456");
		ListView list = AppDriver.open(new Intent(AppDriver.app(), ChatSearchActivity.class)).findViewById(R.id.lv_search);
		TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
		list.setSelection(19);
		TestBackend.waitFor(() -> list.getAdapter().getCount() == 21);
	}
}
