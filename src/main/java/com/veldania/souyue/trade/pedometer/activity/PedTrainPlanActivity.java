/*
 * Shows and edits the signed-in user's daily step goal. The goal is stored as an int under the
 * user's name followed by "trade_ped". Saving writes the entered number and closes the screen.
 */
package com.veldania.souyue.trade.pedometer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veldania.souyue.bases.BaseActivity;
import com.veldania.souyue.trade.pedometer.utils.PedUtils;
import com.veldania.souyue.trade.util.TradeSharedPreferences;
import com.veldania.souyue.utils.StringUtils;
import com.veldania.xck.R;

/**
 * 训练计划: the daily step goal that the home screen reads under userName() + "trade_ped".
 */
public class PedTrainPlanActivity extends BaseActivity implements View.OnClickListener {
	private EditText goal;
	private String key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_ped_train_plan);
		TextView title = (TextView) findView(R.id.activity_bar_title);
		title.setVisibility(View.VISIBLE);
		title.setText("训练计划");
		// Built once in onCreate, so the goal is read and saved under the user who was signed in
		// when the screen opened.
		key = PedUtils.getPerenceWithUserName("trade_ped");
		goal = (EditText) findView(R.id.ped_plan_goal);
		// Shows 0 when no goal has been stored yet.
		goal.setText(TradeSharedPreferences.getInstance().getInt(key, 0) + "");
		findView(R.id.save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String text = goal.getText().toString();
		// An empty field does nothing: the screen stays open and the stored goal is kept.
		if (StringUtils.isNotEmpty(text)) {
			TradeSharedPreferences.getInstance().putInt(key, Integer.parseInt(text));
			finish();
		}
	}
}
