/*
 * Rejects any date the picker returns that falls before this moment plus one day, by clearing the
 * owner's date field and showing a toast. Any later date is written into that field in the owner's
 * dateFormatter format.
 */
package com.welberix.bnixfree;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public final class DatePickedListener implements DatePickerDialog.OnDateSetListener {
    private final com.welberix.bnixfree.TransportDetails2Fragment owner;

    public DatePickedListener(com.welberix.bnixfree.TransportDetails2Fragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        Date dat = new Date();
        Calendar cal_now = Calendar.getInstance();
        cal_now.setTime(dat);
        // set() below changes only year, month and day, so the picked date keeps the current time
        // of day. Tomorrow therefore compares as not before the threshold, while today or any
        // earlier day is rejected.
        cal_now.add(Calendar.DATE, 1);

        Calendar cal_alert = Calendar.getInstance();
        cal_alert.set(year, monthOfYear, dayOfMonth);
        Date currentDate = cal_alert.getTime(); // Selected Date From Date Picker

        boolean b = cal_alert.before(cal_now); // Check the condition here
        if (!b) {

            owner.ed_date.setText(owner.dateFormatter.format(currentDate));
        } else {
            owner.ed_date.setText("");
            Toast.makeText(owner.getContext(), "La date choisie n'est pas disponible", Toast.LENGTH_LONG).show();
        }

    }
}
