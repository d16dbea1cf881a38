/*
 * Holds process-wide static fields that screens write and read directly, with no locking and no
 * persistence, so the values last only while the process lives.
 */
package com.WellaLin.utils;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared state of the screens: the signed-in account, the values one screen hands to the next and
 * the one background request that runs at a time.
 */
public class Settings {

	/**
	 * Utils.sendAndFinish puts its task here before Utils.runonAsynTask runs it, and that task
	 * sets the field back to null when it finishes.
	 */
	public static AsyncTask<String, Void, String> mAsynTask = null;

	/**
	 * Utils.getLoginCredentials fills the three account fields from the stored preferences; an
	 * empty id means no account is stored.
	 */
	public static String SIP_USER_ID = "";
	public static String SIP_USER_PASSWORD = "";
	public static String PASSWORD = "";

	public static String PINNUMBER = "";
	public static String MOBILE_NUMBER = "";
	public static String TO_INPUT = "";
	public static String GROUP_NAME = "";

	public static String COUNTRY_FULL_NAME = "";
	public static String COUNTRYNAME = "";
	public static String CITYID = "";
	public static String CITYNAME = "";
	public static String CITYPREFIX = "";

	public static String Profile_PIC = "";
	/**
	 * A folder under the JVM temp directory that ends in a separator; SipChatManage.checkFilexist
	 * looks for media files here.
	 */
	public static String ImageFolderPath = System.getProperty("java.io.tmpdir") + File.separator
			+ "WellaLin" + File.separator;

	public static String RECHARGE_DATA = "";
	public static String RECHARGE_OP = "";
	public static String RECHARGE_OP_ID = "";
	public static String RECHARGE_CURRENCY = "";
	public static List<String> RECHARGE_PRICE_ARR = new ArrayList<String>();
	public static List<String> RECHARGE_AMOUNT_ARR = new ArrayList<String>();

	public static List<String> Poplist = new ArrayList<String>();

	public static void clearPoplist() {
		Poplist.clear();
	}
}
