/*
 * Time picker callback for the reminder. It stores the chosen hour and minute and turns them into
 * the next moment that is still ahead. It then refreshes the time views.
 */
package com.alnerio.beercrawler.progress;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

class ProgressEditPubReminderTimeListener implements TimePickerDialog.OnTimeSetListener {

    final ProgressEditPubActivity activity;

    ProgressEditPubReminderTimeListener(ProgressEditPubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        activity.reminderHour = hour;
        activity.reminderMinute = minute;
        // Starts from now, so the chosen hour and minute land on today's date; seconds and millis
        // stay those of now.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.HOUR_OF_DAY, activity.reminderHour);
        cal.set(Calendar.MINUTE, activity.reminderMinute);
        // A time already passed today means tomorrow.
        if (cal.getTimeInMillis() < System.currentTimeMillis()) {
            // Calendar is lenient by default, so on the last day of the year this rolls over to
            // January 1.
            cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) + 1);
        }
        // Only the time is stored here. This listener arms no alarm.
        activity.pubData.reminderTime = cal.getTimeInMillis();
        activity.updateTimeViews();
    }
}
