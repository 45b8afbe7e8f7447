/*
 * Asks for the travel distance of a task and passes it on as MILEAGE to the travel-time step,
 * together with all extras received. The task is looked up by its TASK_ID extra, and the distance
 * recorded on its activity's slot is used when present. Otherwise the field is opened for input
 * and, when editing, prefilled from the stored expense. The confirm button and the keyboard's Go
 * action both go through next, which a subclass can override to change where the flow goes.
 */
package com.melvovio.boost.ui.main.slot.tabs.activities.tasks.expenses;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.melvovio.boost.R;
import com.melvovio.boost.helpers.DecimalDigitsInputFilter;
import com.melvovio.boost.helpers.DialogHelper;
import com.melvovio.boost.helpers.enitities.Expense;
import com.melvovio.boost.helpers.enitities.Task;
import com.melvovio.boost.helpers.request.util.ExpenseContstants;
import com.melvovio.boost.ui.main.helpers.BaseActivity;

public class ExpenseKilometerActivity extends BaseActivity {

  /**
   * Protected so that a subclass's next can read the entered value.
   */
  protected EditText kilometers;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_expense_kilometer);

    ActionBar ab = getActionBar();
    ab.setDisplayHomeAsUpEnabled(true);

    // Takes the first task whose taskid column matches; if none matches, get(0) throws.
    Task task = Task.find(Task.class, "taskid = ?", getIntent().getStringExtra(
        ExpenseContstants.TASK_ID)).get(0);

    boolean isCompleted = getIntent().getBooleanExtra("completed", false);

    kilometers = findViewById(R.id.kilometers);

    kilometers.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(6, 2) });
    kilometers.setEnabled(!isCompleted);

    // Allow users to enter it themself if it isn't already defined / not correct
    if (task.getActivity().getSlot().getDistance() != null
        && !task.getActivity().getSlot().getDistance().equals("null")) {
      kilometers.setText(task.getActivity().getSlot().getDistance());
    } else {
      kilometers.setClickable(true);
      kilometers.setFocusable(true);
      kilometers.setFocusableInTouchMode(true);
      kilometers.setCursorVisible(true);

      // Only show values if no values are set in date server
      if (getIntent().hasExtra(ExpenseContstants.EXPENSE_ID)) {
        // Update
        ab.setTitle(R.string.Edit_expense);
        Expense item =
            Expense.findById(Expense.class, getIntent().getLongExtra(ExpenseContstants.EXPENSE_ID, 0));
        kilometers.setText(item.getMileage());
      }
    }

    kilometers.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO) {
          next();
        }

        // Returning false lets the keyboard's default action run as well.
        return false;
      }
    });
  }

  public void confirm(View view) {
    next();
  }

  public void next() {

    if (kilometers.getText().toString().isEmpty()) {
      DialogHelper.showMessage(this, R.string.Insert_Travel_distance);
      return;
    }

    Bundle extras = getIntent().getExtras();
    extras.putString(ExpenseContstants.MILEAGE, kilometers.getText().toString());
    Intent i = new Intent(this, ExpenseTravelTime.class);
    i.putExtras(extras);
    startActivity(i);
  }
}
