/*
 * Time picker callback for the check-in time. It stores the chosen hour and minute on the
 * activity, moves pubData.checkinTime to them on its own date, and refreshes the time views.
 */
package com.alnerio.beercrawler.progress;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

class ProgressEditPubCheckinTimeListener implements TimePickerDialog.OnTimeSetListener {

    final ProgressEditPubActivity activity;

    ProgressEditPubCheckinTimeListener(ProgressEditPubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        // Kept on the activity as well, separate from checkinTime.
        activity.checkinHour = hour;
        activity.checkinMinute = minute;
        Calendar cal = Calendar.getInstance();
        // Keeps the date of the existing checkinTime and changes only hour and minute, so unlike
        // the reminder time this never moves to the next day.
        cal.setTimeInMillis(activity.pubData.checkinTime);
        cal.set(Calendar.HOUR_OF_DAY, activity.checkinHour);
        cal.set(Calendar.MINUTE, activity.checkinMinute);
        activity.pubData.checkinTime = cal.getTimeInMillis();
        activity.updateTimeViews();
    }
}
