/*
 * Holds the resource service base addresses and the endpoints for the MV, font, caption, DIY and
 * single-font resources. Each endpoint is built from the online base when the class initializes,
 * so reassigning the non-final base fields later leaves the endpoints unchanged.
 */
package com.duanqu.qupaicustomui.editor.api;

public class Api {
	// 请求API地址
	public static String BASE_API_URL_ONLINE = "https://m-api.qupaicloud.com";
	public static String BASE_API_URL_INNER = "http://m.api.inner.qupaicloud.com";
	public static final String MV_RESOURCE = BASE_API_URL_ONLINE
			+ "/api/res/type/3";
	public static final String FONT_RESOURCE = BASE_API_URL_ONLINE
			+ "/api/res/type/1";
	public static final String CAPTION_RESOURCE = BASE_API_URL_ONLINE
			+ "/api/res/type/6";
	public static final String DIY_RESOURCE = BASE_API_URL_ONLINE
			+ "/api/res/type/2"; // diy
	public static final String FONT_SINGAL_RESOURCE = BASE_API_URL_ONLINE
			+ "/api/res/get/1";

}
