/*
 * Plain holder for the sound-teacher page reply, with public fields and no logic. An unset int
 * reads as zero and an unset list or string as null, so readers should null-check the lists before
 * iterating.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.FindSoundTeacherInfo;
import com.torrono.imusic.kalaok.model.FindSoundTeacherRemarkInfo;
import com.torrono.imusic.kalaok.model.PopularizeHomeZoonInfo;
import com.torrono.imusic.kalaok.model.PopularizeWorksInfo;
import com.torrono.imusic.kalaok.model.UploadGroupInfo;

import java.util.ArrayList;

/**
 * Response holder for the sound-teacher page: zone, works, groups, teachers and teacher remarks.
 */
public class QueryFindSoundTeacher
{
	public int result;
	/**
	 * Paging values, read alongside page_code.
	 */
	public int page_code;
	public int page_count;
	public int order_type;
	public int if_allow_vote;
	public String group_code;
	public String teacher_code;
	/**
	 * The zone is a single object, while works, groups, teachers and remarks are lists.
	 */
	public PopularizeHomeZoonInfo mZoonInfo;
	public ArrayList<PopularizeWorksInfo> mWorksInfo;
	public ArrayList<UploadGroupInfo> activity_make_groups;
	public ArrayList<FindSoundTeacherInfo> teacher_list;
	public ArrayList<FindSoundTeacherRemarkInfo> teacher_remark_list;
}
