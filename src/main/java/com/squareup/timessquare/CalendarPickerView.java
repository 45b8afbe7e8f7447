package com.squareup.timessquare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melvovio.boost.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A scrolling list of months (one MonthView per month) from which the user picks a day. Days are
 * marked as pending, approved or deputy days, and show their availability when the day mode asks
 * for it. Only a tap on a day calls the OnDateSelectedListener; selectDate does not.
 */
public class CalendarPickerView extends ListView {

    public enum SelectionMode {
        /**
         * One day at a time is selected.
         */
        SINGLE
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);

        void onDateUnselected(Date date);
    }

    /**
     * A day's cell with the position of its month in the list.
     */
    public static class MonthCellWithMonthIndex {
        public MonthCellDescriptor cell;
        public int monthIndex;

        MonthCellWithMonthIndex(MonthCellDescriptor cell, int monthIndex) {
            this.cell = cell;
            this.monthIndex = monthIndex;
        }
    }

    /**
     * Returned by init to set the selection mode and the marked days.
     */
    public class FluentInitializer {

        public FluentInitializer inMode(SelectionMode mode) {
            selectionMode = mode;
            adapter.notifyDataSetChanged();
            return this;
        }

        public FluentInitializer withPendingDates(List<Date> dates) {
            addDays(pendingDays, dates);
            return this;
        }

        public FluentInitializer withApprovedDates(List<Date> dates) {
            addDays(approvedDays, dates);
            return this;
        }

        public FluentInitializer withDeputyDates(List<Date> dates) {
            addDays(deputyDays, dates);
            return this;
        }
    }

    private final MonthAdapter adapter = new MonthAdapter();
    /**
     * The first day of each month shown, and per month its weeks of seven days.
     */
    private final List<Date> months = new ArrayList<>();
    private final List<List<List<MonthCellDescriptor>>> cells = new ArrayList<>();
    // Marked days are kept by their midnight in milliseconds.
    private final Set<Long> pendingDays = new HashSet<>();
    private final Set<Long> approvedDays = new HashSet<>();
    private final Set<Long> deputyDays = new HashSet<>();
    private final Map<Long, MonthCellDescriptor.DayAvailability> availability = new HashMap<>();
    private Locale locale = Locale.getDefault();
    private CalendarCellView.DayMode dayMode = CalendarCellView.DayMode.None;
    private SelectionMode selectionMode = SelectionMode.SINGLE;
    private Date selectedDate;
    private OnDateSelectedListener dateListener;

    private final OnClickListener cellClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            handleClick((MonthCellDescriptor) v.getTag());
        }
    };

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setDividerHeight(0);
        // The day cells handle taps, so a month row shows no highlight of its own.
        setSelector(android.R.color.transparent);
        setBackgroundColor(getResources().getColor(R.color.calendar_background));
    }

    /**
     * Shows the months from min's month on; min is the first day that can be picked and max the
     * first day that can't (max's month is shown only if a day of it can be picked). Clears the
     * selection and all marks, and keeps the listener.
     */
    public FluentInitializer init(Date min, Date max, Locale locale, CalendarCellView.DayMode dayMode) {
        this.locale = locale;
        this.dayMode = dayMode;
        selectionMode = SelectionMode.SINGLE;
        selectedDate = null;
        pendingDays.clear();
        approvedDays.clear();
        deputyDays.clear();
        availability.clear();
        months.clear();
        cells.clear();

        Calendar minCal = Calendar.getInstance(locale);
        minCal.setTime(min);
        setMidnight(minCal);
        Calendar maxCal = Calendar.getInstance(locale);
        maxCal.setTime(max);
        setMidnight(maxCal);

        Calendar last = (Calendar) maxCal.clone();
        last.add(Calendar.DAY_OF_MONTH, -1);
        Calendar month = (Calendar) minCal.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        while (month.get(Calendar.YEAR) < last.get(Calendar.YEAR)
                || (month.get(Calendar.YEAR) == last.get(Calendar.YEAR) && month.get(Calendar.MONTH) <= last.get(Calendar.MONTH))) {
            months.add(month.getTime());
            cells.add(getMonthCells(month, minCal, maxCal));
            month.add(Calendar.MONTH, 1);
        }

        if (getAdapter() == null) {
            setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        return new FluentInitializer();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    /**
     * Selects the day and shows its month, without calling the listener. A day that can't be
     * picked is ignored.
     */
    public void selectDate(Date date) {
        final MonthCellWithMonthIndex monthCell = getMonthCellWithIndexByDate(date);
        if (monthCell == null || !monthCell.cell.selectable) return;
        selectedDate = monthCell.cell.date;
        adapter.notifyDataSetChanged();
        post(new Runnable() {
            @Override
            public void run() {
                setSelection(monthCell.monthIndex);
            }
        });
    }

    /**
     * Midnight of the selected day, or null.
     */
    public Date getSelectedDate() {
        return selectedDate;
    }

    /**
     * Scrolls smoothly to the day's month, its top yOffset pixels below the top of the list (so a
     * negative offset scrolls further into the month).
     */
    public void scrollToDate(Date date, int yOffset) {
        MonthCellWithMonthIndex monthCell = getMonthCellWithIndexByDate(date);
        if (monthCell != null) {
            smoothScrollToPositionFromTop(monthCell.monthIndex, yOffset);
        }
    }

    /**
     * Replaces the availability of the days; a day missing from the map shows no availability
     * data.
     */
    public void setAvailibility(HashMap<Date, MonthCellDescriptor.DayAvailability> availability) {
        this.availability.clear();
        for (Map.Entry<Date, MonthCellDescriptor.DayAvailability> entry : availability.entrySet()) {
            this.availability.put(dayKey(entry.getKey()), entry.getValue());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The day's cell in its own month, or null when the day is outside the months shown.
     */
    public MonthCellWithMonthIndex getMonthCellWithIndexByDate(Date date) {
        long key = dayKey(date);
        for (int m = 0; m < cells.size(); m++) {
            for (List<MonthCellDescriptor> week : cells.get(m)) {
                for (MonthCellDescriptor cell : week) {
                    if (cell.currentMonth && cell.date.getTime() == key) {
                        return new MonthCellWithMonthIndex(cell, m);
                    }
                }
            }
        }
        return null;
    }

    void bindCell(CalendarCellView view, MonthCellDescriptor cell) {
        long key = cell.date.getTime();
        // Days of the neighbouring months show only their number.
        boolean marked = cell.currentMonth;
        MonthCellDescriptor.DayAvailability dayAvailability = availability.get(key);

        view.setTag(cell);
        view.setOnClickListener(cellClickListener);
        view.setText(String.valueOf(cell.value));
        view.setCurrentMonth(cell.currentMonth);
        view.setSelectable(cell.selectable);
        view.setMode(marked ? dayMode : CalendarCellView.DayMode.None);
        view.setImage(dayAvailability != null ? dayAvailability : new MonthCellDescriptor.DayAvailability());
        view.setPending(marked && pendingDays.contains(key));
        view.setApproved(marked && approvedDays.contains(key));
        view.setDeputy(marked && deputyDays.contains(key));
        view.setSelected(marked && selectedDate != null && selectedDate.getTime() == key);
    }

    private void handleClick(MonthCellDescriptor cell) {
        if (!cell.selectable) return;
        Date oldDate = selectedDate;
        selectedDate = cell.date;
        adapter.notifyDataSetChanged();
        if (dateListener != null) {
            if (oldDate != null) dateListener.onDateUnselected(oldDate);
            dateListener.onDateSelected(cell.date);
        }
    }

    private void addDays(Set<Long> days, List<Date> dates) {
        for (Date date : dates) {
            days.add(dayKey(date));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The weeks of the month, each of seven days from the locale's first day of the week, so the
     * first and last week hold days of the neighbouring months.
     */
    private List<List<MonthCellDescriptor>> getMonthCells(Calendar month, Calendar minCal, Calendar maxCal) {
        List<List<MonthCellDescriptor>> weeks = new ArrayList<>();
        Calendar cal = (Calendar) month.clone();
        int offset = cal.getFirstDayOfWeek() - cal.get(Calendar.DAY_OF_WEEK);
        if (offset > 0) offset -= 7;
        cal.add(Calendar.DAY_OF_MONTH, offset);
        do {
            List<MonthCellDescriptor> week = new ArrayList<>();
            for (int d = 0; d < 7; d++) {
                boolean currentMonth = cal.get(Calendar.MONTH) == month.get(Calendar.MONTH);
                boolean selectable = currentMonth && !cal.before(minCal) && cal.before(maxCal);
                week.add(new MonthCellDescriptor(cal.getTime(), cal.get(Calendar.DAY_OF_MONTH), currentMonth, selectable));
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
            weeks.add(week);
        } while (cal.get(Calendar.MONTH) == month.get(Calendar.MONTH));
        return weeks;
    }

    private static long dayKey(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        setMidnight(cal);
        return cal.getTimeInMillis();
    }

    private static void setMidnight(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    private class MonthAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return months.size();
        }

        @Override
        public Object getItem(int position) {
            return months.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MonthView monthView = (MonthView) convertView;
            if (monthView == null) {
                monthView = (MonthView) LayoutInflater.from(getContext()).inflate(R.layout.month_view, parent, false);
            }
            monthView.init(months.get(position), cells.get(position), locale, CalendarPickerView.this);
            return monthView;
        }
    }
}
