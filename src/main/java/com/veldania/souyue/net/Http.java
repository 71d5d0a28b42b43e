/*
 * Posts a data file to the server for one user id through AQuery and hands the stored file's
 * address back to the sync screen. The request runs asynchronously, and only the callback reaches
 * the activity.
 */
package com.veldania.souyue.net;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.veldania.souyue.trade.net.TradeUrlConfig;
import com.veldania.souyue.trade.pedometer.activity.PedDataSyncActivity;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Http {
	private final AQuery aquery;

	public Http(Context context) {
		aquery = new AQuery(context);
	}

	/**
	 * Posts file, multipart, as uid's; once the server has stored it the activity gets its address.
	 */
	public void uploadFile(final PedDataSyncActivity activity, long uid, File file) {
		// AQuery sends the request as multipart because one of the params is a File.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("file", file);
		aquery.ajax(TradeUrlConfig.TRADE_PED_UPLOADFILE, params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// A null reply or any status other than 1 leaves the activity uncalled, so it
				// hears only of a successful upload.
				if (json != null && json.optInt("status") == 1) {
					activity.uploadSuccess(json.optString("url"));
				}
			}
		});
	}
}
