/*
 * Builds a fixed grid once after inflation: a row of seven weekday labels and six rows of seven
 * CalendarCellViews. init, which needs the fields that onFinishInflate sets, then fills the title
 * and weekday names and hands each cell to the picker's bindCell, hiding the rows the month does
 * not use.
 */
package com.squareup.timessquare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.boost.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One month of the CalendarPickerView. Child 0 is the title, child 1 the grid; the grid's child 0
 * is the weekday row and the week rows follow it.
 */
public class MonthView extends LinearLayout {

    /**
     * Six rows fit any month: 31 days starting on a row's last day take 1 + 7 + 7 + 7 + 7 + 2
     * days, so six rows.
     */
    private static final int WEEKS = 6;
    private static final int DAYS = 7;

    private TextView title;
    private ViewGroup grid;
    private ViewGroup weekdays;

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = findViewById(R.id.month_title);
        grid = findViewById(R.id.month_grid);
        weekdays = findViewById(R.id.month_weekdays);

        // The labels get their text in init.
        for (int i = 0; i < DAYS; i++) {
            TextView weekday = new TextView(getContext());
            weekday.setGravity(Gravity.CENTER);
            weekday.setTextColor(getResources().getColor(R.color.calendar_text_inactive));
            weekdays.addView(weekday, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        int cellHeight = getResources().getDimensionPixelSize(R.dimen.calendar_cell_size);
        for (int w = 0; w < WEEKS; w++) {
            LinearLayout week = new LinearLayout(getContext());
            week.setOrientation(HORIZONTAL);
            for (int d = 0; d < DAYS; d++) {
                // A width of 0 with weight 1 shares each row evenly among its seven cells.
                week.addView(new CalendarCellView(getContext()), new LayoutParams(0, cellHeight, 1));
            }
            grid.addView(week, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        Font.setFont(title, getContext());
        Font.setFont(weekdays, getContext());
    }

    /**
     * Shows a month; weeks holds its rows of seven days, the first day of a row first.
     */
    void init(Date month, List<List<MonthCellDescriptor>> weeks, Locale locale, CalendarPickerView picker) {
        title.setText(new SimpleDateFormat("MMMM yyyy", locale).format(month));

        DateFormat weekdayFormat = new SimpleDateFormat("EEE", locale);
        // The names come from the first week's dates, so they follow the locale's first day of the
        // week, as the weeks do.
        for (int i = 0; i < DAYS; i++) {
            ((TextView) weekdays.getChildAt(i)).setText(weekdayFormat.format(weeks.get(0).get(i).date));
        }

        for (int w = 0; w < WEEKS; w++) {
            // The weekday row is the grid's child 0, so week w is at w + 1.
            ViewGroup week = (ViewGroup) grid.getChildAt(w + 1);
            if (w < weeks.size()) {
                week.setVisibility(View.VISIBLE);
                for (int d = 0; d < DAYS; d++) {
                    picker.bindCell((CalendarCellView) week.getChildAt(d), weeks.get(w).get(d));
                }
            } else {
                // Hidden rows stay in the grid, so a longer month can use them again when this
                // view is reused.
                week.setVisibility(View.GONE);
            }
        }
    }
}
