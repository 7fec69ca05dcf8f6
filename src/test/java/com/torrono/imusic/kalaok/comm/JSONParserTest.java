/*
 * Feeds literal reply strings to JSONParser.parse for several response package classes and checks
 * the return code and the fields it fills. The tests fix conversions the parser makes: an id given
 * as a number or as a string comes out as a string, a count given as a string comes out as an int,
 * an empty birth date is replaced with a default, and both a non-zero result and text that is not
 * JSON return ERR_EXCEPTION.
 */
package com.torrono.imusic.kalaok.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Server replies of each shape, turned by the app's parser into the classes its screens read.
 */
public class JSONParserTest {

	@Test
	public void loginReplyFillsUserAndPlayer() {
		UserNameLogonResponsePackage rsp = new UserNameLogonResponsePackage();
		// birth_date is empty and fans_count arrives as a string; the asserts below show a default
		// date filled in and the count turned into an int.
		int ret = JSONParser.parse("{\"result\":0,"
				+ "\"user_info\":{\"user_id\":\"7\",\"user_name\":\"amy\",\"nick_name\":\"Amy\",\"if_visitor\":1,\"birth_date\":\"\"},"
				+ "\"player_info\":{\"user_id\":\"7\",\"exp_val\":120,\"grade_name\":\"g2\",\"fans_count\":\"3\"}}", rsp);

		assertEquals(JSONParser.ERR_SUCCESS, ret);
		assertEquals("7", rsp.m_userInfo.m_user_id);
		assertEquals("Amy", rsp.m_userInfo.m_nick_name);
		assertEquals(1, rsp.m_userInfo.m_isVisitor);
		assertEquals("1990-01-01", rsp.m_userInfo.m_birth_date);
		assertEquals(120, rsp.m_playerInfo.m_exp_val);
		assertEquals(3, rsp.m_playerInfo.m_fans_count);
	}

	@Test
	public void refusedOrBrokenRepliesAreErrors() {
		UserNameLogonResponsePackage rsp = new UserNameLogonResponsePackage();
		// The result 2 is kept in rsp.result while no user info is filled, so a caller must check
		// the return code before reading m_userInfo.
		assertEquals(JSONParser.ERR_EXCEPTION, JSONParser.parse("{\"result\":2}", rsp));
		assertEquals(2, rsp.result);
		assertNull(rsp.m_userInfo);

		// Text that is not JSON gives the same code as a refused reply, so the code alone does not
		// tell the two apart.
		assertEquals(JSONParser.ERR_EXCEPTION, JSONParser.parse("<html>", new QueryPlayerInfoResponsePackage()));
	}

	@Test
	public void playerReply() {
		QueryPlayerInfoResponsePackage rsp = new QueryPlayerInfoResponsePackage();
		assertEquals(JSONParser.ERR_SUCCESS, JSONParser.parse(
				"{\"result\":0,\"player_info\":{\"user_id\":\"9\",\"k_money\":50,\"follow_count\":4}}", rsp));
		assertEquals("9", rsp.m_player_info.m_user_id);
		assertEquals(50, rsp.m_player_info.m_k_money);
		assertEquals(4, rsp.m_player_info.m_follow_count);
	}

	@Test
	public void worksListWithPaging() {
		QueryWorksListResponsePackage rsp = new QueryWorksListResponsePackage();
		// The first work gives works_id as a number and the second as a string; both come out as
		// strings.
		assertEquals(JSONParser.ERR_SUCCESS, JSONParser.parse("{\"result\":0,\"page_code\":2,\"page_count\":3,"
				+ "\"works_info_list\":[{\"works_id\":11,\"works_name\":\"Song A\",\"listen_count\":5,\"if_mv\":1,"
				+ "\"works_mv_url\":\"http://h/a.mp4\"},{\"works_id\":\"12\",\"works_name\":\"Song B\"}]}", rsp));

		assertEquals(2, rsp.m_page_response.m_page_code);
		assertEquals(3, rsp.m_page_response.m_page_count);
		assertEquals(2, rsp.m_works_info_list.size());
		assertEquals("11", rsp.m_works_info_list.get(0).m_works_id);
		assertEquals(5, rsp.m_works_info_list.get(0).m_listen_count);
		// if_mv fills m_isVideo and works_mv_url fills m_remoteVideoUrl, so the JSON keys and the
		// field names differ here.
		assertEquals(1, rsp.m_works_info_list.get(0).m_isVideo);
		assertEquals("http://h/a.mp4", rsp.m_works_info_list.get(0).m_remoteVideoUrl);
		// The second work lacks listen_count and the video keys, yet it still parses into the
		// list.
		assertEquals("Song B", rsp.m_works_info_list.get(1).m_works_name);
	}

	@Test
	public void challengeReplyKeepsBothLogos() {
		QueryChallengeInfoResponsePackage rsp = new QueryChallengeInfoResponsePackage();
		assertEquals(JSONParser.ERR_SUCCESS, JSONParser.parse("{\"result\":0,\"challenge_info\":{\"challenge_id\":\"5\","
				+ "\"launcher_logo\":\"http://h/l.png\",\"opponent_logo\":\"http://h/o.png\"}}", rsp));
		// The launcher's and opponent's logos come from separate keys and land in separate fields.
		assertEquals("http://h/l.png", rsp.m_challenge_info.m_launcher_logo);
		assertEquals("http://h/o.png", rsp.m_challenge_info.m_opponent_logo);
	}

	@Test
	public void commentList() {
		QueryWorksCommentResponsePackage rsp = new QueryWorksCommentResponsePackage();
		assertEquals(JSONParser.ERR_SUCCESS, JSONParser.parse("{\"result\":0,\"page_code\":1,\"page_count\":1,"
				+ "\"comment_list\":[{\"comment_id\":\"c1\",\"comment_text\":\"nice\",\"reply_count\":2,"
				+ "\"comment_user_id\":\"7\",\"comment_user_sex\":\"f\"}]}", rsp));

		assertEquals(1, rsp.m_comment_list.size());
		assertEquals("c1", rsp.m_comment_list.get(0).m_comment_id);
		assertEquals("nice", rsp.m_comment_list.get(0).m_comment_text);
		assertEquals(2, rsp.m_comment_list.get(0).m_reply_count);
		assertEquals("f", rsp.m_comment_list.get(0).m_comment_user_sex);
	}
}
