/*
 * Asks for the expense amount, checks its shape and passes it on to the picture step together with
 * all extras gathered so far. The amount is prefilled from the stored expense when an EXPENSE_ID
 * extra is present, and a completed expense disables the field. The confirm button and the
 * keyboard's Go action both run the same check in next.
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
import com.melvovio.boost.helpers.request.util.ExpenseContstants;
import com.melvovio.boost.ui.main.helpers.BaseActivity;

public class ExpenseAmountActivity extends BaseActivity {

    private EditText amount;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_expense_amount);

        ActionBar ab = getActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        boolean isCompleted = getIntent().getBooleanExtra("completed", false);

        amount = findViewById(R.id.amount);
        amount.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(3, 2) });

        if (isCompleted) {
            amount.setEnabled(false);
        } else {
            // Returning false lets the keyboard's default handling continue after next runs.
            amount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_GO) {
                        next();
                    }
                    return false;
                }
            });
        }

        if (getIntent().hasExtra(ExpenseContstants.EXPENSE_ID)) {
            // Update
            ab.setTitle(R.string.Edit_expense);
            Expense item =
                    Expense.findById(Expense.class, getIntent().getLongExtra(ExpenseContstants.EXPENSE_ID, 0));
            amount.setText(item.getAmount());
        }
    }

    public void confirm(View view) {
        next();
    }

    public void next() {
        // A comma counts as the decimal mark for the check, so 12,5 is tested as 12.5.
        String amountString = amount.getText().toString().replace(",", ".");

        if (amountString.isEmpty()) {
            DialogHelper.showMessage(this, R.string.Insert_amount);
            return;
        }

        boolean containsDot = amountString.contains(".");
        boolean validFormat = true;

        // With a dot, one to three digits must come before it and up to two after, so 12.5, 999.99
        // and 7. pass while 1234.5 and 1.234 fail.
        if (containsDot && !amountString.matches("\\d?\\d?\\d\\.\\d?\\d?")) {
            validFormat = false;
        }

        // Without a dot, one to three digits are allowed, such as 5 or 999, but not 1000.
        if (!containsDot && !amountString.matches("\\d?\\d?\\d")) {
            validFormat = false;
        }

        if (!validFormat) {
            DialogHelper.showMessage(this, R.string.wrong_format);
            return;
        }

        Bundle extras = getIntent().getExtras();
        // The stored text is the field's own, so a comma typed by the user is kept in the extra.
        extras.putString(ExpenseContstants.AMOUNT, amount.getText().toString());
        Intent i = new Intent(this, ExpensePictureActivity.class);
        i.putExtras(extras);
        startActivity(i);
    }
}
