package com.veldania.souyue.trade.pedometer.notifier;

import com.veldania.souyue.trade.pedometer.activity.PedometerSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the detected steps and tells its listeners the count.
 */
public class StepDisplayer implements StepListener {
	private int mCount = 0;
	private List<Listener> mListeners = new ArrayList<Listener>();

	public StepDisplayer(PedometerSettings settings) {
	}

	public void setSteps(int steps) {
		mCount = steps;
		notifyListeners();
	}

	@Override
	public void onStep() {
		mCount++;
		notifyListeners();
	}

	/** Hands the current count on again (a client has just bound). */
	public void reloadSettings() {
		for (Listener listener : mListeners) {
			listener.passValue();
		}
	}

	public void addListener(Listener l) {
		mListeners.add(l);
	}

	private void notifyListeners() {
		for (Listener listener : mListeners) {
			listener.stepsChanged(mCount);
		}
	}

	public interface Listener {
		public void stepsChanged(int value);

		public void passValue();
	}
}
