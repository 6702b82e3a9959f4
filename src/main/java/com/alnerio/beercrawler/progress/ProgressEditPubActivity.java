/*
 * Edits one pub's progress entry and hands it back to the caller as an activity result. onCreate
 * reads the entry, the crawl's drinks and a reminder suggestion from the intent extras. It then
 * fills the drink table and the linked category, name and size spinners, restoring the last used
 * spinner positions from preferences. The time pickers, the drunk test (request 101) and the drink
 * manager (request 100) update pubData or the drink lists when they return. Save and back call
 * setPubResult to return pubData under PUB_PROGRESS, while cancel returns nothing. crawlDrinks
 * holds the crawl's categories followed by the custom ones, split at crawlDrinkCount.
 */
package com.alnerio.beercrawler.progress;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alnerio.beercrawler.DrinkData;
import com.alnerio.beercrawler.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class ProgressEditPubActivity extends Activity
{
    /**
     * Drink categories, with the crawl's own first and then the custom ones from customDrinks;
     * positions in the category spinner are indices into this list.
     */
    private ArrayList crawlDrinks = new ArrayList();
    /**
     * Forwarded to the drunk test; it stays 0 unless the intent carries PUB_NUMBER.
     */
    int pubNumber;
    ProgressPubData pubData;
    /**
     * Index of the selected category in crawlDrinks, set by the category listener and read by
     * populateDrinkSpinners.
     */
    int drinkIndex = 0;
    /**
     * Starting hour and minute for the reminder picker, taken in onCreate from the stored or
     * suggested reminder time.
     */
    int reminderHour = 0;
    /**
     * Baseline for the drunk score percentage; it stays -1 when INITIAL_DRUNK is absent, and
     * formatDrunkScore turns any baseline below 1 into 0%.
     */
    private int initialDrunk = -1;
    int reminderMinute = 0;
    /**
     * Starting hour and minute for the check-in picker, set in onCreate from the stored or
     * suggested check-in time.
     */
    int checkinHour = 0;
    int checkinMinute = 0;
    TableLayout drinkTable;
    EditText quoteEdit;
    private CustomDrinkData customDrinks = new CustomDrinkData();
    /**
     * Number of leading crawlDrinks entries that came from the crawl; trimCrawlDrinks cuts the
     * list back to this length.
     */
    private int crawlDrinkCount = 0;
    private CheckBox reminderCheck;
    /**
     * Whether the reminder is kept; setPubResult clears pubData.reminderTime when this is false.
     */
    private boolean reminderChecked;
    private TimePickerDialog.OnTimeSetListener reminderListener;
    private TimePickerDialog.OnTimeSetListener checkinListener;

    public ProgressEditPubActivity()
    {
        // Both listeners are built once here and passed to the time pickers that onCreateDialog
        // creates.
        reminderListener = new ProgressEditPubReminderTimeListener(this);
        checkinListener = new ProgressEditPubCheckinTimeListener(this);
    }

    private String formatTime(long time)
    {
        // Uses the device's time format setting, so the text follows its 12 or 24 hour choice.
        return android.text.format.DateFormat.getTimeFormat(this).format(Long.valueOf(time));
    }

    private void addCustomDrinks()
    {
        for(Iterator iterator = customDrinks.drinks.iterator(); iterator.hasNext();)
        {
            DrinkData drink = (DrinkData)iterator.next();
            // The suffix is appended to the custom DrinkData object itself, and that object is
            // then added to crawlDrinks after the crawl categories.
            drink.catName = (new StringBuilder()).append(drink.catName).append(" (Custom)").toString();
            crawlDrinks.add(drink);
        }

    }

    /**
     * The saved position is applied only when it is in range, so a stale preference is
     * ignored. The category listener then resets the name and size spinners.
     */
    private void populateCategorySpinner(int position)
    {
        ArrayList names = new ArrayList();
        // The loop body is empty. The update clause collects each catName in list order, so
        // spinner positions match crawlDrinks indices.
        for(Iterator iterator = crawlDrinks.iterator(); iterator.hasNext(); names.add(((DrinkData)iterator.next()).catName)) { }
        Spinner spinner = (Spinner)findViewById(R.id.drink_category_spinner);
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Selections from here on reach this listener, which sets drinkIndex and refills the name
        // and size spinners.
        spinner.setOnItemSelectedListener(new DrinkCategoryOnItemSelectedListener(this));
        if(position < spinner.getCount() && position > -1)
            spinner.setSelection(position, true);
    }

    /**
     * drinkIndex must be a valid index into crawlDrinks. If namePosition or sizePosition is out of range, that spinner
     * keeps its default selection.
     */
    private void populateDrinkSpinners(int namePosition, int sizePosition)
    {
        Spinner nameSpinner = (Spinner)findViewById(R.id.drink_name_spinner);
        // Names come from the category's names list and sizes below from its separate sizes list,
        // so any size can be picked with any name.
        ArrayAdapter nameAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, ((DrinkData)crawlDrinks.get(drinkIndex)).names);
        nameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        nameSpinner.setAdapter(nameAdapter);
        if(namePosition < nameSpinner.getCount() && namePosition > -1)
            nameSpinner.setSelection(namePosition, false);
        Spinner sizeSpinner = (Spinner)findViewById(R.id.drink_size_spinner);
        ArrayAdapter sizeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, ((DrinkData)crawlDrinks.get(drinkIndex)).sizes);
        sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sizeSpinner.setAdapter(sizeAdapter);
        if(sizePosition < sizeSpinner.getCount() && sizePosition > -1)
            sizeSpinner.setSelection(sizePosition, false);
    }

    private void setBackgroundGradient(int viewId, int colors[])
    {
        findViewById(viewId).setBackgroundDrawable(new GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.RIGHT_LEFT, colors));
    }

    // Lets the category listener reach the private populateDrinkSpinners
    static void refreshDrinkSpinners(ProgressEditPubActivity activity, int namePosition, int sizePosition)
    {
        activity.populateDrinkSpinners(namePosition, sizePosition);
    }

    private void addDrinkRow(String name, String size)
    {
        // Only the table changes here: onAddDrink records the drink in pubData itself, and
        // onCreate replays drinks that pubData already holds.
        TableRow row = new TableRow(this);
        TextView nameView = new TextView(this);
        nameView.setText(name);
        TextView sizeView = new TextView(this);
        sizeView.setText(size);
        ImageButton removeButton = new ImageButton(this);
        removeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_remove_drink));
        // Each row's remove button gets its own listener bound to this activity.
        removeButton.setOnClickListener(new ProgressEditPubRowRemoveListener(this));
        row.addView(nameView);
        row.addView(sizeView);
        row.addView(removeButton);
        row.setGravity(Gravity.CENTER_VERTICAL);
        drinkTable.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
        updateEmptyLabel();
    }

    /**
     * Drops entries from the end until only the first crawlDrinkCount remain, which removes the
     * custom categories so they can be added again. Example: 4 crawl categories plus 2 custom give
     * 6 entries, and two removals bring the list back to 4.
     */
    private void trimCrawlDrinks()
    {
        do
        {
            if(crawlDrinks.size() <= crawlDrinkCount)
                break;
            crawlDrinks.remove(crawlDrinks.size() - 1);
        } while(true);
    }

    /**
     * Refreshes the score, reminder and check-in labels from pubData. A drunkScore of -1 means no
     * test yet, so the test button shows and the score text hides; once a score exists it is the
     * other way round.
     */
    final void updateTimeViews()
    {
        TextView scoreText = (TextView)findViewById(R.id.last_drunk_score_text);
        int scoreVisibility;
        if(pubData.drunkScore != -1)
            scoreVisibility = View.VISIBLE;
        else
            scoreVisibility = View.INVISIBLE;
        scoreText.setVisibility(scoreVisibility);
        Button button = (Button)findViewById(R.id.test_drunk_button);
        int buttonVisibility;
        if(pubData.drunkScore != -1)
            buttonVisibility = View.INVISIBLE;
        else
            buttonVisibility = View.VISIBLE;
        button.setVisibility(buttonVisibility);
        if(pubData.drunkScore != -1)
            scoreText.setText(pubData.formatDrunkScore(initialDrunk, 1));
        // A time of 0 means unset and shows an empty label.
        if(pubData.reminderTime == 0L)
            ((TextView)findViewById(R.id.reminder_time_text)).setText("");
        else
            ((TextView)findViewById(R.id.reminder_time_text)).setText(formatTime(pubData.reminderTime));
        if(pubData.checkinTime == 0L)
            ((TextView)findViewById(R.id.checkin_time_text)).setText("");
        else
            ((TextView)findViewById(R.id.checkin_time_text)).setText(formatTime(pubData.checkinTime));
    }

    final void updateEmptyLabel()
    {
        if(drinkTable.getChildCount() == 0)
        {
            ((TextView)findViewById(R.id.empty_drink_text)).setVisibility(View.GONE);
            return;
        } else
        {
            ((TextView)findViewById(R.id.empty_drink_text)).setVisibility(View.VISIBLE);
            return;
        }
    }

    /**
     * The note field only supplies a window token, and any failure while hiding the keyboard is
     * ignored.
     */
    private void hideKeyboard()
    {
        try
        {
            EditText noteEdit = (EditText)findViewById(R.id.note_text_edit);
            InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            if(inputManager != null)
                inputManager.hideSoftInputFromWindow(noteEdit.getWindowToken(), 0);
        }
        catch(Exception exception) { }
    }

    /**
     * Writes the form into pubData and sets it as the OK result; callers run this before the
     * activity finishes.
     */
    private void setPubResult()
    {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // An unchecked box discards the reminder time, even one prefilled from the suggestion.
        if(!reminderChecked)
            pubData.reminderTime = 0L;
        // Empty fields leave the stored quote and feeling unchanged, so clearing a field does not
        // clear the saved text.
        if(quoteEdit.getText().length() > 0)
            pubData.quote = quoteEdit.getText().toString().trim();
        EditText feelingEdit = (EditText)findViewById(R.id.feeling_edit);
        if(feelingEdit.getText().length() > 0)
            pubData.feeling = feelingEdit.getText().toString().trim();
        bundle.putParcelable("PUB_PROGRESS", pubData);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Request 100 comes back from the drink manager with any result code. Custom drinks are
        // reloaded, the old custom entries trimmed and the new ones appended, then the category
        // spinner is refilled without restoring a position.
        if(requestCode == 100)
        {
            customDrinks.loadDefaults(this);
            trimCrawlDrinks();
            addCustomDrinks();
            populateCategorySpinner(-1);
        } else
        if(requestCode == 101 && resultCode == RESULT_OK)
        {
            // The reaction arrives as a long and is narrowed to int. A missing extra gives -1, and
            // a 0 is also stored as -1, meaning no score.
            pubData.drunkScore = (int)intent.getLongExtra("REACTION", -1L);
            if(pubData.drunkScore == 0)
                pubData.drunkScore = -1;
            updateTimeViews();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void onAddDrink(View view)
    {
        Spinner nameSpinner = (Spinner)findViewById(R.id.drink_name_spinner);
        String drinkName = (String)nameSpinner.getSelectedItem();
        Spinner sizeSpinner = (Spinner)findViewById(R.id.drink_size_spinner);
        String drinkSize = (String)sizeSpinner.getSelectedItem();
        // An empty spinner has no selected item, so the drink is stored with empty text instead of
        // null.
        if(drinkName == null)
            drinkName = "";
        if(drinkSize == null)
            drinkSize = "";
        pubData.drinkNames.add(drinkName);
        pubData.drinkSizes.add(drinkSize);
        Spinner categorySpinner = (Spinner)findViewById(R.id.drink_category_spinner);
        // Saves the three spinner positions to BeerPrefs so that onCreate can restore them the
        // next time.
        getSharedPreferences("BeerPrefs", MODE_PRIVATE).edit().putInt("lastDrinkName", nameSpinner.getSelectedItemPosition()).putInt("lastDrinkSize", sizeSpinner.getSelectedItemPosition()).putInt("lastDrinkCategory", categorySpinner.getSelectedItemPosition()).commit();
        addDrinkRow(drinkName, drinkSize);
    }

    public void onBackPressed()
    {
        // The result is set before super.onBackPressed finishes the activity, so back returns the
        // edits the same way Save does.
        setPubResult();
        super.onBackPressed();
    }

    public void onCancelClick(View view)
    {
        hideKeyboard();
        // No intent is returned, so the caller gets none of the edits made here.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Precondition: the launching intent carries extras, since every key lookup goes through the
     * bundle from getExtras.
     */
    public void onCreate(Bundle bundle)
    {
        setContentView(R.layout.progress_edit_pub);
        Intent intent = getIntent();
        customDrinks.loadDefaults(this);
        Bundle extras = intent.getExtras();
        if(extras.containsKey("NAME"))
            ((TextView)findViewById(R.id.set_edit_progress_text1)).setText((new StringBuilder()).append("Edit progress for ").append(extras.getString("NAME")).toString());
        quoteEdit = (EditText)findViewById(R.id.note_text_edit);
        // Without PUB_PROGRESS, a new entry starts with no score, times of 0 and no drinks.
        if(extras.containsKey("PUB_PROGRESS"))
        {
            pubData = (ProgressPubData)extras.getParcelable("PUB_PROGRESS");
            if(pubData.quote != null)
                quoteEdit.setText(pubData.quote);
            if(pubData.feeling != null)
                ((EditText)findViewById(R.id.feeling_edit)).setText(pubData.feeling);
        } else
        {
            pubData = new ProgressPubData();
        }
        if(extras.containsKey("PUB_NUMBER"))
            pubNumber = extras.getInt("PUB_NUMBER", 1);
        // The suggested reminder time. 0 means no reminder is offered, and all reminder
        // controls are hidden.
        long suggestedReminder;
        if(extras.containsKey("REMINDER_SUGGEST"))
            suggestedReminder = extras.getLong("REMINDER_SUGGEST");
        else
            suggestedReminder = 0L;
        reminderCheck = (CheckBox)findViewById(R.id.set_reminder_check);
        // With no suggestion, every reminder control is hidden and any stored reminder time is
        // cleared.
        if(suggestedReminder == 0L)
        {
            reminderCheck.setVisibility(View.GONE);
            ((TextView)findViewById(R.id.set_reminder_text1)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.reminder_time_text)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.set_time_text)).setVisibility(View.GONE);
            ((Button)findViewById(R.id.set_time_button)).setVisibility(View.GONE);
            findViewById(R.id.set_reminder_divider3).setVisibility(View.GONE);
            pubData.reminderTime = 0L;
            reminderChecked = false;
        } else
        {
            // A stored reminder starts checked. Otherwise the suggestion is prefilled but
            // unchecked, so it is dropped on save unless the user ticks the box. Example: a
            // suggestion of 18:30 and no stored reminder give an unchecked box, with the picker
            // starting at 18:30.
            if(pubData.reminderTime == 0L)
            {
                reminderChecked = false;
                pubData.reminderTime = suggestedReminder;
            } else
            {
                reminderChecked = true;
            }
            if(pubData.reminderTime != 0L)
            {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(pubData.reminderTime);
                // The reminder picker starts at the stored reminder time.
                reminderHour = calendar.get(Calendar.HOUR_OF_DAY);
                reminderMinute = calendar.get(Calendar.MINUTE);
            }
            reminderCheck.setChecked(reminderChecked);
        }
        // A missing check-in time also falls back to the suggestion; if that is 0 as well, the
        // check-in picker starts at 00:00.
        if(pubData.checkinTime == 0L)
            pubData.checkinTime = suggestedReminder;
        if(pubData.checkinTime != 0L)
        {
            Calendar checkinCalendar = Calendar.getInstance();
            checkinCalendar.setTimeInMillis(pubData.checkinTime);
            checkinHour = checkinCalendar.get(Calendar.HOUR_OF_DAY);
            checkinMinute = checkinCalendar.get(Calendar.MINUTE);
        }
        if(extras.containsKey("INITIAL_DRUNK"))
            initialDrunk = extras.getInt("INITIAL_DRUNK");
        updateTimeViews();
        // CRAWL_DRINKS replaces the empty default list. Its size is recorded before the custom
        // drinks are appended, which marks where trimCrawlDrinks cuts.
        if(extras.containsKey("CRAWL_DRINKS"))
            crawlDrinks = extras.getParcelableArrayList("CRAWL_DRINKS");
        crawlDrinkCount = crawlDrinks.size();
        addCustomDrinks();
        // drinkTable must be assigned before addDrinkRow runs, and the loop assumes drinkSizes has
        // an entry for every name.
        drinkTable = (TableLayout)findViewById(R.id.added_drink_table);
        for(int i = 0; i < pubData.drinkNames.size(); i++)
            addDrinkRow((String)pubData.drinkNames.get(i), (String)pubData.drinkSizes.get(i));

        if(pubData.drinkNames.size() == 0)
            ((TextView)findViewById(R.id.empty_drink_text)).setVisibility(View.GONE);
        // Positions saved by onAddDrink, defaulting to 0; the populate methods ignore values that
        // are out of range.
        SharedPreferences prefs = getSharedPreferences("BeerPrefs", MODE_PRIVATE);
        int lastCategory = prefs.getInt("lastDrinkCategory", 0);
        int lastName = prefs.getInt("lastDrinkName", 0);
        int lastSize = prefs.getInt("lastDrinkSize", 0);
        populateCategorySpinner(lastCategory);
        populateDrinkSpinners(lastName, lastSize);
        ((ScrollView)findViewById(R.id.set_edit_pub_root)).setOnTouchListener(new ProgressEditPubTouchListener(this));
        // Transparent at both ends and teal in the middle, drawn across each bar from right to
        // left.
        int colors[] = {
            Color.TRANSPARENT, 0xff00d1d1, Color.TRANSPARENT
        };
        setBackgroundGradient(R.id.set_time_bar, colors);
        setBackgroundGradient(R.id.set_reminder_bar, colors);
        setBackgroundGradient(R.id.set_reminder_divider3, colors);
        setBackgroundGradient(R.id.drink_bar, colors);
        setBackgroundGradient(R.id.note_drivider2, colors);
        super.onCreate(bundle);
    }

    /**
     * Id 200 builds the reminder picker and 201 the check-in picker, both in 24 hour mode, and any
     * other id gives null. With showDialog this runs only the first time an id is shown, so later
     * changes to the hour or minute fields do not reach a picker that already exists.
     */
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch(id)
        {
        case 200:
            dialog = new TimePickerDialog(this, reminderListener, reminderHour, reminderMinute, true);
            break;

        case 201:
            dialog = new TimePickerDialog(this, checkinListener, checkinHour, checkinMinute, true);
            break;
        }
        return dialog;
    }

    public void onDrunkScore(View view)
    {
        // The result comes back with request code 101 and is handled in onActivityResult.
        Intent intent = new Intent(this, DrunkTestActivity.class);
        intent.putExtra("PUB_NUMBER", pubNumber);
        startActivityForResult(intent, 101);
    }

    public void onManageDrinks(View view)
    {
        // Request 100 makes onActivityResult rebuild the custom drink categories when the manager
        // closes.
        startActivityForResult(new Intent(this, ManageDrinksActivity.class), 100);
    }

    public void onReminderCheck(View view)
    {
        // Read by setPubResult to decide whether the reminder time is kept.
        reminderChecked = ((CheckBox)view).isChecked();
    }

    public void onSaveClick(View view)
    {
        hideKeyboard();
        setPubResult();
        finish();
    }

    public void onSetCheckinClick(View view)
    {
        showDialog(201);
    }

    public void onSetTimeClick(View view)
    {
        showDialog(200);
    }

    public static class DrinkCategoryOnItemSelectedListener implements android.widget.AdapterView.OnItemSelectedListener
    { // Event handler for spinner "Category"
    	final ProgressEditPubActivity activity;

    	public DrinkCategoryOnItemSelectedListener(ProgressEditPubActivity activity)
    	{
    		super();
    		this.activity = activity;
    	}

        /**
         * The new position is stored in drinkIndex before refilling, because populateDrinkSpinners
         * reads it; name and size then reset to their first entries.
         */
        public void onItemSelected(AdapterView parent, View view, int position, long id)
        {
            activity.drinkIndex = position;
            ProgressEditPubActivity.refreshDrinkSpinners(activity, 0, 0);
        }

        /**
         * drinkIndex keeps its previous value when nothing is selected.
         */
        public void onNothingSelected(AdapterView parent)
        {
        }
    }
}
