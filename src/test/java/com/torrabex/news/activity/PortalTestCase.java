/*
 * Base for tests that need the HTTP portal: before each test it starts PortalServer on the port in
 * R.string.text_url, serving files from DATA, and stops it afterwards. Subclasses may stop it
 * early to get a dead server, restart it with other data, and pump the main looper until
 * asynchronous results arrive.
 */
package com.torrabex.news.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.PortalServer;

/** Runs each test against the stand-in server, on the port that R.string.text_url names. */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestCase {
	/**
	 * Resolved against the working directory the tests run in.
	 */
	static final Path DATA = Paths.get("stubs/server/data");
	HttpServer server;

	static String textUrl() {
		return RuntimeEnvironment.getApplication().getString(R.string.text_url);
	}

	@Before
	public void startServer() throws IOException {
		serve(DATA);
	}

	@After
	public void stopServer() {
		// The null check makes stopping idempotent, so a test may stop early and the @After call
		// still does no harm.
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	void serve(Path data) throws IOException {
		// Stopping first frees the port, since every server binds to the same one.
		stopServer();
		server = PortalServer.start(data, URI.create(textUrl()).getPort());
	}

	/** A copy of the stand-in's data whose current version is the given one. */
	static Path dataWithVersion(String version) throws IOException {
		Path copy = Files.createTempDirectory("portal");
		try (Stream<Path> files = Files.walk(DATA)) {
			// Files.walk yields each directory before its contents, so folders exist before their
			// files are copied in.
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, copy.resolve(DATA.relativize(file).toString()),
						StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// Overwrites version.txt with key=value lines, written in UTF-8 as Files.write does for
		// lines.
		Files.write(copy.resolve("version.txt"),
				Arrays.asList("title=新版本", "Version=" + version, "isAuto=0", "Context=新功能"));
		return copy;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while worker threads finish their requests. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Ten-second limit with 20 ms pauses: at most about 500 checks.
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first delivers whatever worker threads have posted since the last check.
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
	}
}
