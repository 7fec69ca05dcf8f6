/*
 * Pairs one province with its cities, each held as a ProvinceUnit carrying a code and a name;
 * ProvincesPackageList builds these from JSON.
 */
package com.torrono.imusic.kalaok.model;

/** 省份地区封装类 **/
public class ProvincesPackage {
	private ProvinceUnit provinceUnit;
	/**
	 * May hold null slots for city entries that were not JSON objects.
	 */
	private ProvinceUnit[] cityUnits;
	
	/**
	 * 获取省份
	 * @return
	 */
	public ProvinceUnit getmProvinceUnit() {
		return provinceUnit;
	}
	/**
	 * 设置省份
	 * @param mProvinceUnit
	 */
	public void setmProvinceUnit(ProvinceUnit mProvinceUnit) {
		this.provinceUnit = mProvinceUnit;
	}
	/**
	 * 获取城市列表
	 * @return
	 */
	public ProvinceUnit[] getmCityUnits() {
		return cityUnits;
	}
	/**
	 * 设置城市列表
	 * @param mCityUnits
	 */
	public void setmCityUnits(ProvinceUnit[] mCityUnits) {
		this.cityUnits = mCityUnits;
	}
}
