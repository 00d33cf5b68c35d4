/*
 * Acts as a launch screen that picks the next activity. onCreate shows the layout, registers the
 * activity with ExitApplication and calls gotoMain. gotoMain reads a saved name and password
 * through FileService. If both are non-empty, a worker thread checks them with SyncHttp.checkLogin
 * and posts the reply to a Handler on the UI thread, which after 1.5 seconds opens
 * ScrollViewMenuActivity for a reply of "1" and LoginActivity otherwise. With no saved pair,
 * LoginActivity opens at once.
 */
package com.qualelix.page.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.TabHost;

import com.quatevex.news.service.ExitApplication;
import com.quatevex.news.service.FileService;
import com.quatevex.news.service.SyncHttp;
import com.torrabex.news.activity.LoginActivity;
import com.torrabex.news.activity.R;
import com.torrabex.news.activity.ScrollViewMenuActivity;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FirstPageActivity extends Activity {

	private Context mContext;
	private TabHost mTabHost;
	/**
	 * Runs gotoMain again for any message whose what is 0; other codes are ignored.
	 */
	public Handler hd;

	public FirstPageActivity() {
		hd = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					gotoMain();
					break;
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_first_page);
		ExitApplication.getInstance().addActivity(this);
		gotoMain();
	}

	public void goToWelcomeView() {
	}

	/**
	 * 前往主页面
	 */
	public void gotoMain() {
		FileService fileService = new FileService(FirstPageActivity.this);
		String name = "";
		String pass = "";
		// If reading throws or returns null, both values stay empty and the flow takes the
		// LoginActivity branch.
		try {
			// 从手机内存上面读取文件
			Map<String, String> map = fileService.readBySharedPreferences("csdn");
			Log.d("ceshi", "cuowu 1");
			if (map != null) {
				name = map.get("name");
				pass = map.get("pass");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("ceshi", "cuowu 2");
		final Intent localIntent = new Intent(FirstPageActivity.this,
				ScrollViewMenuActivity.class);
		final Intent localIntent2 = new Intent(FirstPageActivity.this,
				LoginActivity.class);

		// readBySharedPreferences gives "" for missing keys, so a first run with nothing saved
		// lands here in the else branch.
		if (!"".equals(name) && !"".equals(pass)) {

			final String getName = name;
			final String getPass = pass;

			// Built on the UI thread inside gotoMain, so handleMessage runs there while the reply
			// comes from the worker thread below.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					if (msg.what == 0) {

						// 服务器返回"1"表示验证通过
						if (msg.obj.toString().equals("1")) {
							localIntent.putExtra("LogName", getName);
							// A one-shot Timer delays the move by 1500 ms, and the task cancels
							// its own timer after starting the activity so the timer thread ends.
							final Timer timer = new Timer();
							TimerTask task = new TimerTask() {
								public void run() {
									startActivity(localIntent);
									timer.cancel();
								}
							};

							timer.schedule(task, 1500);

						} else {
							final Timer timer = new Timer();
							TimerTask task = new TimerTask() {
								public void run() {
									startActivity(localIntent2);
									timer.cancel();
								}
							};

							timer.schedule(task, 1500);
						}
					}

				}
			};

			// The network call stays off the UI thread; if it throws before sending, no message is
			// posted and no activity starts.
			Thread t = new Thread() {
				public void run() {
					try {

						SyncHttp httpdal = new SyncHttp();
						String strS = httpdal.checkLogin(
								getApplicationContext(), getName, getPass);
						Message msg = new Message();
						msg.what = 0;
						msg.obj = strS;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			t.start();

		} else {

			startActivity(localIntent2);
		}
	}

	/**
	 * Builds the same query as SyncHttp.checkLogin but from a fixed address and without encoding
	 * the values; on failure it returns a fixed marker string instead of the exception message.
	 */
	private String checkLogin(String LogName, String Password) {

		SyncHttp s = new SyncHttp();
		String strUrl = "http://i.portal.example/Account/LogOnYanZheng";
		String strParam = "LogName=" + LogName + "&&password=" +Password;
		String strRet2;
		try {
			strRet2 = s.httpGet(strUrl, strParam);

		} catch (Exception e) {
			strRet2 = "aaaaa";
			e.printStackTrace();
		}

		return strRet2;
	}

}
