package com.veldania.souyue.trade.pedometer.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import com.veldania.souyue.trade.pedometer.activity.PedDataSyncActivity;
import com.veldania.souyue.trade.pedometer.db.TradeDBUtil;
import com.veldania.souyue.trade.pedometer.view.DataView;
import com.veldania.souyue.utils.SYUserManager;
import com.veldania.xck.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class PedUtils {

	/**
	 * A distance in km as shown on the screens, e.g. 1.46f gives "1.5公里".
	 */
	public static String getFormatDistance(float km) {
		return getScaleNum(km, 1) + "公里";
	}

	/**
	 * value rounded half up to scale decimals.
	 */
	public static float getScaleNum(double value, int scale) {
		return new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/**
	 * ms as "mm:ss", or as "HH:mm:ss" when withHours is 1.
	 */
	public static String getFormatTime(long ms, int withHours) {
		long seconds = ms / 1000;
		if (withHours == 1) {
			return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		}
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * Five labels from 0 up to the largest value rounded up to a multiple of 400.
	 */
	public static List<String> getYaxisText(List<Integer> values) {
		int max = values.isEmpty() ? 0 : Collections.max(values);
		int step = Math.max(1, (max + 399) / 400) * 100;
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i <= 4; i++) {
			texts.add(String.valueOf(i * step));
		}
		return texts;
	}

	/**
	 * The x labels of a view, oldest first: the hours of the four-hour blocks of a day, the last
	 * seven days, the first days of the last five weeks and of the last seven 8-week spans.
	 */
	public static List<String> getXaxisText(DataView.StepType type) {
		List<String> texts = new ArrayList<String>();
		if (type == DataView.StepType.day) {
			for (int hour = 0; hour <= 24; hour += 4) {
				texts.add(hour + "点");
			}
			return texts;
		}
		int count = type == DataView.StepType.week ? 7 : type == DataView.StepType.month ? 5 : 7;
		int days = type == DataView.StepType.week ? 1 : type == DataView.StepType.month ? 7 : 56;
		SimpleDateFormat format = new SimpleDateFormat("MM/dd");
		for (int i = count; i > 0; i--) {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, -(i * days - 1));
			texts.add(format.format(calendar.getTime()));
		}
		return texts;
	}

	public static PopupWindow createPopUpWindow(Context context, int width, int height, View view) {
		PopupWindow popupWindow = new PopupWindow(view, width, height);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setAnimationStyle(R.style.pedPopAnimation);
		return popupWindow;
	}

	/**
	 * The preference key of the signed-in user.
	 */
	public static String getPerenceWithUserName(String key) {
		return SYUserManager.getInstance().getUser().userName() + key;
	}

	/**
	 * "yyyy:MM:dd HH:mm" as its date and its time.
	 */
	public static String[] convertTime(String date) {
		return date.split(" ");
	}

	public static File getFile(String path) {
		File file = new File(path);
		return file.exists() ? file : null;
	}

	/**
	 * Downloads url into path on a thread of its own: the activity is shown the share done so far and
	 * gets downLoadSuccess() once the file has replaced the one at path.
	 */
	public static void downLoadDataFile(final PedDataSyncActivity activity, final String url, final String path) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				File part = new File(path + ".part");
				try {
					URLConnection connection = new URL(url).openConnection();
					long total = connection.getContentLength();
					long done = 0;
					InputStream in = connection.getInputStream();
					OutputStream out = Files.newOutputStream(part.toPath());
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
						done += n;
						final String progress = total > 0 ? done * 100 / total + "%" : done + "B";
						handler.post(new Runnable() {
							@Override
							public void run() {
								activity.updateDownLoadProgress(progress);
							}
						});
					}
					out.close();
					in.close();
					handler.post(new Runnable() {
						@Override
						public void run() {
							// the app's open connection goes to the new file, not on with the replaced one
							TradeDBUtil dbUtil = TradeDBUtil.getInstance();
							dbUtil.helper.close();
							boolean replaced = part.renameTo(new File(path));
							dbUtil.db = dbUtil.helper.getWritableDatabase();
							if (replaced) {
								activity.downLoadSuccess();
							}
						}
					});
				} catch (IOException e) {
					Log.e("PedUtils", "download of " + url + " failed", e);
				}
			}
		}.start();
	}
}
