package com.alnerio.beercrawler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ModifyCrawlTest extends BeerTestSupport {

	static String stage(Activity a) {
		return ((TextView) a.findViewById(R.id.step_description)).getText().toString();
	}

	static void waitForStage(Activity a, String name) {
		waitUntil(() -> stage(a).equals(name) && a.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
	}

	static void waitForSave(Activity a) {
		waitUntil(() -> a.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
	}

	@Test
	public void aCrawlCreatedFromScratchIsPublishedWithItsPlaceAndDrink() throws Exception {
		ModifyCrawlActivity a = Robolectric.buildActivity(ModifyCrawlActivity.class, new Intent("CREATE_CRAWL")).setup().get();
		type(a, R.id.usernamefield, "ann");
		type(a, R.id.beerkeyfield, "fridaynight");
		click(a, R.id.finishbutton);
		waitForStage(a, "Import");
		click(a, R.id.from_scratch_button);
		type(a, R.id.guestname, "Friday crawl");
		click(a, R.id.finishbutton);
		waitForStage(a, "Itinerary");

		click(a, R.id.add_pub_button);
		Intent editPub = shadowOf(a).getNextStartedActivityForResult().intent;
		EditPubActivity pubEditor = Robolectric.buildActivity(EditPubActivity.class, editPub).setup().get();
		type(pubEditor, R.id.editpub_name, "The Crown");
		pubEditor.onSaveClick(null);
		shadowOf(a).receiveResult(editPub, Activity.RESULT_OK, shadowOf(pubEditor).getResultIntent());
		waitForSave(a);

		click(a, R.id.finishbutton);
		assertEquals("Drink Choice", stage(a));
		click(a, R.id.new_name_button);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.edittext)).setText("Porter");
		dialog.findViewById(R.id.okbutton).performClick();
		waitForSave(a);

		String doc = serverGet("crawldata.php?beerkey=fridaynight&version=-1");
		assertTrue(doc, doc.contains("\"crawl_name\":\"Friday crawl\""));
		assertTrue(doc, doc.contains("\"pub_name\":\"The Crown\""));
		assertTrue(doc, doc.contains("Porter"));
	}
}
