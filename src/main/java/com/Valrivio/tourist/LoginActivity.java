/*
 * Login screen that hands the typed account and password to the IM and waits for its onLogin
 * callback. On success the submitted account is saved under "account" in the private
 * "login_config" preferences, MainActivity starts and this screen finishes; on failure a toast is
 * shown. The screen registers itself as an IM listener in onCreate and removes itself in
 * onDestroy. The register button only opens RegisterActivity.
 */
package com.Valrivio.tourist;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.Valrivio.base.BaseActivity;
import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeUser;

/**
 * 登录界面：账号和密码交给IM登录，成功后把账号存入"login_config"并进入MainActivity。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText accountEt;
	private EditText passwordEt;
	private Button loginBtn;
	private Button registerBtn;
	/**
	 * Kept from the click because the result arrives later in onLogin, which has to store the
	 * account that was submitted.
	 */
	private String account;
	private GotyeAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		api = GotyeAPI.getInstance();
		// Without this registration onLogin would never be called here.
		api.addListener(this);

		accountEt = (EditText) findViewById(R.id.login_account);
		passwordEt = (EditText) findViewById(R.id.login_password);
		loginBtn = (Button) findViewById(R.id.login_btn_login);
		registerBtn = (Button) findViewById(R.id.login_btn_register);
		loginBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn_login:
			account = accountEt.getText().toString();
			String password = passwordEt.getText().toString();
			// Only fully empty fields are refused; text of spaces is sent as typed.
			if (account.equals("") || password.equals("")) {
				Toast.makeText(this, "账号和密码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				Log.i("login", "login:" + account);
				// Gives no result here; success or failure comes back through onLogin.
				api.login(account, password);
			}
			break;
		case R.id.login_btn_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onLogin(int code, GotyeUser currentLoginUser) {
		Log.i("login", "onLogin:" + code);
		// Code 0 is taken as success; any other code only shows the failure toast.
		if (code == 0) {
			SharedPreferences.Editor editor = getSharedPreferences("login_config", MODE_PRIVATE).edit();
			editor.putString("account", account);
			// commit writes the preferences before MainActivity starts, since other screens read
			// this account from "login_config".
			editor.commit();
			startActivity(new Intent(this, MainActivity.class));
			// Finishing removes the login screen, so Back from MainActivity does not return to it.
			finish();
		} else {
			Toast.makeText(this, "登录失败！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the activity is torn down, so no later IM callback reaches a
		// destroyed screen.
		api.removeListener(this);
		super.onDestroy();
	}
}
