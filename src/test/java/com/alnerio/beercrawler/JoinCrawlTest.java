/*
 * Covers JoinCrawlActivity: the checks on user name, beer key and nickname made before any
 * request, the server's answers to join and rejoin, and the dates between which a crawl can be
 * joined. publish() puts the example crawl on the test server under a key, with its date moved by
 * whole days. join() fills in the form, submits it and returns the toast that answers it. A
 * successful join stores the key and nickname in preferences and keeps a copy of the crawl on the
 * phone.
 */
package com.alnerio.beercrawler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JoinCrawlTest extends BeerTestSupport {

	/** Publishes the example crawl under key with its date days from now. */
	static void publish(String key, long days) throws Exception {
		CrawlData crawl = new CrawlData(exampleCrawl());
		// 86400000 ms is one day, so days moves the crawl date by whole days; a negative count
		// puts it in the past.
		crawl.crawlDate = System.currentTimeMillis() + days * 86400000L;
		serverPost("crawldata.php", "beerkey", key, "username", "owner", "details", crawl.toJsonString());
	}

	/**
	 * Holds the activity from the latest join() so tests can check whether it finished.
	 */
	static JoinCrawlActivity activity;

	/** Fills in and sends the join form, then waits for the toast that answers it. */
	static String join(String action, String user, String key, String nick) {
		activity = Robolectric.buildActivity(JoinCrawlActivity.class, new Intent(action)).setup().get();
		type(activity, R.id.username_input, user);
		type(activity, R.id.beerkey_input, key);
		type(activity, R.id.nickname_input, nick);
		// Counting toasts before the click and waiting for the count to grow makes sure the
		// returned text answers this submission and not an earlier one.
		int shown = ShadowToast.shownToastCount();
		click(activity, R.id.status);
		waitUntil(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void joiningRegistersOnTheServerAndKeepsTheCrawl() throws Exception {
		publish("joinme", 0);
		assertEquals("Joined OK", join("JOIN_CRAWL", "eve", "joinme", "Evie"));
		assertTrue(activity.isFinishing());
		// A successful join finishes the activity with result code 1.
		assertEquals(1, shadowOf(activity).getResultCode());
		assertEquals("joinme", prefs().getString("joinedBeerkey", ""));
		assertEquals("Evie", prefs().getString("joinedNickname", ""));
		CrawlData saved = new CrawlData();
		saved.beerKey = "joinme";
		saved.load();
		assertEquals("Example Crawl", saved.crawlName);
		// The server's login check gives a different answer after a join than after a refused one,
		// as the too-late case below shows.
		assertEquals("204\n", serverGet("checkprogresslogin.php?beerkey=joinme&username=eve"));
	}

	@Test
	public void rejoiningUsesTheCrawlOnThePhone() throws Exception {
		publish("again", 0);
		assertEquals("Joined OK", join("JOIN_CRAWL", "fay", "again", "Fay"));
		// Clearing the stored key but keeping the saved crawl makes the rejoin rely on the copy on
		// the phone; a successful rejoin writes the key back.
		prefs().edit().putString("joinedBeerkey", "").commit();
		assertEquals("Rejoined OK", join("REJOIN_CRAWL", "fay", "again", "Fay"));
		assertEquals("again", prefs().getString("joinedBeerkey", ""));
	}

	@Test
	public void theNamesAreCheckedBeforeAnythingIsSent() {
		String[][] cases = {
				{ "", "key", "nick", "Enter User Name" },
				{ "a b", "key", "nick", "User Name cannot contain spaces" },
				{ "abcdefghijklmnopqrstu", "key", "nick", "User Name can't be longer than 20 characters" },
				{ "user", "", "nick", "Enter Beer Key" },
				{ "user", "k y", "nick", "Beer Key cannot contain spaces" },
				{ "user", "abcdefghijklmnopqrstu", "nick", "Beer Key can't be longer than 20 characters" },
				{ "user", "key", "", "Enter Nickname" } };
		// Each row holds user, key, nickname and the expected toast. Names of 21 characters are
		// one over the limit, and every case must leave the form open.
		for (String[] c : cases) {
			assertEquals(c[3], join("JOIN_CRAWL", c[0], c[1], c[2]));
			assertFalse(activity.isFinishing());
		}
	}

	@Test
	public void aCrawlCanBeJoinedFromADayBeforeUntilTwoDaysAfter() throws Exception {
		publish("toosoon", 3);
		publish("toolate", -3);
		// Three days ahead, less the one-day window, leaves two days to wait, and the time since
		// publish takes it just under, so the wait reads 1 day and 23 hours.
		assertTrue(join("JOIN_CRAWL", "gus", "toosoon", "Gus").startsWith("You can join in 1 day(s), 23 hour(s)"));
		assertEquals("Unable to join - Beer Crawl too old", join("JOIN_CRAWL", "gus", "toolate", "Gus"));
		// A refused join leaves the user unregistered, so the check answers differently than after
		// the successful join above.
		assertEquals("202\n", serverGet("checkprogresslogin.php?beerkey=toolate&username=gus"));
	}

	@Test
	public void theServerAnswersDecideJoinAndRejoin() throws Exception {
		publish("codes", 0);
		join("JOIN_CRAWL", "hal", "codes", "Hal");
		// Reusing a user name on a key is refused even with a new nickname, and rejoin rejects a
		// user who never joined.
		assertEquals("Username has been used by someone else already", join("JOIN_CRAWL", "hal", "codes", "Al"));
		assertEquals("Beer Key is not valid", join("JOIN_CRAWL", "hal", "nosuchkey", "Hal"));
		assertEquals("Username is not recognised", join("REJOIN_CRAWL", "ivy", "codes", "Ivy"));
		assertEquals("Beer Key is not valid", join("REJOIN_CRAWL", "ivy", "nosuchkey", "Ivy"));
	}
}
