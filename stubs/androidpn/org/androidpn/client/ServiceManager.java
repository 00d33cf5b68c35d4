/*
 * Stand-in for the androidpn push client's ServiceManager (no registry serves that client, and the
 * push server is not rebuilt). It keeps what the app hands it in the SharedPreferences
 * "client_preferences": the notification icon, the login name, and that the service was started.
 */
package org.androidpn.client;

import android.content.Context;
import android.content.SharedPreferences;

public final class ServiceManager {
	public static final String SHARED_PREFERENCE_NAME = "client_preferences";
	public static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";
	public static final String LOGIN_NAME = "LOGIN_NAME";
	public static final String SERVICE_STARTED = "SERVICE_STARTED";

	private final SharedPreferences sharedPrefs;

	public ServiceManager(Context context) {
		sharedPrefs = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public void setNotificationIcon(int iconId) {
		sharedPrefs.edit().putInt(NOTIFICATION_ICON, iconId).commit();
	}

	public void getLoginName(String loginName) {
		sharedPrefs.edit().putString(LOGIN_NAME, loginName).commit();
	}

	/**
	 * This stub only records a flag; androidpn's ServiceManager starts its NotificationService
	 * here, which connects to the push server.
	 */
	public void startService() {
		sharedPrefs.edit().putBoolean(SERVICE_STARTED, true).commit();
	}
}
