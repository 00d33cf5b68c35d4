/*
 * Drives the login screen through its button. An accepted login must be saved, open the portal
 * with the name and finish the screen. A refused one shows the wrong-password toast and stays, and
 * an empty field is refused before any request.
 */
package com.torrabex.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.quatevex.news.service.FileService;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends PortalTestCase {

	/**
	 * Fills both fields and clicks; the server check runs on a worker thread, so callers must wait
	 * for its outcome.
	 */
	private LoginActivity logIn(String name, String pass) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_name)).setText(name);
		((EditText) login.findViewById(R.id.edit_pass)).setText(pass);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	@Test
	public void acceptedLoginIsSavedAndOpensThePortal() throws Exception {
		LoginActivity login = logIn("zhangsan", "123456");
		// The portal is started from a message the worker thread posts, so the looper is pumped
		// until it arrives.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(ScrollViewMenuActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("zhangsan", next.getStringExtra("LogName"));
		Map<String, String> saved = new FileService(login).readBySharedPreferences("csdn");
		assertEquals("zhangsan", saved.get("name"));
		assertEquals("123456", saved.get("pass"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void refusedLoginSaysSo() throws Exception {
		LoginActivity login = logIn("zhangsan", "wrong");
		String refused = login.getString(R.string.error_incorrect_password);
		waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		// Nothing was started, so a refused login leaves the user on this screen.
		assertNull(shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void emptyFieldIsRefusedBeforeAnyRequest() {
		LoginActivity login = logIn("zhangsan", "");
		// no looper turn and no wait: the answer comes before any request is made
		assertEquals(login.getString(R.string.error_field_required), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).peekNextStartedActivity());
	}
}
