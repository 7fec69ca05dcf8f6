/*
 * Asks the Baidu location SDK for one location fix and reports the fix's province as a two-digit
 * code string. The constructor creates the client and registers the listener. getProvince then
 * sets the options and starts the client. The listener compares the province name against string
 * resources province_00 to province_35, and stops and clears the client after each fix, so another
 * lookup needs a new instance.
 */
package com.torrono.imusic.kalaok.tools;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * <pre>
 * 获取省份信息
 * 
 * </pre>
 */
public class ObtainProvince {
	private LocationClient mLocationClient = null;
	private MyLocationListenner listener;
	private CallBack mCallBack;
	private Context mContext;

	/**
	 * In the listener, the argument is a single String: the zero-padded province index, or "null"
	 * when no location or province is available.
	 */
	public static interface CallBack {
		void callBack(Object... arg);
	}

	public ObtainProvince(Context con, CallBack back) {
		this.mContext = con;
		this.mCallBack = back;

		mLocationClient = new LocationClient(this.mContext);
		listener = new MyLocationListenner();
		mLocationClient.registerLocationListener(listener);
	}

	public void getProvince() {
		try {
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(false);
			// 设置坐标类型
			option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度

			option.setServiceName("com.baidu.location.service_v2.9");
			option.setPoiExtraInfo(true);
			option.setAddrType("all");
			// A span of 0 asks for a single fix, not periodic updates.
			option.setScanSpan(0);// 设置发起定位请求的间隔时间
			option.setPriority(2);// 设置定位优先级
			option.setPoiNumber(10);
			option.disableCache(true);
			mLocationClient.setLocOption(option);

			// 开始定位
			mLocationClient.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				mCallBack.callBack("null");
			} else {
				String province = location.getProvince();
				if (province != null) {
					String lPre = "province_";
					String lTopProvince = "";
					// Resource names are zero-padded to two digits: i = 3 gives "province_03", i =
					// 12 gives "province_12". The callback reports the same padded index. If no
					// resource text matches, the loop ends without calling the callback.
					for (int i = 0; i < 36; i++) {// 循环取各省的字符串资源名
						if (i > 9) {
							lTopProvince = lPre + i;
						} else {
							lTopProvince = lPre + "0" + i;
						}
						int value = mContext
								.getResources()
								.getIdentifier(
										lTopProvince,
										"string",
										mContext.getPackageName());
						String result = mContext.getString(value);
						// contains lets a longer SDK name match shorter resource text; the first
						// index that matches wins.
						if (province.contains(result)) {// 判断百度地区名是否包含多语言资源的字符串
							if (i > 9) {
								mCallBack.callBack(i + "");
							} else {
								mCallBack.callBack("0" + i);
							}
							break;
						}
					}
				} else {
					mCallBack.callBack("null");
				}
			}
			// Runs after every outcome, including the no-match case, so the client is released
			// once per request.
			mLocationClient.stop();
			mLocationClient = null;
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			mCallBack.callBack("null");
			mLocationClient.stop();
			mLocationClient = null;
		}
	}
}
