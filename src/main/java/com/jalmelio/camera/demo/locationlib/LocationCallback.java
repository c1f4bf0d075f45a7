package com.jalmelio.camera.demo.locationlib;

/**
 * content : 定位回调
 */
public interface LocationCallback {
	/**
	 * 收到定位结果
	 * 
	 * @param locationPojo
	 */
	void onLocationReceived(MxLocationPOJO locationPojo);

	/**
	 * 定位失败
	 * @param str
	 */
	void onLocationError(String str);


	/**
	 * Called by LocationHelper.start before each new locating run begins.
	 */
	void onLocationReset();
}
