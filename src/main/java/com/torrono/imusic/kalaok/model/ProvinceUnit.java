package com.torrono.imusic.kalaok.model;

/** 省份或城市：代码与名称 **/
public class ProvinceUnit {
	private String code;
	private String name;

	/**
	 * 设置代码
	 * @param mCode
	 */
	public void setmCode(String mCode) {
		this.code = mCode;
	}
	/**
	 * 获取名称
	 * @return
	 */
	public String getmName() {
		return name;
	}
	/**
	 * 设置名称
	 * @param mName
	 */
	public void setmName(String mName) {
		this.name = mName;
	}
}
