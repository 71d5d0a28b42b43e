/*
 * Runs an outdoor step-tracking screen. It shows the running totals from the newest stored record,
 * a map with the user's location and current route, weather for the located city, and live figures
 * while a workout is in progress. Choosing walk or run from the arc menu starts and binds
 * StepService. The service's callback feeds mHandler, which updates distance, calories, time and
 * average speed, while SEND_LL_ACTION broadcasts deliver route points to redraw. Stop and continue
 * are sent to the service as broadcasts, and finishAnswer adds the workout to the totals, then
 * saves or discards the record before unbinding and stopping the service. mapView must receive the
 * activity's lifecycle calls, and location updates are turned on in onResume and off in onPause
 * and when a workout starts.
 */
package com.veldania.souyue.trade.pedometer.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.souyue.module.User;
import com.veldania.souyue.trade.net.AQueryHelper;
import com.veldania.souyue.trade.net.TradeUrlConfig;
import com.veldania.souyue.trade.pedometer.db.TradeDBUtil;
import com.veldania.souyue.trade.pedometer.dialog.BottomDialog;
import com.veldania.souyue.trade.pedometer.model.StepItem;
import com.veldania.souyue.trade.pedometer.service.StepService;
import com.veldania.souyue.trade.pedometer.utils.PedUtils;
import com.veldania.souyue.trade.ui.CommonProgressDialog;
import com.veldania.souyue.trade.ui.helper.LoadingHelp;
import com.veldania.souyue.trade.util.TradeFileUtils;
import com.veldania.souyue.trade.util.TradeSharedPreferences;
import com.veldania.souyue.utils.SYUserManager;
import com.veldania.xck.R;
import com.veldania.xck.trade.pedometer.view.ArcMenu;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PedHomeActivity extends Activity implements android.view.View.OnClickListener, AMapLocationListener,
		LoadingHelp.LoadingClickListener, LocationSource {
	private static final String TAG = "Pedometer";
	/**
	 * True from the moment a workout starts until stopStepService or finishAnswer clears it; it
	 * prevents a second start, blocks hardware keys, decides whether onDestroy unbinds, and is
	 * saved in onPause.
	 */
	private boolean mIsRunning;
	/**
	 * Set only while bound, through mConnection, and reset to null on disconnect; stopStepService
	 * only stops the service when this is non-null.
	 */
	private StepService mService;
	private PedometerSettings mPedometerSettings;
	private TradeSharedPreferences mSettings;

	private TextView timeView, distanceView, caloriesView, averSpeedView;
	private TextView titleTv;
	/**
	 * Live workout figures written by mHandler; being static, they are shared by every instance of
	 * this activity, and finishAnswer adds them to the stored totals.
	 */
	private static int mStepValue;
	private static float mDistanceValue;
	/**
	 * Compared against TIME_TEMP (one hour in ms) and 60 * 1000 (one minute), so it is treated as
	 * milliseconds.
	 */
	private static long mTimeValues;
	private static float mCaloriesValue;
	/**
	 * Action myReceiver listens for; its intents carry the route as a serializable ArrayList of
	 * LatLng under "list".
	 */
	public static String SEND_LL_ACTION = "pedometer.send.ll";
	/**
	 * What codes for mHandler messages sent by mCallback.
	 */
	private static final int STEPS_MSG = 1;

	private static final int DISTANCE_MSG = 3;
	private static final int CALORIES_MSG = 5;
	private static final int TIME_MSG = 6;
	/**
	 * Route points, replaced as a whole by each SEND_LL_ACTION broadcast and drawn by drawTrace.
	 */
	private ArrayList<LatLng> points;
	/**
	 * Last located position, handed to StepService as the "latlng" extra when a workout starts; it
	 * is null before the first fix.
	 */
	private LatLng latLng;
	/**
	 * The route line now on the map; markMe removes it before redrawing so only one line is ever
	 * shown.
	 */
	private Polyline polyline;
	private AMap aMap;
	private LinearLayout finish_area;
	/**
	 * Per-user step goal read from the key userName + "trade_ped", defaulting to 0.
	 */
	private int targetStepValue;
	private TextView finishStepView, finishDistanceView, finishCaloriesView, targetStep;
	/**
	 * Running totals taken from the newest database row (or zeros) by initValues; finishAnswer
	 * adds each workout onto them.
	 */
	private int finishStepValue;
	private float finishCaloriesValue;
	private float finishDistanceValue;
	private ArcMenu start_bt;
	private ImageView stop_bt;
	private ImageView finish_bt;
	private ImageView continue_bt;
	private View layout_startView;
	private View layout_stopView;
	private View ped_stopView;
	/**
	 * Last known location; finishAnswer copies its coordinates into the saved record.
	 */
	public AMapLocation temLocation;
	private MapView mapView;
	private BottomDialog dialog;
	private long finishTimeValue;
	private View rootView;
	private LoadingHelp loadingHelp;
	private User user;
	/**
	 * An item's index in this array becomes its arc-menu view id, and initArcMenu maps id 0 to
	 * walking and 1 to running.
	 */
	private static final int[] ITEM_DRAWABLES = { R.drawable.trade_ped_mode_walk, R.drawable.trade_ped_mode_run, };
	private View layout_bottomView;
	private AQuery aQuery;
	private ImageButton gobackButton;
	private ImageButton menuButton;
	private TextView windTv;
	private TextView pmTv;
	private TextView tempTv;
	private TextView weatherTv;
	private ImageView weatherIv;
	/**
	 * Matched against the weather text to pick an icon: WEATHER0 must match exactly, the others
	 * match as substrings.
	 */
	private final String WEATHER0 = "晴";
	private final String WEATHER1 = "雨";
	private final String WEATHER2 = "霾";
	private final String WEATHER3 = "雪";
	private final String WEATHER4 = "多云";
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Ensures the weather is fetched only for the first location fix.
	 */
	private boolean isFirst = true;
	private TextView pmTitle;
	/**
	 * Per-user preference keys and their values for the record version (stored as a string, parsed
	 * as a float, default "1.0") and the update flag (default 0).
	 */
	private String mPedDBVersionKey;
	private Float tradePedDBVersion;
	private String mPedDBFlagKey;
	private int tradePedUpdateFlag;
	private CommonProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "[ACTIVITY] onCreate");
		super.onCreate(savedInstanceState);
		// The root is inflated first because LoadingHelp is built from its load_root child.
		rootView = View.inflate(this, R.layout.trade_ped_home, null);
		points = new ArrayList<LatLng>();
		mStepValue = 0;
		mSettings = TradeSharedPreferences.getInstance();
		setContentView(rootView);
		aQuery = new AQuery(this);
		user = SYUserManager.getInstance().getUser();
		// Both calls need the user's name, so they run only when a user is logged in.
		if (user != null) {
			uploadUser(user);
			initUpdateDb();
		}
		View lhroot = rootView.findViewById(R.id.load_root);
		loadingHelp = new LoadingHelp(lhroot, this, true);
		mapView = (MapView) findViewById(R.id.map);
		// The map view must receive onCreate with the saved state before init calls getMap.
		mapView.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so each activity instance registers the
		// receiver once.
		registerMyReceiver();
		// Must run before init, which shows the totals this loads.
		initValues();
		init();
		// The bottom dialog's save button leads to finishAnswer(0) and its delete button to
		// finishAnswer(1).
		dialog = new BottomDialog(this, new BottomDialog.BottomDialogListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.ped_save:
					finishAnswer(0);
					break;
				case R.id.ped_delete:
					finishAnswer(1);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Loads the running totals from the last row of the cursor: column 1 holds steps, 2 time, 3
	 * calories and 4 distance; an empty table gives zeros.
	 */
	public void initValues() {
		Cursor cursor = TradeDBUtil.getInstance().initCursor();
		if (cursor.getCount() == 0) {
			finishStepValue = 0;
			finishCaloriesValue = 0;
			finishDistanceValue = 0;
			finishTimeValue = 0;
		} else {
			cursor.moveToLast();
			finishStepValue = cursor.getInt(1);
			finishCaloriesValue = cursor.getFloat(3);
			finishDistanceValue = cursor.getFloat(4);
			finishTimeValue = cursor.getLong(2);
		}
		// Closed on both branches so the cursor is released whether or not rows exist.
		cursor.close();
	}

	/**
	 * Builds the per-user keys and reads the record version and update flag that finishAnswer
	 * later updates.
	 */
	public void initUpdateDb() {
		mPedDBVersionKey = user.userName() + "DBVersion";
		mPedDBFlagKey = user.userName() + "pedUpdateFlag";
		// A stored value that is not a number makes parseFloat throw NumberFormatException here.
		tradePedDBVersion = Float.parseFloat(mSettings.getString(mPedDBVersionKey, "1.0"));
		tradePedUpdateFlag = mSettings.getInt(mPedDBFlagKey, 0);
	}

	/**
	 * Sends the user's name, image and nickname, passing this activity and the handler name
	 * "uploadUserSuccess"; keep that string in step with the method name when renaming.
	 */
	public void uploadUser(User user) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userName", user.userName());
		params.put("img", user.image());
		params.put("nickName", user.name());
		AQueryHelper.loadOrHistoryData(aQuery, TradeUrlConfig.TRADE_PED_LOGOIN, params, this, "uploadUserSuccess",
				true);
	}

	/**
	 * Handles only HTTP 200: it reads the cached response and stores its "usertype" under the
	 * shared key "usertype", which is not per user; a missing field is logged and nothing is
	 * stored.
	 */
	public void uploadUserSuccess(String url, File cacheFile, AjaxStatus status) {
		if (status.getCode() == 200) {
			String json = TradeFileUtils.readDataFromFile(cacheFile);
			try {
				JSONObject object = new JSONObject(json);
				String usertype = object.getString("usertype");
				mSettings.putString("usertype", usertype);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void getWeather(String city) {
		// With a null city no request is made.
		if (city != null) {
			String urlStr = "http://api.lib360.net/open/weather.json?city=" + city;
			AQueryHelper.loadOrHistoryData(aQuery, urlStr, this, "weatherSuccess", false);
		}
	}

	/**
	 * Dismisses the loading view first, so it goes away whatever the status, then fills the
	 * weather views from a 200 response: pm25 from the top level, wind direction plus force and
	 * the weather text from "datanow", and min/max from the first element of "data".
	 */
	public void weatherSuccess(String url, File cacheFile, AjaxStatus status) {
		loadingHelp.dismiss();
		if (status.getCode() == 200) {
			String json = TradeFileUtils.readDataFromFile(cacheFile);
			try {
				JSONObject object = new JSONObject(json);
				JSONObject dateObject = object.getJSONObject("datanow");
				String pm25 = object.getString("pm25");
				String wind = dateObject.getString("WindD") + dateObject.getString("Wind");
				String weather = dateObject.getString("Weather");
				JSONArray array = object.getJSONArray("data");
				JSONObject dateObject2 = array.getJSONObject(0);
				int tempMin = dateObject2.getInt("TempMin");
				int tempMax = dateObject2.getInt("TempMax");
				// A first-day maximum of 0 is replaced by the "datanow" TempMax; with TempMin -3
				// and TempMax 5 the text becomes "-3~5℃".
				if (tempMax == 0) {
					tempMax = dateObject.getInt("TempMax");
				}
				String temp = tempMin + "~" + tempMax + "℃";
				pmTitle.setVisibility(View.VISIBLE);
				pmTv.setText(pm25);
				windTv.setText(wind);
				tempTv.setText(temp);
				weatherTv.setText(weather);
				// Checks run in order, so text containing both WEATHER1 and WEATHER3 gets the
				// WEATHER1 icon; text matching none gets the default icon.
				if (weather.equals(WEATHER0)) {
					weatherIv.setImageResource(R.drawable.trade_ped_weather);
				} else if (weather.contains(WEATHER1)) {
					weatherIv.setImageResource(R.drawable.trade_ped_weather1);
				} else if (weather.contains(WEATHER2)) {
					weatherIv.setImageResource(R.drawable.trade_ped_weather2);
				} else if (weather.contains(WEATHER3)) {
					weatherIv.setImageResource(R.drawable.trade_ped_weather3);
				} else if (weather.contains(WEATHER4)) {
					weatherIv.setImageResource(R.drawable.trade_ped_weather4);
				} else {
					weatherIv.setImageResource(R.drawable.trade_ped_weather6);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Removes the current route line, then either nudges the zoom by one level (type 1) or redraws
	 * the route (any other type).
	 */
	private void markMe(int type) {
		if (polyline != null) {
			polyline.remove();
		}
		if (type == 1) {
			float zoom = aMap.getCameraPosition().zoom;
			// With max zoom 19, a zoom of 17 becomes 16, while 15 or the maximum itself becomes 16
			// or 20.
			if (zoom < aMap.getMaxZoomLevel() && zoom > 15) {
				zoom--;
			} else {
				zoom++;
			}
			aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
		} else {
			drawTrace();
		}

	}

	private void init() {
		// The loading view stays up until weatherSuccess dismisses it.
		loadingHelp.onLoading();
		// The map is fetched and configured only once, even if init runs again.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		targetStep = (TextView) findViewById(R.id.ped_step_goal);
		finishStepView = (TextView) findViewById(R.id.ped_step_finish);
		finishStepView.setOnClickListener(this);
		finishDistanceView = (TextView) findViewById(R.id.ped_distance_count);
		finishCaloriesView = (TextView) findViewById(R.id.ped_calories_count);
		targetStepValue = mSettings.getInt(user.userName() + "trade_ped", 0);
		setTextValue(targetStep, targetStepValue);
		finish_area = (LinearLayout) findViewById(R.id.layout_finish);
		finish_area.setOnClickListener(this);

		finishDistanceView.setText(PedUtils.getFormatDistance(finishDistanceValue));
		setTextValue(finishStepView, finishStepValue);
		// Calories are shown truncated to a whole number.
		finishCaloriesView.setText((int) finishCaloriesValue + "卡路里");
		titleTv = (TextView) findViewById(R.id.activity_bar_title);
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText("户外助手");
		timeView = (TextView) findViewById(R.id.ped_time);
		distanceView = (TextView) findViewById(R.id.ped_distance);
		caloriesView = (TextView) findViewById(R.id.ped_calories);
		averSpeedView = (TextView) findViewById(R.id.ped_speed);
		layout_startView = findViewById(R.id.layout_start);
		layout_stopView = findViewById(R.id.layout_stop);
		ped_stopView = findViewById(R.id.ped_stop_lay);
		layout_bottomView = findViewById(R.id.layout_bottom_view);
		start_bt = (ArcMenu) findViewById(R.id.ped_index_start);
		// Adds the walk and run items whose taps start a workout.
		initArcMenu(start_bt, ITEM_DRAWABLES);
		stop_bt = (ImageView) findViewById(R.id.ped_index_stop);
		finish_bt = (ImageView) findViewById(R.id.ped_index_finish);
		continue_bt = (ImageView) findViewById(R.id.ped_index_continue);
		gobackButton = (ImageButton) findViewById(R.id.trade_ped_goBack);
		menuButton = (ImageButton) findViewById(R.id.trade_ped_titlebar_menu);
		weatherIv = (ImageView) findViewById(R.id.ped_weather_iv);
		menuButton.setVisibility(View.VISIBLE);
		menuButton.setOnClickListener(this);
		windTv = (TextView) findViewById(R.id.ped_wind);
		pmTv = (TextView) findViewById(R.id.ped_pm25);
		tempTv = (TextView) findViewById(R.id.ped_temp);
		weatherTv = (TextView) findViewById(R.id.ped_weather);
		pmTitle = (TextView) findViewById(R.id.ped_pm_title);
		stop_bt.setOnClickListener(this);
		finish_bt.setOnClickListener(this);
		continue_bt.setOnClickListener(this);
	}

	/**
	 * Registering this activity as the location source makes the map call activate and deactivate;
	 * the camera starts at zoom 17.
	 */
	private void setUpMap() {
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.setMyLocationEnabled(true);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
	}

	/**
	 * Draws an orange geodesic line through all points when there is at least one and keeps the
	 * returned line so markMe can remove it next time.
	 */
	public void drawTrace() {
		if (points != null && points.size() > 0) {
			polyline = aMap.addPolyline(new PolylineOptions().addAll(points).color(Color.rgb(247, 169, 91))
					.geodesic(true));
			Toast.makeText(this, "刷新了轨迹", Toast.LENGTH_SHORT).show();
		}
	}

	public void test() {
		LatLng marker1 = new LatLng(39.982480, 116.409142);
		LatLng marker2 = new LatLng(39.983193, 116.398816);
		LatLng marker3 = new LatLng(39.982397, 116.370243);
		LatLng marker4 = new LatLng(39.985892, 116.348911);
		LatLng marker5 = new LatLng(39.981054, 116.346862);
		points.clear();
		points.add(marker1);
		points.add(marker2);
		points.add(marker3);
		points.add(marker4);
		points.add(marker5);
	}

	/**
	 * On each broadcast it first pushes the bound service's location to the map listener, then
	 * replaces points with the "list" extra and redraws; any exception, such as a failed cast of
	 * the extra, is caught and printed.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (mService != null && mService.getLocation() != null) {
					temLocation = mService.getLocation();
					mListener.onLocationChanged(temLocation);
				}
				points = (ArrayList<LatLng>) intent.getSerializableExtra("list");
				markMe(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	protected void onStart() {
		Log.i(TAG, "[ACTIVITY] onStart");
		super.onStart();
	};

	protected void onResume() {
		Log.i(TAG, "[ACTIVITY] onResume");
		super.onResume();
		// Restarts the location updates that onPause stopped, reusing the listener the map
		// supplied earlier.
		activate(mListener);
		mapView.onResume();
		mPedometerSettings = new PedometerSettings(mSettings);
		// Reloads the totals and goal each time the screen returns, so they match the database and
		// preferences.
		initValues();
		user = SYUserManager.getInstance().getUser();
		targetStepValue = mSettings.getInt(user.userName() + "trade_ped", 0);
		setTextValue(targetStep, targetStepValue);
		finishDistanceView.setText(PedUtils.getFormatDistance(finishDistanceValue));
		setTextValue(finishStepView, finishStepValue);
		finishCaloriesView.setText((int) finishCaloriesValue + "卡路里");
		mPedometerSettings.clearServiceRunning();
		initUpdateDb();
	}

	/**
	 * Values above 99999 are shown in units of ten thousand steps; 123456 becomes 12.3456 before
	 * getScaleNum rounds it to one decimal.
	 */
	public void setTextValue(TextView tv, int value) {
		if (value > 99999) {
			tv.setText(PedUtils.getScaleNum(value / 10000f, 1) + "万步");
		} else {
			tv.setText(value + "步");
		}
	}

	public void onBackPressClick(View view) {
		finish();
	}

	protected void onPause() {
		Log.i(TAG, "[ACTIVITY] onPause");
		// MENU_QUIT sets mQuitting before finish, so quitting saves the running flag without a
		// timestamp, while any other pause saves it with one.
		if (mQuitting) {
			mPedometerSettings.saveServiceRunningWithNullTimestamp(mIsRunning);
		} else {
			mPedometerSettings.saveServiceRunningWithTimestamp(mIsRunning);
		}
		mapView.onPause();
		// Stops location updates whenever the screen leaves the foreground.
		deactivate();
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	protected void onStop() {
		Log.i(TAG, "[ACTIVITY] onStop");
		super.onStop();
	};

	protected void onDestroy() {
		// Unbinds only when a workout is running; the receiver unregister matches the registration
		// in onCreate.
		if (mIsRunning) {
			unbindStepService();
		}
		unregisterReceiver(myReceiver);
		mapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * The mIsRunning check means repeated starts send only one startService call.
	 */
	private void startStepService() {
		if (!mIsRunning) {
			Log.i(TAG, "[SERVICE] Start");
			mIsRunning = true;
			Intent intent = new Intent(this, StepService.class);
			intent.putExtra("latlng", latLng);
			startService(intent);
		}
	}

	private void bindStepService() {
		Log.i(TAG, "[SERVICE] Bind");
		Intent intent = new Intent(this, StepService.class);
		// The flags are separate bits, so adding them equals OR-ing them; BIND_AUTO_CREATE creates
		// the service if it is not running.
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE + Context.BIND_DEBUG_UNBIND);
	}

	private void unbindStepService() {
		Log.i(TAG, "[SERVICE] Unbind");
		unbindService(mConnection);
	}

	/**
	 * Stops the service only while bound, but clears mIsRunning in every case.
	 */
	private void stopStepService() {
		Log.i(TAG, "[SERVICE] Stop");
		if (mService != null) {
			Log.i(TAG, "[SERVICE] stopService");
			Intent intent = new Intent(this, StepService.class);
			stopService(intent);
		}
		mIsRunning = false;
	}

	private static final int MENU_SETTINGS = 8;

	private static final int MENU_QUIT = 9;

	private ServiceConnection mConnection = new ServiceConnection() {
		// Registering mCallback links the service's updates to mHandler; the service then reloads
		// its settings.
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = ((StepService.StepBinder) service).getService();
			mService.registerCallback(mCallback);
			mService.reloadSettings();
		}

		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};

	public static String flagTime;

	/**
	 * Pause unbinds before stopping, resume starts before binding, and quit also sets mQuitting so
	 * onPause saves no timestamp.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_PAUSE:
			unbindStepService();
			stopStepService();
			return true;
		case MENU_RESUME:
			startStepService();
			bindStepService();
			return true;
		case MENU_RESET:
			return true;
		case MENU_QUIT:
			unbindStepService();
			stopStepService();
			mQuitting = true;
			finish();
			return true;
		}
		return false;
	}

	private static final int MENU_PAUSE = 1;
	private static final int MENU_RESUME = 2;
	private static final int MENU_RESET = 3;

	private boolean mQuitting = false;

	/**
	 * Each callback posts a message to mHandler so the views change on the thread that owns them;
	 * ints go in arg1, floats are boxed in obj, and time is truncated to int, for example
	 * 3600000.9 becomes 3600000.
	 */
	private StepService.ICallback mCallback = new StepService.ICallback() {
		public void stepsChanged(int value) {
			mHandler.sendMessage(mHandler.obtainMessage(STEPS_MSG, value, 0));
		}

		public void distanceChanged(float value) {
			mHandler.sendMessage(mHandler.obtainMessage(DISTANCE_MSG, value));
		}

		public void caloriesChanged(float value) {
			mHandler.sendMessage(mHandler.obtainMessage(CALORIES_MSG, value));
		}

		public void timeChanged(float value) {
			mHandler.sendMessage(mHandler.obtainMessage(TIME_MSG, (int) value, 0));
		}
	};

	@Override
	public void onLocationChanged(Location location) {

	}

	/**
	 * Forwards each fix to the map and remembers it as latLng and temLocation; the city name, with
	 * "市" removed, is used for the weather request only on the first fix, 100 ms later, through
	 * mHandler.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null && mListener != null) {
			mListener.onLocationChanged(amapLocation);
			latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
			temLocation = amapLocation;
			final String city = amapLocation.getCity().replace("市", "");
			if (isFirst) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getWeather(city);
					}
				}, 100);
				isFirst = false;
			}
		}

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * Removes updates, destroys the manager and sets it to null so the next activate builds a new
	 * one.
	 */
	@Override
	public void deactivate() {
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	/**
	 * One hour in milliseconds; longer workouts use time format 1 instead of format 0.
	 */
	private final long TIME_TEMP = 60 * 60 * 1000;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Steps are only stored here; the other messages also update their views.
			switch (msg.what) {
			case STEPS_MSG: {
				mStepValue = msg.arg1;
			}
				break;
			case DISTANCE_MSG: {
				mDistanceValue = ((Float) msg.obj).floatValue();
				// A non-positive distance is shown as "0.0", otherwise it is rounded to one
				// decimal.
				if (mDistanceValue <= 0) {
					distanceView.setText("0.0");
				} else {
					distanceView.setText("" + (PedUtils.getScaleNum(mDistanceValue, 1)));
				}
			}
				break;
			case CALORIES_MSG: {

				mCaloriesValue = ((Float) msg.obj).floatValue();
				if (mCaloriesValue <= 0) {
					caloriesView.setText("0");
				} else {
					caloriesView.setText((int) mCaloriesValue + "");
				}
			}
				break;
			case TIME_MSG: {
				mTimeValues = msg.arg1;
				if (mTimeValues == 0) {
					averSpeedView.setText("0");
				} else {
					// Assuming kilometres and milliseconds, this gives km/h: 2 km over 1,200,000
					// ms is 2 * 1,000,000 * 3.6 / 1,200,000 = 6.0.
					double temp = mDistanceValue * 1000 * 1000f * 3.6 / (mTimeValues);
					BigDecimal value = new BigDecimal(temp);
					value = value.setScale(1, BigDecimal.ROUND_HALF_UP);
					averSpeedView.setText(value.floatValue() + "");
				}

				if (mTimeValues > TIME_TEMP) {
					timeView.setText(PedUtils.getFormatTime(mTimeValues, 1));
				} else {
					timeView.setText(PedUtils.getFormatTime(mTimeValues, 0));
				}
			}
				break;
			default:
				super.handleMessage(msg);
			}
		}

	};

	/**
	 * Returns null when formatting throws; the pattern used in finishAnswer, "yyyy:MM:dd HH:mm",
	 * separates date parts with colons.
	 */
	public static String formatDate(long milseconds, String format) {
		String res = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		try {
			res = dateFormat.format(milseconds);
		} catch (Exception e) {
		}
		return res;
	}

	public static String DATE = "";

	/**
	 * 运动中拦截返回键、菜单键、对焦键和音量键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a workout runs, these keys show a toast and return false without reaching the
		// default handling, so for example back does not close the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_FOCUS
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) && mIsRunning) {
			Toast.makeText(this, "请先暂停运动", Toast.LENGTH_LONG).show();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds one item per drawable with its index as id; a tap records the exercise type, then
	 * after 500 ms starts and binds the service if no workout runs, switches the views to the
	 * running layout, hides back and menu, and stops location updates.
	 */
	private void initArcMenu(ArcMenu menu, int[] itemDrawables) {
		final int itemCount = itemDrawables.length;
		for (int i = 0; i < itemCount; i++) {
			ImageView item = new ImageView(this);
			item.setImageResource(itemDrawables[i]);
			item.setId(i);
			menu.addItem(item, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case 0:
						mSettings.putString("exercise_type", "walking");
						racetype = 0;
						break;
					case 1:
						mSettings.putString("exercise_type", "running");
						racetype = 1;
						break;
					default:
						break;
					}
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (!mIsRunning) {
								startStepService();
								bindStepService();
								mIsRunning = true;
								layout_startView.setVisibility(View.GONE);
								timeView.setText(PedUtils.getFormatTime(0, 0));
								averSpeedView.setText("0.0");
								layout_stopView.setVisibility(View.VISIBLE);
								start_bt.setVisibility(View.GONE);
								ped_stopView.setVisibility(View.VISIBLE);
								gobackButton.setVisibility(View.INVISIBLE);
								menuButton.setVisibility(View.INVISIBLE);
								// The start time in milliseconds as a string names this workout's
								// rows: saveRecord and deleteNoUseData both receive it.
								flagTime = "" + System.currentTimeMillis();
								deactivate();
							}
						}
					}, 500);
				}
			});
		}
	}

	/**
	 * Static exercise type, 0 for walking and 1 for running, copied into each saved record.
	 */
	public static int racetype;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_finish:
			Intent intent = new Intent(PedHomeActivity.this, HistoryRecordActivity.class);
			startActivity(intent);
			break;
		// Pausing tells the service by broadcast and swaps the pause button for the finish and
		// continue bar.
		case R.id.ped_index_stop:
			Intent intent2 = new Intent();
			intent2.setAction(StepService.SEND_STOP_ACTION);
			sendBroadcast(intent2);
			ped_stopView.setVisibility(View.GONE);
			layout_bottomView.setVisibility(View.VISIBLE);
			break;
		case R.id.ped_index_finish:
			// Workouts under one minute, or whose distance rounds below 0.1, ask through the
			// dialog whether to save; longer ones are saved directly.
			if (mTimeValues < 60 * 1000 || (PedUtils.getScaleNum(mDistanceValue, 1) < 0.1)) {
				dialog.showBottonDialog();
			} else {
				finishAnswer(0);
			}
			break;
		case R.id.ped_index_continue:
			ped_stopView.setVisibility(View.VISIBLE);
			layout_bottomView.setVisibility(View.GONE);
			Intent intent3 = new Intent();
			intent3.setAction(StepService.SEND_CONTINUE_ACTION);
			sendBroadcast(intent3);
			break;
		case R.id.trade_ped_titlebar_menu:
			gotoProfile(v);
			break;
		default:
			break;
		}
	}

	public void showProgressDialog(String message) {
		progressDialog = CommonProgressDialog.createDialog(this);
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	public void gotoProfile(View v) {
		Intent i = new Intent();
		i.setClass(this, MyProfileActivity.class);
		startActivity(i);
	};

	/**
	 * Ends a workout and restores the start layout; type 0 saves the record and type 1 discards
	 * it, zeroing the live figures first so the totals do not change.
	 */
	public void finishAnswer(int type) {
		markMe(1);
		start_bt.setVisibility(View.VISIBLE);
		layout_bottomView.setVisibility(View.GONE);
		layout_stopView.setVisibility(View.GONE);
		layout_startView.setVisibility(View.VISIBLE);
		gobackButton.setVisibility(View.VISIBLE);
		menuButton.setVisibility(View.VISIBLE);
		mIsRunning = false;
		if (type == 1) {
			mStepValue = 0;
			mCaloriesValue = 0;
			mDistanceValue = 0;
			mTimeValues = 0;
		}
		// The record stores running totals, not just this workout: 5000 stored steps plus 1200 new
		// ones gives 6200, which becomes the new total.
		int tempStep = mStepValue + finishStepValue;
		float tempCalory = mCaloriesValue + finishCaloriesValue;
		float tempDistance = mDistanceValue + finishDistanceValue;
		long tempTime = mTimeValues + finishTimeValue;
		finishStepValue = tempStep;
		finishCaloriesValue = tempCalory;
		finishDistanceValue = tempDistance;
		finishTimeValue = tempTime;
		StepItem item = new StepItem();
		item.step = tempStep;
		item.calory = tempCalory;
		item.distance = tempDistance;
		item.time = tempTime;
		item.date = formatDate(System.currentTimeMillis(), "yyyy:MM:dd HH:mm");
		if (temLocation != null) {
			item.lat = temLocation.getLatitude() + "";
			item.lng = temLocation.getLongitude() + "";
		}
		item.racetype = racetype;
		if (type == 0) {
			TradeDBUtil.getInstance().saveRecord(item, 2, flagTime);
			// When the update flag is 1, saving clears it and raises the stored version by 0.1,
			// for example from 1.0 to 1.1.
			if (tradePedUpdateFlag == 1) {
				tradePedUpdateFlag = 0;
				mSettings.putInt(mPedDBFlagKey, tradePedUpdateFlag);
				tradePedDBVersion += 0.1f;
				mSettings.putString(mPedDBVersionKey, tradePedDBVersion + "");
			}
			// Location updates resume only after saving; the discard path does not call activate.
			activate(mListener);
		} else {
			TradeDBUtil.getInstance().deleteNoUseData(flagTime);
		}
		// The service is unbound and stopped on both paths.
		unbindStepService();
		stopStepService();
		setTextValue(finishStepView, tempStep);
		finishDistanceView.setText(PedUtils.getFormatDistance(tempDistance));
		finishCaloriesView.setText((int) tempCalory + "卡路里");
	}

	public void registerMyReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(SEND_LL_ACTION);
		// The receiver is registered with the highest priority an IntentFilter allows.
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(myReceiver, filter);
	}

	@Override
	public void onLoadFromError(LoadingHelp loadingHelp) {

	}

	/**
	 * Stores the map's listener and creates the location manager only if none exists, requesting
	 * "lbs" updates every 30 s or 10 m with GPS enabled.
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationData("lbs", 30 * 1000, 10, this);
			mAMapLocationManager.setGpsEnable(true);
		}
	}
}
