package com.veldania.souyue;

import android.app.Application;
import android.content.Context;

/**
 * The application: the no-argument singletons take their Context from it.
 */
public class PedApplication extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
