package com.torrono.imusic.kalaok.model;

/**
 * A teacher's remark on a work: the teacher, the singer, the work, the grade and the voice comment.
 */
public class FindSoundTeacherRemarkInfo
{
	public String teacher_code;
	public String teacher_name;
	public String teacher_logo;
	public String teacher_desc;
	public String name;
	public String works_name;
	public int grade;
	public String voice_comment;
	public int minute_time;
}
