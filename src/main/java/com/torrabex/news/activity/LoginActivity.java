/*
 * Checks the typed name and password with the server and, if the server accepts them, saves them
 * and opens the portal. The click runs login, which rejects empty fields locally. It sends the
 * check from a worker thread and takes the reply on a handler created on the main thread, where
 * saving, navigation and toasts happen.
 */
package com.torrabex.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quatevex.news.service.ExitApplication;
import com.quatevex.news.service.FileService;
import com.quatevex.news.service.SyncHttp;

/**
 * 登录：用户名和密码由服务器验证，通过后保存并进入主页面
 */
public class LoginActivity extends Activity {
	private EditText mName;
	private EditText mPass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Registered so the app's exit action finishes this screen too.
		ExitApplication.getInstance().addActivity(this);
		mName = (EditText) findViewById(R.id.edit_name);
		mPass = (EditText) findViewById(R.id.edit_pass);
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		final String name = mName.getText().toString().trim();
		final String pass = mPass.getText().toString().trim();
		// Both values are trimmed first, so a field holding only spaces counts as empty and no
		// request is sent.
		if ("".equals(name) || "".equals(pass)) {
			Toast.makeText(this, R.string.error_field_required, Toast.LENGTH_SHORT).show();
			return;
		}
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 服务器返回"1"表示验证通过
				if ("1".equals(msg.obj)) {
					new FileService(LoginActivity.this).saveBySharedPreferences(name, pass, "csdn");
					Intent intent = new Intent(LoginActivity.this, ScrollViewMenuActivity.class);
					intent.putExtra("LogName", name);
					startActivity(intent);
					// Finishing removes the login screen, so Back from the portal does not return
					// here.
					finish();
				} else {
					Toast.makeText(LoginActivity.this, R.string.error_incorrect_password,
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread() {
			public void run() {
				// Android forbids network access on the main thread, so the check runs here; its
				// reply string travels back as msg.obj.
				String ret = new SyncHttp().checkLogin(getApplicationContext(), name, pass);
				handler.obtainMessage(0, ret).sendToTarget();
			}
		}.start();
	}
}
