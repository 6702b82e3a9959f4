/*
 * Tests ProgressData's logic without any screen. A ProgressData is built on the example crawl,
 * places are saved into its user data directly, and then the share text, a reload and the recent
 * drinks are checked. Each test sets its own folder, so it does not read files left by other
 * tests. The last test reads empty chat and drink files on a worker thread with a time limit.
 */
package com.alnerio.beercrawler.progress;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import com.alnerio.beercrawler.BeerTestSupport;
import com.alnerio.beercrawler.CrawlData;
import com.alnerio.beercrawler.Drink;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProgressDataTest extends BeerTestSupport {

	static ProgressData progress(String key) throws Exception {
		CrawlData crawl = new CrawlData(exampleCrawl());
		ProgressData progress = new ProgressData(RuntimeEnvironment.getApplication(), crawl);
		// The folder names the storage place, so each test keeps its files apart.
		progress.folder = key;
		return progress;
	}

	static ProgressPubData checkIn(ProgressData progress, int pubId, long time, int score, String... drinks) {
		ProgressPubData pub = new ProgressPubData();
		pub.pubId = pubId;
		pub.checkinTime = time;
		pub.drunkScore = score;
		// drinks holds name and size pairs; an odd count reads past the end of the array.
		for (int i = 0; i < drinks.length; i += 2) {
			pub.addDrink(drinks[i], drinks[i + 1]);
		}
		progress.userData.savePub(pub, true);
		return pub;
	}

	@Test
	public void theShareTextFollowsTheShareSettings() throws Exception {
		ProgressData progress = progress("share");
		progress.userData.userName = "Ann";
		checkIn(progress, 1, 1000, 100, "Lager", "Pint");
		// Two pubs with 1 + 2 = 3 drinks; the feeling is lowercased in the text.
		checkIn(progress, 2, 2000, 150, "Stout", "Pint", "Lager", "Pint").feeling = "Merry";
		SharedPreferences prefs = prefs();
		// The share defaults are set before the first text is built.
		progress.initShareDefaults(RuntimeEnvironment.getApplication());
		assertEquals("Is feeling merry after drinking 3 drinks in 2 pubs on the Example Crawl Beer Crawl.",
				progress.buildShareText(RuntimeEnvironment.getApplication()));

		prefs.edit().putInt("SHARE_START", ProgressData.StartShare.DRUNK.ordinal())
				.putInt("SHARE_SUBJECT", ProgressData.SubjectShare.NAME.ordinal())
				.putBoolean("SHARE_DRINKS", false).putBoolean("SHARE_DRINKS_DETAIL", true)
				.putBoolean("SHARE_PUBS_DETAIL", true).commit();
		// A score of 150 against the first score of 100 gives (150 - 100) / 100 = 50% more drunk.
		assertEquals("Ann is 50% more drunk than at the start after visiting 2 pubs (The Crown, The Swan) on the Example Crawl Beer Crawl and is feeling merry.",
				progress.buildShareText(RuntimeEnvironment.getApplication()));

		// Only the start and the subject change; the drink and pub detail settings committed above
		// stay.
		prefs.edit().putInt("SHARE_START", ProgressData.StartShare.DRINKS.ordinal())
				.putInt("SHARE_SUBJECT", ProgressData.SubjectShare.PRONOUN.ordinal()).commit();
		// Repeated drinks are counted, so Lager (Pint) had twice becomes 2 x Lager (Pint).
		assertEquals("I have had 3 drinks (2 x Lager (Pint), Stout (Pint)) in 2 pubs (The Crown, The Swan) on the Example Crawl Beer Crawl and is feeling merry.",
				progress.buildShareText(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void reloadingProgressReplacesWhatWasInMemory() throws Exception {
		ProgressData progress = progress("reload");
		checkIn(progress, 1, 1000, -1);
		progress.saveUser(RuntimeEnvironment.getApplication());
		checkIn(progress, 2, 2000, -1);
		// load() rereads the file, so pub 2, which was added after the save, is gone from memory.
		progress.load();
		assertNull(progress.getPubById(2));
		assertNotNull(progress.getPubById(1));
	}

	@Test
	public void recentDrinksComeNewestFirstWithoutRepeats() throws Exception {
		ProgressData progress = progress("recent");
		checkIn(progress, 1, 1000, -1, "Lager", "Pint", "Stout", "Half-pint");
		checkIn(progress, 2, 2000, -1, "Lager", "Pint", "Cider", "Bottle");
		// The newer pub comes first, and within a pub the last drink comes first: Cider and Lager
		// from pub 2, then Stout from pub 1. Pub 1's Lager (Pint) is a repeat and is dropped.
		ArrayList<Drink> drinks = progress.getRecentDrinks();
		assertEquals(3, drinks.size());
		assertEquals("Cider", drinks.get(0).name);
		assertEquals("Bottle", drinks.get(0).size);
		assertEquals("Lager", drinks.get(1).name);
		assertEquals("Stout", drinks.get(2).name);
	}

	@Test
	public void emptyChatAndDrinkFilesAreReadWithoutHanging() throws Exception {
		ProgressChat chat = new ProgressChat(RuntimeEnvironment.getApplication());
		chat.folder = "empty";
		new File(chat.getDirectory("empty")).mkdirs();
		new File(chat.getDirectory("empty"), ProgressChat.chatFileName).createNewFile();
		CustomDrinkData drinks = new CustomDrinkData();
		new File(drinks.getDataDirectory(), CustomDrinkData.drinksFileName).createNewFile();
		// Read on a worker thread, so a hang fails the test after 10 s instead of blocking it.
		Thread reader = new Thread(() -> {
			chat.loadChat();
			drinks.loadDefaults(RuntimeEnvironment.getApplication());
		});
		reader.start();
		reader.join(10000);
		assertFalse(reader.isAlive());
		// An empty drinks file falls back to the defaults, whose first group is My Drinks.
		assertEquals("My Drinks", drinks.drinks.get(0).catName);
	}
}
