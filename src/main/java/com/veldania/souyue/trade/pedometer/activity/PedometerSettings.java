package com.veldania.souyue.trade.pedometer.activity;

import com.veldania.souyue.trade.pedometer.utils.PedUtils;
import com.veldania.souyue.trade.pedometer.view.VerticalRuler;
import com.veldania.souyue.trade.util.TradeSharedPreferences;

/**
 * The pedometer's settings, read from the app's preferences: the user's body measures, the wake mode and
 * whether the step service was running when the home screen was left.
 */
public class PedometerSettings {
	/** A step is about 0.415 times the body height. */
	private static final float STEP_PER_HEIGHT = 0.415f;

	private TradeSharedPreferences mSettings;

	public PedometerSettings(TradeSharedPreferences settings) {
		mSettings = settings;
	}

	/** Step length in metres, from the height in cm the user stored (170 when none). */
	public float getStepLength() {
		return mSettings.getInt(PedUtils.getPerenceWithUserName(VerticalRuler.TRADE_PED_HEIGHT), 170)
				* STEP_PER_HEIGHT / 100f;
	}

	/** Body weight in kg the user stored (60 when none). */
	public float getBodyWeight() {
		return mSettings.getInt(PedUtils.getPerenceWithUserName(WeightSettingActivity.TRADE_PED_WEIGHT), 60);
	}

	/** "operation_level" wake_up: the step service wakes the screen. */
	public boolean wakeAggressively() {
		return "wake_up".equals(mSettings.getString("operation_level", "run_in_background"));
	}

	/** "operation_level" keep_screen_on: the step service keeps the screen on (dimmed). */
	public boolean keepScreenOn() {
		return "keep_screen_on".equals(mSettings.getString("operation_level", "run_in_background"));
	}

	public void saveServiceRunningWithTimestamp(boolean running) {
		saveServiceRunning(running, System.currentTimeMillis());
	}

	public void saveServiceRunningWithNullTimestamp(boolean running) {
		saveServiceRunning(running, 0);
	}

	public void clearServiceRunning() {
		saveServiceRunning(false, 0);
	}

	private void saveServiceRunning(boolean running, long timestamp) {
		mSettings.putInt("service_running", running ? 1 : 0);
		mSettings.putString("last_seen", String.valueOf(timestamp));
	}
}
