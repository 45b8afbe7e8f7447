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

    /**
     * Must be able to host an AlertDialog.
     */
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
     * A fresh view is inflated on each call. The OK button has no listener and only closes the
     * dialog.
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

        // The layout must hold CalendarCellViews with these three ids, or the casts fail.
        CalendarCellView calendarCellView1 = (CalendarCellView) v.findViewById(R.id.available);
        CalendarCellView calendarCellView2 = (CalendarCellView) v.findViewById(R.id.unavailable);
        CalendarCellView calendarCellView3 = (CalendarCellView) v.findViewById(R.id.unknown);

        // All three samples share the day mode, the "9" label and the flags, so they differ only
        // in their availability image.
        calendarCellView1.setMode(CalendarCellView.DayMode.Day);
        calendarCellView1.setImage(MonthCellDescriptor.Availability.Available);
        calendarCellView1.setText("9");
        calendarCellView1.setSelectable(true);
        calendarCellView1.setCurrentMonth(true);

        calendarCellView2.setMode(CalendarCellView.DayMode.Day);
        calendarCellView2.setImage(MonthCellDescriptor.Availability.Unavailable);
        calendarCellView2.setText("9");
        calendarCellView2.setSelectable(true);
        calendarCellView2.setCurrentMonth(true);

        calendarCellView3.setMode(CalendarCellView.DayMode.Day);
        calendarCellView3.setImage(MonthCellDescriptor.Availability.None);
        calendarCellView3.setText("9");
        calendarCellView3.setSelectable(true);
        calendarCellView3.setCurrentMonth(true);

        return v;
    }
}
