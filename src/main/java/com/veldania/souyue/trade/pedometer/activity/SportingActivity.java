package com.veldania.souyue.trade.pedometer.activity;

/**
 * The race screen belongs to a part of the app this module does not hold; StepService files a race's
 * rows under its flagTime.
 */
public class SportingActivity {
	public static String flagTime;
}
