/*
 * Exercises SyncHttp against the portal that PortalTestCase runs at textUrl(): the login check as
 * a GET query and as a POST form, the markers given for replies other than OK, and what happens
 * once stopServer() has shut the server down.
 */
package com.torrabex.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.quatevex.news.model.Parameter;
import com.quatevex.news.service.SyncHttp;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SyncHttpTest extends PortalTestCase {
	private final SyncHttp http = new SyncHttp();

	@Test
	public void getSendsItsQueryAndPostItsForm() throws Exception {
		// The query joins its pairs with "&&", as the app does, and both pairs must still arrive
		// intact for the answer to be "1".
		assertEquals("1", http.httpGet(textUrl() + "/Account/LogOnYanZheng",
				"LogName=zhangsan&&password=123456"));
		assertEquals("1", http.httpPost(textUrl() + "/Account/LogOnYanZheng", Arrays.asList(
				new Parameter("LogName", "lisi"), new Parameter("password", "654321"))));
	}

	@Test
	public void loginWithReservedCharactersIsSentIntact() {
		// The space, "&" and "=" must be encoded, or the password would split into extra pairs and
		// the check would fail.
		assertEquals("1", http.checkLogin(RuntimeEnvironment.getApplication(), "zhao liu", "a&b=c"));
	}

	@Test
	public void replyOtherThanOkGivesItsMarker() throws Exception {
		assertEquals("aaa404", http.httpGet(textUrl() + "/missing", null));
		assertEquals("asdf404", http.httpPost(textUrl() + "/missing", Arrays.asList()));
	}

	@Test
	public void serverDownIsAnErrorNotALogin() {
		stopServer();
		String answer = http.checkLogin(RuntimeEnvironment.getApplication(), "zhangsan", "123456");
		assertNotNull(answer);
		assertNotEquals("1", answer);
		try {
			http.httpGet(textUrl() + "/Account/LogOnYanZheng", "LogName=zhangsan&&password=123456");
			fail("a GET to a stopped server must throw");
		} catch (Exception expected) {
		}
	}
}
