/*
 * Shows the signed-in user's stored height and weight, and opens the matching setting screen when
 * either row is tapped. The values are read in onResume rather than onCreate, so coming back from
 * a setting screen shows what was just saved.
 */
package com.veldania.souyue.trade.pedometer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veldania.souyue.bases.BaseActivity;
import com.veldania.souyue.trade.pedometer.utils.PedUtils;
import com.veldania.souyue.trade.pedometer.view.VerticalRuler;
import com.veldania.souyue.trade.util.TradeSharedPreferences;
import com.veldania.xck.R;

/**
 * 个人资料: the stored height and weight; each row opens its setting screen.
 */
public class PersonDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView height;
	private TextView weight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_ped_person_detail);
		TextView title = (TextView) findView(R.id.activity_bar_title);
		title.setVisibility(View.VISIBLE);
		title.setText("个人资料");
		height = (TextView) findView(R.id.ped_person_height);
		weight = (TextView) findView(R.id.ped_person_weight);
		height.setOnClickListener(this);
		weight.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TradeSharedPreferences preferences = TradeSharedPreferences.getInstance();
		// 170 cm and 60 kg are shown when nothing is stored, the same defaults PedometerSettings
		// uses for step length and calories.
		height.setText("身高  " + preferences.getInt(PedUtils.getPerenceWithUserName(VerticalRuler.TRADE_PED_HEIGHT), 170) + "厘米");
		weight.setText("体重  " + preferences.getInt(PedUtils.getPerenceWithUserName(WeightSettingActivity.TRADE_PED_WEIGHT), 60) + "公斤");
	}

	@Override
	public void onClick(View v) {
		// Any click other than the height row opens the weight screen.
		Intent intent = new Intent(this, v.getId() == R.id.ped_person_height ? HeightSettingActivity.class
				: WeightSettingActivity.class);
		// WeightSettingActivity reads this flag to show its save button instead of the setup
		// flow's next-step button.
		intent.putExtra("is_from_setting", true);
		startActivity(intent);
	}
}
