package com.alnerio.beercrawler.progress;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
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

/**
 * Edits one pub's progress entry (drinks, note, feeling, drunk score, reminder and check-in times)
 * and returns the edited ProgressPubData under "PUB_PROGRESS" with RESULT_OK.
 */
public class ProgressEditPubActivity extends Activity
{
    /**
     * Categories from the crawl come first and custom categories are appended after them.
     * crawlDrinkCount marks where the crawl categories end.
     */
    private ArrayList crawlDrinks = new ArrayList();
    int pubNumber;
    ProgressPubData pubData;
    int drinkIndex = 0;
    int reminderHour = 0;
    /**
     * Baseline passed to formatDrunkScore. It stays -1 unless "INITIAL_DRUNK" is given, and a
     * baseline below 1 gives a 0% change.
     */
    private int initialDrunk = -1;
    int reminderMinute = 0;
    int checkinHour = 0;
    int checkinMinute = 0;
    TableLayout drinkTable;
    EditText quoteEdit;
    private CustomDrinkData customDrinks = new CustomDrinkData();
    private int crawlDrinkCount = 0;
    private CheckBox reminderCheck;
    private boolean reminderChecked;
    private TimePickerDialog.OnTimeSetListener reminderListener;
    private TimePickerDialog.OnTimeSetListener checkinListener;

    /**
     * The listeners hold this activity and are handed to the time pickers in onCreateDialog.
     */
    public ProgressEditPubActivity()
    {
        reminderListener = new ProgressEditPubReminderTimeListener(this);
        checkinListener = new ProgressEditPubCheckinTimeListener(this);
    }

    private String formatTime(long l)
    {
        return android.text.format.DateFormat.getTimeFormat(this).format(Long.valueOf(l));
    }

    /**
     * The " (Custom)" suffix is written into the DrinkData objects themselves, so each object must
     * pass through here only once. onActivityResult calls loadDefaults before calling this again.
     */
    private void addCustomDrinks()
    {
        for(Iterator iterator = ((ArrayList) (customDrinks.drinks)).iterator(); iterator.hasNext();)
        {
            DrinkData drinkdata = (DrinkData)iterator.next();
            drinkdata.catName = (new StringBuilder()).append(drinkdata.catName).append(" (Custom)").toString();
            crawlDrinks.add(drinkdata);
        }

    }

    /**
     * i is a saved position and is applied only when it is in range, so a stale preference is
     * ignored. The category listener then resets the name and size spinners.
     */
    private void populateCategorySpinner(int i)
    {
        ArrayList names = new ArrayList();
        for(Iterator iterator = crawlDrinks.iterator(); iterator.hasNext(); names.add(((DrinkData)iterator.next()).catName)) { }
        Spinner spinner = (Spinner)findViewById(R.id.drink_category_spinner);
        ArrayAdapter arrayadapter = new ArrayAdapter(this, 0x1090008, names);
        arrayadapter.setDropDownViewResource(0x1090009);
        spinner.setAdapter(arrayadapter);
        spinner.setOnItemSelectedListener(new DrinkCategoryOnItemSelectedListener(this));
        if(i < spinner.getCount() && i > -1)
            spinner.setSelection(i, true);
    }

    /**
     * drinkIndex must be a valid index into crawlDrinks. If i or j is out of range, that spinner
     * keeps its default selection.
     */
    private void populateDrinkSpinners(int i, int j)
    {
        Spinner spinner = (Spinner)findViewById(R.id.drink_name_spinner);
        ArrayAdapter arrayadapter = new ArrayAdapter(this, 0x1090008, ((DrinkData)crawlDrinks.get(drinkIndex)).names);
        arrayadapter.setDropDownViewResource(0x1090009);
        spinner.setAdapter(arrayadapter);
        if(i < spinner.getCount() && i > -1)
            spinner.setSelection(i, false);
        Spinner spinner1 = (Spinner)findViewById(R.id.drink_size_spinner);
        ArrayAdapter arrayadapter1 = new ArrayAdapter(this, 0x1090008, ((DrinkData)crawlDrinks.get(drinkIndex)).sizes);
        arrayadapter1.setDropDownViewResource(0x1090009);
        spinner1.setAdapter(arrayadapter1);
        if(j < spinner1.getCount() && j > -1)
            spinner1.setSelection(j, false);
    }

    private void setBackgroundGradient(int i, int colors[])
    {
        findViewById(i).setBackgroundDrawable(new GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.RIGHT_LEFT, colors));
    }

    // Lets the category listener reach the private populateDrinkSpinners
    static void refreshDrinkSpinners(ProgressEditPubActivity activity, int i, int j)
    {
        activity.populateDrinkSpinners(i, j);
    }

    /**
     * This only adds a display row. Callers update drinkNames and drinkSizes themselves so the
     * table and the lists stay in step.
     */
    private void addDrinkRow(String s, String s1)
    {
        TableRow tablerow = new TableRow(this);
        TextView textview = new TextView(this);
        textview.setText(s);
        TextView textview1 = new TextView(this);
        textview1.setText(s1);
        ImageButton imagebutton = new ImageButton(this);
        imagebutton.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_remove_drink));
        imagebutton.setOnClickListener(new ProgressEditPubRowRemoveListener(this));
        tablerow.addView(textview);
        tablerow.addView(textview1);
        tablerow.addView(imagebutton);
        // 16 is Gravity.CENTER_VERTICAL.
        tablerow.setGravity(16);
        drinkTable.addView(tablerow, new TableLayout.LayoutParams(-2, -2));
        updateEmptyLabel();
    }

    /**
     * Removes every entry past the first crawlDrinkCount, which drops the appended custom
     * categories so they can be reloaded.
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
     * A drunkScore of -1 means no test has been taken: the score text is hidden (INVISIBLE keeps
     * its space) and the test button is shown. A time of 0 shows blank text.
     */
    final void updateTimeViews()
    {
        TextView textview = (TextView)findViewById(R.id.last_drunk_score_text);
        int scoreVisibility;
        if(pubData.drunkScore != -1)
            scoreVisibility = 0;
        else
            scoreVisibility = 4;
        textview.setVisibility(scoreVisibility);
        Button button = (Button)findViewById(R.id.test_drunk_button);
        int buttonVisibility;
        if(pubData.drunkScore != -1)
            buttonVisibility = 4;
        else
            buttonVisibility = 0;
        button.setVisibility(buttonVisibility);
        if(pubData.drunkScore != -1)
            textview.setText(pubData.formatDrunkScore(initialDrunk, 1));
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
            ((TextView)findViewById(R.id.empty_drink_text)).setVisibility(8);
            return;
        } else
        {
            ((TextView)findViewById(R.id.empty_drink_text)).setVisibility(0);
            return;
        }
    }

    private void hideKeyboard()
    {
        try
        {
            EditText edittext = (EditText)findViewById(R.id.note_text_edit);
            InputMethodManager inputmethodmanager = (InputMethodManager)getSystemService("input_method");
            if(inputmethodmanager != null)
                inputmethodmanager.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
        }
        catch(Exception exception) { }
    }

    /**
     * If the reminder box is unchecked, reminderTime is cleared. An empty quote or feeling field
     * leaves the stored text unchanged, so clearing a field does not erase it.
     */
    private void setPubResult()
    {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if(!reminderChecked)
            pubData.reminderTime = 0L;
        if(quoteEdit.getText().length() > 0)
            pubData.quote = quoteEdit.getText().toString().trim();
        EditText edittext = (EditText)findViewById(R.id.feeling_edit);
        if(edittext.getText().length() > 0)
            pubData.feeling = edittext.getText().toString().trim();
        bundle.putParcelable("PUB_PROGRESS", pubData);
        intent.putExtras(bundle);
        setResult(-1, intent);
    }

    /**
     * Request 100 is the drink manager and is handled whatever the result. Request 101 is the
     * drunk test and is used only on RESULT_OK.
     */
    protected void onActivityResult(int i, int j, Intent intent)
    {
        if(i == 100)
        {
            customDrinks.loadDefaults(this);
            trimCrawlDrinks();
            addCustomDrinks();
            populateCategorySpinner(-1);
        } else
        if(i == 101 && j == -1)
        {
            // A missing "REACTION" extra gives -1, and a reaction of 0 is also treated as no
            // score.
            pubData.drunkScore = (int)intent.getLongExtra("REACTION", -1L);
            if(pubData.drunkScore == 0)
                pubData.drunkScore = -1;
            updateTimeViews();
        }
        super.onActivityResult(i, j, intent);
    }

    /**
     * A name and a size are always appended together so the same index refers to one drink in both
     * lists. Null selections become "", so neither list ever holds null. The chosen positions are
     * saved and restored on the next open.
     */
    public void onAddDrink(View view)
    {
        Spinner spinner = (Spinner)findViewById(R.id.drink_name_spinner);
        String s = (String)spinner.getSelectedItem();
        Spinner spinner1 = (Spinner)findViewById(R.id.drink_size_spinner);
        String s1 = (String)spinner1.getSelectedItem();
        if(s == null)
            s = "";
        if(s1 == null)
            s1 = "";
        pubData.drinkNames.add(s);
        pubData.drinkSizes.add(s1);
        Spinner spinner2 = (Spinner)findViewById(R.id.drink_category_spinner);
        getSharedPreferences("BeerPrefs", MODE_PRIVATE).edit().putInt("lastDrinkName", spinner.getSelectedItemPosition()).putInt("lastDrinkSize", spinner1.getSelectedItemPosition()).putInt("lastDrinkCategory", spinner2.getSelectedItemPosition()).commit();
        addDrinkRow(s, s1);
    }

    /**
     * Back saves the same way Save does, but without hiding the keyboard.
     */
    public void onBackPressed()
    {
        setPubResult();
        super.onBackPressed();
    }

    public void onCancelClick(View view)
    {
        hideKeyboard();
        setResult(0);
        finish();
    }

    /**
     * Callers must pass extras, because getExtras() is used without a null check.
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
        // l is the suggested reminder time. 0 means no reminder is offered, and all reminder
        // controls are hidden.
        long l;
        if(extras.containsKey("REMINDER_SUGGEST"))
            l = extras.getLong("REMINDER_SUGGEST");
        else
            l = 0L;
        reminderCheck = (CheckBox)findViewById(R.id.set_reminder_check);
        if(l == 0L)
        {
            reminderCheck.setVisibility(8);
            ((TextView)findViewById(R.id.set_reminder_text1)).setVisibility(8);
            ((TextView)findViewById(R.id.reminder_time_text)).setVisibility(8);
            ((TextView)findViewById(R.id.set_time_text)).setVisibility(8);
            ((Button)findViewById(R.id.set_time_button)).setVisibility(8);
            findViewById(R.id.set_reminder_divider3).setVisibility(8);
            pubData.reminderTime = 0L;
            reminderChecked = false;
        } else
        {
            // A stored reminder time means the user set one before, so the box starts checked.
            // Otherwise the suggestion is prefilled but left unchecked.
            if(pubData.reminderTime == 0L)
            {
                reminderChecked = false;
                pubData.reminderTime = l;
            } else
            {
                reminderChecked = true;
            }
            if(pubData.reminderTime != 0L)
            {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(pubData.reminderTime);
                // 11 and 12 are Calendar.HOUR_OF_DAY and Calendar.MINUTE, used as the picker's
                // starting values.
                reminderHour = calendar.get(11);
                reminderMinute = calendar.get(12);
            }
            reminderCheck.setChecked(reminderChecked);
        }
        // If no check-in time is set yet, the suggested reminder time is used, which may be 0.
        if(pubData.checkinTime == 0L)
            pubData.checkinTime = l;
        if(pubData.checkinTime != 0L)
        {
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTimeInMillis(pubData.checkinTime);
            checkinHour = calendar1.get(11);
            checkinMinute = calendar1.get(12);
        }
        if(extras.containsKey("INITIAL_DRUNK"))
            initialDrunk = extras.getInt("INITIAL_DRUNK");
        updateTimeViews();
        if(extras.containsKey("CRAWL_DRINKS"))
            crawlDrinks = extras.getParcelableArrayList("CRAWL_DRINKS");
        // This count must be taken before the custom categories are appended, because
        // trimCrawlDrinks relies on it.
        crawlDrinkCount = crawlDrinks.size();
        addCustomDrinks();
        drinkTable = (TableLayout)findViewById(R.id.added_drink_table);
        for(int i = 0; i < pubData.drinkNames.size(); i++)
            addDrinkRow((String)pubData.drinkNames.get(i), (String)pubData.drinkSizes.get(i));

        if(pubData.drinkNames.size() == 0)
            ((TextView)findViewById(R.id.empty_drink_text)).setVisibility(8);
        // Restores the last chosen category, name and size. Out-of-range positions are ignored by
        // the populate methods.
        SharedPreferences sharedpreferences = getSharedPreferences("BeerPrefs", MODE_PRIVATE);
        int j = sharedpreferences.getInt("lastDrinkCategory", 0);
        int k = sharedpreferences.getInt("lastDrinkName", 0);
        int i1 = sharedpreferences.getInt("lastDrinkSize", 0);
        populateCategorySpinner(j);
        populateDrinkSpinners(k, i1);
        ((ScrollView)findViewById(R.id.set_edit_pub_root)).setOnTouchListener(new ProgressEditPubTouchListener(this));
        int colors[] = {
            0, 0xff00d1d1, 0
        };
        setBackgroundGradient(R.id.set_time_bar, colors);
        setBackgroundGradient(R.id.set_reminder_bar, colors);
        setBackgroundGradient(R.id.set_reminder_divider3, colors);
        setBackgroundGradient(R.id.drink_bar, colors);
        setBackgroundGradient(R.id.note_drivider2, colors);
        super.onCreate(bundle);
    }

    /**
     * 200 is the reminder picker and 201 the check-in picker, both 24-hour. The ids must match the
     * showDialog calls. Any other id returns null.
     */
    protected Dialog onCreateDialog(int i)
    {
        Dialog dialog = null;
        switch(i)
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
        Intent intent = new Intent(this, DrunkTestActivity.class);
        intent.putExtra("PUB_NUMBER", pubNumber);
        startActivityForResult(intent, 101);
    }

    public void onManageDrinks(View view)
    {
        startActivityForResult(new Intent(this, ManageDrinksActivity.class), 100);
    }

    public void onReminderCheck(View view)
    {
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

    	public DrinkCategoryOnItemSelectedListener(ProgressEditPubActivity progresseditpubactivity)
    	{
    		super();
    		activity = progresseditpubactivity;
    	}

        /**
         * Choosing a category resets name and size to their first entries. The saved positions are
         * applied only at startup.
         */
        public void onItemSelected(AdapterView adapterview, View view, int i, long l)
        {
            activity.drinkIndex = i;
            ProgressEditPubActivity.refreshDrinkSpinners(activity, 0, 0);
        }

        public void onNothingSelected(AdapterView adapterview)
        {
        }
    }
}
