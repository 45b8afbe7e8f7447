/*
 * Lists the survey submissions stored for one task, opens one in SurveyActivity or starts a new
 * one, and deletes selected ones through a contextual action mode. onCreate loads the Task named
 * by the "id" extra and takes the title from its Survey. onResume rebuilds the adapter from the
 * database each time, and this is also how the list refreshes after a delete. A long click starts
 * the action mode and seeds the shared ids list, later clicks toggle entries in it, and the
 * adapter reads the list to mark rows. A true "completed" extra hides the add menu and the
 * long-click selection.
 */
package com.melvovio.boost.ui.main.slot.tabs.activities.tasks.survey;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.boost.R;
import com.melvovio.boost.helpers.DialogHelper;
import com.melvovio.boost.helpers.Internet;
import com.melvovio.boost.helpers.enitities.Survey;
import com.melvovio.boost.helpers.enitities.Surveyquestionanswer;
import com.melvovio.boost.helpers.enitities.Surveysubmission;
import com.melvovio.boost.helpers.enitities.Task;
import com.melvovio.boost.helpers.request.DeleteSurveyRequest;
import com.melvovio.boost.ui.main.helpers.BaseListActivity;

import java.util.ArrayList;
import java.util.List;

public class SurveyListActivity extends BaseListActivity {

    /**
     * Database ids of the selected submissions; getView reads this list to re-mark recycled rows,
     * and onDestroyActionMode replaces it with an empty one.
     */
    private ArrayList<Long> ids = new ArrayList<>();

    private long id;
    private Task task;
    private ActionMode actionMode;
    /**
     * Set in onCreateActionMode and cleared in onDestroyActionMode; while it is true, a plain
     * click toggles selection instead of opening the submission.
     */
    private boolean actionModeOpen;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_surveylist);

        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // The field is 0 on a new instance, so the task id comes from the intent, or stays 0 when
        // the extra is absent.
        if (id == 0) {
            id = getIntent().getLongExtra("id", 0);
        }

        task = Task.findById(Task.class, id);
        // The first Survey whose surveyid matches the task supplies the title, so at least one
        // such row must exist.
        List<Survey> survey = Survey.find(Survey.class, "surveyid = ?", task.getSurvey_id());
        getActionBar().setTitle(survey.get(0).getName());

        TextView titleTextView;

        int titleId;

        // Looks up the platform's own action bar title view by name; if the lookup finds no view,
        // the marquee setup is skipped. The marquee scrolls only while the view has focus, and -1
        // repeats it forever.
        titleId = getResources().getIdentifier("action_bar_title", "id", "android");
        titleTextView = findViewById(titleId);

        if(titleTextView != null) {
            titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleTextView.setMarqueeRepeatLimit(-1);
            titleTextView.setFocusable(true);
            titleTextView.setFocusableInTouchMode(true);
            titleTextView.requestFocus();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so a submission added in SurveyActivity shows up on return.
        List<Surveysubmission> surveys = Surveysubmission.find(Surveysubmission.class, "taskid = ?", String.valueOf(task.getTaskid()));
        adapter = new SurveyAdapter(this, surveys);
        setListAdapter(adapter);

        // Completed tasks never get the long-click listener, so selection and deletion can't
        // start.
        if (!getIntent().getBooleanExtra("completed", false)) {
            getListView().setOnItemLongClickListener(longClickListener);
        }

        if (surveys.size() > 0) {
            findViewById(R.id.no_survey).setVisibility(View.GONE);
        } else {
            findViewById(R.id.no_survey).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (!getIntent().getBooleanExtra("completed", false)) {
            inflater.inflate(R.menu.surveylist_activity_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == (R.id.add_survey)) {
            addSurvey(null);
        }
        return super.onOptionsItemSelected(item);
    }

    public void addSurvey(View view) {
        Intent intent = new Intent(this, SurveyActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if (actionModeOpen) {
            if (ids.contains(id)) {
                v.setActivated(false);
                // id is a primitive long, which can't widen to an int index, so it is boxed and
                // remove(Object) drops the matching value, not a position.
                ids.remove(id);
                if (ids.size() == 0) {
                    // Deselecting the last entry closes the mode, and onDestroyActionMode then
                    // resets the selection state.
                    actionMode.finish();
                }
            } else {
                v.setActivated(true);
                ids.add(id);
            }
            return;
        }

        boolean completed = getIntent().getBooleanExtra("completed", false);
        Intent intent = new Intent(this, SurveyActivity.class);
        // The field is named explicitly because the parameter id here is the submission id.
        intent.putExtra("id", SurveyListActivity.this.id);
        intent.putExtra("submission", id);
        intent.putExtra("completed", completed);
        startActivity(intent);
    }

    private class SurveyAdapter extends ArrayAdapter<Surveysubmission> {

        private LayoutInflater inflater;

        public SurveyAdapter(Context context, List<Surveysubmission> values) {
            super(context, 0, values);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {

            if (v == null) {
                v = inflater.inflate(R.layout.cell_expenses, null);
            }

            TextView title = v.findViewById(R.id.tv_text);
            title.setText(getItem(position).getDate());

            // Activate the list item if it's selected
            if (ids.contains(getItemId(position))) {
                v.setActivated(true);
            } else {
                v.setActivated(false);
            }

            return v;
        }

        @Override
        public long getItemId(int position) {
            // Returning the record id makes ListView pass it to click listeners, so selection and
            // deletion work on database ids, not positions.
            return getItem(position).getId();
        }
    }

    /**
     * Answers are looked up by the submission column before the submission row is removed. The
     * server request carries the submission's guid, and then the submission and each answer are
     * deleted locally.
     */
    private void delete(long id) {
        Surveysubmission surveysubmission = Surveysubmission.findById(Surveysubmission.class, id);
        List<Surveyquestionanswer> answers = Surveyquestionanswer.find(Surveyquestionanswer.class, "submission = ?", String.valueOf(surveysubmission.getId()));

        DeleteSurveyRequest.deleteSurvey(SurveyListActivity.this, surveysubmission.getGuid());

        surveysubmission.delete();
        for (Surveyquestionanswer a : answers) {
            a.delete();
        }
    }

    private SurveyAdapter adapter;
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            actionModeOpen = true;

            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.action_mode_delete, menu);

            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            if (item.getItemId() == R.id.delete) {
                // Deletion needs a connection because each delete also sends a server request;
                // when offline, only a message is shown and the selection stays open.
                if (Internet.isConnected(SurveyListActivity.this)) {
                    for (Long id : ids) {
                        delete(id);
                    }
                    // finish runs onDestroyActionMode, which empties ids and redraws the old
                    // adapter; onResume then rebuilds the list from the database so the deleted
                    // rows disappear.
                    actionMode.finish(); // Action picked, so close the CAB
                    onResume();
                } else {
                    DialogHelper.showMessage(SurveyListActivity.this, R.string.action_is_unable_without_internet);
                }
            }
            return false;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionModeOpen = false;
            // A new list is assigned; getView reads the field each time, so every row redraws as
            // unselected.
            ids = new ArrayList<>();
            adapter.notifyDataSetChanged();
        }
    };

    private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {

            // Start the CAB using the ActionMode.Callback defined above
            actionMode = startActionMode(actionModeCallback);

            v.setActivated(true);

            ids.add(id);

            // Returning true consumes the long press, so no ordinary item click follows it.
            return true;
        }
    };
}
