/*
 * Flattens planning slots into a list with three row kinds: a week heading string, a Date day
 * heading and the slot itself. The constructor builds the mixed list in the given slot order and
 * adds each heading only the first time it appears, so slots need to arrive sorted by date for
 * headings to sit above their rows. getView inflates a row per item type, getPosition finds a day
 * heading, and only slot rows are enabled.
 */
package com.melvovio.boost.helpers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melvovio.boost.R;
import com.melvovio.boost.helpers.Font;
import com.melvovio.boost.helpers.enitities.Activity;
import com.melvovio.boost.helpers.enitities.UserPlanningSlot;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class ScheduleAdapter extends ArrayAdapter<Object>{

	public static final String ZERO_TIME = "00:00"; 
	private LayoutInflater inflater;
	
	private DateFormat fromDate;
	private DateFormat toDate;

	/**
	 * A slot with an unparsable date is skipped entirely. Dates are equal by millisecond value, so
	 * slots on the same parsed day share one Date row. The week title is filled with the
	 * week-of-year and the year.
	 */
	public ScheduleAdapter(Context context, List<UserPlanningSlot> slots) {
		super(context, 0);
		
		fromDate = new SimpleDateFormat("d MMM yyyy", context.getResources().getConfiguration().locale);
		toDate = new SimpleDateFormat("yyyy-MM-dd", context.getResources().getConfiguration().locale);
		inflater = LayoutInflater.from(context);
		final List<Object> subItems = new ArrayList<Object>();
		for (UserPlanningSlot slot : slots) {
			try {
				Date date = toDate.parse(slot.getDate());
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				String title = context.getString(R.string.Week_schedule, 
										String.valueOf(cal.get(Calendar.WEEK_OF_YEAR)),
										String.valueOf(cal.get(Calendar.YEAR))
										);
				
				if (!subItems.contains(title)) {
					subItems.add(title);
				}
				if (!subItems.contains(date)) {
					subItems.add(date);
				}
				
				subItems.add(slot);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		addAll(subItems);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Object o = getItem(position);
		if (o instanceof String) {
			convertView = inflater.inflate(R.layout.cell_schedule_week, null);
			final String s = (String) o;
			final TextView tv = convertView.findViewById(R.id.tv_text);
			tv.setText(s);
		} else if (o instanceof Date) {
			convertView = inflater.inflate(R.layout.cell_schedule_date, null);
			final Date day = (Date) o;
			final TextView tv = convertView.findViewById(R.id.tv_text);
			String date = fromDate.format(day);
			tv.setText(date);
		} else if (o instanceof UserPlanningSlot) {
			final UserPlanningSlot slot = (UserPlanningSlot) o;
			convertView = inflater.inflate(R.layout.cell_schedule_slot, null);

			// The time label is shown only when neither bound is 00:00.
			if (!ZERO_TIME.equals(slot.getTimefrom())
					&& !ZERO_TIME.equals(slot.getTimeto())) 
				convertView.findViewById(R.id.time).setVisibility(View.VISIBLE);
			else 
				convertView.findViewById(R.id.time).setVisibility(View.GONE);

			final TextView slot_tv = convertView.findViewById(R.id.slot);
			slot_tv.setText(getContext().getString(R.string.Slot, slot.getTimefrom(), slot.getTimeto()));

			final TextView name_tv = convertView.findViewById(R.id.name);
			name_tv.setText(slot.getLocation().getName() +", "+ slot.getLocation().getCity());

			final StringBuilder str = new StringBuilder();
			// Queries this slot's activities on each bind. Any activity with deputy set to 1
			// colours the whole slot row.
			final List<Activity> activities = Activity.find(Activity.class, "slot == ?", String.valueOf(slot.getId()));
			for (Activity activity : activities) {
				if (str.length() > 0) str.append(", ");
				str.append(activity.getName());
				

				if(activity.getDeputy() == 1){
					convertView.findViewById(R.id.slot_view).setBackgroundColor(convertView.getResources().getColor(R.color.deputy_color));
				}
				
				// Adds salary and duration in parentheses after the name, with a dash only when
				// both exist and no brackets when neither does.
				if (!(activity.getSalaryperhour() == null && activity.getDuration() == null)) str.append(" (");
				if (activity.getSalaryperhour() != null) str.append(getContext().getString(R.string.salery_per_hour, activity.getSalaryperhour()));
				if (activity.getDuration() != null) {
					if (activity.getSalaryperhour() != null) str.append(" - ");
					str.append(activity.getDuration());
				}
				if (!(activity.getSalaryperhour() == null && activity.getDuration() == null)) str.append(")");
			}
			final TextView act_tv = convertView.findViewById(R.id.act);
			act_tv.setText(str.toString());
		}
		
		if (convertView == null) convertView = new View(getContext());
		Font.setFont(convertView, getContext());
		return convertView;
	}
	
	/**
	 * Returns the index of the first day heading with the same day of year, ignoring the year, or
	 * -1 when none matches.
	 */
	public int getPosition(final Date d) {
		final Calendar cal1 = Calendar.getInstance();
		cal1.setTime(d);
		final int count = getCount();
		for (int i = 0; i < count; i++) {
			final Object item = getItem(i);
			if (item instanceof Date) {
				final Date d1 = (Date) item;
				final Calendar cal2 = Calendar.getInstance();
				cal2.setTime(d1);
				if (cal2.get(Calendar.DAY_OF_YEAR) == cal1.get(Calendar.DAY_OF_YEAR)) 
					return i;
			}
		}
		return -1;
	}

	@Override
	public boolean isEnabled(int position) {
		final Object o = getItem(position);
		return o instanceof UserPlanningSlot;
	}
}
