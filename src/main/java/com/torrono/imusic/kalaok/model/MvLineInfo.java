/*
 * Holds one line's start and end positions as public ints.
 */
package com.torrono.imusic.kalaok.model;

public class MvLineInfo {
	public int m_startPos;// 开始时间
	public int m_endPos;// 结束时间

	public MvLineInfo(int off, int end) {
		m_startPos = off;
		m_endPos = end;
	}

	public MvLineInfo() {
		super();
	}
}
