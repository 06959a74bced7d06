/*
 * Shows a date picker that starts on the date given in the arguments, or on today when there are
 * no arguments or YEAR is 0. The chosen date goes to the hosting activity, which is cast to
 * DatePickerDialog.OnDateSetListener, so any other host throws ClassCastException. Dates after the
 * moment the dialog is built cannot be picked.
 */
package app.date;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {
    public int year;
    /**
     * Holds the 1-based MONTH argument when one is given, but Calendar's 0-based month when it
     * falls back to today.
     */
    public int month;
    public int day;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        DatePickerDialog d ;
        if (getArguments() != null) {
            year = getArguments().getInt("YEAR");
            month = getArguments().getInt("MONTH");
            day = getArguments().getInt("DAY");

            if (year != 0) {
                // The MONTH argument is 1-based, so one is subtracted for the dialog's 0-based
                // month; MONTH 3 opens the dialog on March.
                d = new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) getActivity(), year, month - 1, day);
            } else {
                Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);

                d = new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) getActivity(), year, (month), day);
            }
        } else {
            Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);

            d = new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) getActivity(), year, (month), day);
        }
        DatePicker datePicker = d.getDatePicker();
        // Sets the upper limit to now, so future dates cannot be chosen.
        datePicker.setMaxDate(System.currentTimeMillis());

        return d;
    }
}
