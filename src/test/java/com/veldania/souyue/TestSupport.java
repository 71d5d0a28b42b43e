package com.veldania.souyue;

import com.veldania.souyue.trade.pedometer.activity.HeightSettingActivity;
import com.veldania.souyue.trade.pedometer.db.TradeDBUtil;

import java.lang.reflect.Field;

/**
 * Static state outlives a test in Robolectric's sandbox: drop what belongs to the previous one.
 */
public class TestSupport {

	public static void reset() throws Exception {
		Field instance = TradeDBUtil.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		HeightSettingActivity.activityStack.clear();
	}
}
