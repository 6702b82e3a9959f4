/*
 * Drives the pub editor, the drunk test game, custom drink management and the notification
 * preference through their real screens. It starts from a live screen on a joined crawl, which the
 * `live` field holds for the helpers. Screens are chained the way the system chains them:
 * started() checks which activity was asked for and builds it from a parcelled copy of the intent,
 * and giveBack() returns the finished activity's result, also parcelled, and then idles the main
 * looper. Buttons are found by their visible text, and by an optional tag, anywhere in the window.
 * The game view is read by drawing a frame into a recording Canvas and is tapped at the bubbles
 * found there, while the main looper's clock is moved on by hand.
 */
package com.alnerio.beercrawler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alnerio.beercrawler.progress.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The pub editor, the drunk test, custom drinks and the preferences. */
@RunWith(RobolectricTestRunner.class)
public class ProgressEditPubTest extends BeerTestSupport {

	/**
	 * Set by openLive and read by row, checkIn and openEditor, so each test must call openLive or
	 * openEditor first.
	 */
	ProgressMainActivity live;

	@Test
	public void editingMyProgressAtAPlaceIsSaved() throws Exception {
		ProgressEditPubActivity ed = openEditor("editpub");
		// The editor is for the place that was checked in at, The Crown.
		assertEquals("Edit progress for The Crown", text(ed, R.id.set_edit_progress_text1));
		// The spinner positions pick from the built-in drink lists; with these choices the added
		// drink reads Stout (Half-pint), as the row text later shows.
		select(ed, R.id.drink_category_spinner, 0);
		select(ed, R.id.drink_name_spinner, 2);
		select(ed, R.id.drink_size_spinner, 1);
		press(ed, "Add this drink");
		type(ed, R.id.note_text_edit, "Great ale");
		type(ed, R.id.feeling_edit, "merry");
		// The first Set time button sets the check-in time, and setTime answers the picker it
		// opens.
		press(ed, "Set time");
		setTime(20, 15);
		assertFalse(text(ed, R.id.checkin_time_text).isEmpty());
		// Ticking the reminder and pressing its own time button opens a second picker, this one
		// for the reminder.
		click(ed, R.id.set_reminder_check);
		click(ed, R.id.set_time_button);
		setTime(23, 55);
		press(ed, "Save");
		giveBack(live, ed);

		// The row sums up drink, note and feeling in this one format.
		assertEquals("Stout (Half-pint) - \"Great ale\" - Feeling \"merry\"",
				((TextView) row(0).findViewById(R.id.date)).getText().toString());
		ProgressPubData p = live.progressData.userData.getPubById(1);
		Calendar in = Calendar.getInstance();
		in.setTimeInMillis(p.checkinTime);
		// The times are compared as minutes of the day, 20 × 60 + 15 = 1215, so the date the
		// editor picks does not matter.
		assertEquals(20 * 60 + 15, in.get(Calendar.HOUR_OF_DAY) * 60 + in.get(Calendar.MINUTE));
		AlarmManager am = (AlarmManager) live.getSystemService(Context.ALARM_SERVICE);
		// The scheduled alarm fires at exactly the stored reminder time.
		assertEquals(p.reminderTime, shadowOf(am).getNextScheduledAlarm().triggerAtTime);
		// The server receives the note in its own time, so the test waits for it.
		waitUntil(() -> serverProgress("editpub").contains("Great ale"));
	}

	@Test
	public void drunkTestScoreIsShownAndStoredWithThePlace() throws Exception {
		ProgressEditPubActivity ed = openEditor("drunktest");
		press(ed, "Test my drunkenness");
		// The button starts DrunkTestActivity for a result; started() checks that and builds the
		// activity.
		DrunkTestActivity game = started(ed, DrunkTestActivity.class);
		// The game view is the only child of the content frame.
		View view = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		// The first round offered is a practice round.
		assertTrue(draw(view).texts.contains("PRACTISE ROUND!!"));
		playRound(view, 0);
		// After the practice round the PRACTISE_DRUNK preference is false, so the next round
		// counts.
		assertFalse(prefs().getBoolean("PRACTISE_DRUNK", true));
		playRound(view, 2);
		// The score comes back to the editor through the game's result.
		giveBack(ed, game);
		// 800 ms: 10, dead centre: -4.67, 2 mistakes in 6: 13.33, first place: 5
		assertEquals("0% (23 points)", text(ed, R.id.last_drunk_score_text));
		press(ed, "Save");
		giveBack(live, ed);
		// Saving stores the score with place 1 and sends it to the server as pub_drunk.
		assertEquals(23, live.progressData.userData.getPubById(1).drunkScore);
		waitUntil(() -> serverProgress("drunktest").contains("\"pub_drunk\":23"));
	}

	@Test
	public void customDrinksAreManagedAndOfferedInThePubEditor() throws Exception {
		ProgressEditPubActivity ed = openEditor("drinks");
		press(ed, "Manage my drinks");
		ManageDrinksActivity md = started(ed, ManageDrinksActivity.class);
		Spinner groups = md.findViewById(R.id.drink_spinner);
		// A new drink store starts with a My Drinks group.
		assertEquals("My Drinks", groups.getSelectedItem());
		enter(md, "cat", "Cider");
		enter(md, "size", "Pint");
		enter(md, "name", "Scrumpy");
		// A newly made group becomes the selected one, and its name list shows what was entered so
		// far, each entry followed by a comma and a space.
		assertEquals("Cider", groups.getSelectedItem());
		assertEquals("Choice so far: Scrumpy, ", text(md, R.id.drinkSelected));
		// Position 0 is My Drinks, whose sizes start with Pint and Half-pint.
		select(md, R.id.drink_spinner, 0);
		assertTrue(text(md, R.id.sizeSelected).startsWith("Choice so far: Pint, Half-pint, "));
		// The Delete button tagged cat deletes the selected group after a confirm dialog, whose
		// positive button confirms.
		press(md, "Delete", "cat");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the confirm posted before the counts are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Only Cider is left, so its size list holds just Pint.
		assertEquals(1, groups.getCount());
		assertEquals("Choice so far: Pint, ", text(md, R.id.sizeSelected));
		String stored = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.alnerio.beercrawler/drinks.json").toPath()), "UTF-8");
		// The file must hold the new group but not the deleted My Drinks group; the file's text
		// serves as the failure message.
		assertTrue(stored, stored.contains("Scrumpy") && !stored.contains("My Drinks"));
		// Back finishes the manager with its result, which giveBack then hands to the editor.
		md.onBackPressed();
		giveBack(ed, md);

		Spinner cats = ed.findViewById(R.id.drink_category_spinner);
		// The editor's category list now has two entries, and custom groups are marked (Custom).
		assertEquals(2, cats.getCount());
		select(ed, R.id.drink_category_spinner, 1);
		assertEquals("Cider (Custom)", cats.getSelectedItem());
		// Choosing the custom group fills the name and size spinners from it.
		assertEquals("Scrumpy", ((Spinner) ed.findViewById(R.id.drink_name_spinner)).getSelectedItem());
		assertEquals("Pint", ((Spinner) ed.findViewById(R.id.drink_size_spinner)).getSelectedItem());

		// Once the last group is deleted, the group and size buttons find nothing to act on.
		md = Robolectric.buildActivity(ManageDrinksActivity.class).setup().get();
		// A fresh manager reads the store left above, so it has exactly one group to delete.
		press(md, "Delete", "cat");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// With no groups left, these presses must change nothing and must not throw.
		press(md, "Delete", "cat");
		press(md, "Edit", "cat");
		press(md, "New", "size");
		assertEquals(0, ((Spinner) md.findViewById(R.id.drink_spinner)).getCount());
	}

	@Test
	public void switchingNotificationsOffStopsTheProgressNotification() throws Exception {
		openLive("prefs");
		NotificationManager nm = (NotificationManager) live.getSystemService(Context.NOTIFICATION_SERVICE);
		// Checking in at the first place posts notification 1 for The Crown; android.title is the
		// key of Notification.EXTRA_TITLE.
		checkIn(0);
		assertEquals("The Crown", shadowOf(nm).getNotification(1).extras.getString("android.title"));
		shadowOf(live).clickMenuItem(R.id.menu_pm_preferences);
		// The menu item starts Prefrences, which is built here from that intent.
		Intent intent = shadowOf(live).getNextStartedActivity();
		Prefrences prefs = Robolectric.buildActivity(Prefrences.class, intent).setup().get();
		CheckBoxPreference box = (CheckBoxPreference) prefs.findPreference("prefNotifications");
		assertTrue(box.isChecked());
		ListView list = prefs.getListView();
		lay(list);
		// The first preference row is the notifications box, and clicking it unticks the box.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertFalse(box.isChecked());
		checkIn(1);
		// Checking in at the second place leaves notification 1 still showing The Crown, so no new
		// notification went out.
		assertEquals("The Crown", shadowOf(nm).getNotification(1).extras.getString("android.title"));
	}

	// --- helpers ---

	void openLive(String key) throws Exception {
		// Each key is a separate crawl, joined as ann.
		joinedCrawl(key, "ann", "Annie");
		live = Robolectric.buildActivity(ProgressMainActivity.class, new Intent("LIVE")).setup().get();
		// Waits for the first refresh to finish before any rows are read.
		waitUntil(() -> !live.refreshing);
	}

	View row(int position) {
		ListView list = ((HomeListFragment) LiveScreenTest.tab(live, ProgressMainActivity.Frag.HOMELIST)).getListView();
		// The list is laid out first, because it has no row views until then.
		lay(list);
		return list.getChildAt(position);
	}

	void checkIn(int position) {
		// The place's id is read before the click, so the wait can tell when this check-in has
		// landed.
		int pubId = live.crawl.pubs.get(position).pubId;
		row(position).findViewById(R.id.edit_button).performClick();
		// Returns once the open screen's latest place is this one.
		waitUntil(() -> live.progressData.userData.getLatestPubId() == pubId);
	}

	/** The live screen, checked in at The Crown, whose row's share button opens the editor. */
	ProgressEditPubActivity openEditor(String key) throws Exception {
		openLive(key);
		checkIn(0);
		// The share button of an already checked-in row opens the editor for that place.
		row(0).findViewById(R.id.share_button).performClick();
		return started(live, ProgressEditPubActivity.class);
	}

	static void lay(View v) {
		// An exact width of 480 and a height of at most 2000, so the rows are built at a fixed,
		// phone-like width.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
		v.layout(0, 0, 480, 2000);
	}

	static <T extends Activity> T started(Activity from, Class<T> type) {
		// Takes the oldest start-for-result not yet taken; a start of any other activity fails the
		// class check.
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), next.intent.getComponent().getClassName());
		// Built from a parcelled copy, so the new activity sees only extras that survive being
		// written to a parcel.
		return Robolectric.buildActivity(type, parcelled(next.intent)).setup().get();
	}

	/** An intent as the system hands it over: written to a parcel and read back. */
	static Intent parcelled(Intent intent) {
		android.os.Parcel parcel = android.os.Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// The parcel must be rewound before reading, or createFromParcel would start at the end.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		// Returns the parcel to the pool once the copy is made.
		parcel.recycle();
		return copy;
	}

	static void giveBack(Activity caller, Activity callee) {
		// The callee must already have called finish.
		assertTrue(callee.isFinishing());
		Intent result = shadowOf(callee).getResultIntent();
		// The result is delivered under the intent the callee was built with; a missing result
		// intent stays null instead of being parcelled.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
				result == null ? null : parcelled(result));
		// Runs the work the caller posted from its result handling.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void select(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		// Selection callbacks are posted, so the looper is idled for the listeners to run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String serverProgress(String key) {
		try {
			return serverGet("progressdata.php?beerkey=" + key);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Presses the shown button with this text (and tag). */
	static void press(Activity a, String label) {
		press(a, label, null);
	}

	static void press(Activity a, String label, String tag) {
		List<Button> found = new ArrayList<>();
		find(a.getWindow().getDecorView(), found);
		for (Button b : found) {
			// The first shown button in tree order with this exact text, and with this tag when
			// one is given, gets the click. getTag() is compared with equals, so the tag must be
			// that String.
			if (label.equals(b.getText().toString()) && (tag == null || tag.equals(b.getTag())) && b.isShown()) {
				b.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// No match fails the test with the label.
		fail("no button " + label);
	}

	static void find(View v, List<Button> out) {
		// CheckBox and the other compound buttons extend Button, so they are collected too and can
		// be pressed by their text.
		if (v instanceof Button) out.add((Button) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), out);
	}

	/** Presses a New button and types into its dialog. */
	static void enter(Activity a, String tag, String value) {
		press(a, "New", tag);
		// The latest dialog is the one the New button just opened.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.entry)).setText(value);
		// The done button takes the entry, and the looper then runs what it posted.
		d.findViewById(R.id.done).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void setTime(int hour, int minute) {
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Sets the hour and minute on the latest picker; the positive button then delivers them.
		d.updateTime(hour, minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A frame of the game view: what it wrote and the bubbles it drew. */
	static class Frame extends Canvas {
		final List<String> texts = new ArrayList<>();
		final List<RectF> boxes = new ArrayList<>();

		Frame() {
			// A real bitmap backs the canvas, so drawing calls not overridden here still have
			// somewhere to go.
			super(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			// Only the String overload is recorded, and nothing is drawn; text drawn through other
			// drawText overloads is not captured.
			texts.add(text);
		}

		@Override
		public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
			// Copied because the view may reuse one RectF for every bubble.
			boxes.add(new RectF(rect));
		}
	}

	static Frame draw(View v) {
		Frame f = new Frame();
		// Draws one frame synchronously, and each call gives a fresh record.
		v.draw(f);
		return f;
	}

	static void tap(View v, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make one tap.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	static void pass(int ms) {
		// Moves the main looper's clock on by ms and runs every task due by then, which is how the
		// game's timers advance.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Starts a round and answers its 6 questions, each after 800 ms, dead on the answer's bubble (the
	 * first one drawn after the panel); the first `mistakes` questions first get a tap on a wrong one.
	 * Then taps the results page away.
	 */
	static void playRound(View v, int mistakes) {
		// The first tap starts the round.
		tap(v, 1, 1);
		for (int i = 0; i < 6; i++) {
			tap(v, 1, 1); // in the pause before the question: not judged
			// After 500 ms the question is on screen.
			pass(500);
			if (i < mistakes) {
				// Box 2 is a bubble that is not the answer.
				RectF wrong = draw(v).boxes.get(2);
				tap(v, wrong.centerX(), wrong.centerY());
			}
			// The answer always comes 800 ms after the question appears, whether or not a wrong
			// tap came first.
			pass(800);
			RectF right = draw(v).boxes.get(1);
			tap(v, right.centerX(), right.centerY());
		}
		Frame results = draw(v);
		// The results page counts the wrong taps, and the drawn texts serve as the failure
		// message.
		assertTrue(results.texts.toString(), results.texts.contains("Mistakes: " + mistakes));
		// One more tap dismisses the results page.
		tap(v, 1, 1);
	}
}
