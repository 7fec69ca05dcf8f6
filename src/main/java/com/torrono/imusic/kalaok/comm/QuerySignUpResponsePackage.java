package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.SignUpInfo;

/**
 * Response holder for a user's sign-up details.
 */
public class QuerySignUpResponsePackage
{
	public int result;
	public SignUpInfo m_sign_up_info;
}
