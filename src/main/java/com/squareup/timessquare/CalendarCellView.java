package com.squareup.timessquare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melvovio.boost.R;

/**
 * A day of the calendar: the day number over the day's availability (one block per day, or three
 * stripes for morning, afternoon and evening), on a background that marks pending, approved and
 * deputy days. A selected cell gets a frame.
 */
public class CalendarCellView extends FrameLayout {

    public enum DayMode {
        /**
         * No availability is shown.
         */
        None,
        /**
         * Morning, afternoon and evening are shown as three stripes.
         */
        DayPart,
        /**
         * The whole day is shown as one block.
         */
        Day
    }

    private final TextView text;
    private final View parts;
    private final View morning;
    private final View afternoon;
    private final View evening;

    private DayMode mode = DayMode.None;
    private MonthCellDescriptor.DayAvailability availability = new MonthCellDescriptor.DayAvailability();
    private boolean selectable;
    private boolean currentMonth = true;
    private boolean approved;
    private boolean pending;
    private boolean deputy;

    public CalendarCellView(Context context) {
        this(context, null);
    }

    public CalendarCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.calendar_cell, this, true);
        text = findViewById(R.id.calendar_cell_text);
        parts = findViewById(R.id.calendar_cell_parts);
        morning = findViewById(R.id.calendar_cell_morning);
        afternoon = findViewById(R.id.calendar_cell_afternoon);
        evening = findViewById(R.id.calendar_cell_evening);
        setForeground(getResources().getDrawable(R.drawable.calendar_day_frame));
        setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.calendar_cell_size));
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.calendar_cell_size));
        Font.setFont(text, context);
        refresh();
    }

    public void setMode(DayMode mode) {
        this.mode = mode;
        refresh();
    }

    /**
     * Gives all three parts of the day the same availability.
     */
    public void setImage(MonthCellDescriptor.Availability availability) {
        MonthCellDescriptor.DayAvailability dayAvailability = new MonthCellDescriptor.DayAvailability();
        dayAvailability.morning = availability;
        dayAvailability.afternoon = availability;
        dayAvailability.evening = availability;
        setImage(dayAvailability);
    }

    void setImage(MonthCellDescriptor.DayAvailability availability) {
        this.availability = availability;
        refresh();
    }

    public void setText(CharSequence value) {
        text.setText(value);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        refresh();
    }

    public void setCurrentMonth(boolean currentMonth) {
        this.currentMonth = currentMonth;
        refresh();
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
        refresh();
    }

    public void setPending(boolean pending) {
        this.pending = pending;
        refresh();
    }

    public void setDeputy(boolean deputy) {
        this.deputy = deputy;
        refresh();
    }

    private void refresh() {
        // A day with pending planning shows that first, as it still waits for an answer.
        int background = R.color.calendar_day_background;
        if (pending) background = R.color.calendar_pending;
        else if (deputy) background = R.color.calendar_deputy;
        else if (approved) background = R.color.calendar_approved;
        setBackgroundColor(getResources().getColor(background));

        parts.setVisibility(mode == DayMode.None ? View.GONE : View.VISIBLE);
        // In Day mode the afternoon stands for the whole day, as in the availability panel.
        morning.setVisibility(mode == DayMode.DayPart ? View.VISIBLE : View.GONE);
        evening.setVisibility(mode == DayMode.DayPart ? View.VISIBLE : View.GONE);
        morning.setBackgroundColor(getResources().getColor(color(availability.morning)));
        afternoon.setBackgroundColor(getResources().getColor(color(availability.afternoon)));
        evening.setBackgroundColor(getResources().getColor(color(availability.evening)));

        text.setTextColor(getResources().getColor(currentMonth && selectable ? R.color.calendar_text : R.color.calendar_text_inactive));
    }

    private static int color(MonthCellDescriptor.Availability availability) {
        if (availability == MonthCellDescriptor.Availability.Available) return R.color.calendar_available;
        if (availability == MonthCellDescriptor.Availability.Unavailable) return R.color.calendar_unavailable;
        return R.color.calendar_unknown;
    }
}
