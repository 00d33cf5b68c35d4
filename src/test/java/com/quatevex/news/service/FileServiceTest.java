/*
 * Checks that every FileService storage method writes a name and password that its matching reader
 * returns unchanged: private internal files in each open mode, appended files, shared preferences
 * and the external card. Robolectric supplies the application context and lets the test switch the
 * card state and read the last toast.
 */
package com.quatevex.news.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileServiceTest {
	private final FileService fileService = new FileService(RuntimeEnvironment.getApplication());

	/**
	 * Readers return the login as a map under the keys name and pass.
	 */
	private static void assertLogin(String name, String pass, Map<String, String> read) {
		assertEquals(name, read.get("name"));
		assertEquals(pass, read.get("pass"));
	}

	@Test
	public void internalFilesRoundTripInEveryMode() throws Exception {
		// Each mode writes to its own file name, so one case never reads back another's data.
		assertTrue(fileService.saveToRom("zhangsan", "123456", "private"));
		assertLogin("zhangsan", "123456", fileService.readFile("private"));
		assertTrue(fileService.saveToRomReadable("lisi", "654321", "readable"));
		assertLogin("lisi", "654321", fileService.readFile("readable"));
		assertTrue(fileService.saveToRomWritable("wangwu", "111111", "writable"));
		assertLogin("wangwu", "111111", fileService.readFile("writable"));
		// appending keeps what the file held: the first name stays first
		assertTrue(fileService.saveToRomAppend("zhangsan", "1", "append"));
		assertTrue(fileService.saveToRomAppend("lisi", "2", "append"));
		assertEquals("zhangsan", fileService.readFile("append").get("name"));
	}

	@Test
	public void sharedPreferencesRoundTrip() {
		assertTrue(fileService.saveBySharedPreferences("zhangsan", "123456", "csdn"));
		assertLogin("zhangsan", "123456", fileService.readBySharedPreferences("csdn"));
	}

	@Test
	public void sdCardRoundTripsAndNoCardSaysSo() {
		// The card must report mounted before saving; otherwise saveToSDCard takes the no-card
		// path tested below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(fileService.saveToSDCard("zhangsan", "123456", "login.txt"));
		assertLogin("zhangsan", "123456", fileService.readFileSDcard("login.txt"));
		// in the app's own folder on the card, not at the card's root where every app reads
		assertTrue(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "login.txt").exists());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "login.txt").exists());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// The return value is not asserted; the toast text alone shows that the missing card was
		// noticed.
		fileService.saveToSDCard("lisi", "654321", "nocard.txt");
		assertEquals("手机不拥有SDCard", ShadowToast.getTextOfLatestToast());
	}
}
