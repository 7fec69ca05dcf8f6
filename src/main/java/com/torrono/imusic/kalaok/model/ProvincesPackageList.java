/*
 * Parses a JSON reply into an array of ProvincesPackage entries, one per element of provinceAreas,
 * each holding a province and its cities. The result code decides whether anything is parsed, and
 * getters expose both the code and the array.
 */
package com.torrono.imusic.kalaok.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 省份地区列表类 **/
public class ProvincesPackageList {
	/**
	 * Stays 0xFF when no data was given or parsing failed; only a result of 0 leads to provinces
	 * being read.
	 */
	private int result = 0xFF;
	private ProvincesPackage[] proAndCitys;
	
	public ProvincesPackageList(){
		
	}
	
	public ProvincesPackageList(String mData){
		try {
			if(mData != null){
				JSONObject jsonObject_0 = new JSONObject(mData);
				result = jsonObject_0.optInt("result");
				// Any nonzero result leaves proAndCitys null.
				if(result ==  0){
					JSONArray proAndCitysArr = jsonObject_0.optJSONArray("provinceAreas");
					if(proAndCitysArr != null && proAndCitysArr.length() > 0){
						proAndCitys = new ProvincesPackage[proAndCitysArr.length()];
						ProvincesPackage packageEntity = null;
						for (int i = 0; i < proAndCitys.length; i++) {
							JSONObject packageObject = proAndCitysArr.optJSONObject(i);
							if(packageObject != null){
								JSONObject pro = packageObject.optJSONObject("province");
								JSONArray cityArr = packageObject.optJSONArray("citys");
								if(pro != null && cityArr != null){
									packageEntity = new ProvincesPackage();
									ProvinceUnit provinceUnit = new ProvinceUnit();
									ProvinceUnit[] cityUnits = new ProvinceUnit[cityArr.length()];
									provinceUnit.setmCode(pro.optString("provinceCode"));
									provinceUnit.setmName(pro.optString("provinceName"));
									packageEntity.setmProvinceUnit(provinceUnit);
									for (int j = 0; j < cityArr.length(); j++) {
										JSONObject cityObject = cityArr.optJSONObject(j);
										if(cityObject != null){
											ProvinceUnit cityUnit = new ProvinceUnit();
											// Cities are read with the same provinceCode and
											// provinceName keys as the province; slots whose entry
											// is not an object stay null.
											cityUnit.setmCode(cityObject.optString("provinceCode"));
											cityUnit.setmName(cityObject.optString("provinceName"));
											cityUnits[j] = cityUnit;
										}
									}
									packageEntity.setmCityUnits(cityUnits);
								}
							}
							proAndCitys[i] = packageEntity;
						}
					}
				}
			}
		} catch (JSONException e) {
			// Malformed JSON resets the code to 0xFF, but packages built before the error remain
			// in proAndCitys.
			result = 0xFF;
			e.printStackTrace();
		}
	}
	/**
	 * result返回码
	 * @return
	 */
	public int getmResult() {
		return result;
	}
	/**
	 * 设置result返回码
	 * @param mResult
	 */
	public void setmResult(int mResult) {
		this.result = mResult;
	}
	/**
	 * 获取省份列表
	 * @return
	 */
	public ProvincesPackage[] getmProAndCitys() {
		return proAndCitys;
	}
	/**
	 * 设置省份列表
	 * @param provinces
	 */
	public void setmProAndCitys(ProvincesPackage[] provinces) {
		this.proAndCitys = provinces;
	}
}
