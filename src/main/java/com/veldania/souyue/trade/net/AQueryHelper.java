package com.veldania.souyue.trade.net;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AQueryHelper {

	/**
	 * Posts params to url. The reply, written to a file, reaches handler's public method named method
	 * as (String url, File reply, AjaxStatus status); with an empty method name nothing is called back.
	 * With cache the reply file is kept in AQuery's file cache of the app rather than a temporary
	 * file; the request goes to the network every time.
	 */
	public static void loadOrHistoryData(AQuery aquery, String url, Map<String, Object> params, Object handler,
			String method, boolean cache) {
		AjaxCallback<File> callback = new AjaxCallback<File>();
		callback.url(url).type(File.class).fileCache(cache).refresh(true);
		if (params != null) {
			callback.params(new HashMap<String, Object>(params));
		}
		if (method != null && method.length() > 0) {
			callback.weakHandler(handler, method);
		}
		aquery.ajax(callback);
	}

	/**
	 * Gets url; the reply as above.
	 */
	public static void loadOrHistoryData(AQuery aquery, String url, Object handler, String method, boolean cache) {
		loadOrHistoryData(aquery, url, null, handler, method, cache);
	}
}
