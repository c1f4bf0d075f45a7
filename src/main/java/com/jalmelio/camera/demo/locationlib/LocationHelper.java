/*
 * Static controls over shared LocationManager state. start signals a reset to the receiver and
 * then starts the client, and stop stops the client. The last stored result can be read back as an
 * object or as a small JSON string.
 */
package com.jalmelio.camera.demo.locationlib;

/**
 * content : 定位辅助类 { 开始定位／取消定位／获取上一次定位结果／上一次定位结果的JSON字符串 }
 */
public class LocationHelper {

	/**
	 * 开始定位
	 */
	public static void start(){
		// The reset goes out before the client starts, so it is signalled before any new result
		// can arrive.
		LocationManager.receiver.onLocationReset();
		LocationManager.client.start();
	}

	/**
	 * 取消定位
	 */
	public static void stop(){
		LocationManager.client.stop();
	}

	/**
	 * 取得最后一次定位结果
	 *
	 * @return
	 */
	public static MxLocationPOJO getLastLocation(){
		return LocationManager.lastLocation;
	}

	/**
	 * 取得最后一次定位结果 ，json格式
	 *
	 * @return
	 */
	public static String getLocationJson(){

		// With no stored result yet, the JSON is an empty object.
		if (LocationManager.lastLocation == null) {
			return "{}";
		}

		StringBuffer json = new StringBuffer(256);
		json.append("{");
		// The "addr" key takes the name field, the short location description, not the full
		// address. A null string field comes out as the text null inside the quotes, e.g.
		// "cityCode":"null".
		json.append("\"addr\":\"").append(LocationManager.lastLocation.name).append("\"");
		json.append(",\"cityCode\":\"").append(LocationManager.lastLocation.cityCode).append("\"");
		json.append(",\"lat\":").append(LocationManager.lastLocation.lat);
		json.append(",\"lng\":").append(LocationManager.lastLocation.lng);
		json.append("}");
		return json.toString();
	}
}
