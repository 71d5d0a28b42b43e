/*
 * Tests that the package's launch intent opens PedHomeActivity. That screen should show today's
 * step, calorie and distance totals from a saved record, and the step goal from preferences.
 */
package com.veldania.souyue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.veldania.souyue.trade.pedometer.activity.PedHomeActivity;
import com.veldania.souyue.trade.pedometer.db.TradeDBUtil;
import com.veldania.souyue.trade.pedometer.model.StepItem;
import com.veldania.souyue.trade.util.TradeSharedPreferences;
import com.veldania.xck.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void launcherOpensHomeScreenWithTodaysTotalsAndGoal() {
		// 8000 is stored under the guest user's goal key, since no user has signed in.
		TradeSharedPreferences.getInstance().putInt("guesttrade_ped", 8000);
		StepItem today = new StepItem();
		// The record is dated now, in the format the home screen reads, so it counts as today.
		today.date = PedHomeActivity.formatDate(System.currentTimeMillis(), "yyyy:MM:dd HH:mm");
		today.step = 1234;
		today.calory = 56.7f;
		today.distance = 1.46f;
		// The record is saved as an end row, over 2, under flag "1".
		TradeDBUtil.getInstance().saveRecord(today, 2, "1");
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.veldania.xck");
		assertEquals(PedHomeActivity.class.getName(), launch.getComponent().getClassName());
		Activity home = Robolectric.buildActivity(PedHomeActivity.class, launch).setup().get();
		assertEquals("户外助手", text(home, R.id.activity_bar_title));
		assertEquals("1234步", text(home, R.id.ped_step_finish));
		// 56.7 calories show as 56, cut rather than rounded, while 1.46 km shows as 1.5, rounded
		// to one decimal.
		assertEquals("56卡路里", text(home, R.id.ped_calories_count));
		assertEquals("1.5公里", text(home, R.id.ped_distance_count));
		assertEquals("8000步", text(home, R.id.ped_step_goal));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
