/*
 * Drives the profile screens end to end under Robolectric: the profile head and its five list
 * rows, sign-in through LoginActivity, the height and weight ruler screens and the training-plan
 * goal read back by the home screen. Screens are chained by reading the intent each one started
 * (next) and building that screen from it, and values are checked through the shared
 * TradeSharedPreferences, whose keys carry the signed-in user's name or "guest". Static state is
 * cleared before each test, because singletons and the height screen's activity stack would
 * otherwise carry over between tests.
 */
package com.veldania.souyue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veldania.souyue.activity.Mine_ItemActivity;
import com.veldania.souyue.activity.SettingActivity;
import com.veldania.souyue.enterprise.api.SouyueAPIManager;
import com.veldania.souyue.module.User;
import com.veldania.souyue.trade.pedometer.activity.*;
import com.veldania.souyue.trade.pedometer.view.VerticalRuler;
import com.veldania.souyue.trade.util.TradeSharedPreferences;
import com.veldania.souyue.utils.SYUserManager;
import com.veldania.stubs.LoginActivity;
import com.veldania.xck.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * Shared preferences singleton; keys are the user name (or "guest" when nobody is signed in)
	 * followed by the setting's constant, so the same height key yields separate values per user.
	 */
	private final TradeSharedPreferences prefs = TradeSharedPreferences.getInstance();

	@Before
	public void setUp() throws Exception {
		// Nulls the TradeDBUtil singleton and empties HeightSettingActivity.activityStack, so each
		// test opens a fresh database helper and an empty screen stack.
		TestSupport.reset();
	}

	@Test
	public void signedOutHeadSaysLoginAndSignInMakesTheUser() {
		// The controller is kept, not just the activity, so pause().resume() can later re-run the
		// lifecycle that refreshes the head text.
		ActivityController<MyProfileActivity> c = Robolectric.buildActivity(MyProfileActivity.class).setup();
		assertEquals("立即登录", text(c.get(), R.id.mine_head_txt));
		assertFalse(SouyueAPIManager.isLogin());
		c.get().findViewById(R.id.mine_head_layout).performClick();
		// Fails unless the head click started LoginActivity, then builds that screen from the very
		// intent it was given.
		LoginActivity login = next(c.get(), LoginActivity.class);
		type(login, R.id.login_account, "alice");
		type(login, R.id.login_nickname, "Alice");
		login.findViewById(R.id.login_button).performClick();
		assertTrue(login.isFinishing());
		assertEquals("alice", SYUserManager.getInstance().getUser().userName());
		// The head is expected to pick up the new user only on resume; without this pause/resume
		// it would still read "立即登录".
		c.pause().resume();
		assertEquals("Alice", text(c.get(), R.id.mine_head_txt));
	}

	@Test
	public void signedInHeadShowsNameCutTo16AndOpensMineItem() {
		// A 19-character nickname: the head is expected to show only its first 16 characters; the
		// avatar URI points at no file and the screen must still open.
		SYUserManager.getInstance().setUser(new User("bob", "0123456789abcdefXYZ", "file:///no/such/avatar.png"));
		MyProfileActivity p = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
		assertEquals("0123456789abcdef", text(p, R.id.mine_head_txt));
		p.findViewById(R.id.mine_head_layout).performClick();
		// The head click is expected to request the left_in enter animation along with starting
		// Mine_ItemActivity.
		assertEquals(R.anim.left_in, shadowOf(p).getPendingTransitionEnterAnimationResourceId());
		next(p, Mine_ItemActivity.class);
	}

	@Test
	public void fiveRowsOpenTheirScreens() {
		MyProfileActivity p = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
		ListView list = p.findViewById(R.id.mine_listview);
		// Builds row 0 outside any layout pass just to read its title text.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("个人资料", ((TextView) row.findViewById(R.id.mine_item_title)).getText().toString());
		Class<?>[] screens = { PersonDetailActivity.class, DataStatisticsActivity.class, PedTrainPlanActivity.class,
				RaceListActivity.class, PedDataSyncActivity.class };
		assertEquals(screens.length, list.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			// getNextStartedActivity removes the intent it returns, so each loop pass sees only
			// the screen started by its own row click.
			shadowOf(list).performItemClick(i);
			assertEquals(screens[i].getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void personDetailShowsBothAndWeightRowSavesAndCloses300msLater() {
		// Only a stored height is seeded; weight has nothing stored and is expected to show its
		// default of 60.
		prefs.putInt("guest" + VerticalRuler.TRADE_PED_HEIGHT, 182);
		ActivityController<PersonDetailActivity> c = Robolectric.buildActivity(PersonDetailActivity.class).setup();
		assertEquals("身高  182厘米", text(c.get(), R.id.ped_person_height));
		assertEquals("体重  60公斤", text(c.get(), R.id.ped_person_weight));
		c.get().findViewById(R.id.ped_person_weight).performClick();
		WeightSettingActivity w = next(c.get(), WeightSettingActivity.class);
		// 50 pixels is five ruler steps: 60 becomes 65, the value shown after resume.
		drag(w, 50);
		w.findViewById(R.id.save).performClick();
		// The save closes the screen after a delay between 200 and 300 ms: still open after 200
		// ms, finishing after 100 ms more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(w.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(w.isFinishing());
		c.pause().resume();
		assertEquals("体重  65公斤", text(c.get(), R.id.ped_person_weight));
		c.get().findViewById(R.id.ped_person_height).performClick();
		// Opening height from here must mark the screen as reached from settings.
		assertTrue(shadowOf(c.get()).getNextStartedActivity().getBooleanExtra("is_from_setting", false));
	}

	@Test
	public void heightNextStoresAndWeightEndOfFlowClosesTheStack() {
		HeightSettingActivity h = Robolectric.buildActivity(HeightSettingActivity.class).setup().get();
		// Without is_from_setting the height screen hides save and offers only nextstep.
		assertEquals(View.GONE, h.findViewById(R.id.save).getVisibility());
		// Dragging down 30 pixels is three steps below the default 170, giving 167.
		drag(h, -30);
		assertEquals("167", text(h, R.id.mearture_value));
		h.findViewById(R.id.nextstep).performClick();
		assertEquals(167, prefs.getInt("guest" + VerticalRuler.TRADE_PED_HEIGHT, 0));
		WeightSettingActivity w = next(h, WeightSettingActivity.class);
		// 120 pixels is twelve steps above the default weight of 60, giving 72.
		drag(w, 120);
		w.findViewById(R.id.nextstep).performClick();
		assertEquals(72, prefs.getInt("guest" + WeightSettingActivity.TRADE_PED_WEIGHT, 0));
		// Finishing the weight step also finishes the height screen still on the stack.
		assertTrue(h.isFinishing());
		assertTrue(w.isFinishing());
	}

	@Test
	public void trainingPlanGoalOfTheAccountSignedInMeanwhileIsReadByTheHomeScreen() {
		ActivityController<PedHomeActivity> home = Robolectric.buildActivity(PedHomeActivity.class).setup();
		home.get().findViewById(R.id.trade_ped_titlebar_menu).performClick();
		// Home is paused as if covered by the profile screen, so its resume below is what re-reads
		// the goal.
		home.pause();
		MyProfileActivity p = next(home.get(), MyProfileActivity.class);
		p.findViewById(R.id.mine_head_layout).performClick();
		LoginActivity login = next(p, LoginActivity.class);
		type(login, R.id.login_account, "runner01");
		// Only the account is typed; the goal below is stored for this newly signed-in "runner01"
		// while home is paused.
		login.findViewById(R.id.login_button).performClick();
		// Row 2 is PedTrainPlanActivity, the third entry of the screens array above.
		shadowOf((ListView) p.findViewById(R.id.mine_listview)).performItemClick(2);
		PedTrainPlanActivity plan = next(p, PedTrainPlanActivity.class);
		type(plan, R.id.ped_plan_goal, "8500");
		plan.findViewById(R.id.save).performClick();
		assertTrue(plan.isFinishing());
		home.resume();
		assertEquals("8500步", text(home.get(), R.id.ped_step_goal));
	}

	@Test
	public void plainScreensShowTheirTitle() {
		assertEquals("个人中心", title(Mine_ItemActivity.class));
		assertEquals("设置", title(SettingActivity.class));
		assertEquals("竞赛活动", title(RaceListActivity.class));
	}

	@Test
	public void rulerReportsItsOpeningValueClampsAndValuesAreKeptPerUser() {
		// is_from_setting shows the save button instead of nextstep.
		Intent fromSetting = new Intent().putExtra("is_from_setting", true);
		HeightSettingActivity h = Robolectric.buildActivity(HeightSettingActivity.class, fromSetting).setup().get();
		// A drag far below the ruler's range clamps at 50.
		drag(h, -100000);
		assertEquals("50", text(h, R.id.mearture_value));
		// From the clamped 50, 1300 pixels is 130 steps, so 180 is saved.
		drag(h, 1300);
		h.findViewById(R.id.save).performClick();
		assertEquals(180, prefs.getInt("guest" + VerticalRuler.TRADE_PED_HEIGHT, 0));
		SYUserManager.getInstance().setUser(new User("carol", "Carol", null));
		h = Robolectric.buildActivity(HeightSettingActivity.class, fromSetting).setup().get();
		// carol has no stored height, so the screen opens on the default 170 rather than guest's
		// 180.
		assertEquals("170", text(h, R.id.mearture_value));
		h.findViewById(R.id.save).performClick(); // saved without a scroll: the shown value, not 0
		assertEquals(170, prefs.getInt("carol" + VerticalRuler.TRADE_PED_HEIGHT, 0));
	}

	/** Drags the screen's ruler up by dy pixels (10 pixels a step). */
	private static void drag(Activity a, int dy) {
		// Finger goes down at y=200 and moves to 200-dy, so a positive dy moves it up and raises
		// the value.
		View ruler = a.findViewById(R.id.vertical_ruler);
		ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
		ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 200 - dy, 0));
		ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 200 - dy, 0));
	}

	/**
	 * Consumes the next started intent from the given screen, asserts its target class and returns
	 * that screen built from the intent.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String title(Class<? extends Activity> screen) {
		return text(Robolectric.buildActivity(screen).setup().get(), R.id.activity_bar_title);
	}

	/**
	 * Sets text directly on the view; no key events are sent.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
