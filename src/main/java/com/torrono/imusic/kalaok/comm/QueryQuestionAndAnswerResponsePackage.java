package com.torrono.imusic.kalaok.comm;

/**
 * Response holder for a user's password question and answer.
 */
public class QueryQuestionAndAnswerResponsePackage
{
	public int result;
	public String m_userID;
	public String m_username;
	public String m_question;
	public String m_answer;
}
