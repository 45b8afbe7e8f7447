/*
 * Builds a legend for the availability calendar: show() wraps the view from getView() in an alert
 * dialog with a title and an OK button, and getView() inflates the legend layout and sets up three
 * sample calendar cells as an available, an unavailable and an unknown day.
 */
package com.melvovio.boost.helpers.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.MonthCellDescriptor;
import com.melvovio.boost.R;

/**
 * A dialog showing a legend for the availability view of a certain user.
 */
public class AvailabilityLegend {

    private Context context;

    /**
     * Constructor for the availability legend.
     *
     * @param context  context to use
     */
    public AvailabilityLegend(Context context) {
        this.context = context;
    }

    /**
     * Each call inflates a fresh legend view and builds a new dialog; the OK button has no
     * listener, so pressing it only closes the dialog.
     */
    public void show() {
        new AlertDialog.Builder(context)
                .setView(getView())
                .setTitle(R.string.Legend)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private View getView() {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_availability_legend, null);

        CalendarCellView availableCell = v.findViewById(R.id.available);
        CalendarCellView unavailableCell = v.findViewById(R.id.unavailable);
        CalendarCellView unknownCell = v.findViewById(R.id.unknown);

        // All three sample cells get the same day mode, sample number, selectable state and
        // current-month flag, so they differ only in the availability image set on each.
        availableCell.setMode(CalendarCellView.DayMode.Day);
        availableCell.setImage(MonthCellDescriptor.Availability.Available);
        availableCell.setText("9");
        availableCell.setSelectable(true);
        availableCell.setCurrentMonth(true);

        unavailableCell.setMode(CalendarCellView.DayMode.Day);
        unavailableCell.setImage(MonthCellDescriptor.Availability.Unavailable);
        unavailableCell.setText("9");
        unavailableCell.setSelectable(true);
        unavailableCell.setCurrentMonth(true);

        unknownCell.setMode(CalendarCellView.DayMode.Day);
        unknownCell.setImage(MonthCellDescriptor.Availability.None);
        unknownCell.setText("9");
        unknownCell.setSelectable(true);
        unknownCell.setCurrentMonth(true);

        return v;
    }
}
