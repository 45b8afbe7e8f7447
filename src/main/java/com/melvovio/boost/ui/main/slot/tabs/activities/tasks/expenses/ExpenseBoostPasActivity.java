/*
 * Asks whether the expense was paid with the company card and branches the flow on the answer.
 * "no" stores "0" and goes to the amount step. "yes" stores "1" and goes to the account step,
 * which then leads to the amount step. All incoming extras are passed along with the new value.
 */
package com.melvovio.boost.ui.main.slot.tabs.activities.tasks.expenses;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melvovio.boost.R;
import com.melvovio.boost.helpers.enitities.Expense;
import com.melvovio.boost.helpers.request.util.ExpenseContstants;
import com.melvovio.boost.ui.main.helpers.BaseActivity;

public class ExpenseBoostPasActivity extends BaseActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_expense_boost_pas);

        ActionBar ab = getActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        if (getIntent().hasExtra(ExpenseContstants.EXPENSE_ID)) {
            // Update
            ab.setTitle(R.string.Edit_expense);
            Expense item =
                    Expense.findById(Expense.class, getIntent().getLongExtra(ExpenseContstants.EXPENSE_ID, -1));

            boolean isCompleted = getIntent().getBooleanExtra("completed", false);

            // When editing, the stored choice is shown as activated; on a completed expense the
            // other button is made unclickable so the answer can't be changed.
            if (item.getPaymentwithcompanycard().equals("0")) {
                findViewById(R.id.no).setActivated(true);
            } else if (isCompleted) {
                findViewById(R.id.no).setClickable(false);
            }

            if (item.getPaymentwithcompanycard().equals("1")) {
                findViewById(R.id.yes).setActivated(true);
            } else if (isCompleted) {
                findViewById(R.id.yes).setClickable(false);
            }
        }
    }

    public void click(View v) {
        Bundle bundle = getIntent().getExtras();

        Intent i = null;
        switch (v.getId()) {
            case R.id.no:
                i = new Intent(this, ExpenseAmountActivity.class);
                bundle.putString(ExpenseContstants.PAYMENT_WITH_COMPANY_CARD, "0");
                break;
            case R.id.yes:
                i = new Intent(this, ExpenseAccountActivity.class);
                bundle.putString(ExpenseContstants.PAYMENT_WITH_COMPANY_CARD, "1");
                break;
        }

        // Only the ids no and yes start a screen; any other view leaves i null and nothing
        // happens.
        if (i != null) {
            i.putExtras(bundle);
            startActivity(i);
        }
    }
}
