package com.veldania.souyue.trade.net;

/**
 * Addresses of the app's server.
 */
public class TradeUrlConfig {
	private static final String HOST = "http://ped.veldania.com/pedometer/";
	/** Posts userName, nickName and img of the user; answers {"usertype": ...}. */
	public static final String TRADE_PED_LOGOIN = HOST + "login";
	/** Posts a race position (X, Y) with the member, team and activity. */
	public static final String TRADE_PED_UPDATELATLNG = HOST + "updateLatLng";
	/** Posts uid, imei, url and version of an uploaded data file; answers {"status": 1}. */
	public static final String TRADE_PED_UPLOAD = HOST + "upload";
	/** Posts uid; answers {"flag": 0} without a server copy, else flag 1 and result {"version", "url"} as text. */
	public static final String TRADE_PED_FILEVERSION = HOST + "fileVersion";
	/** Multipart uid and file (Http.uploadFile); answers {"status": 1, "url": the stored file's address}. */
	public static final String TRADE_PED_UPLOADFILE = HOST + "uploadFile";
}
