package com.squareup.timessquare;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The day number of a calendar cell; Font gives it its own typeface.
 */
public class CalendarCellTextView extends TextView {

    public CalendarCellTextView(Context context) {
        super(context);
    }

    public CalendarCellTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
