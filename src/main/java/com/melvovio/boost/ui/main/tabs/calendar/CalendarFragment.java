/*
 * Shows a CalendarPickerView above a list of approved slots from ScheduleAdapter and keeps the two
 * in step. setup reads the local database: pending slots toggle a banner that opens
 * AcceptDeclineActivity, approved slots fill the list, and approved, pending and deputy days are
 * marked on the calendar. It runs once from init and again whenever SlotsManager's loader reports
 * it has stopped loading. Touching the list expands it and touching the calendar collapses it,
 * tracked in isOpen; picking a date scrolls the list to it, and while the list is open its
 * scrolling drives the calendar to the week of the nearest date header.
 */
package com.melvovio.boost.ui.main.tabs.calendar;

import android.content.Intent;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.melvovio.boost.R;
import com.melvovio.boost.helpers.Logger;
import com.melvovio.boost.helpers.ResizeAnimation;
import com.melvovio.boost.helpers.adapter.ScheduleAdapter;
import com.melvovio.boost.helpers.dialog.CalendarLegend;
import com.melvovio.boost.helpers.enitities.Activity;
import com.melvovio.boost.helpers.enitities.UserPlanningSlot;
import com.melvovio.boost.helpers.managers.SlotsManager;
import com.melvovio.boost.ui.main.MainActivity;
import com.melvovio.boost.ui.main.helpers.BaseCompatTabFragment;
import com.melvovio.boost.ui.main.slot.SlotActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CalendarFragment extends BaseCompatTabFragment {

  private final static String TAG = "CalendarFragment";
  private ScheduleAdapter adapter;
  private CalendarPickerView calendar;
  private ListView dateList;
  /**
   * An empty calendar footer whose height is openHeight minus closedHeight while the list is open
   * and zero otherwise, giving the calendar extra scroll room.
   */
  private View footerview;
  private View acceptPlanning;
  private SimpleDateFormat format;
  /**
   * Guards expand and collapse against repeats and switches on calendar syncing in scrollListener.
   */
  private boolean isOpen = false;

  /**
   * Pixel heights of the list, converted from 70dp collapsed and 340dp open in init.
   */
  private float closedHeight;
  private float openHeight;

  /**
   * Shared by the calendar and the list; returning false lets the touch continue to normal
   * scrolling and date selection.
   */
  private View.OnTouchListener touchListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
      int id = view.getId();
      view.performClick();

      if (id == android.R.id.list && !isOpen) {
        expandListView();
      } else if (id == R.id.calendar_view && isOpen) {
        collapseListView();
      }

      return false;
    }
  };

  /**
   * Only slot rows open SlotActivity; taps on date headers are ignored.
   */
  private AdapterView.OnItemClickListener dateListListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
      Object item = adapterView.getItemAtPosition(pos);
      if (item instanceof UserPlanningSlot) {
        SlotActivity.showSlot(getActivity(), ((UserPlanningSlot) item).getId(), true);
      }
    }
  };

  private CalendarPickerView.OnDateSelectedListener dateListener = new CalendarPickerView.OnDateSelectedListener() {
    @Override
    public void onDateSelected(Date date) {
      // A chosen date collapses the list first so the calendar is fully shown.
      if (isOpen) {
        collapseListView();
      }

      SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
        "d MMM yyyy", getResources().getConfiguration().locale);
      ((MainActivity) getActivity()).setSubtitle(simpleDateFormat.format(date));

      // Scrolls the list so the position ScheduleAdapter reports for the date lands at the top.
      smoothScrollToPositionFromTop(dateList, adapter.getPosition(date));
    }

    @Override
    public void onDateUnselected(Date date) {
    }
  };

  private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
    // Row heights measured from the calendar's first month view on first use; -1 means not yet
    // measured, and later months are assumed to share these sizes.
    int monthLabelHeight = -1;
    int weekLabelHeight = -1;
    int weekDaysHeight = -1;

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      if (isOpen && totalItemCount != 0) {
        Object item;
        // Walks back from the first visible row to the nearest Date header above it; if there is
        // none, nothing is synced.
        int position = firstVisibleItem;
        do {
          item = absListView.getItemAtPosition(position);

          if (!(item instanceof Date)) {
            if (--position < 0) {
              return;
            }
          }
        } while (!(item instanceof Date));

        Date date = (Date) item;
        if (monthLabelHeight == -1) {
          ViewGroup monthView = (ViewGroup) calendar.getChildAt(0);

          View monthLabelView = monthView.getChildAt(0);
          monthLabelHeight = monthLabelView.getHeight();

          ViewGroup weekView = (ViewGroup) monthView.getChildAt(1);

          View weekLabelView = weekView.getChildAt(0);
          weekLabelHeight = weekLabelView.getHeight();

          View weekDaysView = weekView.getChildAt(1);
          weekDaysHeight = weekDaysView.getHeight();
        }
        CalendarPickerView.MonthCellWithMonthIndex monthCell = calendar.getMonthCellWithIndexByDate(date);
        if (monthCell == null) {
          return;
        }
        int index = monthCell.monthIndex;

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // With a 40px month label, 30px week label and 50px week rows, a date in the third week
        // gives 40 + 30 + 2 × 50 = 170, so the month is scrolled 170px above the top and that week
        // shows first, over 100 ms.
        int offset = monthLabelHeight +
          weekLabelHeight + ((cal.get(Calendar.WEEK_OF_MONTH) - 1) * weekDaysHeight);

        calendar.smoothScrollToPositionFromTop(index, -offset, 100);
      }
    }
  };

  @Override
  protected void init() {
    View view = getView();
    format = new SimpleDateFormat("d MMM yyyy", getResources().getConfiguration().locale);
    openHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 340,
      getResources().getDisplayMetrics());
    closedHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70,
      getResources().getDisplayMetrics());
    calendar = view.findViewById(R.id.calendar_view);
    acceptPlanning = view.findViewById(R.id.accept_new);
    dateList = view.findViewById(android.R.id.list);

    footerview = new View(getActivity());
    footerview.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    calendar.addFooterView(footerview);

    calendar.setOnTouchListener(touchListener);
    calendar.setOnDateSelectedListener(dateListener);
    dateList.setOnTouchListener(touchListener);
    dateList.setOnScrollListener(scrollListener);
    dateList.setOnItemClickListener(dateListListener);

    setup();
    // The observer is tied to this fragment's lifecycle; each time loading ends the screen is
    // rebuilt from the database.
    SlotsManager.getManager().loaderData.observe(this, isLoading -> {
      if (!isLoading) {
        setup();
      }
    });
  }

  @Override
  protected void prepareToolbarView(View view) {
    view.findViewById(R.id.ib_legend).setOnClickListener(v -> new CalendarLegend(getActivity()).show());
    view.findViewById(R.id.ib_today).setOnClickListener(v -> calendar.selectDate(Calendar.getInstance().getTime()));
  }

  /**
   * Can run repeatedly: each call replaces the list adapter and re-initializes the calendar. It
   * returns early when the fragment is not added, since resources and the activity are needed
   * below.
   */
  public void setup() {

    Logger.writeLogToFile("setup CalendarFragment started");

    if (!isAdded()) {
      Logger.writeLogToFile("isAdded = false");
      return;
    }

    String sql = "SELECT * FROM " + UserPlanningSlot.getTableName(UserPlanningSlot.class) +
      " WHERE approvalstatus == ?" +
      " ORDER BY DATE(date) ASC, TIME(timefrom) ASC";
    List<UserPlanningSlot> pendingSlots = UserPlanningSlot.findWithQuery(UserPlanningSlot.class, sql, "PENDING");
    if (pendingSlots.size() > 0) {
      Logger.writeLogToFile("setup CalendarFragment 1");
      acceptPlanning.setVisibility(View.VISIBLE);
      acceptPlanning.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          startActivity(new Intent(getActivity(), AcceptDeclineActivity.class));
        }
      });
    } else {
      Logger.writeLogToFile("setup CalendarFragment 2");
      acceptPlanning.setVisibility(View.GONE);
    }

    // The list shows approved slots from the first day of the month two months back onward.
    sql = "SELECT * FROM " + UserPlanningSlot.getTableName(UserPlanningSlot.class) +
      " WHERE approvalstatus == ?" +
      " AND DATE(date) >= DATE('now','start of month','-2 month')" +
      " ORDER BY DATE(date) ASC, TIME(timefrom) ASC";
    List<UserPlanningSlot> approvedSlots = UserPlanningSlot.findWithQuery(UserPlanningSlot.class, sql, "APPROVED");
    Logger.log(Logger.Type.DEBUG, TAG, String.format("slots: %d", approvedSlots.size()));
    Logger.writeLogToFile(String.format("slots: %d", approvedSlots.size()));
    adapter = new ScheduleAdapter(getActivity(), approvedSlots);
    dateList.setAdapter(adapter);


    // The range starts on the first day of the month two months back, at midnight. It
    // ends on the first day of the current month one year ahead (see the year added below).
    Calendar nextYear = Calendar.getInstance();
    final Calendar rangeStart = Calendar.getInstance();
    rangeStart.add(Calendar.MONTH, -2);
    rangeStart.set(Calendar.MINUTE, 0);
    rangeStart.set(Calendar.SECOND, 0);
    rangeStart.set(Calendar.MILLISECOND, 0);
    rangeStart.set(Calendar.HOUR_OF_DAY, 0);
    rangeStart.set(Calendar.DAY_OF_MONTH, 1);
    nextYear.set(Calendar.DAY_OF_MONTH, 1);

    SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd", getResources().getConfiguration().locale);
    // GROUP BY date gives one row per day; if now is in month M, the window runs from the first
    // day of M-6 to the last day of M+5.
    sql = "SELECT * FROM " + UserPlanningSlot.getTableName(UserPlanningSlot.class) +
      " WHERE approvalstatus == ?" +
      " AND DATE(date) >= DATE('now','start of month','-6 month')" +
      " AND DATE(date) <= DATE('now','start of month','+6 month', '-1 day')" +
      " GROUP BY date";
    approvedSlots = UserPlanningSlot.findWithQuery(UserPlanningSlot.class, sql, "APPROVED");
    Logger.log(Logger.Type.DEBUG, TAG, String.format("approved slots: %d", approvedSlots.size()));
    Logger.writeLogToFile(String.format("approved slots: %d", approvedSlots.size()));

    List<Date> approvedDates = new LinkedList<>();
    for (UserPlanningSlot slot : approvedSlots) {
      try {
        Date date = dateParser.parse(slot.getDate());
        // Compares whole days since the epoch, so any time on the range-start day still counts.
        if(TimeUnit.MILLISECONDS.toDays(date.getTime()) >= TimeUnit.MILLISECONDS.toDays(rangeStart.getTimeInMillis())) {
          approvedDates.add(date);
        }
      } catch (ParseException e) {
        Logger.writeLogToFile(e.getMessage());
        e.printStackTrace();
      }
    }

    sql = "SELECT * FROM " + UserPlanningSlot.getTableName(UserPlanningSlot.class) +
      " WHERE approvalstatus == ?" +
      " AND DATE(date) >= DATE('now','start of month','-6 month')" +
      " AND DATE(date) <= DATE('now','start of month','+6 month', '-1 day')" +
      " GROUP BY date";

    List<UserPlanningSlot> pendingSlotList = UserPlanningSlot.findWithQuery(
      UserPlanningSlot.class, sql, "PENDING");

    Logger.writeLogToFile(String.format("pending slots: %d", pendingSlotList.size()));

    List<Date> pendingDates = new ArrayList<>();
    for (UserPlanningSlot slot : pendingSlotList) {
      try {
        Date date = dateParser.parse(slot.getDate());
        // Pending days must fall on or after the range start.
        if(rangeStart.getTimeInMillis() <= date.getTime()) {
          pendingDates.add(date);
        }
      } catch (ParseException e) {
        Logger.writeLogToFile(e.getMessage());
        e.printStackTrace();
      }
    }


    // Collects the slot date of every deputy activity that has a slot, whatever its approval
    // status or range.
    List<Date> deputyDates = new LinkedList<>();
    List<Activity> activities = Activity.find(Activity.class, "deputy = ?", String.valueOf(1));
    for (Activity activity : activities) {
      try {
        if (activity.getSlot() != null) {
          deputyDates.add(dateParser.parse(activity.getSlot().getDate()));
        }
      } catch (Exception e) {
        Logger.writeLogToFile(e.getMessage());
        e.printStackTrace();
      }
    }
    for (Date deputyDate : deputyDates) {
      // remove drops only the first equal Date, which suffices because the grouped query yields
      // each approved day once; deputy days are then marked only as deputy.
      approvedDates.remove(deputyDate);
    }

    // The range ends on the first of the current month one year ahead, keeping the current time of
    // day.
    nextYear.add(Calendar.YEAR, 1);

    calendar.init(rangeStart.getTime(), nextYear.getTime(), getResources().getConfiguration().locale, CalendarCellView.DayMode.None)
      .inMode(CalendarPickerView.SelectionMode.SINGLE)

      .withPendingDates(pendingDates)
      .withApprovedDates(approvedDates)
      .withDeputyDates(deputyDates);

    calendar.selectDate(new Date());

    Logger.writeLogToFile("setup CalendarFragment finished");
  }

  private void expandListView() {
    // The early return keeps repeated touches from restarting the animation.
    if (isOpen) {
      return;
    }
    isOpen = true;

    // With the 340dp and 70dp heights the footer becomes 270dp in pixels.
    footerview.getLayoutParams().height = (int) (openHeight - closedHeight);
    footerview.requestLayout();

    View view = getView().findViewById(android.R.id.list);
    ResizeAnimation anim = new ResizeAnimation(view, (int) openHeight);
    getView().startAnimation(anim);
  }

  private void collapseListView() {
    if (!isOpen) {
      return;
    }
    isOpen = false;

    // Collapsing removes the footer's extra room before the list shrinks back to closedHeight.
    footerview.getLayoutParams().height = 0;
    footerview.requestLayout();

    View view = getView().findViewById(android.R.id.list);
    ResizeAnimation anim = new ResizeAnimation(view, (int) closedHeight);
    getView().startAnimation(anim);
  }

  /**
   * Does nothing when the target row already sits at the top, or lies below the top while the list
   * cannot scroll further down. Otherwise calendar syncing is off until this scroll settles.
   */
  public void smoothScrollToPositionFromTop(final AbsListView view, final int position) {
    View firstChild = getChildAtPosition(view, position);

    if (firstChild != null) {
      int childTop = firstChild.getTop();
      if (childTop == 0 || childTop > 0 && !view.canScrollVertically(1)) {
        return;
      }
    }

    // Once the smooth scroll has stopped, snap to the exact position and give the list back the
    // listener that keeps the calendar in step.
    view.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(final AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
          view.setOnScrollListener(scrollListener);
          new Handler().post(new Runnable() {
            @Override
            public void run() {
              view.setSelection(position);
            }
          });
        }
      }

      @Override
      public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      }
    });

    // The smooth scroll is posted to the main looper so it starts after any pending layout.
    new Handler().post(new Runnable() {
      @Override
      public void run() {
        view.smoothScrollToPositionFromTop(position, 0);
      }
    });
  }

  /**
   * Maps an adapter position to a child index; with the first visible position 10, position 12 is
   * child 2, and rows not laid out give null.
   */
  public View getChildAtPosition(final AdapterView view, final int position) {
    final int index = position - view.getFirstVisiblePosition();
    if ((index < 0) || (index >= view.getChildCount())) {
      return null;
    }
    return view.getChildAt(index);
  }

  /**
   * Adapters match when both are non-null, have equal counts, and each same-typed pair agrees:
   * strings by equals, dates by their formatted day, slots by guid. Pairs of differing types are
   * not compared.
   */
  private boolean compareTwoAdapters(ScheduleAdapter one, ScheduleAdapter two) {
    if (one != null && two != null) {
      int countOne = one.getCount();
      int countTwo = two.getCount();

      if (countOne == countTwo) {
        for (int i = 0; i < countTwo; i++) {
          Object itemOne = one.getItem(i);
          Object itemTwo = two.getItem(i);

          if (String.class.isInstance(itemOne) && String.class.isInstance(itemTwo)) {
            if (!itemOne.equals(itemTwo)) {
              return false;
            }
          } else if (Date.class.isInstance(itemOne) && Date.class.isInstance(itemTwo)) {
            if (!format.format((Date) itemOne).equals(format.format((Date) itemTwo))) {
              return false;
            }
          } else if (UserPlanningSlot.class.isInstance(itemOne) && UserPlanningSlot.class.isInstance(itemTwo)) {
            if (!((UserPlanningSlot) itemOne).getGuid().equals(((UserPlanningSlot) itemTwo).getGuid())) {
              return false;
            }
          }
        }

        return true;
      }
    }

    return false;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_calendar;
  }

  @Override
  protected int getToolbarMenuLayId() {
    return R.layout.menu_calendar;
  }
}
