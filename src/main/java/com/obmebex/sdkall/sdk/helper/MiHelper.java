/*
 * Holds static SDK constants and public, mutable package and app credential strings.
 */
package com.obmebex.sdkall.sdk.helper;

public class MiHelper {

	public static final String SDK_VERSION = "3.1.2";
	public static final String PLATFORM_ID = "000066";

	/**
	 * Not final, so any caller can reassign it at runtime.
	 */
	public static String pack = "com.game.shenghun.mi";

	public static String appid = "YOUR_APP_ID";
	public static String appkey = "YOUR_APP_KEY";

}
