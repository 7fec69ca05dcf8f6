package com.torrono.imusic.kalaok.comm;

/**
 * Response holder for a person search, shaped as a paged person list.
 */
public class FindPersonResponsePackage extends QueryFollowResponsePackage
{
}
