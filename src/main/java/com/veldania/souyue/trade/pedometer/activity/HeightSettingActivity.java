/*
 * Lets the user pick a height on a VerticalRuler and stores it as an int preference under the key
 * PedUtils builds from VerticalRuler.TRADE_PED_HEIGHT. The label starts from the stored value, or
 * 170 if none is stored, and follows the ruler through onVerticalScroll, which also updates
 * currentNum. The is_from_setting intent extra picks the exit. Save writes the value and finishes
 * the screen. Next step writes it, adds this activity to activityStack and opens
 * WeightSettingActivity.
 */
package com.veldania.souyue.trade.pedometer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.souyue.bases.BaseActivity;
import com.veldania.souyue.trade.pedometer.utils.PedUtils;
import com.veldania.souyue.trade.pedometer.view.VerticalRuler;
import com.veldania.souyue.trade.util.TradeSharedPreferences;
import com.veldania.souyue.utils.IntentUtil;
import com.veldania.xck.R;

import java.util.ArrayList;
import java.util.List;

public class HeightSettingActivity extends BaseActivity implements
		VerticalRuler.ScrollListener, android.view.View.OnClickListener {
	private VerticalRuler vertical_ruler;
	private TextView value;
	private TextView title;
	private ImageView nextStep;
	private TradeSharedPreferences preferences;
	/**
	 * Only onVerticalScroll updates this field. Until a scroll arrives it stays 0, and that is
	 * what save or next step writes, even though the label shows the stored height.
	 */
	private int currentNum;
	private boolean is_set = false;
	private View save;
	/**
	 * This list is static and shared across instances; this class only appends to it, in the
	 * next-step path.
	 */
	public static List<Activity> activityStack = new ArrayList<Activity>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_ped_height);
		initView();
	}

	private void initView() {
		title = (TextView) findView(R.id.activity_bar_title);
		title.setVisibility(View.VISIBLE);
		title.setText("设置身高");
		preferences = TradeSharedPreferences.getInstance();
		vertical_ruler = (VerticalRuler) findViewById(R.id.vertical_ruler);
		value = (TextView) findViewById(R.id.mearture_value);
		value.setText(preferences.getInt(
				PedUtils.getPerenceWithUserName(VerticalRuler.TRADE_PED_HEIGHT),
				170) + "");
		vertical_ruler.setOnScrollListener(this);
		nextStep = (ImageView) findView(R.id.nextstep);
		nextStep.setOnClickListener(this);
		save = findView(R.id.save);
		save.setOnClickListener(this);

		getIntentData();

	}

	private void getIntentData() {
		Intent intent = getIntent();
		// Without the extra, is_set stays false and only the next-step button is shown.
		if (intent != null) {
			is_set = intent.getBooleanExtra("is_from_setting", false);
			if (is_set) {
				save.setVisibility(View.VISIBLE);
				nextStep.setVisibility(View.GONE);
			} else {
				save.setVisibility(View.GONE);
				nextStep.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onVerticalScroll(int x, int y, int oldx, int oldy) {
		currentNum = vertical_ruler.getCurrentNum();
		value.setText(currentNum + "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			toSaveOnly(v);
			break;
		case R.id.nextstep:
			preferences.putInt(PedUtils
					.getPerenceWithUserName(VerticalRuler.TRADE_PED_HEIGHT),
					currentNum);
			activityStack.add(this);
			IntentUtil.startActivityWithAnim(this, "",
					WeightSettingActivity.class);
			break;
		}
	}

	private void toSaveOnly(View v) {

		preferences.putInt(PedUtils
				.getPerenceWithUserName(VerticalRuler.TRADE_PED_HEIGHT),
				currentNum);
		// The finish is posted on the clicked view and runs 300 ms after the preference write.
		v.postDelayed(new Runnable() {

			@Override
			public void run() {
				HeightSettingActivity.this.finish();
			}
		}, 300);
	}

}
