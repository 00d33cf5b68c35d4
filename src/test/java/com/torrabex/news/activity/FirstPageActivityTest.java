/*
 * Checks where the first screen sends the user depending on the saved login: the portal if the
 * server accepts it, otherwise the login screen, including for empty fields and when nothing is
 * saved.
 */
package com.torrabex.news.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qualelix.page.activity.FirstPageActivity;
import com.quatevex.news.service.FileService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class FirstPageActivityTest extends PortalTestCase {

	private Intent launchWithSaved(String name, String pass) throws Exception {
		// Saved under the same preferences name LoginActivity writes, so the first screen finds it
		// as an earlier login.
		new FileService(RuntimeEnvironment.getApplication()).saveBySharedPreferences(name, pass, "csdn");
		ShadowActivity launched = shadowOf(Robolectric.buildActivity(FirstPageActivity.class).setup().get());
		waitFor(() -> launched.peekNextStartedActivity() != null);
		return launched.getNextStartedActivity();
	}

	@Test
	public void acceptedSavedLoginOpensThePortal() throws Exception {
		Intent next = launchWithSaved("zhangsan", "123456");
		assertEquals(ScrollViewMenuActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("zhangsan", next.getStringExtra("LogName"));
	}

	@Test
	public void refusedOrEmptySavedLoginOpensLogin() throws Exception {
		// Each call builds a new activity whose shadow holds only its own started intent; the
		// second save overwrites the first.
		assertEquals(LoginActivity.class.getName(),
				launchWithSaved("zhangsan", "wrong").getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(),
				launchWithSaved("", "").getComponent().getClassName());
	}

	@Test
	public void firstLaunchOpensLoginAtOnceWithoutAsking() {
		// The server is down and there is no waitFor, so the login screen must already be started
		// during setup, with no reply awaited.
		stopServer();
		ShadowActivity first = shadowOf(Robolectric.buildActivity(FirstPageActivity.class).setup().get());
		assertEquals(LoginActivity.class.getName(),
				first.getNextStartedActivity().getComponent().getClassName());
	}
}
