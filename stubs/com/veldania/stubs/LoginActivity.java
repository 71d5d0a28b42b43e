/*
 * Stand-in for the sign-in service, which this module does not hold: a plain screen where an account,
 * a nickname and an avatar address are typed in; the button makes that account the signed-in user of
 * SYUserManager and closes the screen.
 */
package com.veldania.stubs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.veldania.souyue.module.User;
import com.veldania.souyue.utils.StringUtils;
import com.veldania.souyue.utils.SYUserManager;
import com.veldania.xck.R;

public class LoginActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stub_login);
		findViewById(R.id.login_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String account = text(R.id.login_account);
		String avatar = text(R.id.login_avatar);
		if (StringUtils.isNotEmpty(account)) {
			SYUserManager.getInstance().setUser(new User(account, text(R.id.login_nickname),
					StringUtils.isNotEmpty(avatar) ? avatar : null));
			finish();
		}
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}
}
