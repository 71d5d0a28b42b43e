/*
 * A shared instance shows short toasts through the application context, so callers need no
 * activity; each call makes a new Toast.
 */
package com.veldania.souyue.trade.ui.helper;

import android.widget.Toast;

import com.veldania.souyue.PedApplication;

public class ToastHelper {
	private static final ToastHelper instance = new ToastHelper();

	public static ToastHelper getInstance() {
		return instance;
	}

	public void show(String text) {
		Toast.makeText(PedApplication.getContext(), text, Toast.LENGTH_SHORT).show();
	}
}
