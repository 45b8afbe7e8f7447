/*
 * Lets the user pick an account number from a fixed list in an autocomplete field, as one step of
 * the expense entry flow. When editing, the field is prefilled from the stored expense found by
 * the EXPENSE_ID extra, and a completed expense locks the field. Confirming adds the account
 * number to the incoming extras and starts the amount step with all of them, so data gathered on
 * earlier screens travels on.
 */
package com.melvovio.boost.ui.main.slot.tabs.activities.tasks.expenses;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;

import com.melvovio.boost.R;
import com.melvovio.boost.helpers.DialogHelper;
import com.melvovio.boost.helpers.enitities.Expense;
import com.melvovio.boost.helpers.request.util.ExpenseContstants;
import com.melvovio.boost.ui.main.helpers.BaseActivity;

import java.util.ArrayList;

public class ExpenseAccountActivity extends BaseActivity {

  private AutoCompleteTextView accountTv;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_expense_account);

    ActionBar ab = getActionBar();
    ab.setDisplayHomeAsUpEnabled(true);

    // Fixed placeholder account numbers
    final String[] accountsDummy = new String[] {

        "xx.xx.xx.904", "xx.xx.xx.125", "xx.xx.xx.994", "xx.xx.xx.667", "xx.xx.xx.234",
        "xx.xx.xx.321", "xx.xx.xx.795"
    };

    boolean isCompleted = getIntent().getBooleanExtra("completed", false);

    accountTv = findViewById(R.id.account);
    accountTv.setAdapter(
        new AccountAdapter(this, android.R.layout.simple_dropdown_item_1line, accountsDummy));
    accountTv.setEnabled(!isCompleted);

    // Tapping the field opens the full list at once instead of waiting for typed text to bring up
    // suggestions.
    accountTv.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        showDropDown(v);
      }
    });

    if (getIntent().hasExtra(ExpenseContstants.EXPENSE_ID)) {
      // Update
      ab.setTitle(R.string.Edit_expense);
      Expense item =
          Expense.findById(Expense.class, getIntent().getLongExtra(ExpenseContstants.EXPENSE_ID, 0));
      accountTv.setText(item.getAccountnumber());
    }
  }

  public void showDropDown(View view) {
    accountTv.showDropDown();
  }

  /**
   * Called from the layout; an empty field shows a message and stays on this screen.
   */
  public void confirm(View view) {

    if (accountTv.getText().toString().isEmpty()) {
      DialogHelper.showMessage(this, R.string.Choose_account);
      return;
    }

    Bundle extras = getIntent().getExtras();
    extras.putString(ExpenseContstants.ACCOUNT_NUMBER, accountTv.getText().toString());
    Intent i = new Intent(this, ExpenseAmountActivity.class);
    i.putExtras(extras);
    startActivity(i);
  }

  /**
   * Adapter whose filter ignores what the user types, so the dropdown keeps offering every
   * account; items is a separate list filled from the array, which the filter reports as its
   * result.
   */
  private class AccountAdapter extends ArrayAdapter<String> {
    ArrayList<String> items = new ArrayList<String>();

    public AccountAdapter(Context context, int textViewResourceId, String[] stringArray) {
      super(context, textViewResourceId, stringArray);

      for (int i = 0; i < stringArray.length; i++) {
        items.add(stringArray[i]);
      }
    }

    Filter filter = new Filter() {
      // Only asks the list to redraw; the adapter's own data is left as it was, which is why every
      // entry stays visible whatever was typed.
      @Override protected void publishResults(CharSequence constraint, FilterResults results) {
        notifyDataSetChanged();
      }

      @Override protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResult = new FilterResults();
        filterResult.values = items;
        filterResult.count = items.size();
        return filterResult;
      }
    };

    @Override public Filter getFilter() {
      return filter;
    }
  }
}
