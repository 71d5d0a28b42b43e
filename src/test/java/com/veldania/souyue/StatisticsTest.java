/*
 * Checks the step statistics screen and the TradeDBUtil queries behind it. Rows are seeded through
 * saveRecord with time, distance and calories all derived from the step count, so the displayed
 * totals can be predicted from one number. The default time zone is moved for each test so the
 * current local hour is fixed, then restored afterwards. The screen's view selector and
 * record-adding popups are reached through the latest PopupWindow the application shows.
 */
package com.veldania.souyue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veldania.souyue.trade.pedometer.activity.DataStatisticsActivity;
import com.veldania.souyue.trade.pedometer.activity.PedHomeActivity;
import com.veldania.souyue.trade.pedometer.db.TradeDBUtil;
import com.veldania.souyue.trade.pedometer.model.StepItem;
import com.veldania.xck.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
	/**
	 * Zone in force before setUp, put back in tearDown so the shifted zone does not leak into
	 * later tests.
	 */
	private TimeZone zone;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// The day view counts blocks up to the current hour: a zone where it is now 17:xx gives five.
		zone = TimeZone.getDefault();
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// (29 - utcHour) % 24 - 12 always lies between -12 and 11; for utcHour 3 it gives GMT-10,
		// where it is 17:xx, and for utcHour 20 it gives GMT-3, again 17:xx.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (29 - utcHour) % 24 - 12)));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void opensOnTheDayViewWithTodaysTotalsAndChart() {
		// Two readings today: the totals follow the latest, 1000 steps, whose derived time,
		// distance and calories show as 1.0小时, 1.0公里 and 100卡路里.
		save(0, "01:00", 300);
		save(0, "09:00", 1000);
		Activity a = Robolectric.buildActivity(DataStatisticsActivity.class).setup().get();
		assertEquals("日视图 1000步 1000步 1.0公里 1.0小时 100卡路里", totals(a));
		final List<String> texts = new ArrayList<String>();
		// The anonymous Canvas records drawText calls instead of painting, so the chart's axis
		// labels can be compared in drawing order.
		a.findViewById(R.id.dataview).draw(new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		assertEquals(Arrays.asList("0", "200", "400", "600", "800", "0点", "4点", "8点", "12点", "16点", "20点", "24点"),
				texts);
	}

	@Test
	public void selectorSwitchesViewsAndClosesItsPopup() {
		save(0, "09:00", 1000);
		Activity a = Robolectric.buildActivity(DataStatisticsActivity.class).setup().get();
		// Each view keeps the 1000-step total while the average changes; the week's 142 is 1000/7
		// truncated.
		String[] expected = { "周视图 1000步 142步", "月视图 1000步 28步", "年视图 1000步 2步" };
		int[] ids = { R.id.week, R.id.month, R.id.year };
		for (int i = 0; i < ids.length; i++) {
			// The popup is opened again on every pass because choosing a view dismisses it.
			a.findViewById(R.id.trade_ped_titlebar_dataview).performClick();
			PopupWindow popup = popup();
			assertTrue(popup.isShowing());
			popup.getContentView().findViewById(ids[i]).performClick();
			assertFalse(popup.isShowing());
			assertTrue(totals(a).startsWith(expected[i]));
			assertTrue(popup.getContentView().findViewById(ids[i]).isSelected());
			assertFalse(popup.getContentView().findViewById(R.id.day).isSelected());
		}
	}

	@Test
	public void titleClickAddsARecordOnlyWithBothFields() {
		Activity a = Robolectric.buildActivity(DataStatisticsActivity.class).setup().get();
		String date = today() + " 09:00";
		// The first pass with 500 steps adds the row; the second with empty steps must add
		// nothing, so the count stays 1 and the popup closes either way.
		for (String steps : new String[] { "500", "" }) {
			a.findViewById(R.id.activity_bar_title).performClick();
			PopupWindow popup = popup();
			((EditText) popup.getContentView().findViewById(R.id.start_et)).setText(date);
			((EditText) popup.getContentView().findViewById(R.id.end_et)).setText(steps);
			popup.getContentView().findViewById(R.id.ped_res_submit_test).performClick();
			assertFalse(popup.isShowing());
			assertEquals(1, TradeDBUtil.getInstance().select(date).getCount());
		}
		a.findViewById(R.id.trade_ped_titlebar_dataview).performClick();
		popup().getContentView().findViewById(R.id.week).performClick();
		// The added 500-step record is what the week view then totals.
		assertTrue(totals(a).startsWith("周视图 500步"));
	}

	@Test
	public void dayBlocksAreEachTheirLatestReadingMinusTheOneCarriedOver() {
		save(0, "01:00", 100);
		save(0, "02:00", 300);
		save(0, "05:00", 500);
		save(0, "06:00", 800);
		save(0, "09:00", 1000);
		// 300 is the latest reading by 04:00, 500 is 800 minus that 300, and 200 is 1000 minus
		// 800; blocks with no new reading give 0.
		assertEquals(Arrays.asList(0, 300, 500, 200, 0, 0), steps(TradeDBUtil.getInstance().selectByDayfromStatisticTwo()));
	}

	@Test
	public void weekTakesEachDaysLastRowOfTheUserAndMonthSumsWeeks() {
		save(0, "08:00", 100);
		save(0, "09:00", 400);
		save(2, "09:00", 250);
		// Eight days back lands in the previous week, at index 1 of offset 1.
		save(8, "09:00", 999);
		// A row for user "bob" with 5000 steps today must not show in the guest's week or month.
		TradeDBUtil.getInstance().db.execSQL("insert into ped_info(date,step,username) values(?,?,?)",
				new Object[] { today() + " 10:00", 5000, "bob" });
		TradeDBUtil db = TradeDBUtil.getInstance();
		assertEquals(Arrays.asList(400, 0, 250, 0, 0, 0, 0), steps(db.selectByWeekfromStatistic(0)));
		assertEquals(Arrays.asList(0, 999, 0, 0, 0, 0, 0), steps(db.selectByWeekfromStatistic(1)));
		// The month sums each week: 400 + 250 = 650 for this week and 999 for the previous one.
		assertEquals(Arrays.asList(650, 999, 0, 0, 0), steps(db.selectByMonthfromStatistic(5, 0)));
	}

	private static void save(int daysAgo, String time, int step) {
		StepItem item = new StepItem();
		// Dates are "day hour:minute", with the day formatted by TradeDBUtil so queries on it
		// match.
		item.date = TradeDBUtil.getInstance().getFormatDay(daysAgo) + " " + time;
		item.step = step;
		// Time, distance and calories scale with steps so every total follows from the step count.
		item.time = step * 3600L;
		item.distance = step / 1000f;
		item.calory = step / 10f;
		TradeDBUtil.getInstance().saveRecord(item, 2, "f");
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static String today() {
		// Same yyyy:MM:dd day format as the stored dates, so a date built from it can be selected
		// back.
		return PedHomeActivity.formatDate(System.currentTimeMillis(), "yyyy:MM:dd");
	}

	private static List<Integer> steps(List<StepItem> items) {
		List<Integer> steps = new ArrayList<Integer>();
		for (StepItem item : items) {
			steps.add(item.step);
		}
		return steps;
	}

	private static String totals(Activity a) {
		StringBuilder s = new StringBuilder();
		for (int id : new int[] { R.id.activity_bar_title, R.id.data_steps, R.id.data_average, R.id.data_distance,
				R.id.data_duration, R.id.data_carlory }) {
			// Joins the title and the five totals with single spaces, the form the expected
			// strings use.
			s.append(s.length() > 0 ? " " : "").append(((TextView) a.findViewById(id)).getText());
		}
		return s.toString();
	}
}
