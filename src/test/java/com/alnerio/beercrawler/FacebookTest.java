/*
 * Drives login, wall post and logout from the live screen's menu and share tab, and reads each
 * outcome from the latest toast. The helpers answer the menu's dialog, switch the pager to the
 * share tab and wait for a given toast. Each test first joins a crawl so the live screen has data
 * to show.
 */
package com.alnerio.beercrawler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Facebook log in / log out from the live menu, and posting the share text. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest extends BeerTestSupport {

	/**
	 * Answers the login-or-logout dialog with button, then idles the main looper so work posted by
	 * the click runs before the caller looks at toasts.
	 */
	static void answerFacebookDialog(ProgressMainActivity a, int button) {
		shadowOf(a).clickMenuItem(R.id.menu_pm_facebook);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Login or Logout?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View shareTab(ProgressMainActivity a) {
		// The share tab's fragment view is read only after the pager has switched to it and the
		// looper has idled.
		a.viewPager.setCurrentItem(ProgressMainActivity.Frag.SHARE.ordinal());
		shadowOf(Looper.getMainLooper()).idle();
		return LiveScreenTest.tab(a, ProgressMainActivity.Frag.SHARE).getView();
	}

	static void waitForToast(String text) {
		// Waiting for a particular text, rather than taking the latest toast, keeps a toast from
		// an earlier step from being mistaken for the answer.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void logInPostTheShareTextAndLogOut() throws Exception {
		joinedCrawl("fbook", "fred", "Fred");
		ProgressMainActivity a = NotificationTest.live();
		View share = shareTab(a);

		// Both the record and send buttons post only when logged in; before that, a toast points
		// to the menu.
		share.findViewById(R.id.record_button).performClick();
		assertEquals("Not logged in - login via the menu button first", ShadowToast.getTextOfLatestToast());

		answerFacebookDialog(a, DialogInterface.BUTTON_POSITIVE);
		waitForToast("Logged in to Facebook");
		share.findViewById(R.id.send_sms_button).performClick();
		waitForToast("Post to wall succeeded");
		// After the post, the activity must not be left in its refreshing state.
		assertFalse(a.refreshing);

		answerFacebookDialog(a, DialogInterface.BUTTON_NEGATIVE);
		waitForToast("Logged out of Facebook");
		share.findViewById(R.id.record_button).performClick();
		assertEquals("Not logged in - login via the menu button first", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theLoginIsKeptWhenTheLiveScreenOpensAgain() throws Exception {
		joinedCrawl("fbkeep", "fern", "Fern");
		// The login is made on one live screen and the post on a new one, so the login must
		// outlive the activity that made it.
		answerFacebookDialog(NotificationTest.live(), DialogInterface.BUTTON_POSITIVE);
		waitForToast("Logged in to Facebook");

		shareTab(NotificationTest.live()).findViewById(R.id.record_button).performClick();
		waitForToast("Post to wall succeeded");
	}
}
