/*
 * Shows one planning slot's activities from the local database, each followed by its tasks that
 * still need completing, and lets the user complete a task by ticking its checkbox. The slot id
 * and an expense flag come from the fragment arguments. Each resume rebuilds the list and asks the
 * server to refresh the slot; when that answers, expenses may be loaded once and the list is
 * rebuilt again. Ticking a box runs several checks and a confirm dialog. A worker thread then
 * uploads the task's unsent pictures, surveys and expenses, waits on a shared counter and error
 * flag, and sends a time tracking request that marks the task completed. The options menu starts
 * the slot's instruction download, and a status line reports its progress.
 */
package com.melvovio.boost.ui.main.slot.tabs.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.boost.R;
import com.melvovio.boost.helpers.Internet;
import com.melvovio.boost.helpers.Logger;
import com.melvovio.boost.helpers.enitities.Activity;
import com.melvovio.boost.helpers.enitities.Expense;
import com.melvovio.boost.helpers.enitities.Location;
import com.melvovio.boost.helpers.enitities.Picture;
import com.melvovio.boost.helpers.enitities.PictureData;
import com.melvovio.boost.helpers.enitities.PictureDatas;
import com.melvovio.boost.helpers.enitities.Surveyquestion;
import com.melvovio.boost.helpers.enitities.Surveyquestionanswer;
import com.melvovio.boost.helpers.enitities.Surveysubmission;
import com.melvovio.boost.helpers.enitities.Task;
import com.melvovio.boost.helpers.enitities.UserPlanningSlot;
import com.melvovio.boost.helpers.enitities.enums.TaskTypes;
import com.melvovio.boost.helpers.instructions.Instruction;
import com.melvovio.boost.helpers.instructions.InstructionReceiver;
import com.melvovio.boost.helpers.instructions.InstructionsUtil;
import com.melvovio.boost.helpers.preferences.Credentials;
import com.melvovio.boost.helpers.preferences.UserInfo;
import com.melvovio.boost.helpers.request.CreateExpenseRequest;
import com.melvovio.boost.helpers.request.CreatePictureRequest;
import com.melvovio.boost.helpers.request.CreateSurveyRequest;
import com.melvovio.boost.helpers.request.CreateTimetrackingRequest;
import com.melvovio.boost.helpers.request.GetPlanningRequest;
import com.melvovio.boost.helpers.request.GetPlanningWithIdRequest;
import com.melvovio.boost.helpers.request.UpdateSurveyRequest;
import com.melvovio.boost.helpers.request.util.RequestListener;
import com.melvovio.boost.helpers.request.util.TaskExpensesLoader;
import com.melvovio.boost.ui.main.helpers.BoostListFragment;
import com.melvovio.boost.ui.main.slot.tabs.activities.tasks.ElearningActivity;
import com.melvovio.boost.ui.main.slot.tabs.activities.tasks.SinglePictureActivity;
import com.melvovio.boost.ui.main.slot.tabs.activities.tasks.expenses.ExpenseListActivity;
import com.melvovio.boost.ui.main.slot.tabs.activities.tasks.survey.SurveyListActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list behind this fragment mixes Activity headers and Task rows in one List<Object>. The
 * adapter tells them apart by instanceof, so only these two types render as real rows.
 */
@SuppressWarnings({"WeakerAccess"})
public final class ActivitiesFragment extends BoostListFragment
        implements GetPlanningRequest.PlanningListener, InstructionReceiver.Callback {

    // Argument keys, written by newInstance and read back in onCreate.
    private static final String ID = "ID";
    private static final String LOAD_EXPENSES = "LOAD_EXPENSES";

    private static final String TAG = "ActivitiesFragment";

    // Created in onCreate only when the fragment is not retained. The refresh callbacks and the
    // task-completion flow all show or dismiss this one dialog.
    private ProgressDialog progressDialog;

    // State fields
    private long id;
    // True only until the first successful refresh has started the expense loads; loadExpenses()
    // then clears it.
    private boolean loadExpenses;
    // Reloaded from the database by every setupList call. It is null when no slot row has the id,
    // and then onResume sends no refresh.
    private UserPlanningSlot slot;

    // The values go into the arguments bundle rather than fields, so they are still there when the
    // framework re-creates the fragment and onCreate runs again.
    public static ActivitiesFragment newInstance(long slotId, boolean loadExpenses) {
        ActivitiesFragment result = new ActivitiesFragment();

        Bundle args = new Bundle();
        args.putLong(ID, slotId);
        args.putBoolean(LOAD_EXPENSES, loadExpenses);
        result.setArguments(args);

        return result;
    }

    // The framework re-instantiates fragments through the public no-argument constructor, so all
    // setup comes from the arguments instead.
    public ActivitiesFragment() {
        /*required empty constructor*/
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments, id stays 0 and loadExpenses false, so the list finds no activities.
        if (args != null) {
            id = args.getLong(ID, 0);
            loadExpenses = args.getBoolean(LOAD_EXPENSES, false);
        }

        // isRetained() reflects setRetained(true) from onCreateView, which runs only when an
        // already inflated view is reused.
        if (!isRetained()) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.Loading));
            // Not cancelable, so only onComplete, onError or the completion flow's own callbacks
            // can close it.
            progressDialog.setCancelable(false);
        }

        setHasOptionsMenu(true);
        // A new receiver is registered on every onCreate for the instruction update action.
        // onDestroy unregisters it from the same activity.
        instructionReceiver = new InstructionReceiver(this);
        getActivity().registerReceiver(instructionReceiver, new IntentFilter("com.melvovio.boost.updateinstruction"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(instructionReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused. A reused view is detached from its old parent
        // first, because Android rejects adding a view that already has a parent.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_slot_activities, container, false);
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
            setRetained(true);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Building the list here sets slot before onResume reads it.
        setupList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (isRetained()) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so changes made in the survey, expense or picture
        // screens launched from a row show up on return.
        setupList();

        // The request is sent even when offline, but the dialog is shown only when connected;
        // onComplete and onError dismiss it only if it is showing.
        if (slot != null && slot.getSlotid() != null) {
            if (Internet.isConnected(getActivity())) {
                progressDialog.show();
            }
            GetPlanningWithIdRequest.getPlanning(getActivity(), slot.getSlotid(), this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onComplete() {
        // The planning answer can arrive after the fragment has been detached, when getActivity()
        // would be null; the guard skips all UI work then.
        if (isAdded()) {
            // The expense loads are started here; they finish in the background.
            if (loadExpenses) {
                loadExpenses();
            }

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            setupList();
        }
    }

    @Override
    public void onError() {
        // A failed refresh only closes the dialog; the list keeps the local data it already shows.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // On any broadcast it asks for the slot's planning again with this fragment as listener, so
    // slot must be non-null when it fires.
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GetPlanningWithIdRequest.getPlanning(getActivity(), slot.getSlotid(), ActivitiesFragment.this);
        }
    };

    // The rows follow activity order, each header followed by its tasks. Tasks with the status
    // "does not need to be completed" are left out.
    private void setupList() {
        slot = UserPlanningSlot.findById(UserPlanningSlot.class, id);
        List<Object> objects = new ArrayList<>();
        List<Activity> activities = Activity.find(Activity.class, "slot = ?", Long.toString(id));
        for (Activity activity : activities) {
            objects.add(activity);

            String tasks = Task.getTableName(Task.class);
            // In SQLite, "ordervalue +0" sorts the column as a number. Values "10" and "2" come
            // out as 2 then 10, not in text order.
            List<Task> activeTasks = Task
                    .findWithQuery(Task.class, "SELECT * FROM " + tasks + " WHERE activity = ? and taskstatus != ? ORDER BY ordervalue +0 ASC",
                            Long.toString(activity.getId()), "does not need to be completed");
            objects.addAll(activeTasks);
        }

        // A fresh adapter replaces the old one on every call instead of updating it in place.
        setListAdapter(new ActivityAdapter(getActivity(), objects));
    }

    // Maps a task type to the screen that handles it. Plain tasks, check-in, check-out and unknown
    // types get null. The task type must not be null, since equals is called on it.
    private Intent getIntent(Task task, boolean checked) {
        Intent result = null;

        String type = task.getTasktype();
        if (type.equals(TYPE_TASK)) {
        } else if (type.equals(TYPE_SURVEY)) {
            result = new Intent(getActivity(), SurveyListActivity.class);
        } else if (type.equals(TYPE_EXPENSE)) {
            result = new Intent(getActivity(), ExpenseListActivity.class);
        } else if (type.equals(TYPE_CHECKIN) || type.equals(TYPE_CHECKOUT)) {
        } else if (type.equals(TYPE_PICTURE)) {
            result = new Intent(getActivity(), SinglePictureActivity.class);
        } else if (type.equals(TYPE_ELEARNING)) {
            result = new Intent(getActivity(), ElearningActivity.class);
        }

        if (result != null) {
            // The target screen receives the task's local database id, not the server task id,
            // plus whether the box is ticked.
            result.putExtra("id", task.getId());
            result.putExtra("completed", checked);
        }

        return result;
    }

    // Offers to report a check-in or check-out by SMS. The message text depends on the task type.
    private void showSmsDialog(final Task task) {
        final boolean isCheckIn = task.getTasktype().equals(TYPE_CHECKIN);
        new AlertDialog.Builder(getActivity())
                .setMessage(isCheckIn ? R.string.Please_use_SMS_to_check_in : R.string.Please_use_SMS_to_check_out)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.Send_SMS_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The slot is read again by id to get its location name. The message
                        // combines the user's stored e-mail with that name and is handed to the
                        // messaging app through an ACTION_SENDTO smsto: intent.
                        Location loc = UserPlanningSlot.findById(UserPlanningSlot.class, id).getLocation();
                        String name = Credentials.getEmail(getActivity());
                        String message = getString(isCheckIn ? R.string.arrived_at : R.string.just_left, name, loc.getName());
                        Uri uri = Uri.parse("smsto:3669");
                        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                        i.putExtra("sms_body", message);
                        startActivity(i);
                    }
                })
                .show();
    }

    // Returns true when the task's required content exists. Surveys need at least one submission
    // unless the task does not need completing, and pictures need at least one picture. When this
    // returns false it has already opened the task's screen or a dialog, and the caller unticks
    // the box.
    private boolean isCompleted(final Task task, final CompoundButton checkBox) {
        String type = task.getTasktype();
        if (type.equals(TYPE_SURVEY)) {
            // The counts match on the server task id (getTaskid), not on the local row id.
            long count = Surveysubmission.count(Surveysubmission.class, "taskid = ?", new String[]{String.valueOf(task.getTaskid())});
            if (count <= 0 && !task.doesNotNeedToBeCompleted()) {
                Intent intent = getIntent(task, false);
                if (intent != null) {
                    startActivity(intent);
                }

                return false;
            }
        } else if (type.equals(TYPE_EXPENSE)) {
            long count = Expense.count(Expense.class, "taskid = ?", new String[]{String.valueOf(task.getTaskid())});
            if (count <= 0) {
                // An expense task can be finished with no expenses, but only through this dialog;
                // the caller still unticks the box right after this returns false.
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.No_expenses_do_complete)
                        .setPositiveButton(R.string.Finish, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                checkBox.setClickable(false);
                                // The listener is removed before ticking the box. Otherwise
                                // setChecked(true) would start the whole confirm-and-upload flow
                                // again.
                                checkBox.setOnCheckedChangeListener(null);
                                checkBox.setChecked(true);
                                task.updateTimestamplastlocalupdate();
                                task.setCompleted();
                                String guid = task.getGuid();
                                // A null listener means nothing here reacts to the result of the
                                // time tracking request.
                                CreateTimetrackingRequest.create(getActivity(), guid, null);
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show();

                return false;
            }
        } else if (type.equals(TYPE_PICTURE)) {
            long count = Picture.count(Picture.class, "taskid = ?", new String[]{String.valueOf(task.getTaskid())});
            if (count <= 0) {
                Intent intent = getIntent(task, false);
                if (intent != null) {
                    startActivity(intent);
                }

                return false;
            }
        }

        return true;
    }

    // Returns false, after an alert, only when the slot date is later than now. The date is parsed
    // as yyyy-MM-dd, which gives midnight at the start of that day. A slot dated today therefore
    // passes, while one dated tomorrow is refused with its date shown as dd/MM/yy. Any exception,
    // including a null slot or an unparsable date, lets the check pass.
    private boolean isValidDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", getResources().getConfiguration().locale);
        SimpleDateFormat source = new SimpleDateFormat("yyyy-MM-dd", getResources().getConfiguration().locale);
        // Check if date is in future
        try {
            Date date = source.parse(slot.getDate());
            if (date.getTime() > System.currentTimeMillis()) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.only_complete_task_on, sdf.format(date)))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    private void loadExpenses() {
        final List<Task> tasks = new LinkedList<>();
        // Collects every task of the slot's activities, including those hidden from the list; the
        // thread filters for expense tasks.
        List<Activity> activities = Activity.find(Activity.class, "slot = ?", String.valueOf(id));
        for (Activity a : activities) {
            tasks.addAll(Task.find(Task.class, "activity = ?", String.valueOf(a.getId())));
        }

        // Expenses are loaded off the caller's thread, one expense task at a time, with a 50 ms
        // pause after every task in the slot. For example, 20 tasks add at least one second. The
        // activity is taken now, as the fragment may be detached before the thread reaches a task.
        final android.app.Activity activity = getActivity();
        Thread expensesThread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (Task task : tasks) {
                    if (TaskTypes.EXPENSE.getValue().equals(task.getTasktype())) {
                        TaskExpensesLoader.loadExpenses(activity, task);
                    }
                    try {
                        TimeUnit.MILLISECONDS.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The caller, the UI thread, does not wait for the thread; each load is itself
        // asynchronous and stores its expenses when its answer arrives.
        expensesThread.start();

        // Cleared so that later refreshes in this instance skip the load. A re-created fragment
        // reads true again from its arguments.
        loadExpenses = false;
    }

    // Icon and title used when this fragment is shown as a tab.
    @Override
    public int getIcon() {
        return R.drawable.tab_activities;
    }

    @Override
    public int getTitle() {
        return R.string.Tasks;
    }

    private final class ActivityAdapter extends ArrayAdapter<Object> {

        private LayoutInflater inflater;

        public ActivityAdapter(Context context, List<Object> objects) {
            super(context, 0, objects);
            inflater = LayoutInflater.from(context);
        }

        /**
         * No row reacts to list item clicks; the title container and the checkbox inside each row
         * carry their own listeners.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object item = getItem(position);
            if (item instanceof Activity) {
                Activity activity = (Activity) item;
                // A new view is inflated for each row instead of reusing convertView, so listeners
                // from another task never stay on a row.
                convertView = inflater.inflate(R.layout.cell_activity_act, null);

                ((TextView) convertView.findViewById(R.id.tv_text)).setText(activity.getName());

                String timeString = parsePlanedTime(activity.getPlannedtimefrom(), activity.getPlannedtimeto());
                ((TextView) convertView.findViewById(R.id.duration)).setText(timeString);

                // Activity headers take no clicks of their own.
                convertView.setOnClickListener(null);
            } else if (item instanceof Task) {
                final Task task = (Task) item;
                convertView = inflater.inflate(R.layout.cell_activity_task, null);

                final CheckBox checkBox = convertView.findViewById(R.id.check);
                final TextView title = convertView.findViewById(R.id.tv_text);
                LinearLayout titleContainer = convertView.findViewById(R.id.title_container);

                if (task.getTasktype().equals(TYPE_SURVEY)) {
                    // Survey titles show the number of local submissions, e.g. "Name - 2".
                    long count = Surveysubmission.count(Surveysubmission.class, "taskid = ?", new String[]{task.getTaskid()});
                    title.setText(String.format("%s - %s", task.getName(), count));
                } else {
                    title.setText(task.getName());
                }

                // The checked state is set before the listener is attached, so filling the row
                // does not start the completion flow. A completed task's box is no longer
                // clickable.
                checkBox.setChecked(task.isCompleted());
                checkBox.setClickable(!task.isCompleted());
                checkBox.setOnCheckedChangeListener(new TaskCheckChangedListener(task));
                titleContainer.setOnClickListener(new TaskClickListener(task, convertView));

                // Rows whose type has no screen (plain, check-in, check-out) are marked not
                // clickable.
                if (getIntent(task, false) == null) {
                    convertView.setClickable(false);
                }
            }

            // Any other item type gives an empty placeholder view.
            return convertView == null ? new View(getContext()) : convertView;
        }

        /**
         * Formats the planned span as "from - to". A failure parsing either end, or a null value,
         * makes the whole span an empty string.
         */
        private String parsePlanedTime(String timeFrom, String timeTo) {
            String result;
            try {
                timeFrom = parseDate(timeFrom);
                timeTo = parseDate(timeTo);
                result = timeFrom + " - " + timeTo;
            } catch (Exception e) {
                e.printStackTrace();
                result = "";
            }

            return result;
        }

        /**
         * Accepts only HH:mm:ss and drops the seconds when they are zero. For example, "09:30:00"
         * becomes "09:30", while "09:30:15" is returned unchanged. "09:30" throws, and the caller
         * turns that into an empty span.
         */
        private String parseDate(String date) throws Exception {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(sdf.parse(date));
            int seconds = calendar.get(Calendar.SECOND);
            return seconds == 0 ? date.substring(0, date.lastIndexOf(":")) : date;
        }
    }

    // Handles taps on a task's title. It reads the checkbox of the same row to decide whether to
    // open the task's screen.
    private final class TaskClickListener implements View.OnClickListener {

        private Task task;
        private View convertView;

        public TaskClickListener(Task task, View convertView) {
            this.task = task;
            this.convertView = convertView;
        }

        @Override
        public void onClick(View v) {
            CheckBox checkBox = convertView.findViewById(R.id.check);
            boolean checked = checkBox.isChecked();

            // Open tasks always open their screen. Ticked ones open it only for expenses, with
            // "completed" set to true.
            if (!checked || TYPE_EXPENSE.equals(task.getTasktype())) {
                Intent intent = getIntent(task, checked);
                if (intent != null) {
                    startActivity(intent);
                }
            }
        }
    }

    // Each task row has its own listener. Unticking does nothing; only a tick starts the checks
    // and the completion flow.
    private final class TaskCheckChangedListener implements CompoundButton.OnCheckedChangeListener {

        private Task task;
        /**
         * These counters belong to one task row. Callbacks from different request types update
         * them while the worker thread reads them.
         */
        // The upload callbacks run on their request threads, so the count changes atomically.
        private final AtomicInteger runningRequests = new AtomicInteger();
        /**
         * Volatile, so the worker thread's loop sees a flag that request callbacks set from other
         * threads.
         */
        private volatile boolean errorHappened = false;

        public TaskCheckChangedListener(Task task) {
            this.task = task;
        }

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {

                // E-learning tasks cannot be completed by ticking. The box is reset and the
                // e-learning screen opens instead.
                if (TYPE_ELEARNING.equals(task.getTasktype())) {
                    buttonView.setChecked(false);
                    startActivity(getIntent(task, false));
                    return;
                }

                // Uploads need a connection, so ticking while offline is undone straight away with
                // an alert.
                if (!Internet.isConnected(getActivity())) {
                    buttonView.setChecked(false);
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.No_data_connection)
                            .setPositiveButton(R.string.Ok, null)
                            .create().show();
                    return;
                }

                // The date check runs first. isCompleted may open a screen or a dialog before
                // returning false.
                if (!isValidDate() || !isCompleted(task, buttonView)) {
                    buttonView.setChecked(false);
                    return;
                }

                // Choosing No, or cancelling the dialog, both untick the box; Finish starts the
                // uploads.
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.Are_you_sure_this_task_is_complete)
                        .setPositiveButton(R.string.Finish, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Logger.log(Logger.Type.INFO, "UPDATE_SLOTS_BUG", "Complete the task clicked");
                                progressDialog.show();
                                // The wait loop below must not block the UI thread, so the uploads
                                // and the waiting run on a new thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reset for each attempt, because the same listener is
                                        // used again when the user retries after a failure.
                                        runningRequests.set(0);
                                        errorHappened = false;

                                        // Each post method adds its item count to the counter
                                        // before sending. For example, two pictures, one survey
                                        // and no expenses give 3, and the loop runs until three
                                        // success callbacks bring it to 0.
                                        postPictures();
                                        postSurveys();
                                        postExpenses();

                                        Logger.log(Logger.Type.INFO, "UPDATE_SLOTS_BUG", "Running requests = " + runningRequests.get());
                                        int show = runningRequests.get();
                                        // The loop keeps checking until the counter reaches zero
                                        // or an error is flagged. The show variable only limits
                                        // logging to moments when the count changes.
                                        while (runningRequests.get() > 0) {
                                            if (show != runningRequests.get()) {
                                                Logger.log(Logger.Type.INFO, "UPDATE_SLOTS_BUG", "Running requests = " + runningRequests.get());
                                                Logger.log(Logger.Type.INFO, "UPDATE_SLOTS_BUG", "errorHappened = " + errorHappened);
                                                show = runningRequests.get();
                                            }

                                            // The first error ends the wait. The alert and the
                                            // unticking run on the UI thread, since this is the
                                            // worker thread.
                                            if (errorHappened) {
                                                progressDialog.dismiss();
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        new AlertDialog.Builder(getActivity())
                                                                .setMessage(R.string.completing_task_error)
                                                                .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                    }
                                                                })
                                                                .create()
                                                                .show();
                                                        buttonView.setChecked(false);
                                                    }
                                                });
                                                break;
                                            }
                                        }

                                        // Reached only when every upload succeeded. The time
                                        // tracking request is then sent from the UI thread.
                                        if (!errorHappened) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String type = task.getTasktype();
                                                    task.updateTimestampAction();
                                                    // The task is marked completed locally, and its box
                                                    // locked, only when the time tracking request
                                                    // succeeds.
                                                    CreateTimetrackingRequest.create(getActivity(), task.getGuid(), new RequestListener() {
                                                        @Override
                                                        public void onSuccess() {
                                                            progressDialog.dismiss();
                                                            buttonView.setClickable(false);
                                                            task.updateTimestamplastlocalupdate();
                                                            task.setCompleted();
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            progressDialog.dismiss();
                                                            // A time tracking failure shows the same error and
                                                            // unticks the box.
                                                            getActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    new AlertDialog.Builder(getActivity())
                                                                            .setMessage(R.string.completing_task_error)
                                                                            .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(DialogInterface dialog, int which) {
                                                                                }
                                                                            })
                                                                            .create()
                                                                            .show();
                                                                    buttonView.setChecked(false);
                                                                }
                                                            });
                                                        }
                                                    });

                                                    // This runs right after the time tracking request is
                                                    // sent, whatever its result.
                                                    LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                                                    boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                                                    boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                                                    // The SMS fallback is offered only for check-in and
                                                    // check-out tasks, only when the device is offline
                                                    // or has neither the GPS nor the network location
                                                    // provider enabled, and only when UserInfo.isUserDay
                                                    // is true.
                                                    if ((type.equals(TYPE_CHECKIN) || type.equals(TYPE_CHECKOUT))
                                                            && (!Internet.isConnected(getActivity()) || (!gps_enabled && !network_enabled))
                                                            && UserInfo.isUserDay(getActivity())) {
                                                        showSmsDialog(task);
                                                    }
                                                    Logger.log(Logger.Type.INFO, "UPDATE_SLOTS_BUG", "Complete the task finished");
                                                }
                                            });
                                        }
                                    }
                                }).start();

                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                buttonView.setChecked(false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                buttonView.setChecked(false);
                            }
                        }).show();

            }
        }

        /**
         * Sends the task's pictures with posted = 0. A success marks a picture posted = 1 and
         * lowers the counter; a failure raises errorHappened.
         */
        private void postPictures() {
            List<Picture> pictures = Picture.find(Picture.class, "taskid = ? AND posted = 0", String.valueOf(task.getTaskid()));
            if (pictures != null) {
                Logger.log(Logger.Type.INFO, "UPDATE_SLOTS_BUG", "Posting " + pictures.size() + " pictures");
                // The whole count is added before any request starts, so an early callback cannot
                // let the worker see zero while pictures are still pending.
                runningRequests.addAndGet(pictures.size());
                if (!pictures.isEmpty()) {
                    for (final Picture pic : pictures) {
                        CreatePictureRequest.createPicture(getActivity(), pic, new CreatePictureRequest.CreatePictureListener() {
                            @Override
                            public void onSuccess() {
                                pic.setPosted(1);
                                pic.save();
                                Logger.log(Logger.Type.INFO, "UPDATE_SLOTS_BUG", "CreatePictureRequest onSuccess");
                                runningRequests.decrementAndGet();
                            }

                            @Override
                            public void onError() {
                                errorHappened = true;
                            }
                        });
                    }
                }
            }
        }

        /**
         * Sends expenses with posted 0 or 2. A 0 is created, and anything else, which the query
         * limits to 2, is updated. A success sets 1. A failure sets 2, so the next attempt updates
         * the expense instead of creating it again.
         */
        private void postExpenses() {
            List<Expense> expenses = Expense.find(Expense.class, "taskid = ? AND (posted = 0 OR posted = 2)", task.getTaskid());
            if (expenses != null) {
                Logger.log(Logger.Type.INFO, "UPDATE_SLOTS_BUG", "Posting " + expenses.size() + " expenses");
                runningRequests.addAndGet(expenses.size());
                for (final Expense expense : expenses) {
                    if (expense.getPosted() == 0) {
                        CreateExpenseRequest.create(getActivity(), expense, new RequestListener() {
                            @Override
                            public void onSuccess() {
                                runningRequests.decrementAndGet();
                                expense.setPosted(1).save();
                            }

                            @Override
                            public void onError() {
                                errorHappened = true;
                                expense.setPosted(2).save();
                            }
                        });
                    } else {
                        CreateExpenseRequest.update(getActivity(), expense, new RequestListener() {
                            @Override
                            public void onSuccess() {
                                runningRequests.decrementAndGet();
                                expense.setPosted(1).save();
                            }

                            @Override
                            public void onError() {
                                errorHappened = true;
                                expense.setPosted(2).save();
                            }
                        });
                    }
                }
            }
        }

        /**
         * Builds one JSON body per submission: {"questionanswers":[answers], plus "picturesdata"
         * and "device_info" when any answer has picture data}. Posted 0 and 2 choose create or
         * update, as for expenses.
         */
        private void postSurveys() {
            List<Surveysubmission> surveys = Surveysubmission.find(Surveysubmission.class, "taskid = ? AND (posted = 0 OR posted = 2)",
                    task.getTaskid());
            if (surveys != null) {
                Logger.log(Logger.Type.INFO, "UPDATE_SLOTS_BUG", "Posting " + surveys.size() + " submissions");
                runningRequests.addAndGet(surveys.size());
                for (final Surveysubmission survey : surveys) {
                    // Answers are found by the submission's local row id.
                    List<Surveyquestionanswer> answers = Surveyquestionanswer.find(Surveyquestionanswer.class, "submission = ?", String.valueOf(survey.getId()));

                    Map<String, String> postedPictures = new HashMap<>();
                    Map<String, String> postedSignatures = new HashMap<>();
                    PictureDatas picturesdata = new PictureDatas();

                    JSONObject postData = null;
                    try {
                        JSONObject answersObject = new JSONObject();
                        JSONObject infoObject = null;
                        for (Surveyquestionanswer sa : answers) {
                            // The question type comes from the first question with that id. When
                            // there is none, the type stays null and the answer goes into neither
                            // the picture nor the signature map.
                            List<Surveyquestion> questions = Surveyquestion.find(Surveyquestion.class, "questionid = ?", sa.getSurveyquestion_id());

                            String type = null;
                            if (questions != null && !questions.isEmpty()) {
                                type = questions.get(0).getQuestiontype();
                            }

                            String key = sa.getSurveyquestion_id();
                            String value = sa.getValue();

                            PictureData pictureData = sa.getPictureData();

                            if (pictureData != null) {
                                // Device info is taken from the first answer that has picture
                                // data. It is then cleared from every picture data before being
                                // stored under the question id.
                                if (infoObject == null) {
                                    infoObject = pictureData.getDeviceInfo();
                                }
                                pictureData.clearDeviceInfo();
                                picturesdata.putPictureData(key, pictureData);
                            }

                            // Each value is stored as a JSON array if it parses as one, otherwise
                            // as an object, otherwise as the raw string. For example, "[1,2]"
                            // becomes an array, "{\"a\":1}" an object and "yes" a string.
                            try {
                                JSONArray array = new JSONArray(value);
                                answersObject.put(key, array);
                            } catch (JSONException e1) {
                                try {
                                    JSONObject object = new JSONObject(value);
                                    answersObject.put(key, object);
                                } catch (JSONException e2) {
                                    answersObject.put(key, value);
                                }
                            }

                            // Picture and signature answers are also passed to the request
                            // separately, keyed by question id.
                            if (type != null) {
                                if (type.equals("picture")) {
                                    postedPictures.put(sa.getSurveyquestion_id(), sa.getValue());
                                } else if (type.equals("signature")) {
                                    String answer = sa.getValue();
                                    postedSignatures.put(sa.getSurveyquestion_id(), answer);
                                }
                            }
                        }

                        JSONArray questionAnswers = new JSONArray();
                        questionAnswers.put(answersObject);

                        postData = new JSONObject();
                        postData.put("questionanswers", questionAnswers);
                        // The picture keys are added only when at least one answer had picture
                        // data.
                        if (!picturesdata.isEmpty()) {
                            try {
                                postData.put("picturesdata", picturesdata);
                                postData.put("device_info", infoObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        errorHappened = true;
                    }

                    // When building the JSON failed, errorHappened is already set and this
                    // submission is not sent.
                    if (postData == null) {
                        continue;
                    }

                    if (survey.getPosted() == 0) {
                        CreateSurveyRequest.createSurvey(getActivity(), survey.getGuid(), postData.toString(), survey.getSurvey_id(),
                                survey.getTask().getTaskid(), postedPictures, postedSignatures, new RequestListener() {
                                    @Override
                                    public void onSuccess() {
                                        runningRequests.decrementAndGet();
                                        survey.setPosted(1).save();
                                    }

                                    @Override
                                    public void onError() {
                                        errorHappened = true;
                                        survey.setPosted(2).save();
                                    }
                                });
                    } else {
                        UpdateSurveyRequest.updateSurvey(getActivity(), survey.getGuid(), postData.toString(), survey.getSurvey_id(),
                                survey.getTask().getTaskid(), postedPictures, postedSignatures, new RequestListener() {
                                    @Override
                                    public void onSuccess() {
                                        runningRequests.decrementAndGet();
                                        survey.setPosted(1).save();
                                    }

                                    @Override
                                    public void onError() {
                                        errorHappened = true;
                                        survey.setPosted(2).save();
                                    }
                                });
                    }
                }
            }
        }
    }

    // Task type strings, compared against Task.getTasktype().
    private static final String TYPE_CHECKIN = "checkin";
    private static final String TYPE_CHECKOUT = "checkout";
    private static final String TYPE_SURVEY = "survey";
    private static final String TYPE_PICTURE = "picture";
    private static final String TYPE_EXPENSE = "expense";
    private static final String TYPE_TASK = "task";
    private static final String TYPE_ELEARNING = "elearning";
    public static final String COMPLETED = "completed";
    // Kept from onCreateOptionsMenu so the status callback can show or hide it. It stays null
    // until the menu exists, hence the null checks.
    private MenuItem menuIconDownload;
    // Registered in onCreate and unregistered in onDestroy. Its callbacks are updateInstruction
    // and updateInstructionUI.
    private InstructionReceiver instructionReceiver;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.instruction_menu, menu);
        menuIconDownload = menu.findItem(R.id.download);
        // Checking here sets the download icon's visibility as soon as the menu exists.
        checkInstructionStatus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Offline, the tap only shows an alert. Otherwise the icon is hidden and the slot's
        // download starts; its progress comes back through the instruction receiver.
        if (item.getItemId() == R.id.download) {
            if (!Internet.isConnected(getActivity())) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.No_data_connection)
                        .setPositiveButton(R.string.Ok, null)
                        .create().show();
                return false;
            }

            if (menuIconDownload != null) {
                menuIconDownload.setVisible(false);
            }

            InstructionsUtil.downloadBySlot(id);
        }
        return super.onOptionsItemSelected(item);
    }

    // When all instructions are downloaded, including 0 of 0, the status line and the icon are
    // hidden. While some are missing, the icon shows unless a download is running. The text is
    // hidden when idle with none downloaded; otherwise it reads, for example, "Downloaded 2 of 5
    // instructions" plus ". In progress..." while loading. Without a view nothing changes.
    private void checkInstructionStatus() {
        InstructionsUtil.checkStatusOfAllBySlotFiles(id, (counterDownloaded, counterAll, isLoading) -> {
            if (getView() != null) {
                TextView tvDownloaded = getView().findViewById(R.id.tv_inst_downloaded_status);
                if (counterDownloaded == counterAll) {
                    tvDownloaded.setVisibility(View.GONE);
                    if (menuIconDownload != null)
                        menuIconDownload.setVisible(false);
                } else if (counterAll > 0) {
                    if (menuIconDownload != null)
                        menuIconDownload.setVisible(!isLoading);
                    if (!isLoading && counterDownloaded == 0) {
                        tvDownloaded.setVisibility(View.GONE);
                    } else {
                        tvDownloaded.setVisibility(View.VISIBLE);
                        String status = String.format(Locale.ENGLISH, "Downloaded %d of %d instructions", counterDownloaded, counterAll);
                        if (isLoading) {
                            status += ". In progress...";
                        }
                        tvDownloaded.setText(status);
                    }
                }
            }
        });
    }

    // Both receiver callbacks recompute the whole slot's status instead of using the single
    // instruction passed in.
    @Override
    public void updateInstruction(Instruction inst) {
        checkInstructionStatus();
    }

    @Override
    public void updateInstructionUI() {
        checkInstructionStatus();
    }
}
