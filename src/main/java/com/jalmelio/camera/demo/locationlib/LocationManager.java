package com.jalmelio.camera.demo.locationlib;

import android.content.Context;

import com.baidu.location.LocationClient;

/**
 * content : 定位管理 { 定位客户端／回调／最后一次定位结果 }
 */
public class LocationManager {

	public static Context context;

	public static LocationClient client;

	/**
	 * The caller's callback; LocationHelper.start resets it before each run.
	 */
	public static LocationCallback receiver;

	public static MxLocationPOJO lastLocation;

	/**
	 * Prepares the client; LocationHelper.start then locates and the result reaches callback.
	 */
	public static void requestLocation(Context ctx, LocationCallback callback) {
		context = ctx.getApplicationContext();
		receiver = callback;
		client = new LocationClient(context);
		client.registerLocationListener(new LocationReceiver(callback));
	}
}
