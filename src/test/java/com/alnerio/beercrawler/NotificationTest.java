/*
 * Exercises the ongoing progress notification (id 1), its phone and wearable actions, and the
 * leave reminder notification (id 2), starting from a live screen opened on a joined crawl.
 * Checking in from a Home row posts the notification. Each action's saved intent is then run
 * through BeerCrawlerService on a worker thread, as the system would run it. The outcome is looked
 * for in three places: the crawl's progress_user.json, the open activity's in-memory progress, and
 * the server's progressdata.php reply. Reminder tests set the time in the pub editor, read the
 * scheduled alarm from the shadow AlarmManager and fire AlarmReceiver by hand.
 */
package com.alnerio.beercrawler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alnerio.beercrawler.progress.AlarmReceiver;
import com.alnerio.beercrawler.progress.HomeListFragment;
import com.alnerio.beercrawler.progress.ProgressEditPubActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The ongoing notification and its quick actions, and the leave-the-pub reminder. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends BeerTestSupport {

	static ProgressMainActivity live() {
		// The LIVE action opens the live screen, and setup() takes it through create, start and
		// resume in one go.
		ProgressMainActivity a = Robolectric.buildActivity(ProgressMainActivity.class, new Intent("LIVE")).setup().get();
		// Returns only once the first refresh has ended, so callers find the Home list and the
		// progress data loaded.
		waitUntil(() -> !a.refreshing);
		return a;
	}

	/** Taps a button on the Home tab row of the place at position. */
	static void tapRow(ProgressMainActivity a, int position, int button) {
		ListView list = ((HomeListFragment) LiveScreenTest.tab(a, ProgressMainActivity.Frag.HOMELIST)).getListView();
		// Robolectric lays nothing out by itself, and a ListView makes no rows until layout, so
		// without these two calls getChildAt gives null. A measure spec of 0 is unspecified.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		// position counts the rows on screen, so it equals the place's list position only while
		// the list sits at its top.
		list.getChildAt(position).findViewById(button).performClick();
		// Runs the work the click posted to the main looper before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The pub editor the live screen just started: change, Save, and its result handed back. */
	static void saveEditor(ProgressMainActivity a, Consumer<ProgressEditPubActivity> change) {
		// Takes the oldest start-for-result not yet taken, so each call must follow exactly one
		// start of the editor.
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		ProgressEditPubActivity editor = Robolectric.buildActivity(ProgressEditPubActivity.class, started).setup().get();
		change.accept(editor);
		// The Save handler is called directly, with no view.
		editor.onSaveClick(null);
		// Hands the editor's result back as RESULT_OK under the intent that started it, which is
		// how the live screen learns of the change.
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
	}

	/** Ticks the reminder (ticked already when one was stored) and picks 30 minutes from now. */
	static void remindInHalfAnHour(ProgressEditPubActivity editor) {
		// A click toggles the box, so it is clicked only when unticked; clicking a ticked one
		// would switch the reminder off.
		if (!((CheckBox) editor.findViewById(R.id.set_reminder_check)).isChecked()) {
			click(editor, R.id.set_reminder_check);
		}
		click(editor, R.id.set_time_button);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		Calendar soon = Calendar.getInstance();
		soon.add(Calendar.MINUTE, 30);
		// Only the hour and minute go to the picker, so at 14:50 it picks 15:20.
		picker.updateTime(soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE));
		// The positive button confirms the picker and delivers the time to the editor.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static Notification shown(int id) {
		Context app = RuntimeEnvironment.getApplication();
		// Gives null when nothing was posted under this id, which the reminder test relies on.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	static NotificationCompat.Action wearAction(String title) {
		// Wearable actions are read through the WearableExtender of notification 1, a list
		// separate from Notification.actions.
		for (NotificationCompat.Action action : new NotificationCompat.WearableExtender(shown(1)).getActions()) {
			if (action.title.toString().equals(title)) {
				return action;
			}
		}
		// Failing with the title shows which action is missing in the test report.
		throw new AssertionError("no wearable action " + title);
	}

	/** The service run on an action's intent, as the system runs it; replies arrive on the main looper. */
	static void runService(Intent intent) {
		// Only create() is run; onHandleIntent is then called directly instead of going through
		// onStartCommand.
		BeerCrawlerService service = Robolectric.buildIntentService(BeerCrawlerService.class, intent).create().get();
		// Runs on its own thread, as an IntentService runs its work, which leaves the test thread
		// free.
		Thread worker = new Thread(() -> service.onHandleIntent(intent));
		worker.start();
		// Returns only after onHandleIntent has finished, so whatever it did synchronously is in
		// place.
		waitUntil(() -> !worker.isAlive());
	}

	static void runService(NotificationCompat.Action action, String spoken) {
		// The intent the action's PendingIntent would send, which is what the system starts the
		// service with.
		Intent intent = shadowOf(action.actionIntent).getSavedIntent();
		if (spoken != null) {
			Bundle reply = new Bundle();
			// A spoken reply is stored under the first remote input's result key, the way a voice
			// reply reaches the service. A null spoken adds no reply, for actions without voice
			// input.
			reply.putCharSequence(action.getRemoteInputs()[0].getResultKey(), spoken);
			RemoteInput.addResultsToIntent(action.getRemoteInputs(), intent, reply);
		}
		runService(intent);
	}

	static String stored(String key) throws Exception {
		// Each crawl key gets its own folder under the app's external data folder.
		File file = new File(Environment.getExternalStorageDirectory(), "Android/data/com.alnerio.beercrawler/" + key + "/progress_user.json");
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	static void waitForServer(String key, String text) {
		waitUntil(() -> {
			try {
				// Polls the server's progress for this key until it contains the text.
				return serverGet("progressdata.php?beerkey=" + key).contains(text);
			} catch (Exception e) {
				// Wrapped because the lambda cannot throw a checked exception.
				throw new RuntimeException(e);
			}
		});
	}

	static ShadowAlarmManager alarms(Context context) {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void checkInShowsTheNotificationAndAWatchRemarkIsSavedSentAndShown() throws Exception {
		// Tapping row 0's edit button checks in at the first place, which posts notification 1.
		joinedCrawl("notify", "nina", "Nina");
		ProgressMainActivity a = live();
		tapRow(a, 0, R.id.edit_button);
		Notification n = shown(1);
		assertEquals("The Crown", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// On the phone, index 0 adds a drink and index 1 names the next place, The Swan.
		assertEquals("Add Drink", n.actions[0].title.toString());
		assertEquals("The Swan", n.actions[1].title.toString());
		assertNotNull(wearAction("Check In to The Swan"));

		runService(wearAction("Add Remark"), "Lovely ale");
		// The file is written before runService returns; the open screen and the server are waited
		// for, since they catch up later.
		assertTrue(stored("notify").contains("Lovely ale"));
		waitUntil(() -> "Lovely ale".equals(a.progressData.userData.getPubById(1).quote));
		waitForServer("notify", "Lovely ale");
	}

	@Test
	public void quickAddRepeatsTheDrinkFromThePubEditorWithItsSize() throws Exception {
		joinedCrawl("quick", "quin", "Quin");
		ProgressMainActivity a = live();
		tapRow(a, 0, R.id.edit_button);
		// Sends the Add Drink action's intent to the open screen as a tap would, which starts the
		// pub editor that saveEditor picks up.
		a.onNewIntent(shadowOf(shown(1).actions[0].actionIntent).getSavedIntent());
		// onAddDrink adds the editor's current drink choice, which the next lines show to be a
		// Lager in a Pint.
		saveEditor(a, editor -> editor.onAddDrink(null));

		// The quick-add action is titled with the last drink added and takes no voice input.
		runService(wearAction("Add Lager (Pint)"), null);
		waitUntil(() -> a.progressData.userData.getPubById(1).drinkNames.size() == 2);
		assertEquals("Lager", a.progressData.userData.getPubById(1).drinkNames.get(1));
		assertEquals("Pint", a.progressData.userData.getPubById(1).drinkSizes.get(1));
		// Both drinks are Pints, so the stored size list holds two equal entries.
		assertTrue(stored("quick").contains("\"pub_drink_sizes\":[\"Pint\",\"Pint\"]"));
	}

	@Test
	public void aWatchCheckInShowsTheNewPlaceInTheOpenLiveScreensStatusBar() throws Exception {
		joinedCrawl("watchbar", "walt", "Walt");
		ProgressMainActivity a = live();
		tapRow(a, 0, R.id.edit_button);
		// A check-in from the watch at the second place, The Swan, whose id is 2.
		runService(wearAction("Check In to The Swan"), null);
		waitUntil(() -> a.progressData.userData.getLatestPubId() == 2);
		// The open screen's action bar subtitle follows the watch check-in without any tap on the
		// phone.
		assertTrue(a.getSupportActionBar().getSubtitle().toString().startsWith("The Swan ("));
	}

	@Test
	public void reminderFromThePubEditorRingsForTheNextStopAndCanBeCancelled() throws Exception {
		joinedCrawl("remind", "rita", "Rita");
		ProgressMainActivity a = live();
		// Checks in at The Crown first; the share button then opens the pub editor for that place.
		tapRow(a, 0, R.id.edit_button);
		tapRow(a, 0, R.id.share_button);
		saveEditor(a, NotificationTest::remindInHalfAnHour);

		ScheduledAlarm alarm = alarms(a).getNextScheduledAlarm();
		// The alarm must be RTC_WAKEUP, set for exactly the reminder time stored with place 1, and
		// lie in the future.
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(a.progressData.userData.getPubById(1).reminderTime, alarm.getTriggerAtMs());
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
		// The alarm's PendingIntent must target AlarmReceiver, whose onReceive is then called by
		// hand to ring it.
		Intent ring = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), ring.getComponent().getClassName());
		new AlarmReceiver().onReceive(a, ring);
		// The ring goes out as notification 2 and names the next stop rather than the current
		// place.
		assertEquals("Time to leave for The Swan", shown(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The menu's cancel item must remove the alarm and confirm with a toast.
		shadowOf(a).clickMenuItem(R.id.menu_pm_cancel_alarm);
		assertNull(alarms(a).getNextScheduledAlarm());
		assertEquals("Alarm cancelled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reminderIsKeptByWatchUpdatesAndDroppedByCheckInButNeverSetInThePast() throws Exception {
		// An empty intent to AlarmReceiver must post no reminder notification.
		new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
		assertNull(shown(2));

		joinedCrawl("keep", "kim", "Kim");
		ProgressMainActivity a = live();
		tapRow(a, 0, R.id.edit_button);
		tapRow(a, 0, R.id.share_button);
		// Toggling the reminder box and saving without picking a time must leave no alarm
		// scheduled.
		saveEditor(a, editor -> click(editor, R.id.set_reminder_check));
		assertNull(alarms(a).getNextScheduledAlarm());

		tapRow(a, 0, R.id.share_button);
		saveEditor(a, NotificationTest::remindInHalfAnHour);
		// A feeling sent from the watch updates place 1 but must leave the alarm in place.
		runService(wearAction("Add Feeling"), "Merry");
		waitUntil(() -> "Merry".equals(a.progressData.userData.getPubById(1).feeling));
		assertNotNull(alarms(a).getNextScheduledAlarm());

		runService(wearAction("Check In to The Swan"), null);
		// This is checked right after runService returns and before waiting for the screen, so the
		// check-in drops the alarm inside the service itself.
		assertNull(alarms(a).getNextScheduledAlarm());
		waitUntil(() -> a.progressData.userData.getLatestPubId() == 2);
		// Notification 1 moves on to the new place.
		assertEquals("The Swan", shown(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}
}
