/*
 * Exercises ProgressMainActivity in live mode: refreshing chat, progress and crawl data from the
 * test server, checking in and undoing it, the friends list and chart, chat, share text, email
 * report, nickname change and crawl info. openLive() joins a crawl as one user, posts a second
 * user's progress and a chat message, opens the screen and waits for the first refresh to end.
 * tab() switches the pager and finds that page's fragment by its adapter tag. row() lays out a
 * list so its rows exist as child views. Tests compare what the rows show with what the server
 * holds.
 */
package com.alnerio.beercrawler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnerio.beercrawler.progress.EditShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LiveScreenTest extends BeerTestSupport {

	/**
	 * Progress for a second user with two stops, each with a drunk score and one drink; the two %d
	 * slots take the arrival times at the first and second stop.
	 */
	static final String SAM = "{\"user_nickname\":\"Sam\",\"user_id\":\"sam-phone\",\"user_version\":1,\"pubs\":["
			+ "{\"pub_id\":1,\"pub_time\":%d,\"pub_drunk\":18,\"pub_feeling\":\"Thirsty\",\"pub_drink_names\":[\"Bitter\"],\"pub_drink_sizes\":[\"Pint\"]},"
			+ "{\"pub_id\":2,\"pub_time\":%d,\"pub_drunk\":27,\"pub_drink_names\":[\"Stout\"],\"pub_drink_sizes\":[\"Half-pint\"]}]}";

	/** Joins key as bob ("Bobby"), with Sam already on the crawl, and opens the live screen. */
	static ProgressMainActivity openLive(String key) throws Exception {
		joinedCrawl(key, "bob", "Bobby");
		long now = System.currentTimeMillis();
		// The first stop was reached 30 minutes ago (1800000 ms) and the second 10 minutes ago
		// (600000 ms), so the second user counts as being at the second stop.
		serverPost("progressdata.php", "beerkey", key, "username", "sam", "details", String.format(SAM, now - 1800000, now - 600000));
		serverPost("chatdata.php", "beerkey", key, "details", "{\"chat_nickname\":\"Sam\",\"chat_time\":" + now + ",\"chat_msg\":\"Running late!\",\"chat_id\":\"sam-phone\"}");
		ProgressMainActivity a = Robolectric.buildActivity(ProgressMainActivity.class, new Intent("LIVE")).setup().get();
		// The live screen refreshes as it opens, so tests start only once refreshing is false.
		waitUntil(() -> !a.refreshing);
		return a;
	}

	static Fragment tab(ProgressMainActivity a, ProgressMainActivity.Frag frag) {
		a.viewPager.setCurrentItem(frag.ordinal());
		waitUntil(() -> true);
		// The tag is the one FragmentPagerAdapter gives its pages, built from the pager id and the
		// page index.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager2 + ":" + frag.ordinal());
	}

	static View row(Fragment list, int position) {
		ListView view = ((ListFragment) list).getListView();
		// A ListView has no size until it is measured and laid out, and getChildAt returns only
		// rows that were laid out. A height of 4000 pixels leaves room for every row these tests
		// read.
		view.measure(0, 0);
		view.layout(0, 0, 480, 4000);
		return view.getChildAt(position);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void theLiveScreenSyncsChatProgressAndCrawlOnRefresh() throws Exception {
		ProgressMainActivity a = openLive("livesync");
		// The live pager has five pages.
		assertEquals(5, a.pagerAdapter.getCount());
		assertEquals("Check-in using the buttons on the left when ready!", a.getSupportActionBar().getSubtitle().toString());
		assertEquals("Sam", ((com.alnerio.beercrawler.progress.ProgressUserData) a.progressData.otherUsers.get(0)).userName);
		assertEquals("Running late!", a.chat.messages.get(0).message);

		CrawlData changed = new CrawlData(exampleCrawl());
		changed.crawlName = "Moved Crawl";
		serverPost("crawldata.php", "beerkey", "livesync", "username", "owner", "details", changed.toJsonString());
		// The menu refresh must fetch the changed crawl and also save it on the phone, which the
		// reload by key below checks.
		shadowOf(a).clickMenuItem(R.id.menu_pm_refresh);
		waitUntil(() -> !a.refreshing);
		assertEquals("Moved Crawl", a.crawl.crawlName);
		CrawlData saved = new CrawlData();
		saved.beerKey = "livesync";
		saved.load();
		assertEquals("Moved Crawl", saved.crawlName);
	}

	@Test
	public void aRefreshReachesTheTabsThatAreNotShown() throws Exception {
		ProgressMainActivity a = openLive("livetabs");
		// Visiting the chat and home list pages creates their fragments, so the refresh below must
		// reach pages that exist but are off screen.
		tab(a, ProgressMainActivity.Frag.CHAT);
		tab(a, ProgressMainActivity.Frag.HOMELIST);
		long now = System.currentTimeMillis();
		serverPost("chatdata.php", "beerkey", "livetabs", "details", "{\"chat_nickname\":\"Sam\",\"chat_time\":" + now + ",\"chat_msg\":\"At the bar\",\"chat_id\":\"sam-phone\"}");
		shadowOf(a).clickMenuItem(R.id.menu_pm_refresh);
		waitUntil(() -> !a.refreshing);
		assertTrue(((TextView) row(tab(a, ProgressMainActivity.Frag.CHAT), 1)).getText().toString().endsWith("Sam: At the bar"));

		CrawlData renamed = new CrawlData(a.crawl.toJsonString());
		renamed.pubs.get(1).name = "The Black Swan";
		serverPost("crawldata.php", "beerkey", "livetabs", "username", "owner", "details", renamed.toJsonString());
		serverPost("progressdata.php", "beerkey", "livetabs", "username", "sam", "details",
				String.format(SAM, now - 1800000, now - 600000).replace("\"pub_drunk\":27,", "\"pub_drunk\":27,\"pub_feeling\":\"Merry\","));
		shadowOf(a).clickMenuItem(R.id.menu_pm_refresh);
		waitUntil(() -> !a.refreshing);
		String sam = ((TextView) row(tab(a, ProgressMainActivity.Frag.PEOPLE), 0)).getText().toString();
		// The row joins the pub name from the renamed crawl with the feeling from the new
		// progress, so both must have arrived in the one refresh.
		assertTrue(sam, sam.startsWith("Sam is in The Black Swan and is feeling Merry after drinking 2 drinks"));
		assertEquals("The Black Swan", text(row(tab(a, ProgressMainActivity.Frag.HOMELIST), 1), R.id.name));
	}

	@Test
	public void checkingInIsSavedAndSentAndCanBeUndone() throws Exception {
		ProgressMainActivity a = openLive("livecheck");
		Fragment home = tab(a, ProgressMainActivity.Frag.HOMELIST);
		assertEquals("The Crown", text(row(home, 0), R.id.name));
		// Checking in on the first row makes pub 1 the latest stop and puts its name in the
		// subtitle. It also sends the progress, which the server then lists under the nickname.
		row(home, 0).findViewById(R.id.edit_button).performClick();
		assertEquals(1, a.progressData.userData.getLatestPubId());
		assertTrue(a.getSupportActionBar().getSubtitle().toString().startsWith("The Crown ("));
		waitUntil(() -> get("progressdata.php?beerkey=livecheck").contains("Bobby"));

		row(home, 0).findViewById(R.id.delete_button).performClick();
		// Deleting asks for confirmation; the stop leaves the progress only after the positive
		// answer.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> true);
		assertNull(a.progressData.getPubById(1));

		// Tapping a row opens a dialog with that pub's details, here the address of the second
		// stop.
		row(home, 1).performClick();
		Dialog details = ShadowDialog.getLatestDialog();
		assertEquals("10 River Lane", text(details.getWindow().getDecorView(), R.id.textView1));
	}

	@Test
	public void friendsProgressShowsInAListAndInDetail() throws Exception {
		ProgressMainActivity a = openLive("livefriends");
		Fragment people = tab(a, ProgressMainActivity.Frag.PEOPLE);
		String sam = ((TextView) row(people, 0)).getText().toString();
		// The second user's latest arrival is the second stop, so the row places them at The Swan,
		// with one drink at each of two places.
		assertTrue(sam, sam.startsWith("Sam is in The Swan and has had 2 drinks in 2 places."));
		ListView list = ((ListFragment) people).getListView();
		list.performItemClick(row(people, 0), 0, 0);
		Dialog info = ShadowDialog.getLatestDialog();
		// The detail dialog lists drinks per stop in its own ListView, read through the ListView
		// overload of row().
		View first = row((ListView) info.findViewById(R.id.drinkslist), 0);
		assertEquals("The Crown", text(first, R.id.pub_name));
		assertEquals("Drinks: Bitter (Pint)", text(first, R.id.pub_drinks));
	}

	@Test
	public void aChatMessageIsSentToTheGroup() throws Exception {
		ProgressMainActivity a = openLive("livechat");
		Fragment chat = tab(a, ProgressMainActivity.Frag.CHAT);
		assertTrue(((TextView) row(chat, 0)).getText().toString().endsWith("Sam: Running late!"));
		a.findViewById(R.id.prog_chat_input_et).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.text_input_dialog_text)).setText("On my way");
		dialog.findViewById(R.id.text_input_dialog_save_button).performClick();
		// The list already held the message posted by openLive, so a size of two means the sent
		// one has been added.
		waitUntil(() -> a.chat.messages.size() == 2);
		assertTrue(((TextView) row(chat, 1)).getText().toString().endsWith("Bobby: On my way"));
		assertTrue(get("chatdata.php?beerkey=livechat").contains("\"chat_msg\":\"On my way\""));
		// A fresh ProgressChat pointed at the crawl's folder reads the chat saved on the phone,
		// including each sender's chat id.
		com.alnerio.beercrawler.progress.ProgressChat cached = new com.alnerio.beercrawler.progress.ProgressChat(a);
		cached.folder = "livechat";
		cached.loadChat();
		assertEquals("sam-phone", cached.messages.get(0).chatId);
	}

	@Test
	public void theDrunkChartDrawsEveryoneWithTwoScores() throws Exception {
		joinedCrawl("livechart", "bob", "Bobby");
		ProgressMainActivity a = Robolectric.buildActivity(ProgressMainActivity.class, new Intent("LIVE")).setup().get();
		waitUntil(() -> !a.refreshing);
		tab(a, ProgressMainActivity.Frag.DRUNK);
		// With no other user's progress the chart page shows an apology. Once another user's
		// progress arrives, it draws a chart view and shows the chart type spinner.
		assertEquals(View.VISIBLE, a.findViewById(R.id.drunk_chart_type_sorry_text).getVisibility());
		long now = System.currentTimeMillis();
		serverPost("progressdata.php", "beerkey", "livechart", "username", "sam", "details", String.format(SAM, now - 1800000, now - 600000));
		shadowOf(a).clickMenuItem(R.id.menu_pm_refresh);
		waitUntil(() -> !a.refreshing);
		android.view.ViewGroup chart = (android.view.ViewGroup) a.findViewById(R.id.drunk_chart_linear_layout);
		assertTrue(chart.getChildAt(0) instanceof org.achartengine.GraphicalView);
		assertEquals(View.GONE, a.findViewById(R.id.drunk_chart_type_sorry_text).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.drunk_chart_type_spinner).getVisibility());
	}

	@Test
	public void theShareTextIsBuiltAndCanBeEdited() throws Exception {
		ProgressMainActivity a = openLive("liveshare");
		tab(a, ProgressMainActivity.Frag.SHARE);
		// This user has not checked in anywhere, so the generated text counts zero drinks and pubs
		// and names the other user.
		assertEquals("Is not feeling anything after drinking 0 drinks in 0 pubs on the Example Crawl Beer Crawl with Sam and others.",
				text(a.getWindow().getDecorView(), R.id.share_text));
		a.findViewById(R.id.refresh_button).performClick();
		// The refresh button starts EditShareActivity for a result, and passing that activity's
		// result intent back replaces the share text.
		Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
		EditShareActivity editor = Robolectric.buildActivity(EditShareActivity.class, edit).setup().get();
		type(editor, R.id.share_edit_et_input, "Having a great time!");
		editor.onSaveClick(null);
		shadowOf(a).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		assertEquals("Having a great time!", text(a.getWindow().getDecorView(), R.id.share_text));
	}

	@Test
	public void theReportIsEmailedWithTheCrawlName() throws Exception {
		ProgressMainActivity a = openLive("livemail");
		tab(a, ProgressMainActivity.Frag.SHARE);
		a.findViewById(R.id.share_email_button).performClick();
		// The started intent carries the mail intent under EXTRA_INTENT.
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Example Crawl Beer Crawler Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The report body includes the chat, shown here by the message posted in openLive.
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Running late!"));
	}

	@Test
	public void theNicknameIsChangedFromTheMenu() throws Exception {
		ProgressMainActivity a = openLive("livenick");
		shadowOf(a).clickMenuItem(R.id.menu_pm_nickname);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Bobby", ((TextView) dialog.findViewById(R.id.nickname_to_change)).getText().toString());
		((TextView) dialog.findViewById(R.id.nickname_to_change)).setText("Rob");
		dialog.findViewById(R.id.nick_save).performClick();
		// Saving the new nickname updates preferences, the user's own progress data and the chat's
		// sender name together.
		assertEquals("Rob", prefs().getString("joinedNickname", ""));
		assertEquals("Rob", a.progressData.userData.userName);
		assertEquals("Rob", a.chat.nickname);
	}

	@Test
	public void theCrawlInfoDialogShowsTheDescription() throws Exception {
		ProgressMainActivity a = openLive("liveinfo");
		shadowOf(a).clickMenuItem(R.id.menu_pm_pub_info);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("A sample crawl installed on first run so you can see how the app works.",
				((TextView) dialog.findViewById(R.id.pub_desc)).getText().toString());
		dialog.findViewById(R.id.pd_ok).performClick();
		// The OK button closes the dialog.
		assertFalse(dialog.isShowing());
	}

	/**
	 * Does the same layout step as the Fragment overload, for ListViews inside dialogs.
	 */
	static View row(ListView view, int position) {
		view.measure(0, 0);
		view.layout(0, 0, 480, 4000);
		return view.getChildAt(position);
	}

	/**
	 * Turns the checked exception from serverGet into a RuntimeException so the call fits in
	 * lambdas such as the waitUntil conditions above.
	 */
	static String get(String pathAndQuery) {
		try {
			return serverGet(pathAndQuery);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
