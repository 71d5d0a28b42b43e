package com.veldania.souyue.net;

import com.veldania.souyue.trade.util.TradeSharedPreferences;

import java.util.UUID;

public class DeviceInfo {

	/**
	 * A stable id of this device: made at the first call and kept in the app's settings.
	 */
	public static String getDeviceId() {
		TradeSharedPreferences sp = TradeSharedPreferences.getInstance();
		String id = sp.getString("device_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.putString("device_id", id);
		}
		return id;
	}
}
