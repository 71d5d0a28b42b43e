package com.veldania.souyue.trade.net;

import com.androidquery.callback.AjaxStatus;

import java.io.File;

/**
 * A screen that loads from the server through AQueryHelper.
 */
public interface ILoadData {

	void loadOrHistoryData();

	void onloadOrHistoryDataCallback(String url, File cacheFile, AjaxStatus status);
}
