package com.veldania.souyue.trade.pedometer.notifier;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Detects steps from accelerometer events: a step is a peak of the acceleration's magnitude that stands
 * more than sensitivity / 5 m/s² above the trough before it, so a lower sensitivity value counts smaller
 * swings (10: 2 m/s²).
 */
public class StepDetector implements SensorEventListener {
	private float mLimit = 10 / 5f;
	private float mLastValue = SensorManager.GRAVITY_EARTH;
	private float mLastTrough = SensorManager.GRAVITY_EARTH;
	private int mLastDirection;
	private List<StepListener> mStepListeners = new ArrayList<StepListener>();

	public void setSensitivity(float sensitivity) {
		mLimit = sensitivity / 5f;
	}

	public void addStepListener(StepListener sl) {
		mStepListeners.add(sl);
	}

	public void removeStepListener(StepListener sl) {
		mStepListeners.remove(sl);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] v = event.values;
		float value = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
		int direction = Float.compare(value, mLastValue);
		if (direction != 0 && direction == -mLastDirection) {
			// the magnitude turned: the last value was a peak (now falling) or a trough (now rising)
			if (direction < 0 && mLastValue - mLastTrough > mLimit) {
				for (StepListener listener : mStepListeners) {
					listener.onStep();
				}
			} else if (direction > 0) {
				mLastTrough = mLastValue;
			}
		}
		if (direction != 0) {
			mLastDirection = direction;
		}
		mLastValue = value;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
