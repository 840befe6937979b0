/*
 * Holds app-wide constants: broadcast action names for the main, login, location and quit-all
 * receivers, the base address for service calls, and a mutable debug switch.
 */
package com.talvitec.system.common;

public class CommonParam {

	public static final String MAIN_RECEIVER = "com.talvitec.system.MainActivity.MainReceiver";
	public static final String LOGIN_RECEIVER = "com.talvitec.system.LocationService.LoginReceiver";
	public static final String LOCATION_RECEIVER = "com.talvitec.system.LocationService.LocationReceiver";
	public final static String QUITE_ALLACTIVITY = "com.talvitec.system.quiteallactivity";

	public static final String prefix_data = "http://interface.example/cgi-service/";
	public static boolean DEBUG = true;

}
