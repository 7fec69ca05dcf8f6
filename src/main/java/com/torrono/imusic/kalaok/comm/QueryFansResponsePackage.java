package com.torrono.imusic.kalaok.comm;

/**
 * Response holder for a page of a user's fans, shaped as a paged person list.
 */
public class QueryFansResponsePackage extends QueryFollowResponsePackage
{
}
