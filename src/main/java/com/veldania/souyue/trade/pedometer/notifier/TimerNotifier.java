package com.veldania.souyue.trade.pedometer.notifier;

/**
 * Tells its listener the exercise time (ms) it is given.
 */
public class TimerNotifier {
	private long mValue;
	private Listener mListener;

	public TimerNotifier(long value, Listener listener) {
		mValue = value;
		mListener = listener;
	}

	public void setValues(long value) {
		mValue = value;
		mListener.valueChanged(mValue);
	}

	public interface Listener {
		public void valueChanged(long value);

		public void passValue();
	}
}
