/*
 * Stand-in for the androidpn push client's notification settings screen: one check box that turns
 * notifications on and off, kept in ServiceManager's SharedPreferences.
 */
package org.androidpn.client;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class NotificationSettingsActivity extends Activity {
	public static final String SETTINGS_NOTIFICATION_ENABLED = "SETTINGS_NOTIFICATION_ENABLED";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SharedPreferences sharedPrefs = getSharedPreferences(
				ServiceManager.SHARED_PREFERENCE_NAME, MODE_PRIVATE);
		CheckBox notifications = new CheckBox(this);
		notifications.setText("接收推送通知");
		notifications.setChecked(sharedPrefs.getBoolean(SETTINGS_NOTIFICATION_ENABLED, true));
		notifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				sharedPrefs.edit().putBoolean(SETTINGS_NOTIFICATION_ENABLED, isChecked).commit();
			}
		});
		// Only the on/off box is offered; androidpn's screen is a PreferenceActivity that also has
		// sound and vibration settings.
		setContentView(notifications);
	}
}
