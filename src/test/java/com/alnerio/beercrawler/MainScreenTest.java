package com.alnerio.beercrawler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends BeerTestSupport {

	@Test
	public void acceptingTheTermsIsRemembered() {
		BeerCrawlerActivity activity = Robolectric.buildActivity(BeerCrawlerActivity.class).setup().get();
		AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Accept Terms", shadowOf(terms).getTitle().toString());
		terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("yes", prefs().getString("termsAccepted", "no"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aNewerVersionOnTheServerAsksForAnUpgrade() {
		prefs().edit().putString("termsAccepted", "yes").commit();
		server.setLatestVersion(4);
		try {
			Robolectric.buildActivity(BeerCrawlerActivity.class).setup();
			waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("Please Upgrade Beer Crawler", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		} finally {
			server.setLatestVersion(3);
		}
	}
}
