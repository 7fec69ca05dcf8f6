package com.torrono.imusic.kalaok.comm;

/**
 * Response holder for an opponent works search, shaped as a works list.
 */
public class FindOpponentWorksResposePackage extends QueryWorksListResponsePackage
{
}
