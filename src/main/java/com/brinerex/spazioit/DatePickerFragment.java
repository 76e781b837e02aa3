package com.brinerex.spazioit;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * Dialog fragment that shows a date picker and forwards the chosen date to the listener set with
 * setListener.
 */
public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener
{
    private Date mDate;
    private DatePickerDialog.OnDateSetListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        // Without a date from setDate the picker opens on today.
        if(mDate != null) {
            // Use the given date, if any, as the default date in the picker
            c.setTime(mDate);
        }
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0), which is also what DatePickerDialog
        // expects.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // A picker that Android recreated (after a rotation, say) has no listener: its date goes nowhere.
        if (listener != null)
            listener.onDateSet(view,year,month,dayOfMonth);
    }

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }


    public void setDate(Date d) {
        mDate = d;
    }
}
