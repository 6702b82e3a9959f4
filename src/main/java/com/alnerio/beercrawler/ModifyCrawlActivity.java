/*
 * Runs a multi-step screen that creates or edits a crawl, with a ViewFlipper page per stage and
 * the int stage holding the page shown. Next either validates the beer key or saves general info,
 * and both send a server request; handleServerMessage then reads server.lastCode and lastResult
 * and uses stage plus awaitingResponse to decide whether to stay or advance. Pubs are edited in
 * EditPubActivity under request code 100 and come back through onActivityResult. Drink categories,
 * sizes and names are changed through dialogs whose listeners call handleDrinkItem, addDrink or
 * renameDrink, which share editMode, editIndex and categoryIndex. Most edits end in saveCrawl,
 * which publishes crawl and flags the reply as one that keeps the current page.
 */
package com.alnerio.beercrawler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModifyCrawlActivity extends Activity {
	/**
	 * True when the launching intent's action is EDIT_CRAWL; it changes what validateBeerKeyInput
	 * sends and how each beer key reply is handled.
	 */
	private boolean editing = false;
	private String userName = "";
	private String beerKey = "";
	private BeerServer server = null;
	/**
	 * Set by saveCrawl, importCrawlFromServer and the edit-mode sync; while true,
	 * handleServerMessage keeps the current page instead of advancing.
	 */
	private boolean awaitingResponse = false;
	/**
	 * Indexed by stage in updateStepLabel; the six entries cover ordinals BEERKEY through SAVE,
	 * and END and ADD_PUB have none.
	 */
	private static final String[] stageNames = { "Create", "Import", "General", "Itinerary",
			"Drink Choice", "Save" };
	CrawlData crawl;
	private ViewFlipper flipper;
	/**
	 * Current flipper child index, compared against Stage ordinals throughout.
	 */
	private int stage;
	/**
	 * Position of the pub or drink item being edited; -1 when a new pub is being created.
	 */
	int editIndex = -1;
	/**
	 * Index into crawl.drinkCats of the category the drink buttons act on.
	 */
	int categoryIndex = 0;
	/**
	 * Tag of the pressed drink button, one of "cat", "size" or "name"; null when no drink edit is
	 * pending.
	 */
	String editMode = null;
	final Handler handler = new ModifyCrawlHandler(this);

	/**
	 * Joins the locale's date and time formats, for example a date then a space then a time; zero
	 * or negative times give null.
	 */
	private String formatDateTime(long time) {
		if (time > 0) {
			return DateFormat.getDateFormat(this).format(time) + " "
					+ DateFormat.getTimeFormat(this).format(time);
		} else {
			return null;
		}
	}

	private DatePickerDialog.OnDateSetListener dateListener = new ModifyCrawlDateListener(this);

	/**
	 * s of -1 moves forward one page with showNext; any other value jumps straight to that page.
	 * For example, from GENERAL (2) with -1, stage becomes 3 (ITINERARY) and the next button is
	 * shown.
	 */
	private void showStage(int s) {
		flipper.setInAnimation(createSlideInFromRight());
		flipper.setOutAnimation(createSlideOutToLeft());

		if (s != -1) {
			stage = s;
			flipper.setDisplayedChild(stage);
		} else {
			stage++;
			flipper.showNext();
		}
		// Pages after GENERAL show the next button; pages after DRINKS hide the finish button.
		if (stage > ModifyCrawlActivity$Stage.GENERAL.ordinal()) {
			((Button) findViewById(R.id.nextbutton)).setVisibility(View.VISIBLE);
		}
		if (stage > ModifyCrawlActivity$Stage.DRINKS.ordinal()) {
			((Button) findViewById(R.id.finishbutton)).setVisibility(View.INVISIBLE);
		}

		updateStepLabel();
	}

	/**
	 * setDefaultDate passes Calendar.MONTH here, which counts months from 0.
	 */
	final void setCrawlDate(int y, int m, int d) {
		crawl.setDate(y, m, d);
		((TextView) findViewById(R.id.crawldate)).setText(crawl.getFormattedDate());
	}

	private void setGradientBackground(int id, int[] gColors) {
		findViewById(id).setBackgroundDrawable(
				new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gColors));
	}

	/**
	 * Lists the current category's sizes with nothing preselected; the listener receives
	 * deleteMode to choose between deleting and renaming.
	 */
	private void showSizeChoiceDialog(String title, boolean deleteMode) {
		AlertDialog.Builder modeDialog = new AlertDialog.Builder(this);

		modeDialog.setTitle(title);
		modeDialog.setSingleChoiceItems(crawl.drinkCats.get(categoryIndex).sizes
				.toArray(new CharSequence[crawl.drinkCats.get(categoryIndex).sizes.size()]), -1,
				new ModifyCrawlSizeChoiceListener(this, deleteMode));
		modeDialog.create();
		modeDialog.show();
	}

	/**
	 * While a request is out (f true), a spinning icon is shown and every action button and the
	 * category spinner are hidden; on false they return. The method does nothing if the layout has
	 * no loading view.
	 */
	private void setLoading(boolean f) {
		ImageView loading = (ImageView) findViewById(R.id.loading);
		if (loading != null) {
			loading.setVisibility(f ? View.VISIBLE : View.INVISIBLE);
			if (f) {
				// Spins about the icon's centre once every 700 ms, repeating until
				// setLoading(false) clears the animation.
				RotateAnimation r = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
						.5f, Animation.RELATIVE_TO_SELF, .5f);
				r.setInterpolator(new LinearInterpolator());
				r.setRepeatCount(Animation.INFINITE);
				r.setDuration(700);
				loading.startAnimation(r);
			} else {
				loading.setAnimation(null);
			}
			((Button) findViewById(R.id.finishbutton)).setVisibility(f ? View.INVISIBLE
					: View.VISIBLE);
			Button next = (Button) findViewById(R.id.nextbutton);
			// The next button stays hidden on stages up to GENERAL even after loading ends,
			// matching showStage and onBackClick.
			if (stage > ModifyCrawlActivity$Stage.GENERAL.ordinal() && !f) {
				next.setVisibility(View.VISIBLE);
			} else {
				next.setVisibility(View.INVISIBLE);
			}
			((Button) findViewById(R.id.add_pub_button)).setVisibility(f ? View.INVISIBLE : View.VISIBLE);
			((Button) findViewById(R.id.import_server_button)).setVisibility(f ? View.INVISIBLE : View.VISIBLE);
			((Button) findViewById(R.id.from_scratch_button)).setVisibility(f ? View.INVISIBLE : View.VISIBLE);
			((Button) findViewById(R.id.import_phone_button)).setVisibility(f ? View.INVISIBLE : View.VISIBLE);
			((Button) findViewById(R.id.new_name_button)).setVisibility(f ? View.INVISIBLE : View.VISIBLE);
			((Button) findViewById(R.id.edit_name_button)).setVisibility(f ? View.INVISIBLE : View.VISIBLE);
			((Button) findViewById(R.id.delete_name_button)).setVisibility(f ? View.INVISIBLE : View.VISIBLE);
			((Button) findViewById(R.id.new_size_button)).setVisibility(f ? View.INVISIBLE : View.VISIBLE);
			((Button) findViewById(R.id.edit_size_button)).setVisibility(f ? View.INVISIBLE : View.VISIBLE);
			((Button) findViewById(R.id.delete_size_button)).setVisibility(f ? View.INVISIBLE : View.VISIBLE);
			((Button) findViewById(R.id.new_cat_button)).setVisibility(f ? View.INVISIBLE : View.VISIBLE);
			((Button) findViewById(R.id.edit_cat_button)).setVisibility(f ? View.INVISIBLE : View.VISIBLE);
			((Button) findViewById(R.id.delete_cat_button)).setVisibility(f ? View.INVISIBLE : View.VISIBLE);
			Spinner spinner = (Spinner) findViewById(R.id.drink_spinner);
			spinner.setVisibility(f ? View.INVISIBLE : View.VISIBLE);
		}
	}

	/**
	 * Any failure, such as a missing view, is swallowed so the caller carries on.
	 */
	private void hideKeyboard(int id) {
		try {
			EditText bkey = (EditText) findViewById(id);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(bkey.getWindowToken(), 0);
			}
		} catch (Exception ex) {
			// ok to ignore
		}
	}

	private void showNameChoiceDialog(String title, boolean deleteMode) {
		AlertDialog.Builder modeDialog = new AlertDialog.Builder(this);

		modeDialog.setTitle(title);
		modeDialog.setSingleChoiceItems(crawl.drinkCats.get(categoryIndex).names
				.toArray(new CharSequence[crawl.drinkCats.get(categoryIndex).names.size()]), -1,
				new ModifyCrawlNameChoiceListener(this, deleteMode));
		modeDialog.create();
		modeDialog.show();
	}

	/**
	 * Builds "Step N of 6" from END's ordinal; for example, stage 3 gives "Step 4 of 6".
	 */
	private void updateStepLabel() {
		StringBuilder sb = new StringBuilder();

		sb.append("Step ");
		sb.append(stage + 1);
		sb.append(" of ");
		sb.append(ModifyCrawlActivity$Stage.END.ordinal());

		((TextView) findViewById(R.id.step_counter)).setText(sb);
		// When editing, the first page is titled "Edit" instead of stageNames[0].
		if (editing && stage == ModifyCrawlActivity$Stage.BEERKEY.ordinal()) {
			((TextView) findViewById(R.id.step_description)).setText("Edit");
		} else {
			((TextView) findViewById(R.id.step_description)).setText(stageNames[stage]);
		}
	}

	/**
	 * Sends the whole crawl as JSON and the located pub count to EditPubActivity; index -1 creates
	 * a pub, any other index pre-fills that pub's fields. The result returns to onActivityResult
	 * under code 100.
	 */
	private void startEditPub(int index) {
		Intent editPub = new Intent(this, EditPubActivity.class);
		Bundle bundle = new Bundle();
		PubData pub;

		bundle.putString("JSON", crawl.toJsonString());
		bundle.putInt("NUM_PUBS", crawl.countLocatedPubs());
		if (index != -1) {
			pub = crawl.pubs.get(index);
			// A null entry launches nothing.
			if (pub == null) {
				return;
			}
			editPub.setAction("EDIT_PUB");
			bundle.putString("NAME", pub.name);
			bundle.putString("DESCRIPTION", pub.address);
			bundle.putDouble("LATITUDE", pub.latitude);
			bundle.putDouble("LONGITUDE", pub.longitude);
			bundle.putInt("TYPE", pub.pubType);
			bundle.putLong("START", pub.arrivalTime);
			bundle.putLong("STOP", pub.departureTime);
		} else {
			// Reset so onActivityResult passes -1 to crawl.setPub for a new pub.
			editIndex = -1;
			editPub.setAction("CREATE_PUB");
			// A new pub starts when the last pub leaves and lasts one hour: if it departs at T,
			// START is T and STOP is T + 3,600,000 ms.
			if (crawl.pubs.size() > 0) {
				pub = crawl.pubs.get(crawl.pubs.size() - 1);
				bundle.putLong("START", pub.departureTime);
				bundle.putLong("STOP", pub.departureTime + 60 * 60 * 1000);
				bundle.putDouble("LATITUDE", 0d);
				bundle.putDouble("LONGITUDE", 0d);
			} else {
				// With no pubs, the first one starts at the crawl date; no coordinates are put in
				// this case.
				bundle.putLong("START", crawl.crawlDate);
				bundle.putLong("STOP", crawl.crawlDate + 60 * 60 * 1000);
			}
		}
		editPub.putExtras(bundle);
		startActivityForResult(editPub, 100);
	}

	/**
	 * Rebuilds the spinner from every category name and re-attaches the selection listener;
	 * selected -1 leaves the spinner's default selection.
	 */
	private void populateCategorySpinner(int selected) {

		List<String> list = new ArrayList<String>();
		for (DrinkData dd : crawl.drinkCats) {
			list.add(dd.catName);
		}

		Spinner spinner = (Spinner) findViewById(R.id.drink_spinner);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
		spinner.setOnItemSelectedListener(new ModifyCrawlActivity$DrinkCategoryOnItemSelectedListener(this));
		if (selected != -1) {
			spinner.setSelection(selected, true);
		}
	}

	/**
	 * Checks the user name, then the beer key, showing a toast for the first failed rule; only
	 * when both pass does it send the request and return true. Its reply reaches
	 * handleServerMessage on BEERKEY with awaitingResponse false.
	 */
	private boolean validateBeerKeyInput() {
		hideKeyboard(R.id.beerkeyfield);
		userName = ((EditText) findViewById(R.id.usernamefield)).getText().toString();
		if (userName.length() == 0) {
			Toast.makeText(this, "Enter User Name", Toast.LENGTH_SHORT).show();
		} else if (userName.contains(" ")) {
			Toast.makeText(this, "User Name cannot contain spaces", Toast.LENGTH_LONG).show();
		} else if (userName.length() > 20) {
			Toast.makeText(this, "User Name can't be longer than 20 characters", Toast.LENGTH_LONG)
					.show();
		} else {
			beerKey = ((EditText) findViewById(R.id.beerkeyfield)).getText().toString();
			if (beerKey.length() == 0) {
				Toast.makeText(this, "Enter Beer Key", Toast.LENGTH_SHORT).show();
			} else if (beerKey.contains(" ")) {
				Toast.makeText(this, "Beer Key cannot contain spaces", Toast.LENGTH_LONG).show();
			} else if (beerKey.contains(".")) {
				Toast.makeText(this, "Beer Key cannot contain full stops", Toast.LENGTH_LONG)
						.show();
			} else if (beerKey.length() > 20) {
				Toast.makeText(this, "Beer Key can't be longer than 20 characters",
						Toast.LENGTH_LONG).show();
			} else {
				setLoading(true);
				// The user name goes with the request only when editing; a new crawl sends null.
				server.postUpdate(this, 1, 0, beerKey, editing ? userName
						: null, null, -1, -1, false);
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies the general page into crawl and publishes it without setting awaitingResponse, so the
	 * reply reaches the final branch of handleServerMessage and moves to ITINERARY whatever the
	 * code.
	 */
	private void saveGeneralInfo() {
		hideKeyboard(R.id.guestname);

		EditText name = (EditText) findViewById(R.id.guestname);
		crawl.crawlName = name.getText().toString();

		EditText desc = (EditText) findViewById(R.id.guestdescription);
		crawl.crawlDesc = desc.getText().toString();

		CheckBox isPublic = (CheckBox) findViewById(R.id.guestispublic);
		crawl.publicCrawl = isPublic.isChecked();
		setLoading(true);
		crawl.publish(this);
	}

	private void setDefaultDate() {
		Calendar c = Calendar.getInstance();
		setCrawlDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
	}

	/**
	 * Copies crawl into the widgets of every page; a null name or description leaves that field as
	 * it was.
	 */
	private void refreshViews() {
		if (crawl.crawlName != null) {
			((EditText) findViewById(R.id.guestname)).setText(crawl.crawlName);
		}
		if (crawl.crawlDesc != null) {
			((EditText) findViewById(R.id.guestdescription)).setText(crawl.crawlDesc);
		}
		((TextView) findViewById(R.id.crawldate)).setText(crawl.getFormattedDate());
		((CheckBox) findViewById(R.id.guestispublic)).setChecked(crawl.publicCrawl);

		populatePubList();
		populateCategorySpinner(-1);
		updateDrinkLabels();

		String str = "You have completed setting up the crawl.  All you need to do now is share the Beer Key "
				+ "\"" + beerKey + "\" to all your friends";
		((TextView) findViewById(R.id.savemessage)).setText(str);
	}

	/**
	 * Both preference keys are read back in onCreate to pre-fill the first page.
	 */
	private void saveLastBeerKey() {
		SharedPreferences prefs = getSharedPreferences("BeerPrefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("lastUsedBeerkey", beerKey);
		editor.commit();
	}

	private void saveLastUsername() {
		SharedPreferences prefs = getSharedPreferences("BeerPrefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("lastUsedUsername", userName);
		editor.commit();
	}

	/**
	 * 200 ms full-width slide; showStage uses this with createSlideOutToLeft, and onBackClick uses
	 * the reverse pair.
	 */
	private Animation createSlideInFromRight() {
		TranslateAnimation inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		inAnimation.setDuration(200);
		inAnimation.setInterpolator(new AccelerateInterpolator());
		return inAnimation;
	}

	private Animation createSlideOutToLeft() {
		TranslateAnimation outAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		outAnimation.setDuration(200);
		outAnimation.setInterpolator(new AccelerateInterpolator());
		return outAnimation;
	}

	private Animation createSlideInFromLeft() {
		TranslateAnimation inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		inAnimation.setDuration(200);
		inAnimation.setInterpolator(new AccelerateInterpolator());
		return inAnimation;
	}

	private Animation createSlideOutToRight() {
		TranslateAnimation outAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		outAnimation.setDuration(200);
		outAnimation.setInterpolator(new AccelerateInterpolator());
		return outAnimation;
	}

	/**
	 * One row per pub, showing name, address, time span and type label; long-press menu choices
	 * are handled in onContextItemSelected.
	 */
	private void populatePubList() {
		ListView pubList = (ListView) findViewById(R.id.pubListView);

		String[] from = { "name", "desc", "time", "type" };
		int[] to = { R.id.pubname, R.id.pubdescription, R.id.pubtime, R.id.pubtype };

		List<Map<String, String>> fillMaps = new ArrayList<Map<String, String>>();

		for (int i = 0; i < crawl.pubs.size(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			PubData pubData = crawl.pubs.get(i);
			// Arrival and departure joined as "start - end".
			String time = formatDateTime(pubData.arrivalTime) + " - " + formatDateTime(pubData.departureTime);
			map.put("name", pubData.name);
			map.put("desc", pubData.address);
			map.put("time", time);
			// pub.pubType must be a valid index into pub_type_array.
			map.put("type", getResources().getStringArray(R.array.pub_type_array)[pubData.pubType]);
			fillMaps.add(map);
		}

		SimpleAdapter adapter = new SimpleAdapter(this, fillMaps, R.layout.pub_info_row, from, to);
		pubList.setAdapter(adapter);
		pubList
				.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] { 0, 0xff00d1d1,
						0 }));
		pubList.setDividerHeight(3);
		pubList.setOnCreateContextMenuListener(new ModifyCrawlContextMenuListener(this));
	}

	/**
	 * Does nothing when there are no categories. Each item is followed by ", ", the last one
	 * included: sizes [Pint, Half] give "Choose from Pint, Half, ".
	 */
	final void updateDrinkLabels() {
		if (crawl.drinkCats.size() != 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("Choose from ");
			for (String s : crawl.drinkCats.get(categoryIndex).sizes) {
				sb.append(s);
				sb.append(", ");
			}
			((TextView) findViewById(R.id.drink_size_list)).setText(sb.toString());

			sb = new StringBuilder();
			sb.append("Choose from ");
			for (String s : crawl.drinkCats.get(categoryIndex).names) {
				sb.append(s);
				sb.append(", ");
			}
			((TextView) findViewById(R.id.drink_name_list)).setText(sb.toString());
		}
	}

	/**
	 * Sets awaitingResponse so the reply keeps the current page and only refreshes it.
	 */
	public void saveCrawl() {
		setLoading(true);
		awaitingResponse = true;
		crawl.publish(this);
	}

	/**
	 * pos comes from a choice dialog, or is categoryIndex for a category edit; editMode must
	 * already be set. Deleting a size or name removes it and saves, while deleting a category only
	 * clears editMode here. Otherwise an input dialog opens with the current text, and editIndex
	 * keeps pos for renameDrink.
	 */
	public void handleDrinkItem(int pos, boolean deleting) {
		EditText edittext;

		if (deleting) {
			if (editMode.equals("cat")) {
				editMode = null;
			} else if (editMode.equals("size")) {
				crawl.drinkCats.get(categoryIndex).sizes.remove(pos);
				saveCrawl();
			} else if (editMode.equals("name")) {
				crawl.drinkCats.get(categoryIndex).names.remove(pos);
				saveCrawl();
			} else {
				editMode = null;
				return;
			}
		} else {
			final Dialog dialog = new Dialog(this);
			editIndex = pos;
			dialog.setContentView(R.layout.input_dialog);
			edittext = (EditText) dialog.findViewById(R.id.edittext);
			if (editMode.equals("cat")) {
				dialog.setTitle("Edit Drink Group");
				// For "cat", pos indexes drinkCats itself rather than a list inside the category.
				edittext.setText(crawl.drinkCats.get(pos).catName);
			} else if (editMode.equals("size")) {
				dialog.setTitle("Edit Drink Size");
				edittext.setText(crawl.drinkCats.get(categoryIndex).sizes.get(pos));
			} else if (editMode.equals("name")) {
				dialog.setTitle("Edit Drink Name");
				edittext.setText((crawl.drinkCats.get(categoryIndex).names.get(pos)));
			} else {
				editIndex = -1;
				editMode = null;
				return;
			}

			((Button) dialog.findViewById(R.id.okbutton)).setOnClickListener(new ModifyCrawlRenameDrinkListener(
					this, dialog));
			((Button) dialog.findViewById(R.id.cancel)).setOnClickListener(new ModifyCrawlRenameDrinkCancelListener(
					this, dialog));
			dialog.show();
		}
	}

	/**
	 * Only request 100 from startEditPub with RESULT_OK changes anything; pubData is filled from
	 * the returned extras and passed to crawl.setPub with editIndex, which is then cleared before
	 * saving.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PubData pubData = new PubData();

		if (resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			pubData.name = extras.getString("NAME");
			pubData.address = extras.getString("DESCRIPTION");
			pubData.latitude = extras.getDouble("LATITUDE");
			pubData.longitude = extras.getDouble("LONGITUDE");
			pubData.pubType = extras.getInt("TYPE");
			pubData.arrivalTime = extras.getLong("START");
			pubData.departureTime = extras.getLong("STOP");
		}
		switch (requestCode) {
		case 100:
			if (resultCode == RESULT_OK) {
				crawl.setPub(pubData, editIndex);
				editIndex = -1;
				saveCrawl();
				populatePubList();
			}
			break;
		}
	}

	public void onAddPub(View view) {
		startEditPub(-1);
	}

	/**
	 * Goes back one page with the reverse slide and restores the buttons showStage hid.
	 */
	public void onBackClick(View view) {
		stage--;

		updateStepLabel();

		flipper.setInAnimation(createSlideInFromLeft());
		flipper.setOutAnimation(createSlideOutToRight());
		flipper.showPrevious();

		if (stage <= ModifyCrawlActivity$Stage.GENERAL.ordinal()) {
			((Button) findViewById(R.id.nextbutton)).setVisibility(View.INVISIBLE);
		}
		if (stage <= ModifyCrawlActivity$Stage.DRINKS.ordinal()) {
			((Button) findViewById(R.id.finishbutton)).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Item 100 edits the long-pressed pub; item 101 removes it when the position is in range, then
	 * saves and redraws the list.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean status = false;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		switch (item.getItemId()) {
		case 100:
			editIndex = info.position;
			startEditPub(info.position);
			status = true;
			break;
		case 101:
			if (info.position < crawl.pubs.size()) {
				crawl.pubs.remove(info.position);
			}
			saveCrawl();
			populatePubList();
			status = true;
			break;
		}
		return status;
	}

	/**
	 * Id 0 is built by onCreateDialog as the date picker.
	 */
	public void onCrawlDateClick(View view) {
		showDialog(0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		int[] gColors = new int[3];
		// The layout is set first because every step below looks views up in it.
		setContentView(R.layout.modify_crawl);

		flipper = ((ViewFlipper) findViewById(R.id.crawl_flipper));
		stage = ModifyCrawlActivity$Stage.BEERKEY.ordinal();

		server = new BeerServer(this, handler);

		// Action EDIT_CRAWL switches the first page to edit mode and its wording.
		if (getIntent().getAction().equals("EDIT_CRAWL")) {
			editing = true;
			((TextView) findViewById(R.id.screentitle)).setText(R.string.title_crawl_editor);
			((TextView) findViewById(R.id.beerkeyprompt)).setText(R.string.editcrawl_screen_text);
		}

		// crawl shares the same server, so its requests report through the same handler.
		crawl = new CrawlData(server);

		// Pre-fills both fields with the values saveLastUsername and saveLastBeerKey stored, with
		// the cursor at the end.
		SharedPreferences prefs = getSharedPreferences("BeerPrefs", MODE_PRIVATE);
		userName = prefs.getString("lastUsedUsername", "");
		beerKey = prefs.getString("lastUsedBeerkey", "");

		EditText userNameText = (EditText) findViewById(R.id.usernamefield);
		userNameText.setText(userName);
		userNameText.setSelection(userNameText.getText().length());
		EditText beerKeyText = (EditText) findViewById(R.id.beerkeyfield);
		beerKeyText.setText(beerKey);
		beerKeyText.setSelection(beerKeyText.getText().length());

		updateStepLabel();
		((Button) findViewById(R.id.nextbutton)).setVisibility(View.INVISIBLE);
		setDefaultDate();

		// Title bar fades cyan-clear-cyan; the three separators fade clear-cyan-clear.
		gColors[0] = 0xff00d1d1;
		gColors[1] = 0;
		gColors[2] = 0xff00d1d1;
		setGradientBackground(R.id.modify_title_bar, gColors);
		gColors[0] = 0;
		gColors[1] = 0xff00d1d1;
		gColors[2] = 0;
		setGradientBackground(R.id.view2, gColors);
		setGradientBackground(R.id.view4, gColors);
		setGradientBackground(R.id.view6, gColors);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the server's worker thread, which would otherwise outlive the screen.
		server.shutdown();
	}

	/**
	 * The picker starts at crawl's date; any id other than 0 gives null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 0:
			dialog = new DatePickerDialog(this, dateListener, crawl.getDateField(Calendar.YEAR),
					crawl.getDateField(Calendar.MONTH), crawl.getDateField(Calendar.DATE));
			break;
		}
		return dialog;
	}

	/**
	 * The button's tag picks what to delete: a category asks for confirmation, while sizes and
	 * names first open a chooser.
	 */
	public void onDeleteDrink(View view) {
		editMode = (String) view.getTag();

		if (editMode.equals("cat")) {
			confirmDeleteCategory();
		} else if (editMode.equals("size")) {
			showSizeChoiceDialog("Choose Drink Size to Delete", true);
		} else if (editMode.equals("name")) {
			showNameChoiceDialog("Choose Drink Name to Delete", true);
		} else {
			editMode = null;
		}
	}

	public void onDoneClick(View view) {
		finish();
	}

	/**
	 * A category edit skips the chooser and edits the current category directly.
	 */
	public void onEditDrink(View view) {
		editMode = (String) view.getTag();

		if (editMode.equals("cat")) {
			handleDrinkItem(categoryIndex, false);

		} else if (editMode.equals("size")) {
			showSizeChoiceDialog("Choose Drink Size to Edit", false);
		} else if (editMode.equals("name")) {
			showNameChoiceDialog("Choose Drink Name to Edit", false);
		} else {
			editMode = null;
		}
	}

	/**
	 * Starts an empty crawl with the default drinks and today's date, then moves one page on, for
	 * example from IMPORT to GENERAL.
	 */
	public void onFromScratchClick(View view) {
		crawl.reset();
		crawl.loadDefaultDrinks(this);
		setDefaultDate();
		refreshViews();
		showStage(-1);
	}

	/**
	 * Entries in the data folder without a "." are offered as beer keys, in line with
	 * validateBeerKeyInput refusing full stops in keys.
	 */
	public void onImportFromPhoneClick(View view) {
		ArrayList<String> beerKeys = new ArrayList<String>();
		String[] files;

		try {
			String path = CrawlData.getDataDir();
			File file = new File(path);
			files = file.list();
		} catch (Exception ex) {
			Log.e("Exception", "error occurred while reading file list");
			return;
		}
		// list() gives null when the folder is missing or unreadable
		if (files == null) {
			files = new String[0];
		}

		for (CharSequence f : files) {
			if (!f.toString().contains(".")) {
				beerKeys.add(f.toString());
			}
		}

		if (beerKeys.size() == 0) {
			Toast.makeText(this, "No previous Beer Crawls on phone", Toast.LENGTH_SHORT).show();
			return;
		}

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Choose a Beer Key");
		alert.setSingleChoiceItems(beerKeys.toArray(new CharSequence[beerKeys
				.size()]), -1, new ModifyCrawlItemClickListener(this, beerKeys));
		alert.create();
		alert.show();
	}

	/**
	 * The typed key goes to ModifyCrawlTextListener with the input box.
	 */
	public void onImportFromServerClick(View view) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Import from Internet");
		alert.setMessage("Enter a valid Beer Key");
		EditText input = new EditText(this);
		alert.setView(input);
		alert.setPositiveButton("OK", new ModifyCrawlTextListener(this, input));
		alert.create();
		alert.show();
	}

	public void onNewDrink(View view) {
		final Dialog dialog = new Dialog(this);
		editMode = (String) view.getTag();
		if (editMode.equals("cat")) {
			dialog.setTitle("New Drink Group");
		} else if (editMode.equals("size")) {
			dialog.setTitle("New Drink Size");
		} else if (editMode.equals("name")) {
			dialog.setTitle("New Drink Name");
		} else {
			editMode = null;
			return;
		}
		dialog.setContentView(R.layout.input_dialog);

		((Button) dialog.findViewById(R.id.okbutton)).setOnClickListener(new ModifyCrawlSaveListener(
				this, dialog));
		((Button) dialog.findViewById(R.id.cancel)).setOnClickListener(new ModifyCrawlCancelListener(
				this, dialog));
		dialog.show();
	}

	/**
	 * BEERKEY and GENERAL advance only after the server replies; other pages advance at once.
	 */
	public void onNextClick(View view) {
		if (stage == ModifyCrawlActivity$Stage.BEERKEY.ordinal()) {
			validateBeerKeyInput();
		} else if (stage == ModifyCrawlActivity$Stage.GENERAL.ordinal()) {
			saveGeneralInfo();
		} else {
			showStage(-1);
		}
	}

	/**
	 * Replies are routed by the current stage and awaitingResponse. A request sent through
	 * saveCrawl or importCrawlFromServer sets the flag, so its reply stays on the current stage. A publish
	 * without the flag (general info, import) falls through to the final else, which advances one
	 * stage.
	 */
	public void handleServerMessage(Message msg) {
		setLoading(false);
		// BEERKEY handles two replies: the first answers validateBeerKeyInput (flag false), and
		// the second answers the follow-up save or sync (flag true).
		if (stage == ModifyCrawlActivity$Stage.BEERKEY.ordinal()) {
			if (awaitingResponse) {
				awaitingResponse = false;
				if (!editing) {
					// For a new crawl, only code 205 advances, to IMPORT.
					if (server.lastCode == 205) {
						Toast.makeText(this, "Saved OK", Toast.LENGTH_SHORT).show();
						showStage(-1);
					} else {
						Toast.makeText(this, "Failed to saved", Toast.LENGTH_LONG).show();
					}
				} else {
					// Code -1 with a non-empty result carries crawl JSON; a negative version after
					// loading is reported as a server error. An edit jumps straight to GENERAL,
					// skipping IMPORT.
					if (server.lastCode == -1 && server.lastResult.length() > 0) {
						crawl.loadFromJson(server.lastResult);
						if (crawl.version < 0) {
							Toast.makeText(this, "Server error", Toast.LENGTH_SHORT).show();
						} else {
							refreshViews();
							showStage(ModifyCrawlActivity$Stage.GENERAL.ordinal());
						}
					} else {
						// Without fresh JSON, a crawl that already has a non-negative version is
						// still shown.
						if (crawl.version < 0) {
							if (server.lastCode == 101) {
								Toast.makeText(this, "Server error", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(this, "Network error", Toast.LENGTH_SHORT).show();
							}
						} else {
							refreshViews();
							showStage(ModifyCrawlActivity$Stage.GENERAL.ordinal());
						}
					}
				}
			} else {
				// For a new crawl, code 200 stores the key and owner and saves, and that save's
				// reply comes back through the awaitingResponse branch above.
				if (!editing) {
					if (server.lastCode == 200) {
						saveLastBeerKey();
						saveLastUsername();
						crawl.beerKey = beerKey;
						crawl.ownerName = userName;
						saveCrawl();
					} else if (server.lastCode == 203) {
						Toast.makeText(this, "Beer Key is NOT unique", Toast.LENGTH_LONG).show();
					}
					else if (server.lastCode == 101) {
							Toast.makeText(this, "Server error", Toast.LENGTH_SHORT).show();
					} else {
							Toast.makeText(this, "Network error", Toast.LENGTH_SHORT).show();
					}
				} else {
					// When editing, code 204 stores the key and owner, then requests a sync whose
					// reply is handled above.
					if (server.lastCode == 204) {
							saveLastBeerKey();
							saveLastUsername();
							crawl.beerKey = beerKey;
							crawl.ownerName = userName;
							setLoading(true);
							crawl.requestSync(this);
							awaitingResponse = true;
					} else if (server.lastCode == 200) {
							Toast.makeText(this, "Beer Key is NOT known", Toast.LENGTH_LONG)
									.show();
					} else if (server.lastCode == 202) {
							Toast.makeText(this, "User Name is Not correct", Toast.LENGTH_LONG)
									.show();
					}
					else if (server.lastCode == 101) {
							Toast.makeText(this, "Server error", Toast.LENGTH_SHORT).show();
					} else {
							Toast.makeText(this, "Network error", Toast.LENGTH_SHORT).show();
					}
				}
			}
		} else if (stage == ModifyCrawlActivity$Stage.IMPORT.ordinal() && awaitingResponse) {
			awaitingResponse = false;
			if (server.lastCode == -1 && server.lastResult.length() > 0) {
				crawl.loadFromJson(server.lastResult);
				if (crawl.version < 0) {
					Toast.makeText(this, "Server error", Toast.LENGTH_SHORT).show();
				} else {
					setLoading(true);
					crawl.publish(this);
				}
			} else {
				if (server.lastCode == 200) {
					Toast.makeText(this, "Beer key invalid", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, "Import error", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (stage == ModifyCrawlActivity$Stage.ITINERARY.ordinal() && awaitingResponse) {
			awaitingResponse = false;
			if (server.lastCode != 0) {
				Toast.makeText(this, "Save error", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "Saved OK", Toast.LENGTH_SHORT).show();
			}
			refreshViews();
		} else if (stage == ModifyCrawlActivity$Stage.DRINKS.ordinal() && awaitingResponse) {
			awaitingResponse = false;
			if (server.lastCode != 0) {
				Toast.makeText(this, "Save error", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "Saved OK", Toast.LENGTH_SHORT).show();
			}
			// Re-selects categoryIndex, so a category just added by addDrink is shown.
			populateCategorySpinner(categoryIndex);
			updateDrinkLabels();
		}
		else {
			if (server.lastCode != 0) {
				Toast.makeText(this, "Save error", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "Saved OK", Toast.LENGTH_SHORT).show();
			}
			refreshViews();
			showStage(-1);
		}
	}

	/**
	 * A crawl loaded from a local folder is republished; the unflagged reply advances from IMPORT
	 * to GENERAL.
	 */
	public void importCrawl(String key) {
		if (crawl.loadFromFolder(key)) {
			setLoading(true);
			crawl.publish(this);
		} else {
			Toast.makeText(this, "Failed to import from " + key, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * "Yes" goes to ModifyCrawlDeleteListener; cancel goes to ModifyCrawlResetListener.
	 */
	public void confirmDeleteCategory() {
		String s = "Are you sure you want to delete category "
				+ crawl.drinkCats.get(categoryIndex).catName + " and all its drinks and drink sizes?";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(s);
		builder.setTitle("Are you sure?");
		builder.setPositiveButton("Yes", new ModifyCrawlDeleteListener(this));
		builder.setNegativeButton(R.string.cancel_string, new ModifyCrawlResetListener(this));
		builder.setCancelable(true);
		AlertDialog alert = builder.create();

		alert.show();
	}

	/**
	 * The flag is set before the request so its reply takes the IMPORT branch.
	 */
	public void importCrawlFromServer(String key) {
		awaitingResponse = true;
		setLoading(true);
		crawl.requestCrawl(this, -1, key);
	}

	/**
	 * Null or empty text, or a null editMode, changes nothing. A new category becomes the current
	 * one through the index addDrinkCat returns.
	 */
	public void addDrink(String drinkType) {
		if (drinkType != null && drinkType.length() > 0 ) {
			if (editMode != null) {
				if (editMode.equals("cat")) {
					categoryIndex = crawl.addDrinkCat(drinkType);
				} else if (editMode.equals("size")) {
					crawl.drinkCats.get(categoryIndex).sizes.add(drinkType);
				} else if (editMode.equals("name")) {
					crawl.drinkCats.get(categoryIndex).names.add(drinkType);
				}
				
				editMode = null;
				saveCrawl();
			}
		}		
	}

	/**
	 * Sizes and names are replaced at editIndex, which handleDrinkItem set; a category rename acts
	 * on categoryIndex, the same position handleDrinkItem was given.
	 */
	public void renameDrink(String drinkType) {
		if (drinkType != null && drinkType.length() > 0 ) {
			if (editMode != null) {
				if (editMode.equals("cat")) {
					crawl.drinkCats.get(categoryIndex).catName = drinkType;
				} else if (editMode.equals("size")) {
					crawl.drinkCats.get(categoryIndex).sizes.set(editIndex, drinkType);
				} else if (editMode.equals("name")) {
					crawl.drinkCats.get(categoryIndex).names.set(editIndex, drinkType); 
				}
				editIndex = -1;
				editMode = null;
				saveCrawl();
			}
		}		
	}
}
