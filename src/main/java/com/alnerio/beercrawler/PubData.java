/*
 * Holds one stop on a crawl: name, address, coordinates, type, id, and planned arrival and
 * departure times in epoch milliseconds. It formats those times with the device's time format.
 * Instances order by arrival time, so sorting a list of them gives crawl order.
 */
package com.alnerio.beercrawler;

import android.content.Context;

import java.text.DateFormat;

public class PubData implements Comparable {
    public String name;
    public String address;
    public double latitude;
    public double longitude;
    public long arrivalTime;
    public long departureTime;
    public int pubType;
    public int pubId;

    public PubData() {
        reset();
    }

    public int compareByTime(PubData p2) {
        // Long.compare avoids the overflow that subtracting two epoch values could cause.
        return Long.compare(this.arrivalTime, p2.arrivalTime);
    }

    public String formatTimeRange(Context context) {
        String time = "";
        DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(context);
        time = dateFormat.format(arrivalTime);
        // A departureTime of 0 means unset, so only the arrival time is shown, for example "20:00"
        // rather than "20:00 - 21:30".
        if (departureTime != 0) time = time + " - " + dateFormat.format(departureTime);
        return time;
    }

    /**
     * One line for the notification: the times, then the description if there is one.
     */
    public CharSequence getDescription(Context context) {
        String text = formatTimeRange(context);
        // The address, when non-empty, is appended after " - ".
        if (address != null && address.length() > 0) text = text + " - " + address;
        return text;
    }

    public String formatTime(Context context, long wallClockTime) {
        String time = "";
        DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(context);
        time = dateFormat.format(wallClockTime);
        return time;
    }

    public void reset() {
        this.address = null;
        this.name = null;
        this.longitude = 0;
        this.latitude = 0;
        this.arrivalTime = 0;
        this.departureTime = 0;
        this.pubType = 0;
        // -1 marks a pub with no id; lookups by id in the activity treat it like any other id
        // value.
        this.pubId = -1;
    }

    @Override
    public int compareTo(Object another) {
        // Any argument that is not a PubData throws ClassCastException.
        return this.compareByTime((PubData) another);
    }
}
