/*
 * Runs the exercise screen against a StepService that the test itself creates, binds and starts,
 * since no system starts it here. go taps the arc menu, hands the service's binder to the home
 * screen and registers a simulated accelerometer; shake feeds swings to it, fix simulates GPS
 * readings 31 seconds apart, and the main looper is advanced to drive timers. Results are read
 * from the home screen's texts and from ped_info rows of PedHomeActivity.flagTime. The last tests
 * check StepDetector, the dialogs and the distance and calorie notifiers on their own.
 */
package com.veldania.souyue.trade.pedometer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veldania.souyue.TestSupport;
import com.veldania.souyue.trade.pedometer.activity.HistoryMarkerActivity;
import com.veldania.souyue.trade.pedometer.activity.HistoryRecordActivity;
import com.veldania.souyue.trade.pedometer.activity.PedHomeActivity;
import com.veldania.souyue.trade.pedometer.activity.PedometerSettings;
import com.veldania.souyue.trade.pedometer.activity.WeightSettingActivity;
import com.veldania.souyue.trade.pedometer.db.TradeDBUtil;
import com.veldania.souyue.trade.pedometer.dialog.BottomDialog;
import com.veldania.souyue.trade.pedometer.dialog.PopDialog;
import com.veldania.souyue.trade.pedometer.notifier.CaloriesNotifier;
import com.veldania.souyue.trade.pedometer.notifier.DistanceNotifier;
import com.veldania.souyue.trade.pedometer.notifier.StepDetector;
import com.veldania.souyue.trade.pedometer.service.StepService;
import com.veldania.souyue.trade.pedometer.utils.PedUtils;
import com.veldania.souyue.trade.pedometer.view.VerticalRuler;
import com.veldania.souyue.trade.ui.pulltorefresh.library.PullToRefreshListView;
import com.veldania.souyue.trade.util.TradeSharedPreferences;
import com.veldania.xck.R;
import com.veldania.xck.trade.pedometer.view.ArcMenu;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExerciseTest {
	/**
	 * Shadow accelerometer added to each new service's SensorManager in go; shake sends its
	 * events.
	 */
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	/**
	 * Main looper shadow; idle runs pending work and idleFor also advances the clock for the
	 * per-second timers.
	 */
	private final ShadowLooper main = shadowOf(Looper.getMainLooper());
	private Application app;
	private PedHomeActivity home;
	private ServiceController<StepService> service;
	private ShadowSensorManager sensors;
	/**
	 * Elapsed-realtime stamp of the last simulated location, raised by 31 s each time.
	 */
	private long fixNanos;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		// A fresh home screen per test, built after reset so it sees an empty database.
		home = Robolectric.buildActivity(PedHomeActivity.class).setup().get();
	}

	/** Taps the arc menu's item; the test plays the system: starts the service and hands its binder. */
	private void go(int item) {
		if (service != null) {
			// The previous exercise's service is destroyed before a new one is built.
			service.destroy();
		}
		service = Robolectric.buildService(StepService.class);
		// Makes bindService for StepService deliver this service's binder, as the system would.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StepService.class),
				service.get().onBind(null));
		ArcMenu menu = home.findViewById(R.id.ped_index_start);
		menu.getChildAt(0).performClick();
		// Child 0 opens the menu; child 1 + item picks the exercise, item 0 saved as racetype 0
		// and item 1 as racetype 1.
		menu.getChildAt(1 + item).performClick();
		// Lets the menu's delayed work run, including the service start read on the next line.
		main.idleFor(Duration.ofMillis(500));
		// Creates the service with the intent the home screen started it with.
		service.withIntent(shadowOf(app).getNextStartedService()).create();
		sensors = shadowOf((SensorManager) service.get().getSystemService(Context.SENSOR_SERVICE));
		// The accelerometer is added after create and before startCommand; shake reaches the
		// listeners through this same manager.
		sensors.addSensor(accelerometer);
		service.startCommand(0, 1);
		main.idle();
	}

	private void shake(int steps, float swing) {
		for (int i = 0; i < 2 * steps; i++) {
			// Alternates gravity plus and minus swing/2, so each pair of events is one swing of
			// size swing; 2*steps events give steps swings, and shake(200, 6) counts 200 steps.
			float g = SensorManager.GRAVITY_EARTH + (i % 2 == 0 ? swing : -swing) / 2;
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { 0, 0, g }).build());
		}
		main.idle();
	}

	private void fix(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// Each reading is stamped 31 s after the previous one.
		location.setElapsedRealtimeNanos(fixNanos += 31_000_000_000L);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		main.idle();
	}

	private void tap(int id) {
		home.findViewById(id).performClick();
		main.idle();
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/** The over values of the rows of this flag, in order, then the last row's racetype and time. */
	private static String rows(String flag) {
		String s = "";
		Cursor c = TradeDBUtil.getInstance().db
				.rawQuery("select over, racetype, time from ped_info where flag=? order by _id", new String[] { flag });
		while (c.moveToNext()) {
			// Over values are concatenated without spaces; for rows with over 0 and 2, racetype 0
			// and time 61000 this gives "02 0 61000".
			s += c.getInt(0) + (c.isLast() ? " " + c.getInt(1) + " " + c.getLong(2) : "");
		}
		c.close();
		return s;
	}

	@Test
	public void arcMenuRunStartsTheExercise() {
		go(1);
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_stop).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.ped_index_start).getVisibility());
		// One row, over 0, racetype 1 for the run item, time 0.
		assertEquals("0 1 0", rows(PedHomeActivity.flagTime));
	}

	@Test
	public void accelerometerStepsGiveDistanceAndCalories() {
		go(0);
		// 200 steps at the default height and weight show as 0.1 km and 8 calories.
		shake(200, 6);
		assertEquals("0.1", text(R.id.ped_distance));
		assertEquals("8", text(R.id.ped_calories));
	}

	@Test
	public void timeGoesOnEverySecond() {
		go(0);
		shake(200, 6);
		// Three simulated seconds show as 00:03.
		main.idleFor(Duration.ofSeconds(3));
		assertEquals("00:03", text(R.id.ped_time));
		assertEquals("169.3", text(R.id.ped_speed));
	}

	@Test
	public void fixesAreSavedAndFromThreePointsDrawnAlsoAfterAStopClearedTheTrack() {
		// This reading comes before go, while no exercise runs.
		fix(39.98, 116.40);
		go(0);
		fix(39.99, 116.40);
		// One reading into the exercise no track is drawn yet; the next one makes the refresh
		// toast appear.
		assertNull(ShadowToast.getTextOfLatestToast());
		fix(40.00, 116.40);
		assertEquals("刷新了轨迹", ShadowToast.getTextOfLatestToast());
		assertEquals(40.00, home.temLocation.getLatitude(), 1e-9);
		// Three rows with over 0, 1 and 1, all racetype 0.
		assertEquals("011 0 0", rows(PedHomeActivity.flagTime));
		tap(R.id.ped_index_stop);
		fix(40.01, 116.40);
		tap(R.id.ped_index_continue);
		ShadowToast.reset();
		fix(40.02, 116.40);
		fix(40.03, 116.40);
		// After stop and continue, three new readings are needed before the toast shows again,
		// since the reading taken while stopped does not count.
		fix(40.04, 116.40);
		assertEquals("刷新了轨迹", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSecondStartCountsEachStepAndSecondOnceAndARaceContinueKeepsOneClock() {
		go(0);
		// A second start of the running service, carrying from=isFromSporting.
		service.withIntent(new Intent(app, StepService.class).putExtra("from", "isFromSporting")).startCommand(0, 2);
		int[] steps = new int[1];
		float[] time = new float[1];
		service.get().registerCallback(new StepService.ICallback() {
			public void caloriesChanged(float value) { }
			public void distanceChanged(float value) { }
			// Counts calls, so 200 calls for 200 swings means each step reaches a callback once
			// despite the second start.
			public void stepsChanged(int value) { steps[0]++; }
			public void timeChanged(float value) { time[0] = value; }
		});
		shake(200, 6);
		main.idleFor(Duration.ofSeconds(2));
		assertEquals(200, steps[0]);
		// timeChanged reports milliseconds: 2000 after two seconds.
		assertEquals(2000, time[0], 0);
		app.sendBroadcast(new Intent(StepService.SEND_STOP_ACTION));
		app.sendBroadcast(new Intent(StepService.SEND_CONTINUE_ACTION));
		main.idleFor(Duration.ofSeconds(2));
		// After stop and continue broadcasts the same clock goes on, 4000 after two more seconds.
		assertEquals(4000, time[0], 0);
	}

	@Test
	public void aShortTripWithoutTrackStillOpensItsDetailFromHistory() {
		fix(39.98, 116.40);
		go(0);
		tap(R.id.ped_index_stop);
		tap(R.id.ped_index_finish);
		// The short trip is kept by choosing save in the dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.ped_save).performClick();
		tap(R.id.layout_finish);
		Activity history = Robolectric.buildActivity(HistoryRecordActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		shadowOf(((PullToRefreshListView) history.findViewById(R.id.pull_refresh_list)).getRefreshableView())
				.performItemClick(1);
		Activity detail = Robolectric.buildActivity(HistoryMarkerActivity.class,
				shadowOf(history).getNextStartedActivity()).setup().get();
		assertEquals("步行", ((TextView) detail.findViewById(R.id.history_detail_walk_mode)).getText().toString());
	}

	@Test
	public void stopHoldsStepsAndTimeContinueGoesOn() {
		go(0);
		main.idleFor(Duration.ofSeconds(2));
		tap(R.id.ped_index_stop);
		// While stopped, steps and time are held: 200 swings and five seconds change neither text.
		shake(200, 6);
		main.idleFor(Duration.ofSeconds(5));
		assertEquals("00:02", text(R.id.ped_time));
		assertEquals("0.0", text(R.id.ped_distance));
		tap(R.id.ped_index_continue);
		shake(200, 6);
		main.idleFor(Duration.ofSeconds(1));
		// After continue one more second gives 00:03 and 200 more steps give 0.1 km.
		assertEquals("00:03", text(R.id.ped_time));
		assertEquals("0.1", text(R.id.ped_distance));
	}

	@Test
	public void finishSavesALongExerciseAndAsksAboutAShortOne() {
		go(0);
		shake(200, 6);
		// 61 s and 200 steps are long enough that finish saves without a dialog.
		main.idleFor(Duration.ofSeconds(61));
		tap(R.id.ped_index_stop);
		tap(R.id.ped_index_finish);
		assertNull(ShadowDialog.getLatestDialog());
		// Two rows, over 0 then 2, racetype 0, time 61000.
		assertEquals("02 0 61000", rows(PedHomeActivity.flagTime));
		assertEquals("200步", text(R.id.ped_step_finish));
		assertEquals("0.1公里", text(R.id.ped_distance_count));
		assertEquals("8卡路里", text(R.id.ped_calories_count));

		go(1);
		shake(200, 6);
		main.idleFor(Duration.ofSeconds(2));
		tap(R.id.ped_index_stop);
		tap(R.id.ped_index_finish);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.ped_cancel).performClick();
		assertFalse(dialog.isShowing());
		// Cancel closes the dialog and leaves the row with over 0.
		assertEquals("0 1 61000", rows(PedHomeActivity.flagTime));
		tap(R.id.ped_index_finish);
		dialog.findViewById(R.id.ped_save).performClick();
		// Save marks the row over 2 with time 63000, 61000 plus this run's 2000; the finish text
		// totals 400 steps.
		assertEquals("02 1 63000", rows(PedHomeActivity.flagTime));
		assertEquals("400步", text(R.id.ped_step_finish));

		go(0);
		tap(R.id.ped_index_stop);
		tap(R.id.ped_index_finish);
		// The dialog found earlier is used again, and delete removes every row of this flag while
		// the finish text stays 400.
		dialog.findViewById(R.id.ped_delete).performClick();
		assertEquals("", rows(PedHomeActivity.flagTime));
		assertEquals("400步", text(R.id.ped_step_finish));
	}

	@Test
	public void sensitivitySettingSetsTheDetectorsThreshold() {
		// At sensitivity 40 the same 200 swings of 6 count no steps, so distance stays 0.0.
		TradeSharedPreferences.getInstance().putString("sensitivity", "40");
		go(0);
		shake(200, 6);
		assertEquals("0.0", text(R.id.ped_distance));
	}

	@Test
	public void popDialogTapReachesItsListenerAndClosesAsOneArgumentDialogsDo() {
		final View[] tapped = new View[1];
		// The listener receives the tapped view and the popup closes; the one-argument PopDialog
		// and BottomDialog close on save with no listener.
		new PopDialog(home, v -> tapped[0] = v, 300, 200).showPopDialog();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.ped_delete).performClick();
		assertEquals(R.id.ped_delete, tapped[0].getId());
		assertFalse(popup.isShowing());
		new PopDialog(home).showPopDialog();
		popup = shadowOf(app).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.ped_save).performClick();
		assertFalse(popup.isShowing());
		BottomDialog bottom = new BottomDialog(home);
		bottom.showBottonDialog();
		bottom.findViewById(R.id.ped_save).performClick();
		assertFalse(bottom.isShowing());
	}

	@Test
	public void stepIsASwingAboveTheSensitivity() {
		int[] steps = new int[1];
		StepDetector detector = new StepDetector();
		detector.addStepListener(() -> steps[0]++);
		// With default sensitivity only two steps come from these swings; after setSensitivity(30)
		// the swing from 13 down to 9 adds none.
		float[] values = { 9, 12, 11.5f, 12.5f, 9, 10, 9.5f, 10.5f, 8, 13, 9 };
		for (float v : values) {
			detector.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { v, 0, 0 }).build());
		}
		assertEquals(2, steps[0]);
		detector.setSensitivity(30);
		detector.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 13, 0, 0 }).build());
		detector.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 9, 0, 0 }).build());
		assertEquals(2, steps[0]);
	}

	@Test
	public void distanceAndCaloriesFollowHeightAndWeight() {
		TradeSharedPreferences prefs = TradeSharedPreferences.getInstance();
		prefs.putInt(PedUtils.getPerenceWithUserName(VerticalRuler.TRADE_PED_HEIGHT), 180);
		prefs.putInt(PedUtils.getPerenceWithUserName(WeightSettingActivity.TRADE_PED_WEIGHT), 70);
		// Settings read the per-user 180 cm and 70 kg written just above.
		PedometerSettings settings = new PedometerSettings(prefs);
		float[] last = new float[2];
		DistanceNotifier distance = new DistanceNotifier(new DistanceNotifier.Listener() {
			public void valueChanged(float value) { last[0] = value; }
			public void passValue() { }
		}, settings, 1f);
		CaloriesNotifier calories = new CaloriesNotifier(new CaloriesNotifier.Listener() {
			public void valueChanged(float value) { last[1] = value; }
			public void passValue() { }
		}, settings, 0f);
		for (int i = 0; i < 1000; i++) {
			distance.onStep();
			calories.onStep();
		}
		assertEquals(1 + 1000 * 1.80 * 0.415 / 1000, last[0], 1e-4);
		assertEquals(70 * 0.747 * 1.02784823, last[1], 1e-3);
	}

	@Test
	public void aLongExerciseUnderATenthOfAKmAsks() {
		go(0);
		// 61 s with no steps leaves the distance under 0.1 km, so finish asks instead of saving,
		// and the row keeps over 0 and time 0.
		main.idleFor(Duration.ofSeconds(61));
		tap(R.id.ped_index_stop);
		tap(R.id.ped_index_finish);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("0 0 0", rows(PedHomeActivity.flagTime));
	}
}
