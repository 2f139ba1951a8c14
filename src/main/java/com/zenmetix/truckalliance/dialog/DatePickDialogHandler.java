/*
 * Builds a DatePickerDialog that starts at the date given to setDataTime, or at the field
 * defaults, and reports the chosen date to the listener.
 */
package com.zenmetix.truckalliance.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * A date picker; months are 1-based both in setDataTime and in the listener.
 */
public class DatePickDialogHandler {
    private int year = 2000;
    private int month = 1;
    private int day = 1;
    private DatePickListener listener;

    public DatePickDialogHandler setDataTime(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        return this;
    }

    public DatePickDialogHandler setListener(DatePickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The platform picker counts months from 0, so build passes month - 1 and the listener gets
     * month + 1; month 12 goes in as 11, and a pick in that month comes back as 11 + 1 = 12. The
     * dialog is returned unshown.
     */
    public DatePickerDialog build(Context context) {
        return new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (listener != null) {
                    listener.onDateSet(year, month + 1, dayOfMonth);
                }
            }
        }, year, month - 1, day);
    }

    public interface DatePickListener {
        void onDateSet(int year, int month, int day);
    }
}
