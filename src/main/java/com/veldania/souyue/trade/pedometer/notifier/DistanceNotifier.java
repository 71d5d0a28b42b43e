/*
 * Keeps a running distance total in km, starting from the value given, and tells the listener the
 * new total after each step. setDistance replaces the total, and reloadSettings rereads the step
 * length.
 */
package com.veldania.souyue.trade.pedometer.notifier;

import com.veldania.souyue.trade.pedometer.activity.PedometerSettings;

/**
 * Distance in km: each step adds the step length (m) / 1000.
 */
public class DistanceNotifier implements StepListener {
	private Listener mListener;
	private PedometerSettings mSettings;
	private double mDistance;
	private float mStepLength;

	public DistanceNotifier(Listener listener, PedometerSettings settings, float distance) {
		mListener = listener;
		mSettings = settings;
		mDistance = distance;
		// The step length is read once here, so a changed height takes effect only after
		// reloadSettings.
		mStepLength = settings.getStepLength();
	}

	public void setDistance(float distance) {
		mDistance = distance;
		mListener.valueChanged(distance);
	}

	public void reloadSettings() {
		mStepLength = mSettings.getStepLength();
		mListener.passValue();
	}

	@Override
	public void onStep() {
		// E.g. a step length of 0.7055 m (170 cm) adds 0.0007055 km per step.
		mDistance += mStepLength / 1000.0;
		mListener.valueChanged((float) mDistance);
	}

	public interface Listener {
		public void valueChanged(float value);

		public void passValue();
	}
}
