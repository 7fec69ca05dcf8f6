package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

/**
 * A star teacher of a voice-finding activity: code, name, logo and description.
 */
public class FindSoundTeacherInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String teacher_code;
	public String teacher_name;
	public String teacher_logo;
	public String teacher_desc;
}
