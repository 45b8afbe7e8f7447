/*
 * Shows one notification list, system or not according to its arguments, with a count line and a
 * sort description, and opens the screen tied to a tapped notification. On setup it builds the
 * adapter, reads the show-chat preference and starts a view model whose LiveData drives the list;
 * the sort and filter dialogs are given callbacks that rerun the view model's query. A tap picks
 * its target from the first non-null id among task, expense, picture and survey, looks up local
 * records by guid or task id, and marks the item read. For non-system items with chat enabled, a
 * tap also opens the general chat.
 */
package com.melvovio.boost.ui.main.tabs.notifications.tab;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melvovio.boost.R;
import com.melvovio.boost.database.notification.BoostNotification;
import com.melvovio.boost.helpers.PreferenceUtil;
import com.melvovio.boost.helpers.enitities.Expense;
import com.melvovio.boost.helpers.enitities.Picture;
import com.melvovio.boost.helpers.enitities.Surveysubmission;
import com.melvovio.boost.helpers.enitities.Task;
import com.melvovio.boost.helpers.managers.boost_notifications.BoostNotificationSortType;
import com.melvovio.boost.helpers.request.util.ExpenseContstants;
import com.melvovio.boost.ui.main.chat.ChatActivity;
import com.melvovio.boost.ui.main.chat.GeneralChatActivity;
import com.melvovio.boost.ui.main.helpers.BaseCompatFragment;
import com.melvovio.boost.ui.main.slot.tabs.activities.tasks.SinglePictureActivity;
import com.melvovio.boost.ui.main.slot.tabs.activities.tasks.expenses.ExpenseListActivity;
import com.melvovio.boost.ui.main.slot.tabs.activities.tasks.expenses.ExpenseTypeActivity;
import com.melvovio.boost.ui.main.slot.tabs.activities.tasks.survey.SurveyActivity;
import com.melvovio.boost.ui.main.tabs.notifications.tab.dialogs.NotificationFilterDialog;
import com.melvovio.boost.ui.main.tabs.notifications.tab.dialogs.NotificationSortingDialog;

import java.util.List;
import java.util.Locale;

public class NotificationsTabFragment extends BaseCompatFragment {

    /**
     * Argument key that carries the system flag from getInstance to onCreate.
     */
    private static final String KEY_SYSTEM = "system";

    /**
     * Task type values that getIntent compares against to choose an activity.
     */
    private static final String TYPE_SURVEY = "survey";
    private static final String TYPE_EXPENSE = "expense";
    private static final String TYPE_PICTURE = "picture";

    private NotificationsAdapter adapter;
    private NotificationTabViewModel model;

    @BindView(R.id.list)
    RecyclerView rvList;
    @BindView(R.id.tv_sort_type)
    TextView tvSortType;
    @BindView(R.id.tv_filter_description)
    TextView tvFilterDescription;

    private boolean isSystem;

    private boolean isShowChat;

    public static Fragment getInstance(boolean isSystem) {
        Fragment fragment = new NotificationsTabFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_SYSTEM, isSystem);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Defaults to true when the key is absent; when there are no arguments at all, the
            // field stays false.
            isSystem = bundle.getBoolean(KEY_SYSTEM, true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notification_tab;
    }

    @Override
    protected void init() {
        // The adapter is created first because the data observer below submits lists to it.
        initAdapter();
        isShowChat = PreferenceUtil.isShowChat();
        initData();
    }

    private void initData() {
        // Scoped to this fragment, so the view model and its query survive configuration changes
        // of this page.
        model = new ViewModelProvider(this).get(NotificationTabViewModel.class);
        model.init(isSystem);
        // Each emission replaces the list and refreshes the count and sort text; for example, 1
        // result shows the singular string, while 0 or 5 results use the formatted string with
        // that number.
        model.getData().observe(this, data -> {
            adapter.submitList(data);
            int size = data.size();
            if (size == 1) {
                tvFilterDescription.setText(R.string.found_1_notification);
            } else {
                // Locale.ENGLISH keeps the count in Western digits whatever the device locale is.
                tvFilterDescription.setText(String.format(Locale.ENGLISH, getString(R.string.found_d_notifications), size));
            }
            tvSortType.setText(BoostNotificationSortType.getDescription(isSystem));
        });
    }

    private void initAdapter() {
        adapter = new NotificationsAdapter();
        adapter.setOnItemClick(this::onListItemClick);
        adapter.setOnOpenChat(remoteId -> {
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            // The remoteId is passed to the chat screen as a string extra.
            intent.putExtra(ChatActivity.KEY_REMOTE_USER, String.valueOf(remoteId));
            startActivity(intent);
        });
        rvList.setAdapter(adapter);
    }

    @OnClick(R.id.ll_sorting)
    public void sorting() {
        // The dialog is given a callback that reruns the query so the list picks up the changed
        // sort preference.
        new NotificationSortingDialog(getContext(), isSystem, () -> model.updateLiveData());
    }

    @OnClick(R.id.ll_filter)
    public void filter() {
        // The dialog is given a callback that reruns the query so the list picks up the changed
        // filter preference.
        new NotificationFilterDialog(getContext(), isSystem, () -> model.updateLiveData());
    }

    public void onListItemClick(BoostNotification notification) {
        Intent intent;

        // Only the first non-null id among task, expense, picture and survey, in that order, is
        // acted on.
        if (notification.taskId != null) {
            intent = getIntent(notification.taskId);
            if (intent != null) {
                startActivity(intent);
            }
        } else if (notification.expenseId != null) {
            List<Expense> expenseList = Expense.find(Expense.class, "guid = ?", notification.expenseId);
            // If no local expense matches, nothing opens and the item is not marked read, because
            // this returns before that step.
            if (expenseList.size() <= 0) {
                return;
            }

            Expense expense = expenseList.get(0);
            List<Task> taskList = Task.find(Task.class, "taskid = ?", expense.getTaskid());
            // If no task is found for the expense, the expense page still opens.
            if (taskList.size() > 0 && taskList.get(0).isCompleted()) {
                // if task completed don't allow to open expense page
                return;
            }
            intent = new Intent(getActivity(), ExpenseTypeActivity.class);
            intent.putExtra(ExpenseContstants.EXPENSE_ID, expense.getId());
            intent.putExtra(ExpenseContstants.TASK_ID, expense.getTaskid());
            startActivity(intent);
        } else if (notification.pictureId != null) {
            List<Picture> pictureList = Picture.find(Picture.class, "guid = ?", notification.pictureId);
            // If no local picture matches, this returns before the item is marked read.
            if (pictureList.size() <= 0) {
                return;
            }

            Picture picture = pictureList.get(0);
            intent = new Intent(getActivity(), SinglePictureActivity.class);
            // The id extra carries the picture's task id, not the picture's own id.
            intent.putExtra("id", picture.getTask().getId());
            startActivity(intent);
        } else if (notification.surveyId != null) {
            List<Surveysubmission> submissionList =
                    Surveysubmission.find(Surveysubmission.class, "guid = ?", notification.surveyId);
            if (submissionList.size() <= 0) {
                return;
            }

            Surveysubmission submission = submissionList.get(0);
            intent = new Intent(getActivity(), SurveyActivity.class);
            intent.putExtra("submission", submission.getId());

            List<Task> taskList = Task.find(Task.class, "taskid = ?", submission.getTaskid());
            // The survey opens only when its task exists and is not completed; in either other
            // case the method carries on and still marks the item read.
            if (taskList.size() > 0) {
                Task task = taskList.get(0);
                intent.putExtra("id", task.getId());
                if (!task.isCompleted()) { // if task completed don't allow open survey
                    startActivity(intent);
                }
            }
        }

        // Reached after every path except the three early returns above, including a survey that
        // did not open and a notification with no id set.
        model.updateReadStatus(notification);

        // For non-system items with chat shown, the general chat also opens, on top of any
        // activity started above.
        if (!notification.isSystem && isShowChat) {
            intent = new Intent(getActivity(), GeneralChatActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Returns null when no task matches the id or when its type is none of the three known values,
     * which compare case-sensitively; the caller then starts nothing.
     */
    private Intent getIntent(String taskId) {
        Intent intent = null;
        List<Task> taskList = Task.find(Task.class, "taskid = ?", taskId);
        if (taskList.size() > 0) {
            Task task = taskList.get(0);

            String type = task.getTasktype();
            if (type.equals(TYPE_SURVEY)) {
                intent = new Intent(getActivity(), SurveyActivity.class);
            } else if (type.equals(TYPE_EXPENSE)) {
                intent = new Intent(getActivity(), ExpenseListActivity.class);
            } else if (type.equals(TYPE_PICTURE)) {
                intent = new Intent(getActivity(), SinglePictureActivity.class);
            }

            if (intent != null) {
                intent.putExtra("id", task.getId());
            }
        }
        return intent;
    }
}
