/*
 * Counts steps from the accelerometer, adds up exercise time with a self-reposting one-second
 * handler task, and derives distance and calories through notifiers attached to a step detector.
 * Each notifier's listener stores its latest value in a static field and forwards it to the one
 * registered callback. The "from" extra of the start intent picks the location mode:
 * "isFromSporting" uploads and saves every new fix as a race record, while any other value builds
 * a track, saves distinct points and broadcasts the list. Stop and continue broadcasts pause and
 * resume the detector and timer. onStartCommand must run before resetValues, because it creates
 * the notifiers.
 */
package com.veldania.souyue.trade.pedometer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.model.LatLng;
import com.androidquery.AQuery;
import com.veldania.souyue.module.User;
import com.veldania.souyue.trade.net.AQueryHelper;
import com.veldania.souyue.trade.net.TradeUrlConfig;
import com.veldania.souyue.trade.pedometer.activity.PedHomeActivity;
import com.veldania.souyue.trade.pedometer.activity.PedometerSettings;
import com.veldania.souyue.trade.pedometer.activity.SportingActivity;
import com.veldania.souyue.trade.pedometer.db.TradeDBUtil;
import com.veldania.souyue.trade.pedometer.model.StepItem;
import com.veldania.souyue.trade.pedometer.notifier.CaloriesNotifier;
import com.veldania.souyue.trade.pedometer.notifier.DistanceNotifier;
import com.veldania.souyue.trade.pedometer.notifier.StepDetector;
import com.veldania.souyue.trade.pedometer.notifier.StepDisplayer;
import com.veldania.souyue.trade.pedometer.notifier.TimerNotifier;
import com.veldania.souyue.trade.util.TradeSharedPreferences;
import com.veldania.souyue.utils.SYUserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Local service that counts steps, time, distance and calories and records
 * the track of the current exercise.
 */
public class StepService extends Service {
	/**
	 * Serves as both the log tag and the wake lock tag.
	 */
	private static final String TAG = "Pedometer";

	private SensorManager mSensorManager;
	private Sensor mSensor;
	private StepDetector mStepDetector;
	private PedometerSettings mPedometerSettings;
	private TradeSharedPreferences mSettings;
	private PowerManager.WakeLock wakeLock;

	/**
	 * Number of points in the last broadcast track; 0 again once the track is cleared.
	 */
	private int size = 0;
	public boolean isFirst = true;

	// 返回卡路里，运动距离，步数，运动时间的实时值
	private static float mCalories, mDistance;
	/**
	 * Live values restart at zero in initValues. Stored records add the init values, e.g. 120 live
	 * steps plus 3000 init steps saves 3120.
	 */
	private static int mSteps;
	private static long mTimeValues;

	// 限于保存卡路里，运动距离，步数，运动时间的初始值
	public static float initCalories = 0, initDistance = 0;
	/**
	 * Loaded by initValues from the last database row, or 0 when the table is empty.
	 */
	public static int initSteps = 0;
	public static long initTimeValues = 0;
	/**
	 * Actions the receiver registered in onCreate listens for, besides screen-off.
	 */
	public static String SEND_STOP_ACTION = "pedometer.send.stop";
	public static String SEND_CONTINUE_ACTION = "pedometer.send.continue";

	/** 计算运动距离后生成的坐标点列表 */
	private ArrayList<LatLng> points;
	/**
	 * Set at the end of onCreate and read in race mode for the uploaded nick and avatar.
	 */
	public static User user;// 当前用户
	public AMapLocation newLocation; // 定位最新位置
	private LatLng tempLatLng; // 临时坐标点
	/**
	 * Seeded from the start intent. 0 makes the next race record save with mode 0, after which it
	 * becomes 1 so later records save with mode 1.
	 */
	private int overtype;
	/**
	 * Seeded from the "latlng" extra and moved only when a fix is appended to the track. While it
	 * is null, no normal-mode fix passes the append check.
	 */
	private LatLng locationTemp; // 上一次的点

	/**
	 * Only the exact value "isFromSporting" selects race mode. Null or any other value selects the
	 * normal track mode.
	 */
	private String teamName, activeID, teamID, memberID,fromPage="";

	/**
	 * StepDisplayer reports the running step total. It is kept even when no callback is
	 * registered, so a later client still reads it from the stored fields.
	 */
	private StepDisplayer.Listener mStepListener = new StepDisplayer.Listener() {
		public void stepsChanged(int value) {
			mSteps = value;
			passValue();
		}

		public void passValue() {
			if (mCallback != null) {
				mCallback.stepsChanged(mSteps);

			}
		}
	};
	/**
	 * Fed by the one-second task through TimerNotifier.setValues.
	 */
	private TimerNotifier.Listener mTimerListener = new TimerNotifier.Listener() {
		public void valueChanged(long value) {
			mTimeValues = value;
			passValue();
		}

		public void passValue() {
			if (mCallback != null) {
				mCallback.timeChanged(mTimeValues);

			}
		}
	};
	private DistanceNotifier.Listener mDistanceListener = new DistanceNotifier.Listener() {
		public void valueChanged(float value) {
			mDistance = value;
			passValue();

		}

		public void passValue() {
			if (mCallback != null) {
				mCallback.distanceChanged(mDistance);

			}
		}
	};

	private CaloriesNotifier.Listener mCaloriesListener = new CaloriesNotifier.Listener() {
		public void valueChanged(float value) {
			mCalories = value;
			passValue();
		}

		public void passValue() {
			if (mCallback != null) {
				mCallback.caloriesChanged(mCalories);
			}
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-registers the accelerometer listener. With aggressive waking, the lock is also
			// replaced by a new one, which acquireWakeLock builds with ACQUIRE_CAUSES_WAKEUP.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				unregisterDetector();
				registerDetector();
				if (mPedometerSettings.wakeAggressively()) {
					wakeLock.release();
					acquireWakeLock();
				}
			} else if (intent.getAction().equals(SEND_STOP_ACTION)) {

				unregisterDetector();
				// In race mode the timer chain keeps running through a stop, so race time still
				// advances. Other modes freeze it.
				if (fromPage == null || !fromPage.equals("isFromSporting"))
					handler.removeCallbacks(runnable);

				// Read by the location listener: normal mode clears the track and race mode skips
				// uploads and saves.
				isStop = true;
			} else if (intent.getAction().equals(SEND_CONTINUE_ACTION)) {
				registerDetector();
				// Each post starts a chain that reposts itself, so a chain still queued (a race
				// keeps it through stop) is removed first, or each second would add 2000 ms.
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, 1000);
				isStop = false;
			}
		}
	};
	private LocationManagerProxy mAMapLocManager;
	private Handler handler;
	private Runnable runnable;
	private boolean isStop = false;
	/**
	 * Reused for every race fix, and each key is overwritten on each upload.
	 */
	private Map<String, Object> params = new HashMap<String, Object>();// 上传数据参数

	private AQuery aquery;

	/**
	 * 高德地图 Listener.
	 * 通过定位到的经纬度跟范围来划运动轨迹的范围
	 */
	public AMapLocationListener locationListener = new AMapLocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {

		}

		// 记录当前运动情况的坐标点
		@Override
		public void onLocationChanged(AMapLocation location) {
			LatLng oLatLng = new LatLng(location.getLatitude(),
					location.getLongitude());
			String sLng = location.getLongitude() + "";
			String sLat = location.getLatitude() + "";

			// A fix delivered as the same object as the previous one is ignored.
			if (newLocation == location) {
				return;
			}
			newLocation = location;

			if (fromPage != null && fromPage.equals("isFromSporting")) { // 比赛的情况
				if (!isStop) { // 比赛没有结束

					// 上传经纬度
					params.put("X", sLat);
					params.put("Y", sLng);
					params.put("nick", user.name());
					params.put("teamName", teamName);
					params.put("teamID", teamID);
					params.put("activeID", activeID);
					params.put("memberID", memberID);
					params.put("flag", 2);
					params.put("avatar", user.image());
					AQueryHelper.loadOrHistoryData(aquery,
							TradeUrlConfig.TRADE_PED_UPDATELATLNG, params, "",
							"", false);

					StepItem record = new StepItem();
					record.calory = mCalories + initCalories;
					record.date = PedHomeActivity.formatDate(
							System.currentTimeMillis(), "yyyy:MM:dd HH:mm");
					record.step = mSteps + initSteps;
					record.distance = mDistance + initDistance;
					record.time = mTimeValues + initTimeValues;
					record.lat = sLat;
					record.lng = sLng;
					record.racetype = 1;
					// The first race record after start uses save mode 0 and every later one uses
					// mode 1.
					if (overtype == 0) {
						TradeDBUtil.getInstance().saveRecord(record, 0,
								SportingActivity.flagTime);
						overtype = 1;
					} else {
						TradeDBUtil.getInstance().saveRecord(record, 1,
								SportingActivity.flagTime);
					}
				}
			} else {// 非比赛
				// Every fix while stopped empties the track and resets size, so a resumed track
				// must again pass three points before it is broadcast.
				if (isStop) {
					points.clear();
					size = 0;
				} else {
					// A fix is appended only if a previous point exists, at least one coordinate
					// changed, and both latitude and longitude are nonzero.
					if (locationTemp != null
							&& (locationTemp.latitude != oLatLng.latitude || locationTemp.longitude != oLatLng.longitude)
							&& oLatLng.latitude != 0 && oLatLng.longitude != 0) {

						points.add(oLatLng);
						locationTemp = oLatLng;
						StepItem record = new StepItem();
						record.calory = mCalories + initCalories;
						record.date = PedHomeActivity.formatDate(
								System.currentTimeMillis(), "yyyy:MM:dd HH:mm");
						record.step = mSteps + initSteps;
						record.distance = mDistance + initDistance;
						record.time = mTimeValues + initTimeValues;
						record.lat = sLat;
						record.lng = sLng;
						TradeDBUtil.getInstance().saveRecord(record, 1,
								PedHomeActivity.flagTime);
					}

					// Broadcasts only when the list holds more than two points and has grown since
					// the last broadcast. For example, with size 0, three points send the list and
					// set size to 3; a fix that adds nothing sends nothing.
					if (points != null && points.size() > 2
							&& points.size() > size) {
						size = points.size();
						Intent intent = new Intent();
						intent.putExtra("list", points);
						intent.setAction(PedHomeActivity.SEND_LL_ACTION);
						sendBroadcast(intent);
					}
				}
			}

		}
	};

	/**
	 * Requests fixes from the "lbs" provider every 30 000 ms with a minimum-distance argument of
	 * 2, then enables GPS.
	 */
	public void startLocation() {
		mAMapLocManager = LocationManagerProxy.getInstance(this);
		mAMapLocManager.requestLocationData("lbs",
				30*1000, 2, locationListener);
		mAMapLocManager.setGpsEnable(true);
	}

	public void test() {
		LatLng latLng1 = new LatLng(39.982480, 116.409142);
		LatLng latLng2 = new LatLng(39.983193, 116.398816);
		LatLng latLng3 = new LatLng(39.982397, 116.370243);
		LatLng latLng4 = new LatLng(39.985892, 116.348911);
		LatLng latLng5 = new LatLng(39.981054, 116.346862);
		points.clear();
		points.add(latLng1);
		points.add(latLng2);
		points.add(latLng3);
		points.add(latLng4);
		points.add(latLng5);
	}

	/**
	 * mPedometerSettings must exist before acquireWakeLock, which reads it. initValues runs before
	 * any start so live values begin at zero.
	 */
	@Override
	public void onCreate() {
		Log.i(TAG, "[SERVICE] onCreate");
		super.onCreate();
		points = new ArrayList<LatLng>();

		mSettings = TradeSharedPreferences.getInstance();
		mPedometerSettings = new PedometerSettings(mSettings);

	
		acquireWakeLock();

		mStepDetector = new StepDetector();
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		// Register our receiver for the ACTION_SCREEN_OFF action. This will make
		// our receiver
		// code be called whenever the phone enters standby mode.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(SEND_STOP_ACTION);
		filter.addAction(SEND_CONTINUE_ACTION);
		registerReceiver(mReceiver, filter);

		initValues();
		// 开始定位
		startLocation();
		aquery = new AQuery(this);
		user = SYUserManager.getInstance().getUser();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "[SERVICE] onStart");
		try {
			// The start point from the extras becomes the track's first element and size resets,
			// so the broadcast threshold counts that point.
			fromPage = intent.getStringExtra("from");
			locationTemp = intent.getParcelableExtra("latlng");
			points.clear();
			size = 0;
			points.add(locationTemp);
		} catch (Exception e) {
		}
		StepItem record = new StepItem();
		record.calory = mCalories + initCalories;
		record.date = PedHomeActivity.formatDate(System.currentTimeMillis(),
				"yyyy:MM:dd HH:mm");
		// Steps, distance and time here are the init values alone, while calories also include the
		// live value.
		record.step = initSteps;
		record.distance = initDistance;
		record.time = initTimeValues;

		// 保存第一条经纬度位置
		if (locationTemp != null) {
			record.lat = locationTemp.latitude + "";
			record.lng = locationTemp.longitude + "";
		}
		// Race mode resumes time, calories and distance from the extras, but steps are not
		// restored. Normal mode saves the starting record with mode 0.
		if (fromPage != null && fromPage.equals("isFromSporting")) {
			mTimeValues = intent.getLongExtra("lasttime", 0);
			mCalories = intent.getFloatExtra("lastCalory", 0);
			mDistance = intent.getFloatExtra("lastDistance", 0);

			teamName = intent.getStringExtra("teamName");
			activeID = intent.getStringExtra("activeID");
			teamID = intent.getStringExtra("teamID");
			memberID = intent.getStringExtra("memberID");
			overtype = intent.getIntExtra("overtype", 0);
		} else {
			// 存在数据库中
			record.racetype = PedHomeActivity.racetype;
			TradeDBUtil.getInstance().saveRecord(record, 0,
					PedHomeActivity.flagTime);
		}

		// On the first start the notifiers are still null, so only the detector sensitivity is
		// applied here.
		reloadSettings();

		// A second start replaces the notifiers, so the earlier ones leave the detector first.
		mStepDetector.removeStepListener(mStepDisplayer);
		mStepDetector.removeStepListener(mDistanceNotifier);
		mStepDetector.removeStepListener(mCaloriesNotifier);
		mStepDisplayer = new StepDisplayer(mPedometerSettings);
		mStepDisplayer.setSteps(mSteps);
		mStepDisplayer.addListener(mStepListener);
		mStepDetector.addStepListener(mStepDisplayer);

		// The timer starts from mTimeValues, which in race mode is the resumed "lasttime".
		mTimerNotifier = new TimerNotifier(mTimeValues, mTimerListener);

		mDistanceNotifier = new DistanceNotifier(mDistanceListener,
				mPedometerSettings, mDistance);
		mDistanceNotifier.setDistance(mDistance);
		mStepDetector.addStepListener(mDistanceNotifier);
		mCaloriesNotifier = new CaloriesNotifier(mCaloriesListener,
				mPedometerSettings, mCalories);
		mCaloriesNotifier.setCalories(mCalories);
		mStepDetector.addStepListener(mCaloriesNotifier);
		registerDetector();
		// A second start ends the earlier one-second chain before it starts its own.
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		handler = new Handler();
		// 每秒累加运动时间
		runnable = new Runnable() {
			@Override
			public void run() {
				// Each tick adds 1000 ms and reposts itself, so time advances only while the chain
				// stays queued.
				mTimeValues += 1000;
				mTimerNotifier.setValues(mTimeValues);
				handler.postDelayed(runnable, 1000);
			}
		};
		handler.postDelayed(runnable, 1000);

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "[SERVICE] onDestroy");
		// Distance and calories are saved as "distance:calories" under the memberID key plus
		// "saved", e.g. "1.5:80.0".
		unregisterReceiver(mReceiver);
		unregisterDetector();

		handler.removeCallbacks(runnable);
		stopLocation();
		wakeLock.release();
		mSettings.putString(memberID + "saved", mDistance + ":" + mCalories);
		super.onDestroy();
	}

	private DistanceNotifier mDistanceNotifier;
	private CaloriesNotifier mCaloriesNotifier;
	private TimerNotifier mTimerNotifier;

	/**
	 * Class for clients to access. Because we know this service always runs in
	 * the same process as its clients, we don't need to deal with IPC.
	 */
	public class StepBinder extends Binder {
		/**
		 * Returns this same instance, so a bound client calls its methods directly.
		 */
		public StepService getService() {
			return StepService.this;
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "[SERVICE] onBind");
		return mBinder;
	}

	/**
	 * This is the object that receives interactions from clients.
	 */
	private final IBinder mBinder = new StepBinder();

	/**
	 * Holds a single client. Each registerCallback replaces the previous one.
	 */
	private ICallback mCallback;

	public void registerCallback(ICallback cb) {
		mCallback = cb;
	}

	public interface ICallback {
		public void caloriesChanged(float value);

		public void distanceChanged(float value);

		public void stepsChanged(int value);

		public void timeChanged(float value);
	}

	private StepDisplayer mStepDisplayer;

	/**
	 * Uses the default accelerometer at SENSOR_DELAY_FASTEST, with the step detector as listener.
	 */
	private void registerDetector() {
		mSensor = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorManager.registerListener(mStepDetector, mSensor,
				SensorManager.SENSOR_DELAY_FASTEST);
	}

	private void unregisterDetector() {
		mSensorManager.unregisterListener(mStepDetector);
	}

	/**
	 * Called by activity to pass the configuration back to the service
	 */
	public void reloadSettings() {
		mSettings = TradeSharedPreferences.getInstance();

		if (mStepDetector != null) {
			// The stored sensitivity is a string parsed as a float, defaulting to "10". A
			// non-numeric value throws NumberFormatException.
			mStepDetector.setSensitivity(Float.valueOf(mSettings.getString(
					"sensitivity", "10")));
		}

		if (mStepDisplayer != null) {
			mStepDisplayer.reloadSettings();
		}
		if (mDistanceNotifier != null)
			mDistanceNotifier.reloadSettings();
		if (mCaloriesNotifier != null)
			mCaloriesNotifier.reloadSettings();
	}

	/**
	 * Resets only the live values through the notifiers. Init values stay as loaded.
	 */
	public void resetValues() {
		mStepDisplayer.setSteps(0);
		mDistanceNotifier.setDistance(0);
		mCaloriesNotifier.setCalories(0);
		mTimerNotifier.setValues(0);
	}

	/**
	 * Aggressive waking takes priority over keepScreenOn. Otherwise a partial lock keeps only the
	 * CPU running.
	 */
	private void acquireWakeLock() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		int wakeFlags;
		if (mPedometerSettings.wakeAggressively()) {
			wakeFlags = PowerManager.SCREEN_DIM_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP;
		} else if (mPedometerSettings.keepScreenOn()) {
			wakeFlags = PowerManager.SCREEN_DIM_WAKE_LOCK;
		} else {
			wakeFlags = PowerManager.PARTIAL_WAKE_LOCK;
		}
		wakeLock = pm.newWakeLock(wakeFlags, TAG);
		wakeLock.acquire();
	}

	/**
	 * Static so it needs no instance. Columns 1 to 4 of the last row hold steps, time, calories
	 * and distance in that order.
	 */
	public static void initValues() {
		/**
		 * 获取本地存储的上次的运动数据
		 */
		Cursor cursor = TradeDBUtil.getInstance().initCursor();
		if (cursor.getCount() == 0) {
			initSteps = 0;
			initTimeValues = 0;
			initCalories = 0;
			initDistance = 0;
		} else {
			cursor.moveToLast();
			initSteps = cursor.getInt(1);
			initTimeValues = cursor.getLong(2);
			initCalories = cursor.getFloat(3);
			initDistance = cursor.getFloat(4);
		}
		mCalories = 0;
		mDistance = 0;
		mSteps = 0;
		mTimeValues = 0;
		cursor.close();

	}

	/**
	 * Can be called repeatedly: after the first call the manager is null and the block is skipped.
	 */
	public void stopLocation() {
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(locationListener);
			mAMapLocManager.destroy();
		}
		mAMapLocManager = null;
	}

	/**
	 * Returns null until the first distinct fix arrives.
	 */
	public AMapLocation getLocation() {
		return newLocation;
	}
}
