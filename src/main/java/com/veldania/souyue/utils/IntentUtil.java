package com.veldania.souyue.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.veldania.stubs.LoginActivity;
import com.veldania.xck.R;

public class IntentUtil {

	/**
	 * Opens the screen sliding in from the right. Every caller passes "" as the second argument.
	 */
	public static void startActivityWithAnim(Context context, String tag, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
		((Activity) context).overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	public static void gotoLogin(Context context) {
		context.startActivity(new Intent(context, LoginActivity.class));
	}

	/**
	 * The wallet is not part of this module: nothing to open (only list rows past the fifth reach it).
	 */
	public static void startPurseActivityWithAnim(Context context) {
	}

	/**
	 * The reading history is not part of this module: nothing to open (only list rows past the fifth reach it).
	 */
	public static void startReadActivityWithAnim(Context context) {
	}
}
