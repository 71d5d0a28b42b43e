/*
 * Shows step statistics for a day, week, month or year view. A click on one of the popup's four
 * options loads StepItem rows from TradeDBUtil, and showDatas sums them into the total fields and
 * the stepNums list, draws the chart in DataView, and then setText writes the totals. The position
 * field records the view on screen, so a repeated click on the same option reloads nothing, and
 * setSelected mirrors it into the options' selected states. The title bar selector opens the
 * popup, and the title itself opens a small form that stores a hand-entered StepItem through
 * TradeDBUtil.
 */
package com.veldania.souyue.trade.pedometer.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veldania.souyue.bases.BaseActivity;
import com.veldania.souyue.trade.pedometer.db.TradeDBUtil;
import com.veldania.souyue.trade.pedometer.model.StepItem;
import com.veldania.souyue.trade.pedometer.utils.PedUtils;
import com.veldania.souyue.trade.pedometer.view.DataView;
import com.veldania.souyue.trade.util.TradeSharedPreferences;
import com.veldania.souyue.utils.DeviceUtil;
import com.veldania.souyue.utils.StringUtils;
import com.veldania.xck.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataStatisticsActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView title;
	private View selector;
	private PopupWindow popUpWindow;
	private View popView;
	private View day, week, month, year;
	/**
	 * position is the view currently shown; it is null until the first option click, which
	 * initData triggers.
	 */
	private DataView.StepType position, dataType;
	private TextView steps, average, distance, duration, carlory;
	private DataView dataView;
	private TradeSharedPreferences mPreferences;

	private PedometerSettings settings;
	private TradeDBUtil tradeDBUtil;

	/**
	 * The chart lists and the totals below are rebuilt on every showDatas call.
	 */
	private List<String> yAxisText = new ArrayList<String>();
	private List<Integer> stepNums = new ArrayList<Integer>();
	private int totalStep;
	private int totalCalory;
	private float totalDistance;
	private float totalTime;
	private int totalAvg;

	private PopupWindow testPopupWindow;
	private ImageView submit;
	private EditText start;
	private EditText end;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_ped_datastatistics);
		initView();
		initData();
	}

	private void initData() {
		tradeDBUtil = TradeDBUtil.getInstance();
		// performClick runs onClick for the day option while position is still null, so the day
		// data loads and position becomes day before the next two lines run.
		day.performClick();
		position = DataView.StepType.day;
		setSelected(position);
	}

	private void showDatas(List<StepItem> items, DataView.StepType type) {

		// Resetting first keeps one view's totals from adding into the next view's.
		clearDatas();

		for (StepItem stepItem : items) {
			// Null rows are skipped, so stepNums can hold fewer entries than items.
			if (stepItem != null) {
				totalStep += stepItem.step;
				totalDistance += stepItem.distance;
				totalTime += stepItem.time;
				totalCalory += stepItem.calory;
				stepNums.add(stepItem.step);
			}
		}

		// Every view except day reverses the bar order before drawing, and the y-axis labels are
		// then computed from the reversed list.
		if (type != DataView.StepType.day) {
			Collections.reverse(stepNums);
		}

		yAxisText.addAll(PedUtils.getYaxisText(stepNums));

		dataView.setAllDatas(PedUtils.getXaxisText(type), yAxisText, stepNums);
	}

	private void clearDatas() {
		yAxisText.clear();
		stepNums.clear();
		totalStep = totalCalory = totalAvg = 0;
		totalDistance = 0.0f;
		totalTime = 0.0f;
	}

	private void initView() {
		dataView = (DataView) findView(R.id.dataview);
		steps = (TextView) findView(R.id.data_steps);
		average = (TextView) findView(R.id.data_average);
		distance = (TextView) findView(R.id.data_distance);
		duration = (TextView) findView(R.id.data_duration);
		carlory = (TextView) findView(R.id.data_carlory);

		// The option layout is inflated once and reused by the same popup for the life of the
		// activity.
		popView = LayoutInflater.from(this).inflate(
				R.layout.trade_ped_data_select, null);
		day = popView.findViewById(R.id.day);
		week = popView.findViewById(R.id.week);
		month = popView.findViewById(R.id.month);
		year = popView.findViewById(R.id.year);

		day.setOnClickListener(this);
		week.setOnClickListener(this);
		month.setOnClickListener(this);
		year.setOnClickListener(this);
		popUpWindow = PedUtils.createPopUpWindow(this,
				DeviceUtil.dip2px(this, 168), DeviceUtil.dip2px(this, 170),
				popView);

		initTitle();
	}

	private void initTitle() {
		selector = findView(R.id.trade_ped_titlebar_dataview);
		title = (TextView) findView(R.id.activity_bar_title);
		title.setVisibility(View.VISIBLE);
		title.setText("日视图");
		title.setOnClickListener(this);
		selector.setVisibility(View.VISIBLE);
		selector.setOnClickListener(this);
		mPreferences = TradeSharedPreferences.getInstance();
		settings = new PedometerSettings(mPreferences);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_bar_title:
			// The title click opens the manual entry form instead of switching views.
			testAddData();
			break;
		case R.id.day:
			if (position != DataView.StepType.day) {
				showDatas(tradeDBUtil.selectByDayfromStatisticTwo(),
						DataView.StepType.day);
				// Averages use integer division of totalStep: day shows the total itself, week
				// divides by 7, month by 35 and year by 425, so 7000 steps in the week view show
				// 1000.
				setText(totalAvg = totalStep);
				title.setText("日视图");
				position = DataView.StepType.day;
			}
			break;
		case R.id.week:
			if (position != DataView.StepType.week) {
				showDatas(tradeDBUtil.selectByWeekfromStatistic(0),
						DataView.StepType.week);
				setText(totalAvg = totalStep / 7);
				title.setText("周视图");
				position = DataView.StepType.week;
			}
			break;
		case R.id.month:
			if (position != DataView.StepType.month) {
				showDatas(tradeDBUtil.selectByMonthfromStatistic(5, 0),
						DataView.StepType.month);
				setText(totalAvg = totalStep / 35);
				title.setText("月视图");
				position = DataView.StepType.month;
			}
			break;
		case R.id.year:
			if (position != DataView.StepType.year) {
				showDatas(tradeDBUtil.selectByYearfromStatistic(),
						DataView.StepType.year);
				setText(totalAvg = totalStep / 425);
				title.setText("年视图");
				position = DataView.StepType.year;
			}
			break;
		case R.id.trade_ped_titlebar_dataview:
			popUpWindow.showAtLocation(v, Gravity.TOP | Gravity.RIGHT,
					DeviceUtil.dip2px(this, 12), DeviceUtil.dip2px(this, 68));
			break;
		}

		// This runs after every click, including title and selector clicks, which leave position
		// unchanged.
		setSelected(position);
		// Only the selector click leaves the popup open; any option or title click closes it.
		if (v.getId() != R.id.trade_ped_titlebar_dataview) {
			popUpWindow.dismiss();
		}
	}

	private void setText(int totalAvg) {
		steps.setText(totalStep + "步");
		average.setText(totalAvg + "步");
		distance.setText(PedUtils.getScaleNum(totalDistance, 1) + "公里");
		// totalTime is in milliseconds, and dividing by 3,600,000 gives hours, so 5,400,000 shows
		// as 1.5 with one decimal.
		duration.setText(PedUtils.getScaleNum(totalTime / (3600 * 1000), 1)
				+ "小时");
		carlory.setText(totalCalory + "卡路里");
	}

	private void setSelected(DataView.StepType type) {
		switch (type) {
		case day:
			day.setSelected(true);
			week.setSelected(false);
			month.setSelected(false);
			year.setSelected(false);
			break;
		case week:
			day.setSelected(false);
			week.setSelected(true);
			month.setSelected(false);
			year.setSelected(false);
			break;
		case month:
			day.setSelected(false);
			week.setSelected(false);
			month.setSelected(true);
			year.setSelected(false);
			break;
		case year:
			day.setSelected(false);
			week.setSelected(false);
			month.setSelected(false);
			year.setSelected(true);
			break;
		default:
			break;
		}
	}

	public void testAddData() {

		View contentView = LayoutInflater.from(this).inflate(
				R.layout.trade_ped_datastatistics_test, null);
		submit = (ImageView) contentView.findViewById(R.id.ped_res_submit_test);
		start = (EditText) contentView.findViewById(R.id.start_et);
		end = (EditText) contentView.findViewById(R.id.end_et);

		// The size is in pixels: display width minus 200 by 500 high. It is focusable so the two
		// EditTexts can take input.
		testPopupWindow = new PopupWindow(contentView,
				getWindowManager().getDefaultDisplay().getWidth() - 200, 500);
		testPopupWindow.setFocusable(true);
		testPopupWindow.setOutsideTouchable(true);
		testPopupWindow.setAnimationStyle(R.style.pedPopAnimation);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StepItem testItem = new StepItem();
				// The start field holds the date text and the end field holds the step count.
				String date = start.getText().toString();
				String step = end.getText().toString();
				// Nothing is saved unless both fields have text; the popup closes either way.
				if (StringUtils.isNotEmpty(step) && StringUtils.isNotEmpty(date)) {
					int steps = Integer.parseInt(step);
					testItem.step = steps;
					testItem.date = date;
					// Distance is steps times the stored step length divided by 1000, so 2000
					// steps at length 70 give 140.0. Calories then scale that distance by body
					// weight and a fixed factor.
					testItem.distance = steps * settings.getStepLength()
							/ 1000.0f;
					testItem.calory = (float) (settings.getBodyWeight()
							* testItem.distance * 1.02784823);
					TradeDBUtil.getInstance().saveRecord(testItem, 0, "0");
				}
				testPopupWindow.dismiss();
			}
		});
		testPopupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 100);
	}

}
