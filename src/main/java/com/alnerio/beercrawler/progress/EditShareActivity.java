/*
 * Lets the user shape the text shared about crawl progress. Checkboxes, each tagged with a
 * preference key, and two spinners choose what the text covers. Each change is committed to the
 * "BeerPrefs" preferences and the text is rebuilt through ProgressData.buildShareText. onCreate
 * loads CrawlData and ProgressData for the joined crawl key and user, restores every saved choice,
 * and then attaches the listeners. Save and back return the displayed text under SHARE_TEXT with
 * RESULT_OK, while cancel returns RESULT_CANCELED.
 */
package com.alnerio.beercrawler.progress;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alnerio.beercrawler.CrawlData;
import com.alnerio.beercrawler.R;

public class EditShareActivity extends Activity {

	/**
	 * Loaded in onCreate for the joined crawl key and handed to the ProgressData constructor;
	 * nothing else here reads it.
	 */
	private CrawlData crawlData;
	private ProgressData progressData;
	/**
	 * Set in onCreate to the share_edit_et_input field, which updateShareText also overwrites each
	 * time the text is rebuilt.
	 */
	EditText shareText;
	/**
	 * Opened in onCreate on "BeerPrefs". It holds a flag under each checkbox's tag plus the
	 * SHARE_START and SHARE_SUBJECT positions, and the spinner listeners write through it.
	 */
	SharedPreferences prefs;

	/**
	 * Builds the text once through ProgressData and writes the same string to both the display and
	 * the edit field, so a hand edit in the field is replaced whenever a checkbox or spinner
	 * changes.
	 */
	final void updateShareText() {
		String shareText = progressData.buildShareText(this);
		((TextView)findViewById(R.id.share_edit_tv_display)).setText(shareText);
		((EditText)findViewById(R.id.share_edit_et_input)).setText(shareText);
	}
	
	/**
	 * Fills the spinner from the share_start_select array and selects the saved position. Spinner
	 * also reports that initial selection to the listener after layout, which commits the same
	 * position again and rebuilds the text.
	 */
	private void setupStartSpinner(int selection) {
		Spinner s = (Spinner) findViewById(R.id.share_edit_sp_start);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.share_start_select,
				android.R.layout.simple_spinner_item);
		s.setOnItemSelectedListener(new StartShareOnItemSelectedListener(this));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s.setAdapter(adapter);
		s.setSelection(selection);
	}

	/**
	 * Same pattern as setupStartSpinner, for the subject choice stored under SHARE_SUBJECT.
	 */
	private void setupSubjectSpinner(int selection) {
		Spinner s = (Spinner) findViewById(R.id.share_edit_sp_subject);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.share_subject_select,
				android.R.layout.simple_spinner_item);
		s.setOnItemSelectedListener(new ShareSubjectOnItemSelectedListener(this));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s.setAdapter(adapter);
		s.setSelection(selection);
	}

	/**
	 * Shows every box first, so one hidden for an earlier start choice comes back, then hides the
	 * boxes tied to the chosen start; for example, DRINKS hides both the drinks and level boxes.
	 * Every child of share_edit_ll_items must be a CheckBox or the cast throws.
	 */
	final void updateStartShareVisibility(int selection) {
		ViewGroup layout = (ViewGroup) findViewById(R.id.share_edit_ll_items);
		for(int i = 0; i < layout.getChildCount(); i++) {
			CheckBox box = (CheckBox)layout.getChildAt(i);
			box.setVisibility(View.VISIBLE);
		}

		// The spinner position indexes the ProgressData.StartShare constants by ordinal. The array
		// resource order must match the enum order, and a position past the last constant throws.
		ProgressData.StartShare share = ProgressData.StartShare.class.getEnumConstants()[selection];
		switch(share) {
		case FEELING:
			((CheckBox)findViewById(R.id.share_edit_cb_feeling)).setVisibility(View.GONE);
			break;
		case DRINKS:
			((CheckBox)findViewById(R.id.share_edit_cb_drinks)).setVisibility(View.GONE);
			((CheckBox)findViewById(R.id.share_edit_cb_level)).setVisibility(View.GONE);
			break;
		case CRAWL:
			((CheckBox)findViewById(R.id.share_edit_cb_countdown)).setVisibility(View.GONE);
			((CheckBox)findViewById(R.id.share_edit_cb_places)).setVisibility(View.GONE);
			break;
		case DRUNK:
			((CheckBox)findViewById(R.id.share_edit_cb_drunk)).setVisibility(View.GONE);
			break;
		// A StartShare constant with no case here leaves every box visible.
		default:
			break;
		}
	}
    
	// Navigation
    private void returnShareResult() {

		// The result is the display TextView's text, which updateShareText sets to the built
		// string; the caller reads it under SHARE_TEXT. Only setResult happens here, so each
		// caller finishes the activity itself.
		Intent resultIntent = new Intent();

		Bundle b = new Bundle();
		b.putString("SHARE_TEXT", ((TextView)findViewById(R.id.share_edit_tv_display)).getText().toString());
		resultIntent.putExtras(b);

		EditShareActivity.this.setResult(RESULT_OK, resultIntent);
	}
	
    @Override
    public void onBackPressed() {
    	// Hijack the back button so that it acts like the save button. 
    	// The user can hit the cancel button if they don't want to 
    	// keep their changes
    	returnShareResult();
        // super.onBackPressed finishes the activity, so the result must already be set for the
        // caller to receive it.
        super.onBackPressed();
     }

    /**
     * The box's tag is its preference key and must be a String. The new state is committed
     * synchronously under the key that onCreate reads back, then the share text is rebuilt.
     */
    public void onCheck(View v) {
    	CheckBox c = (CheckBox)v;

    	SharedPreferences.Editor ed = prefs.edit();
    	ed.putBoolean((String)c.getTag(), c.isChecked());
    	ed.commit();
    	
    	updateShareText();
    }
 
    /**
     * Paints the colours as a horizontal gradient, with the first colour at the right edge.
     */
    private void setGradientBackground(int id, int[]colours) {
    	View l = findViewById(id);
    	GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,colours);
    	l.setBackgroundDrawable(gradient);
    }

	private void hideKeyboard() {
		// Any exception while hiding the soft keyboard is swallowed, so cancel and save still go
		// on to finish.
		try {
			EditText view = (EditText) findViewById(R.id.share_edit_et_input);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if(imm != null)
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} catch (Exception e) {
		}
	}
	
    public void onCancelClick(View v) {
    	hideKeyboard();

    	// Nothing has been changed
    	setResult(RESULT_CANCELED);
    	finish();
    }
    public void onSaveClick(View v) {
    	hideKeyboard();

    	// Sets RESULT_OK with the text before finishing, the same as the back button.
    	returnShareResult();
		finish();
    }
    
 	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.share_edit);
		
		prefs = getSharedPreferences("BeerPrefs", MODE_PRIVATE);
		{
			// Restore each checkbox from the preference named by its tag
			ViewGroup layout = (ViewGroup) findViewById(R.id.share_edit_ll_items);
			// A box with no saved value starts checked, so with no preferences every item is
			// included.
			for(int i = 0; i < layout.getChildCount(); i++) {
				CheckBox box = (CheckBox)layout.getChildAt(i);
				box.setChecked(prefs.getBoolean((String)box.getTag() , true));
			}
		}

		String beerKey = prefs.getString("joinedBeerkey", "");
		String joinedUsername = prefs.getString("joinedUsername", "");
		String joinedNickname = prefs.getString("joinedNickname", "");

		crawlData = new CrawlData();

		crawlData.beerKey = beerKey; 
		crawlData.load();

		progressData = new ProgressData(this, crawlData);

		// load needs the folder and user name set first. The nickname is assigned after the load,
		// so the value from preferences is the one saved.
		progressData.folder = beerKey;
		progressData.userName = joinedUsername;
		progressData.load();
		progressData.userData.userName = joinedNickname;
		progressData.saveUser(this);

		
		// The saved start position is read twice: once to select it in the spinner and once to
		// hide its boxes immediately rather than waiting for the listener.
		setupStartSpinner(prefs.getInt("SHARE_START", 0));
		int subject = prefs.getInt("SHARE_SUBJECT", 0);
		setupSubjectSpinner(subject);
		updateStartShareVisibility(prefs.getInt("SHARE_START", 0));
		
		shareText = (EditText)findViewById(R.id.share_edit_et_input);
		shareText.addTextChangedListener(new EditShareTextWatcher(this));
		
		((ScrollView)findViewById(R.id.share_edit_sv_main)).setOnTouchListener(new EditShareTouchListener(this));
		
		// Runs after all saved choices are restored and both spinner listeners are attached.
		updateShareText();
		
	    // Both layouts get the same three-stop gradient, transparent at the edges with one opaque
	    // colour in the middle.
	    setGradientBackground(R.id.edit_share_main_layout,
	    		new int[] {Color.TRANSPARENT, 0xff00D1D1, Color.TRANSPARENT});

	    setGradientBackground(R.id.edit_share_bt_btn_layout,
	    		new int[] {Color.TRANSPARENT, 0xff00D1D1, Color.TRANSPARENT});

		
	}

	/**
	 * Commits the chosen position under SHARE_START, rebuilds the text, then hides the boxes for
	 * that start, working on the activity it was built with.
	 */
	public static class StartShareOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

			final EditShareActivity activity;

			public StartShareOnItemSelectedListener(EditShareActivity activity) {
				this.activity = activity;
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {

				SharedPreferences.Editor ed = activity.prefs.edit();
				ed.putInt("SHARE_START", pos);
				ed.commit();

				activity.updateShareText();

				activity.updateStartShareVisibility(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		}

	/**
	 * Commits the chosen position under SHARE_SUBJECT and rebuilds the text; unlike the start
	 * listener it changes no checkbox visibility.
	 */
	public static class ShareSubjectOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

			final EditShareActivity activity;

			public ShareSubjectOnItemSelectedListener(EditShareActivity activity) {
				this.activity = activity;
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {

				SharedPreferences.Editor ed = activity.prefs.edit();
				ed.putInt("SHARE_SUBJECT", pos);
				ed.commit();

				activity.updateShareText();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		}
}
