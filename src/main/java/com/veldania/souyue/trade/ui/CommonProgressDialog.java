/*
 * Wraps the platform ProgressDialog behind a static factory; each createDialog call returns a new,
 * unshown dialog.
 */
package com.veldania.souyue.trade.ui;

import android.app.ProgressDialog;
import android.content.Context;

public class CommonProgressDialog extends ProgressDialog {

	public CommonProgressDialog(Context context) {
		super(context);
	}

	public static CommonProgressDialog createDialog(Context context) {
		return new CommonProgressDialog(context);
	}
}
