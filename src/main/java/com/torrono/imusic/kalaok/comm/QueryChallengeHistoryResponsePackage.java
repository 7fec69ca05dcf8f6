package com.torrono.imusic.kalaok.comm;

/**
 * Response holder for a page of past challenges, shaped as the current challenge list.
 */
public class QueryChallengeHistoryResponsePackage extends QueryChallengeCurrentResponsePackage
{
}
