package com.veldania.souyue.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veldania.souyue.bases.BaseActivity;
import com.veldania.xck.R;

/**
 * Belongs to a part of the app that this module does not hold: it opens with its title bar and title only.
 */
public class Mine_ItemActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_ped_plain);
		TextView title = (TextView) findView(R.id.activity_bar_title);
		title.setVisibility(View.VISIBLE);
		title.setText("个人中心");
	}
}
