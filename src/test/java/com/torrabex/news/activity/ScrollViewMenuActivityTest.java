/*
 * Exercises the portal screen against the local server: the link menu and its web view, the retry
 * item, the notice for a user without links, and the version check with download and install. It
 * also covers the options menu's logout, exit and reminder settings, Back in the web view, and the
 * push settings written at start. Helpers wait on the looper for menu items and dialogs, press
 * dialog buttons and pick options by title.
 */
package com.torrabex.news.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quatevex.news.service.FileService;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.androidpn.client.NotificationSettingsActivity;
import org.androidpn.client.ServiceManager;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

public class ScrollViewMenuActivityTest extends PortalTestCase {

	private ScrollViewMenuActivity openPortal(String user) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScrollViewMenuActivity.class)
				.putExtra("LogName", user);
		return Robolectric.buildActivity(ScrollViewMenuActivity.class, intent).setup().get();
	}

	/**
	 * Waits for an exact child count: three link items after a good reply, one retry item after a
	 * failed request.
	 */
	private LinearLayout openMenu(ScrollViewMenuActivity portal, int items) throws Exception {
		LinearLayout menu = portal.findViewById(R.id.linearLayoutMenu);
		waitFor(() -> menu.getChildCount() == items);
		return menu;
	}

	private static TextView item(LinearLayout menu, int i) {
		return (TextView) menu.getChildAt(i);
	}

	private static AlertDialog showingDialog() throws Exception {
		// Requiring isShowing too skips an earlier dialog that has since been dismissed.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs whatever the button's listener posted to the main looper before the test
		// checks the outcome.
		idle();
	}

	private static void choose(ScrollViewMenuActivity portal, String title) {
		// Builds the options menu into a RoboMenu and dispatches each item whose title matches, as
		// the system would when the user picks it; an unmatched title does nothing.
		RoboMenu menu = new RoboMenu(portal);
		portal.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(item.getTitle().toString())) {
				portal.onOptionsItemSelected(item);
			}
		}
	}

	@Test
	public void linksShowAsMenuWhoseRedItemLoadsInTheWebView() throws Exception {
		ScrollViewMenuActivity portal = openPortal("zhangsan");
		LinearLayout menu = openMenu(portal, 3);
		WebView web = portal.findViewById(R.id.webview1);
		assertEquals("公司新闻", item(menu, 0).getText().toString());
		// The first link starts selected: red text and its page loaded, while the others are
		// white.
		assertEquals(Color.RED, item(menu, 0).getCurrentTextColor());
		assertEquals(Color.WHITE, item(menu, 1).getCurrentTextColor());
		assertEquals(textUrl() + "/pages/news.html", shadowOf(web).getLastLoadedUrl());

		item(menu, 1).performClick();
		assertEquals(Color.WHITE, item(menu, 0).getCurrentTextColor());
		assertEquals(Color.RED, item(menu, 1).getCurrentTextColor());
		assertEquals(textUrl() + "/pages/products.html", shadowOf(web).getLastLoadedUrl());
		// Selecting a link also stores the login name under phone in the userinfo preferences.
		assertEquals("zhangsan", portal.getSharedPreferences("userinfo", 0).getString("phone", null));
	}

	@Test
	public void failedRequestShowsRetryThatFetchesAgain() throws Exception {
		stopServer();
		ScrollViewMenuActivity portal = openPortal("zhangsan");
		LinearLayout menu = openMenu(portal, 1);
		assertEquals("重新获取", item(menu, 0).getText().toString());

		// Restarting on the same port lets the retry item's click fetch the links again into the
		// same menu view.
		serve(DATA);
		item(menu, 0).performClick();
		openMenu(portal, 3);
		assertEquals("公司新闻", item(menu, 0).getText().toString());
	}

	@Test
	public void userWithoutLinksGetsNoticeWhoseOkLogsOut() throws Exception {
		// a name with a space: the links request must still be well formed
		new FileService(RuntimeEnvironment.getApplication()).saveBySharedPreferences("zhao liu", "a&b=c", "csdn");
		ScrollViewMenuActivity portal = openPortal("zhao liu");
		press(showingDialog(), AlertDialog.BUTTON_POSITIVE);
		// OK on the notice clears the saved login, opens the login screen and finishes the portal.
		assertEquals("", new FileService(portal).readBySharedPreferences("csdn").get("name"));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(portal).getNextStartedActivity().getComponent().getClassName());
		assertTrue(portal.isFinishing());
	}

	@Test
	public void newVersionDownloadsWithProgressAndAsksToInstall() throws Exception {
		serve(dataWithVersion("2.0"));
		ScrollViewMenuActivity portal = openPortal("zhangsan");
		press(showingDialog(), AlertDialog.BUTTON_POSITIVE);
		// Pressing download made the progress dialog from UpdateManager the latest dialog.
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		ProgressBar progress = download.findViewById(R.id.progress);
		waitFor(() -> shadowOf(portal).peekNextStartedActivity() != null);

		Intent install = shadowOf(portal).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the downloaded file, which must match the served update.apk
		// byte for byte.
		assertArrayEquals(Files.readAllBytes(DATA.resolve("update.apk")),
				Files.readAllBytes(Paths.get(install.getData().getPath())));
		// Reaches 100 once the bytes read equal the Content-Length; the download dialog was
		// dismissed before install.
		assertEquals(100, progress.getProgress());
		assertFalse(download.isShowing());
	}

	@Test
	public void updateDialogOnlyForAnotherVersionAndLaterClosesIt() throws Exception {
		openMenu(openPortal("zhangsan"), 3);
		// the version reply has come by now; a dialog would be showing
		Thread.sleep(500);
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		serve(dataWithVersion("2.0"));
		openPortal("zhangsan");
		AlertDialog update = showingDialog();
		press(update, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(update.isShowing());
	}

	@Test
	public void logoutClearsTheSavedLoginAndOpensLogin() throws Exception {
		new FileService(RuntimeEnvironment.getApplication()).saveBySharedPreferences("zhangsan", "123456", "csdn");
		ScrollViewMenuActivity portal = openPortal("zhangsan");
		choose(portal, "注销用户");
		assertEquals("", new FileService(portal).readBySharedPreferences("csdn").get("pass"));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(portal).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void exitAsksThenFinishesEveryOpenActivity() throws Exception {
		// Built first so it registers with ExitApplication; the exit action must finish it as well
		// as the portal.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ScrollViewMenuActivity portal = openPortal("zhangsan");
		choose(portal, "退出");
		AlertDialog ask = showingDialog();
		// Choosing exit only asks; nothing finishes until the positive button.
		assertFalse(portal.isFinishing());
		press(ask, AlertDialog.BUTTON_POSITIVE);
		assertTrue(portal.isFinishing());
		assertTrue(login.isFinishing());
	}

	@Test
	public void reminderSettingsOpenAndKeepTheirCheckBox() throws Exception {
		ScrollViewMenuActivity portal = openPortal("zhangsan");
		choose(portal, "提醒设置");
		Intent settings = shadowOf(portal).getNextStartedActivity();
		assertEquals(NotificationSettingsActivity.class.getName(), settings.getComponent().getClassName());

		CheckBox box = settingsBox(settings);
		assertTrue(box.isChecked());
		box.performClick();
		// A freshly built settings screen shows the unticked box, so the choice was stored.
		assertFalse(settingsBox(settings).isChecked());
	}

	private static CheckBox settingsBox(Intent settings) {
		NotificationSettingsActivity screen = Robolectric.buildActivity(
				NotificationSettingsActivity.class, settings).setup().get();
		return (CheckBox) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void backGoesBackInTheWebView() throws Exception {
		ScrollViewMenuActivity portal = openPortal("zhangsan");
		item(openMenu(portal, 3), 1).performClick();
		WebView web = portal.findViewById(R.id.webview1);
		shadowOf(web).setCanGoBack(true);
		// Called directly: when the web view has a page to go back to, Back is consumed there.
		portal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(portal.isFinishing());

		// with no page to go back to, Back leaves the screen, and other keys go to the system
		assertFalse(portal.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		shadowOf(web).setCanGoBack(false);
		// The final Back goes down then up through a DispatcherState, because the activity's
		// default handling tracks the press on down and acts on up.
		KeyEvent.DispatcherState window = new KeyEvent.DispatcherState();
		new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK).dispatch(portal, window, portal);
		new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK).dispatch(portal, window, portal);
		assertTrue(portal.isFinishing());
	}

	@Test
	public void portalStartsPushServiceWithIconAndLoginName() {
		openPortal("zhangsan");
		SharedPreferences push = RuntimeEnvironment.getApplication()
				.getSharedPreferences(ServiceManager.SHARED_PREFERENCE_NAME, 0);
		// Opening the portal writes the push settings: the launcher icon, the login name and the
		// started flag.
		assertEquals(R.drawable.ic_launcher, push.getInt(ServiceManager.NOTIFICATION_ICON, 0));
		assertEquals("zhangsan", push.getString(ServiceManager.LOGIN_NAME, null));
		assertTrue(push.getBoolean(ServiceManager.SERVICE_STARTED, false));
	}
}
