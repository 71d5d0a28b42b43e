package com.veldania.souyue.trade.pedometer.notifier;

/**
 * Told of each step that StepDetector detects.
 */
public interface StepListener {
	public void onStep();
}
