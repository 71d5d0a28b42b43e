package com.veldania.souyue.net;

import com.androidquery.callback.AjaxStatus;

/**
 * Told when a request of methodName fails.
 */
public interface IHttpListener {

	void onHttpError(String methodName, AjaxStatus status);
}
