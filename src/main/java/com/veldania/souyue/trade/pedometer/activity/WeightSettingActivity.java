/*
 * Lets the user pick a body weight in kg on a vertical ruler and stores it under the user's name
 * followed by TRADE_PED_WEIGHT. Each scroll updates the kept number and its label, and a click on
 * either button writes that number. Opened with is_from_setting, it shows save and closes itself
 * shortly after. Otherwise it ends the setup flow by finishing every activity that
 * HeightSettingActivity kept in activityStack.
 */
package com.veldania.souyue.trade.pedometer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veldania.souyue.bases.BaseActivity;
import com.veldania.souyue.trade.pedometer.utils.PedUtils;
import com.veldania.souyue.trade.pedometer.view.VerticalRuler;
import com.veldania.souyue.trade.util.TradeSharedPreferences;
import com.veldania.xck.R;

/**
 * Body weight entry (kg), the step after HeightSettingActivity in the setup flow, or alone from settings.
 */
public class WeightSettingActivity extends BaseActivity implements
		VerticalRuler.ScrollListener, View.OnClickListener {
	public static final String TRADE_PED_WEIGHT = "trade_ped_weight";
	private VerticalRuler vertical_ruler;
	private TextView value;
	private TradeSharedPreferences preferences;
	private int currentNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_ped_height);
		TextView title = (TextView) findView(R.id.activity_bar_title);
		title.setVisibility(View.VISIBLE);
		title.setText("设置体重");
		preferences = TradeSharedPreferences.getInstance();
		vertical_ruler = (VerticalRuler) findView(R.id.vertical_ruler);
		value = (TextView) findView(R.id.mearture_value);
		// The ruler spans 30 to 150 kg and starts at the stored weight, or at 60 when none is
		// stored.
		vertical_ruler.setRange(30, 150, preferences.getInt(PedUtils.getPerenceWithUserName(TRADE_PED_WEIGHT), 60));
		vertical_ruler.setOnScrollListener(this);
		View nextStep = findView(R.id.nextstep);
		View save = findView(R.id.save);
		nextStep.setOnClickListener(this);
		save.setOnClickListener(this);
		boolean is_set = getIntent().getBooleanExtra("is_from_setting", false);
		save.setVisibility(is_set ? View.VISIBLE : View.GONE);
		nextStep.setVisibility(is_set ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onVerticalScroll(int x, int y, int oldx, int oldy) {
		// Each scroll reads the ruler's current mark into currentNum and shows it.
		currentNum = vertical_ruler.getCurrentNum();
		value.setText(currentNum + "");
	}

	@Override
	public void onClick(View v) {
		preferences.putInt(PedUtils.getPerenceWithUserName(TRADE_PED_WEIGHT), currentNum);
		if (v.getId() == R.id.save) {
			// finish runs 300 ms later, posted through the clicked view to the UI thread.
			v.postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			}, 300);
		} else {
			// The end of the flow: close the screens kept open on the way here, then this one.
			for (Activity activity : HeightSettingActivity.activityStack) {
				activity.finish();
			}
			// Emptied so the static list keeps no finished activities and a later run of the flow
			// starts fresh.
			HeightSettingActivity.activityStack.clear();
			finish();
		}
	}
}
