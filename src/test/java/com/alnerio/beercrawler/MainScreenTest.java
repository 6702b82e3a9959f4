/*
 * Tests the start screen, BeerCrawlerActivity: the terms prompt, the upgrade prompt, and the
 * example crawl installed on first run and opened read-only. It also covers leaving a joined crawl
 * by hand or once it is over, the about page, and deleting stored crawls. start() builds the
 * activity through setup, and answer() presses a button on the latest alert dialog. Several steps
 * rely on the preferences and data directory left behind by earlier steps in the same test.
 */
package com.alnerio.beercrawler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends BeerTestSupport {

	static BeerCrawlerActivity start() {
		return Robolectric.buildActivity(BeerCrawlerActivity.class).setup().get();
	}

	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		waitUntil(() -> true);
	}

	@Test
	public void theTermsAreAcceptedOnceOrTheAppCloses() {
		BeerCrawlerActivity activity = start();
		assertEquals("Accept Terms", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		// Accepting stores "yes" under termsAccepted. Setting it back to "no" brings the prompt
		// back, and declining closes the activity.
		assertEquals("yes", prefs().getString("termsAccepted", "no"));
		assertFalse(activity.isFinishing());

		prefs().edit().putString("termsAccepted", "no").commit();
		activity = start();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aNewerVersionOnTheServerAsksForAnUpgrade() {
		prefs().edit().putString("termsAccepted", "yes").commit();
		// The server reports a higher latest version, which triggers the prompt; the finally block
		// restores the usual value for other tests.
		server.setLatestVersion(4);
		try {
			BeerCrawlerActivity activity = start();
			// The version check is answered after start returns, so the test waits for the dialog
			// to appear.
			waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("Please Upgrade Beer Crawler", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			answer(DialogInterface.BUTTON_POSITIVE);
			// Accepting opens the app's store page through a market URI.
			assertEquals("market://details?id=com.alnerio.beercrawler",
					shadowOf(activity).getNextStartedActivity().getData().toString());
		} finally {
			server.setLatestVersion(3);
		}
	}

	@Test
	public void theExampleCrawlIsInstalledOnFirstRunAndOpensReadOnly() {
		BeerCrawlerActivity activity = start();
		Button viewOld = (Button) activity.findViewById(R.id.viewOldCrawl);
		assertEquals("View example Beer Crawl", viewOld.getText().toString());
		// The example crawl's progress file exists right after the first start.
		assertTrue(new File(CrawlData.getDataDir() + "example/progress_user.json").exists());
		viewOld.performClick();
		// Choosing the first entry in the crawl list opens that crawl in OLD mode, with its beer
		// key as an extra.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent old = shadowOf(activity).getNextStartedActivity();
		assertEquals("OLD", old.getAction());
		assertEquals("example", old.getStringExtra("BEERKEY"));
	}

	@Test
	public void anOldCrawlIsShownReadOnly() {
		start();
		Intent old = new Intent("OLD").putExtra("BEERKEY", "example");
		ProgressMainActivity a = Robolectric.buildActivity(ProgressMainActivity.class, old).setup().get();
		// An old crawl does no refresh, shows its date in the subtitle and offers no options menu.
		assertFalse(a.refreshing);
		assertEquals(a.crawl.getFormattedDate(), a.getSupportActionBar().getSubtitle().toString());
		assertFalse(a.onCreateOptionsMenu(new org.robolectric.fakes.RoboMenu()));
		android.support.v4.app.ListFragment people = (android.support.v4.app.ListFragment) a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager2 + ":1");
		String sam = people.getListAdapter().getItem(1).toString();
		// The adapter's items hold the raw text with its ## and @@ markers, before the view
		// formats it.
		assertTrue(sam, sam.startsWith("##Sam## has had @@2@@ drinks in @@2@@ place"));
		a.viewPager.setCurrentItem(ProgressMainActivity.Frag.CHAT.ordinal());
		waitUntil(() -> a.findViewById(R.id.prog_chat_input_et) != null);
		// Chat can't be written on an old crawl, so its input is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.prog_chat_input_et).getVisibility());
	}

	@Test
	public void leavingACrawlShowsJoinAndCreateAgain() throws Exception {
		joinedCrawl("leaveme", "dan", "Dan");
		BeerCrawlerActivity activity = start();
		// With a joined crawl, the start screen goes straight to the live screen.
		assertEquals("LIVE", shadowOf(activity).getNextStartedActivity().getAction());
		Button leave = (Button) activity.findViewById(R.id.rejoinCrawl);
		assertEquals("Leave leaveme", leave.getText().toString());
		leave.performClick();
		// Leaving sets the stored key to an empty string and swaps the leave button back for join.
		assertEquals("", prefs().getString("joinedBeerkey", null));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.joinCrawl).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.rejoinCrawl).getVisibility());
	}

	@Test
	public void aCrawlIsLeftTwoDaysAfterItsDate() throws Exception {
		CrawlData crawl = joinedCrawl("oldnews", "dan", "Dan");
		// Moving the crawl date three days back puts it past the two-day limit, so the next start
		// leaves the crawl by itself and says so in a toast.
		crawl.crawlDate -= 3 * 86400000L;
		crawl.save();
		BeerCrawlerActivity activity = start();
		assertEquals("Leaving crawl oldnews", ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs().getString("joinedBeerkey", null));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.joinCrawl).getVisibility());
	}

	@Test
	public void aboutOpensFromTheMenu() {
		BeerCrawlerActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.aboutOption);
		Intent about = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutView.class.getName(), about.getComponent().getClassName());
		AboutView view = Robolectric.buildActivity(AboutView.class, about).setup().get();
		// The about page shows the about_content string as it is.
		assertEquals(activity.getString(R.string.about_content),
				((android.widget.TextView) view.findViewById(R.id.about_text)).getText().toString());
	}

	@Test
	public void oneCrawlOrAllCrawlsAndCustomDrinksAreDeleted() throws Exception {
		BeerCrawlerActivity activity = start();
		for (String key : new String[] { "one", "two", "three" }) {
			// Three key folders and a drinks file join the example crawl in the data directory.
			new File(CrawlData.getDataDir() + key).mkdirs();
		}
		new File(CrawlData.getDataDir() + "drinks.json").createNewFile();
		// The key listed after the dotted file is the one a list with the file in it would miss.
		String[] listed = new File(CrawlData.getDataDir()).list();
		// File.list gives no fixed order. The first entry other than the file is the fallback, and
		// the loop moves the choice to the entry right after the file when there is one.
		String chosen = listed[0].equals("drinks.json") ? listed[1] : listed[0];
		for (int i = 0; i + 1 < listed.length; i++) {
			if (listed[i].equals("drinks.json")) chosen = listed[i + 1];
		}
		shadowOf(activity).clickMenuItem(R.id.deleteCrawlOption);
		ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The dialog lists entries by name, so the test clicks the chosen key's index among its
		// items.
		choice.clickOnItem(java.util.Arrays.asList(choice.getItems()).indexOf(chosen));
		assertFalse(new File(CrawlData.getDataDir() + chosen).exists());
		// The example crawl, the three keys and the file make five entries; deleting one leaves
		// four.
		assertEquals(4, new File(CrawlData.getDataDir()).list().length);

		shadowOf(activity).clickMenuItem(R.id.deleteAllOption);
		answer(DialogInterface.BUTTON_POSITIVE);
		// Deleting everything removes the data directory itself.
		assertFalse(new File(CrawlData.getDataDir()).exists());
	}
}
