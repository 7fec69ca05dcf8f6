package com.torrono.imusic.kalaok.model;

/**
 * One question with its answer.
 */
public class ResponseMessageInfo
{
	public String mQuestion;
	public String mAnswer;
}
