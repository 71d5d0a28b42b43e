/*
 * Keeps a running calorie total, starting from the value given. Each step from StepDetector adds a
 * fixed amount and passes the new total to the listener. That amount is worked out from body
 * weight and step length at construction and again on reloadSettings.
 */
package com.veldania.souyue.trade.pedometer.notifier;

import com.veldania.souyue.trade.pedometer.activity.PedometerSettings;

/**
 * Calories: body weight (kg) times km times 1.02784823, as DataStatisticsActivity counts them.
 */
public class CaloriesNotifier implements StepListener {
	private static final double CALORIES_PER_KG_KM = 1.02784823;

	private Listener mListener;
	private PedometerSettings mSettings;
	private double mCalories;
	private double mPerStep;

	public CaloriesNotifier(Listener listener, PedometerSettings settings, float calories) {
		mListener = listener;
		mSettings = settings;
		mCalories = calories;
		loadSettings();
	}

	public void setCalories(float calories) {
		mCalories = calories;
		// Replaces the total and tells the listener at once.
		mListener.valueChanged(calories);
	}

	public void reloadSettings() {
		loadSettings();
		mListener.passValue();
	}

	private void loadSettings() {
		// E.g. 60 kg and 170 cm: the step is 0.7055 m, so 60 × 0.7055 / 1000 × 1.02784823 gives
		// about 0.0435 per step.
		mPerStep = mSettings.getBodyWeight() * mSettings.getStepLength() / 1000.0 * CALORIES_PER_KG_KM;
	}

	@Override
	public void onStep() {
		mCalories += mPerStep;
		mListener.valueChanged((float) mCalories);
	}

	public interface Listener {
		public void valueChanged(float value);

		public void passValue();
	}
}
