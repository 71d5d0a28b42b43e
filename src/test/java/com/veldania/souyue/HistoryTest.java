/*
 * Tests the trip history screens under Robolectric. Tests seed trips with TradeDBUtil.saveRecord
 * as a start row and an end row per flag, then reach the history screen through the home screen's
 * layout_finish view. They pull the list with synthetic touches, and count rows through the
 * wrapped adapter, leaving out the pull header row. Each started activity is checked by class,
 * then built from its intent.
 */
package com.veldania.souyue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.veldania.souyue.trade.pedometer.activity.HistoryMarkerActivity;
import com.veldania.souyue.trade.pedometer.activity.HistoryRecordActivity;
import com.veldania.souyue.trade.pedometer.activity.PedHomeActivity;
import com.veldania.souyue.trade.pedometer.db.TradeDBUtil;
import com.veldania.souyue.trade.pedometer.model.StepItem;
import com.veldania.souyue.trade.ui.pulltorefresh.library.PullToRefreshListView;
import com.veldania.xck.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	@Before
	public void setUp() throws Exception {
		// Every test class shown here calls TestSupport.reset before each test.
		TestSupport.reset();
	}

	@Test
	public void homeListsTripsNewestFirstAndARowOpensItsDetail() {
		// Trip 1 has race type 0 and runs from 1000 to 3000 steps. Trip 2 has race type 1 and runs
		// from 3000 to 4500.
		trip("1", 0, 1000, 3000);
		trip("2", 1, 3000, 4500);
		HistoryRecordActivity history = openHistory();
		ListView list = ((PullToRefreshListView) history.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		assertEquals(2, items(history));
		// Position 0 is the pull header, so position 1 is the newest trip, trip 2. Its 4500 − 3000
		// = 1500 steps give 1.5 km, and 1500 × 3600 ms is 01:30:00.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("跑步 1500步 1.5公里 01:30:00", text(row, R.id.history_item_mode) + " "
				+ text(row, R.id.history_item_steps) + " " + text(row, R.id.history_item_dists) + " "
				+ text(row, R.id.history_item_times));
		// Position 2 is the older trip: 3000 − 1000 = 2000 steps.
		assertEquals("2000步", text(list.getAdapter().getView(2, null, list), R.id.history_item_steps));

		// Click positions include the header row, so 1 opens the newest trip.
		shadowOf(list).performItemClick(1);
		Activity detail = next(history, HistoryMarkerActivity.class);
		View d = detail.getWindow().getDecorView();
		// The detail takes the date of the end row, minute 12, and 150 calories = 1500 / 10.
		assertEquals("2015:05:13 14:12 跑步 1500步 1.5公里 1.5小时 150.0卡路里", text(d, R.id.history_detail_date) + " "
				+ text(d, R.id.history_detail_time) + " " + text(d, R.id.history_detail_walk_mode) + " "
				+ text(d, R.id.history_detail_item_steps) + " " + text(d, R.id.history_detail_item_dists) + " "
				+ text(d, R.id.history_detail_item_times) + " " + text(d, R.id.history_detail_item_calorys));
		List<Marker> m = ((MapView) detail.findViewById(R.id.map)).getMap().getMapScreenMarkers();
		// The first marker is the start fix at latitude 39.9, the second the end fix at 40.0.
		assertEquals("起始点 39.9 结束点 40.0", m.get(0).getTitle() + " " + m.get(0).getPosition().latitude + " "
				+ m.get(1).getTitle() + " " + m.get(1).getPosition().latitude);
	}

	@Test
	public void pullDownReloadsOnceClosesTheHeaderAndPullsAgain() {
		trip("1", 0, 1000, 3000);
		trip("2", 1, 3000, 4500);
		HistoryRecordActivity history = openHistory();
		pull(history);
		assertEquals(2, items(history));
		ListView list = ((PullToRefreshListView) history.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Row 0 is the header wrapper; its first child is the text whose height the pull sets.
		View header = ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
		assertEquals(0, header.getLayoutParams().height);
		trip("3", 0, 4500, 5000);
		pull(history);
		assertEquals(3, items(history));
	}

	@Test
	public void emptyHistoryShowsNoDataTipWhereALoadFindsNothingAndItsRetryLists() {
		HistoryRecordActivity history = openHistory();
		pull(history);
		View root = history.findViewById(R.id.load_root);
		assertEquals(View.VISIBLE, root.getVisibility());
		assertEquals("暂无数据", text(root, R.id.load_tip));
		trip("1", 0, 1000, 3000);
		root.findViewById(R.id.load_tip).performClick();
		assertEquals(View.GONE, root.getVisibility());
		assertEquals(1, items(history));
	}

	@Test
	public void pullUpAddsNoRowTwiceAndRowsStillOpen() {
		trip("1", 0, 1000, 3000);
		trip("2", 1, 3000, 4500);
		HistoryRecordActivity history = openHistory();
		// The pull-up load is called directly; the count must stay 2.
		history.onPullUpToRefresh(null);
		assertEquals(2, items(history));
		assertEquals(View.GONE, history.findViewById(R.id.load_root).getVisibility());
		ListView list = ((PullToRefreshListView) history.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Position 2, the second trip row, is trip 1, with 2000 steps.
		shadowOf(list).performItemClick(2);
		assertEquals("2000步", text(next(history, HistoryMarkerActivity.class).getWindow().getDecorView(),
				R.id.history_detail_item_steps));
	}

	/**
	 * The asserts require records to be paired by flag whichever of start and end comes first; b,
	 * alone, is dropped. The later record of each pair is returned, with over 2, the end's date
	 * and latitude, and the start's latitude. aStart gets 350 − 100 = 250 steps and cEnd 400 − 100
	 * = 300. aThird is expected to take 350 − 50 = 300 from aEnd.
	 */
	@Test
	public void getBusinessDatePairsRecordsByFlagInEitherOrder() {
		// newest first as selectHistoryRecord gives them: end before start
		StepItem aEnd = item("a", 2, 350), aStart = item("a", 0, 100), b = item("b", 0, 10);
		StepItem cStart = item("c", 0, 100), cEnd = item("c", 2, 400), aThird = item("a", 0, 50);
		List<StepItem> trips = new HistoryRecordActivity().getBusinessDate(
				Arrays.asList(aEnd, aStart, b, cStart, cEnd, aThird));
		assertEquals(Arrays.asList(aStart, cEnd, aThird), trips);
		for (StepItem t : trips) {
			assertEquals(2, t.over);
			assertEquals("2015:05:13 14:12 39.9 40.0", t.date + " " + t.startlat + " " + t.lat);
		}
		assertEquals(250, aStart.laststep);
		assertEquals(250 * 3600L, aStart.lasttime);
		assertEquals(300, cEnd.laststep);
		assertEquals(300, aThird.laststep);
	}

	/**
	 * Saves one trip as a start row (over 0) and an end row (over 2) under flag, both with the
	 * race type.
	 */
	private static void trip(String flag, int racetype, int from, int to) {
		for (StepItem i : Arrays.asList(item(flag, 0, from), item(flag, 2, to))) {
			i.racetype = racetype;
			TradeDBUtil.getInstance().saveRecord(i, i.over, flag);
		}
	}

	private static StepItem item(String flag, int over, int step) {
		StepItem i = new StepItem();
		i.flag = flag;
		i.over = over;
		i.step = step;
		// Time is 3600 per step, so a 1500-step trip lasts 5,400,000, shown as 01:30:00.
		i.time = step * 3600L;
		i.distance = step / 1000f;
		i.calory = step / 10f;
		// The minute encodes over: start rows read 14:10 and end rows 14:12.
		i.date = "2015:05:13 14:1" + over;
		i.lat = over == 2 ? "40.0" : "39.9";
		i.lng = "116.3";
		return i;
	}

	private static HistoryRecordActivity openHistory() {
		PedHomeActivity home = Robolectric.buildActivity(PedHomeActivity.class).setup().get();
		// The history screen is reached as a user would, through the home screen.
		home.findViewById(R.id.layout_finish).performClick();
		return next(home, HistoryRecordActivity.class);
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity takes the intent off the queue, so each call sees the next start.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void pull(Activity history) {
		View view = history.findViewById(R.id.pull_refresh_list);
		// Idling before the gesture runs the pending loads and layout. Idling after it runs
		// whatever the refresh posted.
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// The pointer goes down at y 10 and moves to 200, past the touch slop, then to 400. The
		// header grows to (400 − 10) / 2 = 195 px, past its 60 dp full height at densities up to
		// 3, so release starts a refresh.
		int[][] moves = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } };
		for (int[] m : moves) {
			// Every event uses one timestamp and x = 50; only the action and y change.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 50, m[1], 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int items(Activity history) {
		ListView list = ((PullToRefreshListView) history.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The wrapped adapter's count leaves out the pull header row.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
