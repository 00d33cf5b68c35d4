/*
 * Starts the first screen against the local test server and prints which screen it opened next,
 * with the login name if one was passed.
 */
package com.torrabex.news.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qualelix.page.activity.FirstPageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * The README's start command, not part of the test suite: with the stand-in server up, launches
 * FirstPageActivity as the launcher does and prints the screen that it hands on to.
 */
public class AppLauncher extends PortalTestCase {

	@Test
	public void launch() throws Exception {
		ShadowActivity first = shadowOf(Robolectric.buildActivity(FirstPageActivity.class).setup().get());
		// The next screen may start only after a server reply, so the looper is pumped until an
		// intent appears.
		waitFor(() -> first.peekNextStartedActivity() != null);
		Intent next = first.getNextStartedActivity();
		// replaceAll keeps only the text after the last dot, so a.b.LoginActivity prints as
		// LoginActivity.
		System.out.println("FirstPageActivity -> " + next.getComponent().getClassName().replaceAll(".*\\.", "")
				+ (next.hasExtra("LogName") ? " (LogName " + next.getStringExtra("LogName") + ")" : ""));
	}
}
