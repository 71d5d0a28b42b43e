/*
 * Wraps the private SharedPreferences file "trade" behind a single shared instance with string and
 * int getters and setters. Each call looks the file up again, so PedApplication's context must
 * exist before first use.
 */
package com.veldania.souyue.trade.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldania.souyue.PedApplication;

/**
 * The app's settings file "trade".
 */
public class TradeSharedPreferences {
	private static final TradeSharedPreferences instance = new TradeSharedPreferences();

	public static TradeSharedPreferences getInstance() {
		return instance;
	}

	private SharedPreferences sp() {
		return PedApplication.getContext().getSharedPreferences("trade", Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return sp().getString(key, defValue);
	}

	public void putString(String key, String value) {
		// commit writes synchronously, so a value read right after a put is already saved.
		sp().edit().putString(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return sp().getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		sp().edit().putInt(key, value).commit();
	}
}
