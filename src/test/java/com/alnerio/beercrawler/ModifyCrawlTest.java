/*
 * Walks ModifyCrawlActivity's wizard for creating and editing crawls against the test server. Each
 * step is named in the step_description text, and a loading view shows while the activity waits on
 * the server. The helpers therefore wait for a step name and for that view to go away before the
 * test moves on. The steps seen run Create, Import, General, Itinerary, then Drink Choice. Results
 * are checked by fetching the crawl document with version=-1 and searching its JSON text.
 */
package com.alnerio.beercrawler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModifyCrawlTest extends BeerTestSupport {

	static String stage(Activity a) {
		return ((TextView) a.findViewById(R.id.step_description)).getText().toString();
	}

	static void waitForStage(Activity a, String name) {
		// Both parts matter: waiting on the step name alone could let the test act while loading
		// is still shown.
		waitUntil(() -> stage(a).equals(name) && a.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
	}

	static void waitForSave(Activity a) {
		// Used after actions that save without moving to a new step.
		waitUntil(() -> a.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
	}

	@Test
	public void aCrawlCreatedFromScratchIsPublishedWithItsPlaceAndDrink() throws Exception {
		ModifyCrawlActivity a = Robolectric.buildActivity(ModifyCrawlActivity.class, new Intent("CREATE_CRAWL")).setup().get();
		type(a, R.id.usernamefield, "ann");
		type(a, R.id.beerkeyfield, "fridaynight");
		click(a, R.id.finishbutton);
		// Once the key is accepted, the wizard offers an import; building from scratch leads to
		// the General step, where the crawl is named.
		waitForStage(a, "Import");
		click(a, R.id.from_scratch_button);
		type(a, R.id.guestname, "Friday crawl");
		click(a, R.id.finishbutton);
		waitForStage(a, "Itinerary");

		click(a, R.id.add_pub_button);
		// Adding a pub starts EditPubActivity for a result, and handing that result back lets the
		// wizard add and save the pub.
		Intent editPub = shadowOf(a).getNextStartedActivityForResult().intent;
		EditPubActivity pubEditor = Robolectric.buildActivity(EditPubActivity.class, editPub).setup().get();
		type(pubEditor, R.id.editpub_name, "The Crown");
		pubEditor.onSaveClick(null);
		shadowOf(a).receiveResult(editPub, Activity.RESULT_OK, shadowOf(pubEditor).getResultIntent());
		waitForSave(a);

		click(a, R.id.finishbutton);
		// This step change is checked at once, without any waiting.
		assertEquals("Drink Choice", stage(a));
		click(a, R.id.new_name_button);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.edittext)).setText("Porter");
		dialog.findViewById(R.id.okbutton).performClick();
		waitForSave(a);

		// version=-1 is the query these tests use to fetch the stored document.
		String doc = serverGet("crawldata.php?beerkey=fridaynight&version=-1");
		assertTrue(doc, doc.contains("\"crawl_name\":\"Friday crawl\""));
		assertTrue(doc, doc.contains("\"pub_name\":\"The Crown\""));
		assertTrue(doc, doc.contains("Porter"));
	}

	/**
	 * Opens the wizard with action, enters user and key and presses Finish, leaving the caller to
	 * wait for the server's answer.
	 */
	static ModifyCrawlActivity openWithKey(String action, String user, String key) {
		ModifyCrawlActivity a = Robolectric.buildActivity(ModifyCrawlActivity.class, new Intent(action)).setup().get();
		type(a, R.id.usernamefield, user);
		type(a, R.id.beerkeyfield, key);
		click(a, R.id.finishbutton);
		return a;
	}

	@Test
	public void theOwnerEditsACrawlAndTheServerKeepsTheChange() throws Exception {
		CrawlData crawl = new CrawlData(exampleCrawl());
		serverPost("crawldata.php", "beerkey", "editme", "username", "ann", "details", crawl.toJsonString());
		ModifyCrawlActivity a = openWithKey("EDIT_CRAWL", "ann", "editme");
		waitForStage(a, "General");
		assertEquals("Example Crawl", ((TextView) a.findViewById(R.id.guestname)).getText().toString());
		type(a, R.id.guestname, "Renamed Crawl");
		click(a, R.id.finishbutton);
		waitForStage(a, "Itinerary");
		assertEquals("Saved OK", ShadowToast.getTextOfLatestToast());
		String doc = serverGet("crawldata.php?beerkey=editme&version=-1");
		// One change by the owner after publishing raises crawl_version to 2.
		assertTrue(doc, doc.contains("\"crawl_name\":\"Renamed Crawl\"") && doc.contains("\"crawl_version\":2"));
	}

	@Test
	public void theServerAnswersDecideWhetherAKeyCanBeCreatedOrEdited() throws Exception {
		serverPost("crawldata.php", "beerkey", "taken", "username", "ann", "details", exampleCrawl());
		ModifyCrawlActivity a = openWithKey("CREATE_CRAWL", "bob", "taken");
		waitForSave(a);
		// Each refusal comes back as a toast: a taken key on create, the wrong owner on edit, and
		// an unknown key on edit.
		assertEquals("Beer Key is NOT unique", ShadowToast.getTextOfLatestToast());
		a = openWithKey("EDIT_CRAWL", "bob", "taken");
		waitForSave(a);
		assertEquals("User Name is Not correct", ShadowToast.getTextOfLatestToast());
		a = openWithKey("EDIT_CRAWL", "bob", "nosuchcrawl");
		waitForSave(a);
		assertEquals("Beer Key is NOT known", ShadowToast.getTextOfLatestToast());
		// A full stop in the key is refused before any request, so the toast is there at once and
		// the wizard stays on Create.
		a = openWithKey("CREATE_CRAWL", "bob", "a.b");
		assertEquals("Beer Key cannot contain full stops", ShadowToast.getTextOfLatestToast());
		assertEquals("Create", stage(a));
	}

	@Test
	public void aCrawlImportedFromTheServerIsPublishedUnderTheNewKey() throws Exception {
		serverPost("crawldata.php", "beerkey", "original", "username", "ann", "details", exampleCrawl());
		ModifyCrawlActivity a = openWithKey("CREATE_CRAWL", "carl", "copycat");
		waitForStage(a, "Import");
		click(a, R.id.import_server_button);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("original");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForStage(a, "General");
		String doc = serverGet("crawldata.php?beerkey=copycat&version=-1");
		// The copy under the new key holds the imported crawl's pubs.
		assertTrue(doc, doc.contains("\"pub_name\":\"The Swan\""));
	}

	static void contextItem(ModifyCrawlActivity a, int id, int position) {
		// Hands the activity a menu item whose menu info names a list position, as a long press on
		// that row would; position fills both the position and the id, and no view is given.
		a.onContextItemSelected(new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		});
		// A context action may save, so the helper waits for loading to end.
		waitForSave(a);
	}

	@Test
	public void placesAndDrinksAreChangedAndDeletedInTheWizard() throws Exception {
		serverPost("crawldata.php", "beerkey", "tidyup", "username", "ann", "details", exampleCrawl());
		ModifyCrawlActivity a = openWithKey("EDIT_CRAWL", "ann", "tidyup");
		waitForStage(a, "General");
		click(a, R.id.finishbutton);
		waitForStage(a, "Itinerary");
		// Item 100 on the first row opens the pub editor with that pub's details filled in.
		contextItem(a, 100, 0);
		Intent editPub = shadowOf(a).getNextStartedActivityForResult().intent;
		EditPubActivity pubEditor = Robolectric.buildActivity(EditPubActivity.class, editPub).setup().get();
		assertEquals("The Crown", ((TextView) pubEditor.findViewById(R.id.editpub_name)).getText().toString());
		type(pubEditor, R.id.editpub_name, "The Crown and Anchor");
		pubEditor.onSaveClick(null);
		shadowOf(a).receiveResult(editPub, Activity.RESULT_OK, shadowOf(pubEditor).getResultIntent());
		waitForSave(a);
		// Item 101 on the second row removes The Swan, which the server document below no longer
		// contains.
		contextItem(a, 101, 1);

		click(a, R.id.finishbutton);
		// Finish moves on to drink choice, where picking the third size in the delete dialog
		// removes Bottle.
		click(a, R.id.delete_size_button);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		waitForSave(a);
		String doc = serverGet("crawldata.php?beerkey=tidyup&version=-1");
		// The edited pub keeps id 1 under its new name.
		assertTrue(doc, doc.contains("{\"pub_id\":1,\"pub_name\":\"The Crown and Anchor\""));
		assertFalse(doc, doc.contains("The Swan") || doc.contains("Bottle"));

		click(a, R.id.delete_cat_button);
		// Deleting the category needs confirmation, and afterwards the document holds no drink
		// categories at all.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForSave(a);
		assertFalse(serverGet("crawldata.php?beerkey=tidyup&version=-1").contains("drink_cat"));
	}
}
