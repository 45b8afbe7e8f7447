/*
 * Lists every slot with approval status PENDING, grouped under date headers in date and start-time
 * order, and lets the user send a selection of them through UpdateUserPlanningSlot. onCreate
 * queries the slots and hands them to SlotAdapter, whose selection starts with every slot. Accept
 * checkboxes, shown only when the user country is NL, add slots to that shared selection or remove
 * them. The send button posts the selection behind a progress dialog, and the telephone view opens
 * the dialer with the user's number.
 */
package com.melvovio.boost.ui.main.tabs.calendar;

import android.app.ActionBar;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NavUtils;

import com.melvovio.boost.R;
import com.melvovio.boost.helpers.DialogHelper;
import com.melvovio.boost.helpers.Font;
import com.melvovio.boost.helpers.enitities.Activity;
import com.melvovio.boost.helpers.enitities.UserPlanningSlot;
import com.melvovio.boost.helpers.preferences.UserInfo;
import com.melvovio.boost.helpers.request.UpdateUserPlanningSlot;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class AcceptDeclineActivity extends ListActivity {

  private List<UserPlanningSlot> slots;
  private SlotAdapter adapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_acceptdecline);

    final ActionBar actionBar = getActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    final String sql = "SELECT * FROM " + UserPlanningSlot.getTableName(UserPlanningSlot.class) +
      " WHERE approvalstatus == ?" +
      " ORDER BY DATE(date) ASC, TIME(timefrom) ASC";
    // The date then start-time order matters to SlotAdapter, which inserts a date header only the
    // first time it meets a date, so slots of one day must be adjacent to sit under their own
    // header.
    slots = UserPlanningSlot.findWithQuery(UserPlanningSlot.class, sql, "PENDING");

    // The flag decides whether accept checkboxes appear; without them the selection stays at all
    // pending slots.
    adapter = new SlotAdapter(this, slots, UserInfo.NL.equals(UserInfo.getUserCountry(this)));
    setListAdapter(adapter);

    TextView textView = findViewById(R.id.telephone);
    textView.setText(getString(R.string.Decline_call, UserInfo.getUserTel(this)));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    if (item.getItemId() == android.R.id.home) {
      NavUtils.navigateUpFromSameTask(this);
      result = true;
    } else {
      result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  /**
   * Dispatches on the tapped view's id; ids other than send and telephone do nothing.
   */
  public void click(View v) {
    switch (v.getId()) {
      case R.id.send:
        // An empty selection only shows a toast and sends nothing.
        if (adapter.getSelectedSlots().size() == 0) {
          Toast.makeText(this, R.string.No_slots_selected, Toast.LENGTH_SHORT).show();
          break;
        }
        final ProgressDialog dialog = DialogHelper.getProggressDialog(this);
        dialog.show();
        // Both callbacks dismiss the dialog and leave the screen, so a failed update also closes
        // it with no message from here.
        UpdateUserPlanningSlot.update(this, new UpdateUserPlanningSlot.UpdateListener() {
          @Override
          public void onUpdate() {
            dialog.dismiss();
            onBackPressed();
          }

          @Override
          public void onError() {
            dialog.dismiss();
            onBackPressed();
          }
        }, adapter.getSelectedSlots());
        break;
      case R.id.telephone:
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + UserInfo.getUserTel(this)));
        startActivity(intent);
        break;
      default:
    }
  }

  /**
   * Holds two item kinds in one list, yyyy-MM-dd date strings acting as headers and
   * UserPlanningSlot rows, hence the Object element type.
   */
  private class SlotAdapter extends ArrayAdapter<Object> {

    private LayoutInflater inflater;
    /**
     * Shared with the activity's send action; it begins holding every slot and is changed only by
     * the checkboxes.
     */
    private List<UserPlanningSlot> selectedSlots;
    private DateFormat fromDate;
    private DateFormat toDate;
    private boolean nlUser;

    public SlotAdapter(Context context, List<UserPlanningSlot> slots, boolean nlUser) {
      super(context, 0);
      this.nlUser = nlUser;
      // toDate parses the stored date strings and fromDate renders them as day, short month and
      // year for the headers.
      fromDate = new SimpleDateFormat("d MMM yyyy", getResources().getConfiguration().locale);
      toDate = new SimpleDateFormat("yyyy-MM-dd", getResources().getConfiguration().locale);
      inflater = LayoutInflater.from(context);
      selectedSlots = new ArrayList<>();

      // For slots on days A, A, B the list becomes [A, slot1, slot2, B, slot3]; the contains check
      // is a linear scan, so building takes time quadratic in the slot count.
      List<Object> list = new ArrayList<>();
      for (UserPlanningSlot slot : slots) {
        if (!list.contains(slot.getDate())) {
          list.add(slot.getDate());
        }
        list.add(slot);
        selectedSlots.add(slot);
      }
      addAll(list);
    }

    public List<UserPlanningSlot> getSelectedSlots() {
      return selectedSlots;
    }

    @Override
    public boolean isEnabled(int position) {
      // No row is clickable; the checkboxes are the only interaction.
      return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      Object item = getItem(position);
      View view;
      if (item instanceof String) {
        view = inflater.inflate(R.layout.cell_schedule_date, null);
        try {
          // On a parse failure the header keeps whatever text the layout holds and the trace is
          // printed.
          Date date = toDate.parse((String) item);
          ((TextView) view.findViewById(R.id.tv_text))
            .setText(fromDate.format(date));
        } catch (ParseException ex) {
          ex.printStackTrace();
        }
      } else if (item instanceof UserPlanningSlot) {
        final UserPlanningSlot slot = (UserPlanningSlot) item;
        view = inflater.inflate(R.layout.cell_schedule_slot, null);
        // The time view is shown only when neither end of the slot is "00:00".
        if (!"00:00".equals(slot.getTimefrom()) && !"00:00".equals(slot.getTimeto())) {
          view.findViewById(R.id.time).setVisibility(View.VISIBLE);
        } else {
          view.findViewById(R.id.time).setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.slot))
          .setText(getContext().getString(R.string.Slot, slot.getTimefrom(), slot.getTimeto()));
        ((TextView) view.findViewById(R.id.name))
          .setText(slot.getLocation().getName() + ", " + slot.getLocation().getCity());

        LinearLayout acceptLayout = view.findViewById(R.id.accept_layout);
        if (nlUser) {
          CheckBox checkBox = view.findViewById(R.id.cbAccept);
          acceptLayout.setVisibility(View.VISIBLE);
          // Rows are rebuilt on each call, so the checkbox state is restored from the selection
          // before the listener is attached.
          checkBox.setChecked(selectedSlots.contains(slot));
          checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              // The contains check keeps a slot from entering the selection twice.
              if (isChecked && !selectedSlots.contains(slot)) {
                selectedSlots.add(slot);
              } else if (!isChecked) {
                selectedSlots.remove(slot);
              }
            }
          });
        } else {
          acceptLayout.setVisibility(View.GONE);
        }

        // Joins the slot's activities with ", ", each followed by an optional bracket: salary and
        // duration give "Name (salary - duration)", only duration gives "Name (duration)", neither
        // gives just "Name".
        String act = "";
        boolean deputy = false;
        for (Activity activity : Activity.find(Activity.class, "slot == ?", String.valueOf(slot.getId()))) {
          // One deputy activity is enough to color the whole row with the deputy background.
          if (activity.getDeputy() == 1) {
            deputy = true;
          }
          if (act.length() > 0) {
            act = act + ", ";
          }
          act = act + activity.getName();
          if (activity.getSalaryperhour() != null || activity.getDuration() != null) {
            act = act + " (";
            if (activity.getSalaryperhour() != null) {
              act = act + getString(R.string.salery_per_hour, activity.getSalaryperhour());
            }
            if (activity.getDuration() != null) {
              if (activity.getSalaryperhour() != null) {
                act = act + " - ";
              }
              act = act + activity.getDuration();
            }
            act = act + ")";
          }
        }
        if (deputy) {
          view.findViewById(R.id.slot_view).setBackgroundColor(getResources().getColor(R.color.deputy_color));
        }
        ((TextView) view.findViewById(R.id.act)).setText(act);
        view.findViewById(R.id.act).setVisibility(View.VISIBLE);
      } else {
        view = null;
      }

      // Item types other than String and UserPlanningSlot get an empty placeholder, so a non-null
      // view is always returned.
      if (view == null) {
        view = new View(getContext());
      }

      Font.setFont(view, getContext());
      return view;
    }
  }
}
