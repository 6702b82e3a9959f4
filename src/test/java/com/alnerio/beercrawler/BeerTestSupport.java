/*
 * Base class for tests. It starts one in-process server replacement and points BeerServer at it
 * through a system property before each test, and marks external storage as mounted. Its helpers
 * talk to that server as other phones would, prepare a joined crawl on disk and in preferences,
 * and drive views. Because server replies arrive on the main looper, tests drive them with click
 * and waitUntil.
 */
package com.alnerio.beercrawler;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import beerserver.BeerCrawlServer;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Shared set-up: the server replacement on 127.0.0.1 with BeerServer pointed at it, and mounted
 * external storage.
 */
public abstract class BeerTestSupport {

	/**
	 * Static, so one server serves every test in this JVM.
	 */
	protected static BeerCrawlServer server;

	@Before
	public void startServer() {
		// Started only on the first test. Later tests reuse it, along with any data earlier tests
		// left there.
		if (server == null) {
			server = BeerCrawlServer.start(0);
		}
		System.setProperty("beercrawler.server", server.baseUrl());
		// CrawlData saves and loads under the external storage directory, so it must be mounted
		// before any crawl is saved.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** A GET straight to the server replacement, as another phone would send it. */
	protected static String serverGet(String pathAndQuery) throws Exception {
		URLConnection connection = new URL(server.baseUrl() + "/" + pathAndQuery).openConnection();
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** A form POST straight to the server replacement; the values are plain ASCII. */
	protected static String serverPost(String path, String... keysAndValues) throws Exception {
		StringBuilder form = new StringBuilder();
		// keysAndValues must alternate key and value; an odd count throws
		// ArrayIndexOutOfBoundsException. For example ("a", "1", "b", "x y") becomes a=1&b=x+y.
		// Keys are not encoded.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
					.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		URLConnection connection = new URL(server.baseUrl() + "/" + path).openConnection();
		// Turning on output makes the HTTP connection send a POST.
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.toString().getBytes("UTF-8"));
		// Reading the response is what completes the request.
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/**
	 * The example crawl, moved to start an hour ago, published by "owner" under key and kept on
	 * this phone, which has joined it as user.
	 */
	protected static CrawlData joinedCrawl(String key, String user, String nickname) throws Exception {
		// Parsing the raw example gives the crawl's dates and stops.
		CrawlData crawl = new CrawlData(exampleCrawl());
		// If the crawl starts at T and now is N, shift is N - 3600000 - T, so crawlDate becomes N
		// minus one hour. Each stop moves by the same shift, keeping its gaps and length.
		long shift = System.currentTimeMillis() - 3600000L - crawl.crawlDate;
		crawl.crawlDate += shift;
		for (PubData pub : crawl.pubs) {
			pub.arrivalTime += shift;
			pub.departureTime += shift;
		}
		crawl.beerKey = key;
		// The crawl is published under the owner name "owner", not under user.
		serverPost("crawldata.php", "beerkey", key, "username", "owner", "details", crawl.toJsonString());
		// Registers the user's progress on the server with an empty document.
		serverPost("progressdata.php", "beerkey", key, "username", user, "details", "{}");
		// Written to the crawl folder under key, where load and AlarmReceiver read it.
		crawl.save();
		// These keys make the app behave as on a phone that accepted the terms and joined the
		// crawl. commit writes the preferences before the method returns.
		prefs().edit().putString("termsAccepted", "yes").putString("joinedBeerkey", key)
				.putString("joinedUsername", user).putString("joinedNickname", nickname).commit();
		return crawl;
	}

	protected static String exampleCrawl() throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.crawl)) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/**
	 * Sets the text directly, with no key events; any watchers on the view still run.
	 */
	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Runs the work posted by the click before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("BeerPrefs", 0);
	}

	/** Runs the main looper until the condition holds, as server replies arrive on it. */
	protected static void waitUntil(BooleanSupplier done) {
		// Checks every 20 ms for at most 15 seconds, then fails the test with an AssertionError.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}
}
