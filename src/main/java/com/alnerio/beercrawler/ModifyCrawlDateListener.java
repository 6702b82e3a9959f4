/*
 * Relays the date picked in a DatePickerDialog to the activity's setCrawlDate. The picker's
 * zero-based monthOfYear is passed through unchanged.
 */
package com.alnerio.beercrawler;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class ModifyCrawlDateListener implements DatePickerDialog.OnDateSetListener {
    final ModifyCrawlActivity activity;

    ModifyCrawlDateListener(ModifyCrawlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        activity.setCrawlDate(year, monthOfYear, dayOfMonth);
    }
}
