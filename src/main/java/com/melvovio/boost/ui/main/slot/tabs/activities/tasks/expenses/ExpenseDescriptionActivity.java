/*
 * Captures the expense description and starts the next step with the description added to all
 * extras received. Editing prefills the text from the stored expense, and a completed expense
 * disables the field. The next screen is ExpenseBoostPasActivity unless the caller named another
 * class in the target extra.
 */
package com.melvovio.boost.ui.main.slot.tabs.activities.tasks.expenses;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melvovio.boost.R;
import com.melvovio.boost.helpers.DialogHelper;
import com.melvovio.boost.helpers.enitities.Expense;
import com.melvovio.boost.helpers.request.util.ExpenseContstants;
import com.melvovio.boost.ui.main.helpers.BaseActivity;

public class ExpenseDescriptionActivity extends BaseActivity {

    private EditText description;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_expense_description);

        ActionBar ab = getActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        description = findViewById(R.id.description);

        boolean isCompleted = getIntent().getBooleanExtra("completed", false);

        // A completed expense can be viewed but not edited.
        description.setEnabled(!isCompleted);

        if (getIntent().hasExtra(ExpenseContstants.EXPENSE_ID)) {
            // Update
            ab.setTitle(R.string.Edit_expense);
            Expense item =
                    Expense.findById(Expense.class, getIntent().getLongExtra(ExpenseContstants.EXPENSE_ID, 0));
            description.setText(item.getDescription());
        }
    }

    public void confirm(View V) throws ClassNotFoundException {

        // Parking cost doesn't need a description
        if (description.getText().toString().isEmpty() && !getIntent().getStringExtra(
                ExpenseContstants.TYPE).equals(ExpenseContstants.Type.PARKING)) {
            DialogHelper.showMessage(this, R.string.Insert_description);
            return;
        }

        // Extras from earlier steps, including TYPE, are reused so the whole expense travels on in
        // one bundle.
        Bundle bundle = getIntent().getExtras();
        bundle.putString(ExpenseContstants.DESCRIPTION, description.getText().toString());

        Intent intent;

        // Allow an intent to be passed with a specific class to start with
        if (getIntent().hasExtra("target")) {
            // target must hold a fully qualified class name; Class.forName throws
            // ClassNotFoundException for an unknown name, which confirm declares instead of
            // catching.
            intent = new Intent(this, Class.forName(getIntent().getStringExtra("target")));
        } else {
            intent = new Intent(this, ExpenseBoostPasActivity.class);
        }

        // target is not needed to be passed anymore
        bundle.remove("target");


        intent.putExtras(bundle);
        startActivity(intent);
    }
}
