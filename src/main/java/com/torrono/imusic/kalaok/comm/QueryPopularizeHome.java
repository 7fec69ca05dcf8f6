/*
 * Plain holder for an activity zone page reply, with public fields and no logic. Unset ints read
 * as zero and unset objects and lists as null, so every list needs a null check before use.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PopularizeHomeZoonInfo;
import com.torrono.imusic.kalaok.model.PopularizeUserInfo;
import com.torrono.imusic.kalaok.model.PopularizeWorksInfo;
import com.torrono.imusic.kalaok.model.UploadGroupInfo;

import java.util.ArrayList;

/**
 * Response holder for an activity zone page: flags, paging, zone info, works, entries and groups.
 */
public class QueryPopularizeHome
{
	public int result;
	/**
	 * The if_ fields are ints rather than booleans, so an absent flag reads as zero.
	 */
	public int if_user_have_logo;
	public int page_code;
	public int page_count;
	public int if_allow_upload;
	public int order_type;
	public int if_restrict_sctivity_song;
	public int if_allow_vote;
	public String group_code;
	public int if_allow_sing_up;
	public PopularizeHomeZoonInfo mZoonInfo;
	public ArrayList<PopularizeWorksInfo> mWorksInfo;
	public ArrayList<PopularizeUserInfo> mUserInfo;
	public ArrayList<UploadGroupInfo> activity_make_groups;
}
