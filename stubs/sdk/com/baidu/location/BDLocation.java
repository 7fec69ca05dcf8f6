// Stand-in for the location SDK's location result: lets the app's code run; it carries only the
// province.
package com.baidu.location;

/**
 * One location fix; the app reads only its province name.
 */
public class BDLocation {
	private final String province;

	BDLocation(String province) {
		this.province = province;
	}

	public String getProvince() {
		return province;
	}
}
