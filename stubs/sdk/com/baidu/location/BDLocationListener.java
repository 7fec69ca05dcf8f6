// Stand-in for the location SDK's listener type: lets the app's code run.
package com.baidu.location;

/**
 * Receives location fixes and points of interest from a LocationClient.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
