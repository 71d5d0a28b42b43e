package com.veldania.souyue.bases;

import android.app.Activity;
import android.view.View;

/**
 * Base of the screens that carry the shared title bar.
 */
public class BaseActivity extends Activity {

	public View findView(int id) {
		return findViewById(id);
	}

	/**
	 * The title bar's back button.
	 */
	public void onBackPressClick(View view) {
		finish();
	}
}
