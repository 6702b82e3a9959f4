/*
 * Keeps two calendars, one for the start of the stop and one for its stop time, and one reference,
 * editedCal, that says which calendar the open picker changes. Every date or time button first
 * points editedCal at its calendar and then opens the dialog, so setTimeField always changes the
 * calendar the user picked. onCreate fills the form from the intent extras. onSaveClick packs the
 * form back into result extras, with the spinner position as TYPE.
 */
package com.alnerio.beercrawler;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Edits one stop of a crawl for ModifyCrawlActivity: name, description, type, and start and stop
 * date and time. It is started with CREATE_PUB or EDIT_PUB and returns the seven extras NAME,
 * DESCRIPTION, LATITUDE, LONGITUDE, TYPE, START and STOP; the location passes through unchanged.
 */
public class EditPubActivity extends Activity {

	private final Calendar startCal = Calendar.getInstance();
	private final Calendar stopCal = Calendar.getInstance();
	/** The calendar that the date and time pickers change. */
	private Calendar editedCal = startCal;
	private double latitude = 0;
	private double longitude = 0;

	/**
	 * Changes a field of whichever calendar the last picker opened. Calling it before any picker
	 * changes startCal.
	 */
	final void setTimeField(int field, int value) {
		editedCal.set(field, value);
	}

	final void refreshTimeViews() {
		((TextView) findViewById(R.id.editpub_start)).setText(formatDateTime(startCal));
		((TextView) findViewById(R.id.editpub_stop)).setText(formatDateTime(stopCal));
	}

	private String formatDateTime(Calendar c) {
		return DateFormat.getDateFormat(this).format(c.getTime()) + " "
				+ DateFormat.getTimeFormat(this).format(c.getTime());
	}

	private void showDatePicker(Calendar c) {
		// Must be set before the dialog is shown, or the chosen date would land on the other
		// calendar.
		editedCal = c;
		new DatePickerDialog(this, new DateSetListener(this), c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void showTimePicker(Calendar c) {
		editedCal = c;
		new TimePickerDialog(this, new TimeSetListener(this), c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE), DateFormat.is24HourFormat(this)).show();
	}

	public void onStartDateClick(View view) {
		showDatePicker(startCal);
	}

	public void onStartTimeClick(View view) {
		showTimePicker(startCal);
	}

	public void onStopDateClick(View view) {
		showDatePicker(stopCal);
	}

	public void onStopTimeClick(View view) {
		showTimePicker(stopCal);
	}

	public void onCancelClick(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}

	public void onSaveClick(View view) {
		Intent result = new Intent();
		// Both texts are trimmed, so a name made only of spaces comes back empty.
		result.putExtra("NAME", ((EditText) findViewById(R.id.editpub_name)).getText().toString().trim());
		result.putExtra("DESCRIPTION", ((EditText) findViewById(R.id.editpub_desc)).getText().toString().trim());
		result.putExtra("LATITUDE", latitude);
		result.putExtra("LONGITUDE", longitude);
		// The spinner is filled from pub_type_array, so this position is the PubType ordinal.
		result.putExtra("TYPE", ((Spinner) findViewById(R.id.editpub_type)).getSelectedItemPosition());
		result.putExtra("START", startCal.getTimeInMillis());
		result.putExtra("STOP", stopCal.getTimeInMillis());
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_pub);

		// The intent must carry extras. Without them the reads below throw NullPointerException.
		Bundle extras = getIntent().getExtras();
		Spinner type = (Spinner) findViewById(R.id.editpub_type);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.pub_type_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		type.setAdapter(adapter);
		// Only EDIT_PUB fills in the name, the description and the type. With CREATE_PUB they
		// start empty, with the first type.
		if ("EDIT_PUB".equals(getIntent().getAction())) {
			((EditText) findViewById(R.id.editpub_name)).setText(extras.getString("NAME"));
			((EditText) findViewById(R.id.editpub_desc)).setText(extras.getString("DESCRIPTION"));
			type.setSelection(extras.getInt("TYPE"));
		}
		// Location, start and stop are read for both actions. A missing START or STOP reads as 0,
		// which shows the epoch.
		latitude = extras.getDouble("LATITUDE");
		longitude = extras.getDouble("LONGITUDE");
		startCal.setTimeInMillis(extras.getLong("START"));
		stopCal.setTimeInMillis(extras.getLong("STOP"));
		refreshTimeViews();
	}
}
