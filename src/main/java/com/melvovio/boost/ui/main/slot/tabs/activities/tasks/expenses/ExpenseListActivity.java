/*
 * Shows the stored expenses of one task as a list. `refresh()` rebuilds the list from the local
 * database on create, after each delete and whenever the activity is brought back with a new
 * intent. A tap and the add button both start the expense steps at ExpenseTypeActivity with the
 * task id and the completed flag; only a tap adds an expense id, which the adapter supplies
 * through `getItemId`. Deleting runs through a confirmation dialog, a connectivity check, the
 * server request and then the local delete.
 */
package com.melvovio.boost.ui.main.slot.tabs.activities.tasks.expenses;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.boost.R;
import com.melvovio.boost.helpers.DialogHelper;
import com.melvovio.boost.helpers.Internet;
import com.melvovio.boost.helpers.enitities.Expense;
import com.melvovio.boost.helpers.enitities.Task;
import com.melvovio.boost.helpers.request.DeleteExpenseRequest;
import com.melvovio.boost.helpers.request.util.ExpenseContstants;
import com.melvovio.boost.ui.main.helpers.BaseActivity;

import java.util.List;

/**
 * Lists the expenses of one task ("id" = Task row id). Add starts the expense steps without an
 * "id" extra, because ExpenseContstants.EXPENSE_ID is also "id" and would put them in edit mode.
 * A tap edits, a long press deletes. Read-only when the task is completed.
 */
public class ExpenseListActivity extends BaseActivity {

	/**
	 * Loaded once in onCreate from the row-id extra; child screens and the expense query use its
	 * `getTaskid()` value instead, which is a different key.
	 */
	private Task task;
	/**
	 * True when either the caller's flag or the stored task says so; it hides add, leaves long
	 * press unwired and is forwarded to every step.
	 */
	private boolean completed;
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_expense_list);

		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);

		// A missing "id" extra falls back to row id 0.
		task = Task.findById(Task.class, getIntent().getLongExtra("id", 0));
		completed = getIntent().getBooleanExtra("completed", false) || task.isCompleted();
		ab.setTitle(task.getName());

		list = findViewById(R.id.expenses);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ExpenseListActivity.this, ExpenseTypeActivity.class);
				// `id` comes from `ExpenseAdapter.getItemId`, so it is the expense's database id,
				// not the list position.
				intent.putExtra(ExpenseContstants.EXPENSE_ID, id);
				intent.putExtra(ExpenseContstants.TASK_ID, task.getTaskid());
				intent.putExtra("completed", completed);
				startActivity(intent);
			}
		});

		// Without a long-click listener there is no way to delete on a completed task.
		if (completed) {
			findViewById(R.id.add).setVisibility(View.GONE);
		} else {
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
					new AlertDialog.Builder(ExpenseListActivity.this)
							.setMessage(R.string.screen_delete_expense)
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									delete(id);
								}
							})
							.setNegativeButton(android.R.string.no, null)
							.show();
					// Returning true consumes the long press, so the item click listener does not
					// also open the edit steps.
					return true;
				}
			});
		}

		refresh();
	}

	/**
	 * ExpenseSubmitActivity comes back here with CLEAR_TOP | SINGLE_TOP after saving.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent is not passed to setIntent, so `getIntent()` keeps the original task
		// extras; only the list is reloaded so the saved expense appears.
		refresh();
	}

	public void add(View view) {
		Intent intent = new Intent(this, ExpenseTypeActivity.class);
		intent.putExtra(ExpenseContstants.TASK_ID, task.getTaskid());
		intent.putExtra("completed", completed);
		startActivity(intent);
	}

	/**
	 * Deleting requires a connection because each delete also sends a server request.
	 */
	private void delete(long id) {
		// The check comes before any local change, so an offline delete leaves the row untouched.
		if (!Internet.isConnected(this)) {
			DialogHelper.showMessage(this, R.string.action_is_unable_without_internet);
			return;
		}

		Expense expense = Expense.findById(Expense.class, id);
		// The server request is given the expense's guid; the local row is removed right after the
		// call and the list rebuilt.
		DeleteExpenseRequest.deleteExpense(this, expense.getGuid());
		expense.delete();
		refresh();
	}

	private void refresh() {
		// A new adapter is built on every refresh instead of updating the old one, so the list
		// always mirrors the current query result.
		List<Expense> expenses = Expense.find(Expense.class, "taskid = ?", task.getTaskid());
		list.setAdapter(new ExpenseAdapter(this, expenses));
		// The empty-state text shows only when the query returns no rows, e.g. 0 expenses gives
		// VISIBLE, 1 or more gives GONE.
		findViewById(R.id.no_expenses).setVisibility(expenses.size() > 0 ? View.GONE : View.VISIBLE);
	}

	private class ExpenseAdapter extends ArrayAdapter<Expense> {

		private LayoutInflater inflater;

		public ExpenseAdapter(Context context, List<Expense> values) {
			// Resource 0 is passed because `getView` inflates its own row layout and never uses
			// ArrayAdapter's default view creation.
			super(context, 0, values);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {

			// Recycled rows are reused; only new ones are inflated.
			if (v == null) {
				v = inflater.inflate(R.layout.activity_expense_list_row, parent, false);
			}

			Expense expense = getItem(position);
			((TextView) v.findViewById(R.id.name)).setText(expense.getName());
			((TextView) v.findViewById(R.id.detail)).setText(expense.getDate() + "  " + expense.getAmount());

			return v;
		}

		/**
		 * Returns the database id, so click and long-click callbacks receive expense ids.
		 */
		@Override
		public long getItemId(int position) {
			return getItem(position).getId();
		}
	}
}
