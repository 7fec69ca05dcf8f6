package com.torrono.imusic.kalaok.comm;

/**
 * Response holder for a user info query, shaped as a login reply.
 */
public class QueryUserInfoResponsePackage extends LoginResponsePackage
{
}
