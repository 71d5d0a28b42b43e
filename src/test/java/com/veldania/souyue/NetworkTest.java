/*
 * Tests the app's network features against a StubServer on port 80, started once for the class.
 * The features are the home screen's weather for the geocoded city, the user upload that stores
 * usertype, and database upload and download with its version checks and overwrite questions. The
 * last is StepService sending race positions. CityGeocoder replaces the platform Geocoder so each
 * test picks the city. fix feeds simulated GPS locations, and await polls the main looper because
 * replies arrive asynchronously.
 */
package com.veldania.souyue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.souyue.module.User;
import com.veldania.souyue.trade.pedometer.activity.PedDataSyncActivity;
import com.veldania.souyue.trade.pedometer.activity.PedHomeActivity;
import com.veldania.souyue.trade.pedometer.activity.SportingActivity;
import com.veldania.souyue.trade.pedometer.db.TradeDBUtil;
import com.veldania.souyue.trade.pedometer.model.StepItem;
import com.veldania.souyue.trade.pedometer.service.StepService;
import com.veldania.souyue.trade.util.TradeSharedPreferences;
import com.veldania.souyue.utils.SYUserManager;
import com.veldania.stubs.StubServer;
import com.veldania.xck.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Config line installs CityGeocoder in place of android.location.Geocoder for every test here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkTest.CityGeocoder.class)
public class NetworkTest {
	private static StubServer server;
	private final Application app = RuntimeEnvironment.getApplication();
	private final TradeSharedPreferences prefs = TradeSharedPreferences.getInstance();
	private final File db = app.getDatabasePath("trade_ped.db");

	/** The phone's geocoder: every fix lies in city. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		/**
		 * It is static so homeAt can set it before the activity asks for an address.
		 */
		static String city;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address address = new Address(Locale.CHINA);
			address.setLocality(city);
			// One address is returned whatever the coordinates and max, so every fix resolves to
			// city.
			return List.of(address);
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		// One server serves the whole class, on port 80, and is stopped after the last test.
		server = StubServer.start(80);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void homeShowsTheWeatherOfTheFirstFixCity() throws Exception {
		PedHomeActivity home = homeAt("北京市");
		// The weather arrives asynchronously, so the test waits on the PM2.5 text and then reads
		// the other fields directly.
		await(() -> text(home, R.id.ped_pm25).equals("75"));
		assertEquals("北风3级", text(home, R.id.ped_wind));
		assertEquals("2~12℃", text(home, R.id.ped_temp));
		assertEquals("晴", text(home, R.id.ped_weather));
		assertEquals(R.drawable.trade_ped_weather, icon(home));
	}

	@Test
	public void weatherWithoutTodaysMaximumTakesTheCurrentOneAndAnUnknownCityShowsNone() throws Exception {
		PedHomeActivity home = homeAt("上海市");
		// For 上海市 the temperature reads 13~18℃ and the icon is trade_ped_weather1.
		await(() -> text(home, R.id.ped_temp).equals("13~18℃"));
		assertEquals(R.drawable.trade_ped_weather1, icon(home));
		PedHomeActivity nowhere = homeAt("无名市");
		// For a city the server doesn't know, the test waits until loading ends and then expects
		// the PM title not to be visible.
		await(() -> nowhere.findViewById(R.id.load_root).getVisibility() == View.GONE);
		assertNotEquals(View.VISIBLE, nowhere.findViewById(R.id.ped_pm_title).getVisibility());
	}

	@Test
	public void homeUploadsTheUserAndStoresItsUsertype() throws Exception {
		signIn("walker");
		Robolectric.buildActivity(PedHomeActivity.class).setup();
		// The user upload stores the reply's usertype, "0", in preferences.
		await(() -> "0".equals(prefs.getString("usertype", null)));
	}

	@Test
	public void syncUnderACommaLocaleWithoutServerCopyOrBeforeItsReplyDownloadsNothing() throws Exception {
		signIn("nobody");
		Locale locale = Locale.getDefault();
		// Under a German locale a decimal would print with a comma; the local version must still
		// read 1.0.
		Locale.setDefault(Locale.GERMANY);
		PedDataSyncActivity sync;
		try { // created only: the version reply waits in the main looper
			sync = Robolectric.buildActivity(PedDataSyncActivity.class).create().get();
		} finally {
			Locale.setDefault(locale);
		}
		assertEquals("本地版本 1.0", text(sync, R.id.txtLocalVersion));
		sync.findViewById(R.id.ped_download).performClick();
		// Download before the server's version reply toasts 服务端无数据 and starts no animation.
		assertEquals("服务端无数据", ShadowToast.getTextOfLatestToast());
		assertNotEquals(View.VISIBLE, sync.findViewById(R.id.linearAnimation).getVisibility());
		ShadowToast.reset();
		// Once the reply shows no server copy, download still only toasts.
		await(() -> text(sync, R.id.txtServerVersion).equals("云端无数据"));
		sync.findViewById(R.id.ped_download).performClick();
		assertEquals("服务端无数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uploadSendsTheDatabaseAndReportsItsVersion() throws Exception {
		signIn("uploader");
		PedDataSyncActivity sync = upload("1.0", "rows");
		// After the upload, the screen shows the uploaded version and hides the animation. A new
		// sync screen must fetch 1.0 back from the server.
		assertEquals("云端版本 1.0", text(sync, R.id.txtServerVersion));
		assertEquals(View.GONE, sync.findViewById(R.id.linearAnimation).getVisibility());
		PedDataSyncActivity again = sync();
		await(() -> text(again, R.id.txtServerVersion).equals("云端版本 1.0"));
	}

	@Test
	public void downloadReplacesTheDatabaseAndStoresTheServerVersion() throws Exception {
		signIn("downloader");
		StepItem trip = new StepItem();
		trip.date = "2026:01:01 10:00";
		// The record exists only to mark the database; rows null in upload sends the database file
		// as it is, as version 2.0.
		TradeDBUtil.getInstance().saveRecord(trip, 2, "server");
		upload("2.0", null);
		// Deleting the flag's rows and lowering the local version to 1.0 leave a download as the
		// only way back to the record.
		TradeDBUtil.getInstance().deleteNoUseData("server");
		prefs.putString("downloaderDBVersion", "1.0");
		PedDataSyncActivity sync = sync();
		await(() -> text(sync, R.id.txtServerVersion).equals("云端版本 2.0"));
		sync.findViewById(R.id.ped_download).performClick();
		await(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
		// The downloaded database must hold the record again, with the local version now 2.0 both
		// in preferences and on screen.
		assertEquals("server", TradeDBUtil.getInstance().selectHistoryRecord(1, 1).get(0).flag);
		assertEquals("2.0", prefs.getString("downloaderDBVersion", null));
		assertEquals("100%", text(sync, R.id.txtProgress));
		assertEquals("本地版本 2.0", text(sync, R.id.txtLocalVersion));
	}

	@Test
	public void overwritingANewerServerOrAnOlderLocalCopyAsksFirst() throws Exception {
		signIn("asker");
		upload("2.0", "rows");
		// Uploading 1.0 over the server's 2.0 asks first; upload confirms, so the server ends at
		// 1.0.
		PedDataSyncActivity sync = upload("1.0", "fewer rows");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您是否需要覆盖云端数据", shadowOf(ask).getMessage().toString());
		assertEquals("云端版本 1.0", text(sync, R.id.txtServerVersion));
		// A local version of 2.0, newer than the server's 1.0, makes download ask before
		// overwriting the file.
		prefs.putString("askerDBVersion", "2.0");
		Files.writeString(db.toPath(), "local rows");
		PedDataSyncActivity newer = sync();
		await(() -> text(newer, R.id.txtServerVersion).equals("云端版本 1.0"));
		newer.findViewById(R.id.ped_download).performClick();
		ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您是否需要覆盖本地数据", shadowOf(ask).getMessage().toString());
		// Declining must leave the file's bytes unchanged. The sleep and idle give any started
		// work time to finish before the check.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("local rows", Files.readString(db.toPath()));
	}

	@Test
	public void raceSendsEachNewFixAndSavesItAsARaceRow() throws Exception {
		// Rows of the race are saved under this flag, which the query below selects.
		SportingActivity.flagTime = "race-7";
		// The extras start the service as from the sporting screen, with member, team and activity
		// ids.
		Intent intent = new Intent(app, StepService.class).putExtra("from", "isFromSporting")
				.putExtra("memberID", "m7").putExtra("teamID", "t1").putExtra("activeID", "a1");
		Robolectric.buildService(StepService.class, intent).create().startCommand(0, 1);
		fix(39.9, 116.4, 0);
		await(() -> server.positions.getOrDefault("m7", List.of()).size() == 1);
		// The second fix is 60 s after the first; the server must record both as "lat,lng" under
		// member m7, in order.
		fix(39.91, 116.41, 60_000);
		await(() -> server.positions.getOrDefault("m7", List.of()).size() == 2);
		assertEquals(List.of("39.9,116.4", "39.91,116.41"), server.positions.get("m7"));
		Cursor rows = TradeDBUtil.getInstance().db.rawQuery(
				"select over, racetype, lat from ped_info where flag = ? order by _id", new String[] { "race-7" });
		assertEquals(2, rows.getCount());
		// Rows must come back in order with over 0 then 1, each with race type 1.
		for (int over = 0; rows.moveToNext(); over++) {
			assertEquals(over, rows.getInt(0));
			assertEquals(1, rows.getInt(1));
		}
		rows.close();
	}

	private PedHomeActivity homeAt(String city) throws Exception {
		CityGeocoder.city = city;
		PedHomeActivity home = Robolectric.buildActivity(PedHomeActivity.class).setup().get();
		// The coordinates don't matter, since CityGeocoder returns the chosen city for any fix.
		fix(31.2, 121.4, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return home;
	}

	private void fix(double latitude, double longitude, long time) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// Wall time and elapsed time both carry the offset, so fixes given different offsets are
		// that far apart on both clocks.
		location.setTime(System.currentTimeMillis() + time);
		location.setElapsedRealtimeNanos(time * 1_000_000);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	private void signIn(String name) {
		// By SYUserManager.setUser this stores name as both the user name and the nick, with no
		// image.
		SYUserManager.getInstance().setUser(new User(name, name, null));
	}

	private PedDataSyncActivity sync() {
		return Robolectric.buildActivity(PedDataSyncActivity.class).setup().get();
	}

	/** Opens the sync screen with this local version and file (null: the database as it is), uploads and confirms any question. */
	private PedDataSyncActivity upload(String version, String rows) throws Exception {
		// The key is the user name followed by DBVersion, as in downloaderDBVersion and
		// askerDBVersion.
		prefs.putString(SYUserManager.getInstance().getUser().userName() + "DBVersion", version);
		if (rows != null) {
			// The database folder may not exist yet, and writeString doesn't create it.
			db.getParentFile().mkdirs();
			Files.writeString(db.toPath(), rows);
		}
		PedDataSyncActivity sync = sync();
		// Waiting for the server version makes the upload compare against a known server copy.
		await(() -> text(sync, R.id.txtServerVersion).length() > 0);
		// Clearing old toasts lets the wait below see only this upload's result.
		ShadowToast.reset();
		sync.findViewById(R.id.btn_upload).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// A question appears only when the upload would overwrite; it is always confirmed.
		if (ask != null && ask.isShowing()) {
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		await(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		return sync;
	}

	private static int icon(Activity home) {
		// The icon is identified by the resource id its drawable was created from.
		return shadowOf(((ImageView) home.findViewById(R.id.ped_weather_iv)).getDrawable()).getCreatedFromResId();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times, 20 ms apart, about 10 s. Each pass idles the main looper so
		// posted results reach the views; the final assert fails if the condition never held.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
