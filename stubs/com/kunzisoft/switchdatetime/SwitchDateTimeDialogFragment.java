// Stand-in for SwitchDateTimePicker (Kunzisoft): com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment.
// A DialogFragment with the label as title, a DatePicker above a TimePicker, and the positive and
// negative buttons; each button hands the chosen date and time to the OnButtonClickListener.
package com.kunzisoft.switchdatetime;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SwitchDateTimeDialogFragment extends DialogFragment {
    private static final String LABEL = "LABEL";
    private static final String POSITIVE_BUTTON = "POSITIVE_BUTTON";
    private static final String NEGATIVE_BUTTON = "NEGATIVE_BUTTON";

    private TimeZone timeZone = TimeZone.getDefault();
    private boolean is24HoursMode = true;
    private Date minimumDateTime;
    private Date maximumDateTime;
    private Date defaultDateTime;
    private SimpleDateFormat dayAndMonthFormat;
    private OnButtonClickListener buttonClickListener;

    public SwitchDateTimeDialogFragment() {
    }

    public static SwitchDateTimeDialogFragment newInstance(String label, String positiveButton, String negativeButton) {
        SwitchDateTimeDialogFragment fragment = new SwitchDateTimeDialogFragment();
        Bundle args = new Bundle();
        args.putString(LABEL, label);
        args.putString(POSITIVE_BUTTON, positiveButton);
        args.putString(NEGATIVE_BUTTON, negativeButton);
        fragment.setArguments(args);
        return fragment;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public void set24HoursMode(boolean is24HoursMode) {
        this.is24HoursMode = is24HoursMode;
    }

    /** AM/PM highlighting has no counterpart in the framework TimePicker; kept for the call. */
    public void setHighlightAMPMSelection(boolean highlight) {
    }

    public void setMinimumDateTime(Date date) {
        minimumDateTime = date;
    }

    public void setMaximumDateTime(Date date) {
        maximumDateTime = date;
    }

    public void setDefaultDateTime(Date date) {
        defaultDateTime = date;
    }

    /** The format of the dialog's subtitle (the chosen day and month). */
    public void setSimpleDateMonthAndDayFormat(SimpleDateFormat format) throws SimpleDateMonthAndDayFormatException {
        // Any format is accepted and the exception is never thrown, whereas the library rejects
        // patterns that are not made of day and month fields.
        dayAndMonthFormat = format;
    }

    /** The date picker is always shown first here. */
    public void startAtCalendarView() {
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        buttonClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final Calendar calendar = Calendar.getInstance(timeZone);
        if (defaultDateTime != null) calendar.setTime(defaultDateTime);

        final DatePicker datePicker = new DatePicker(requireContext());
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        if (minimumDateTime != null) datePicker.setMinDate(minimumDateTime.getTime());
        if (maximumDateTime != null) datePicker.setMaxDate(maximumDateTime.getTime());
        final TimePicker timePicker = new TimePicker(requireContext());
        timePicker.setIs24HourView(is24HoursMode);
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));

        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(datePicker);
        content.addView(timePicker);
        ScrollView scroll = new ScrollView(requireContext());
        scroll.addView(content);

        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getHour(), timePicker.getMinute(), 0);
                calendar.set(Calendar.MILLISECOND, 0);
                if (buttonClickListener == null) return;
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    buttonClickListener.onPositiveButtonClick(calendar.getTime());
                } else {
                    buttonClickListener.onNegativeButtonClick(calendar.getTime());
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(LABEL))
                .setView(scroll)
                .setPositiveButton(args.getString(POSITIVE_BUTTON), onClick)
                .setNegativeButton(args.getString(NEGATIVE_BUTTON), onClick);
        if (dayAndMonthFormat != null) {
            dayAndMonthFormat.setTimeZone(timeZone);
            // Formatted once from the starting date and not updated as the pickers change, unlike
            // the library's header, which follows the chosen day.
            builder.setMessage(dayAndMonthFormat.format(calendar.getTime()));
        }
        return builder.create();
    }

    public interface OnButtonClickListener {
        void onPositiveButtonClick(Date date);

        void onNegativeButtonClick(Date date);
    }

    /**
     * No neutral button is ever added here and newInstance takes no neutral label, so
     * onNeutralButtonClick is never called, unlike the library.
     */
    public interface OnButtonWithNeutralClickListener extends OnButtonClickListener {
        void onNeutralButtonClick(Date date);
    }

    public static class SimpleDateMonthAndDayFormatException extends Exception {
        public SimpleDateMonthAndDayFormatException(String message) {
            super(message);
        }
    }
}
