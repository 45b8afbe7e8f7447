/*
 * Offers up to three tax-rate buttons taken from the "tax-array" extra and passes the chosen rate
 * on to the next expense screen. onCreate fills or hides the buttons and, when editing, marks the
 * button that matches the stored tax. click reads the rate back from the text of the tapped button
 * and forwards the extras along with it.
 */
package com.melvovio.boost.ui.main.slot.tabs.activities.tasks.expenses;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvovio.boost.R;
import com.melvovio.boost.helpers.enitities.Expense;
import com.melvovio.boost.helpers.request.util.ExpenseContstants;
import com.melvovio.boost.ui.main.helpers.BaseActivity;

import java.util.ArrayList;
import java.util.Locale;

public class ExpenseTaxActivity extends BaseActivity {
	
	private TextView field1;
	private TextView field2;
	private TextView field3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_expense_tax);
		
		super.onCreate(savedInstanceState);
		
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		
		field1 = findViewById(R.id.field1);
		field2 = findViewById(R.id.field2);
		field3 = findViewById(R.id.field3);
		
		ArrayList<String> values = getIntent().getStringArrayListExtra("tax-array");
		
		// A button shows the rate at its position if the list has one, otherwise it is hidden;
		// e.g. a two-item list hides field3.
		if(values.size() > 0){
			field1.setText(getString(R.string.Taxe_format, values.get(0)));
		} else {
			field1.setVisibility(View.GONE);
		}
		
		if(values.size() > 1){
			field2.setText(getString(R.string.Taxe_format, values.get(1)));
		} else {
			field2.setVisibility(View.GONE);
		}
		
		if(values.size() > 2){
			field3.setText(getString(R.string.Taxe_format, values.get(2)));
		} else {
			field3.setVisibility(View.GONE);
		}
		
		if(getIntent().hasExtra(ExpenseContstants.EXPENSE_ID)){
      ab.setTitle(R.string.Edit_expense);
			Expense expense = Expense.findById(Expense.class, getIntent().getLongExtra(ExpenseContstants.EXPENSE_ID, -1l));
			// A stored tax with no dot is formatted to one decimal with a dot in every locale, e.g.
			// "0" becomes "0.0". It is then compared with the button text before its first "%".
			double tax = expense.getTax().isEmpty() ? 0d : Double.valueOf(expense.getTax());
			String formattedTax = expense.getTax().contains(".") ? expense.getTax(): String.format(Locale.US, "%.1f", tax);
			
			// With a completed expense, only the button that matches the stored tax stays
			// clickable.
			boolean completed = getIntent().getBooleanExtra("completed", false);
			
			if(field1.getText().toString().split("%")[0].equals(formattedTax)){
				field1.setActivated(true);
			} else if(completed){
				field1.setClickable(false);
			}
			
			if(field2.getText().toString().split("%")[0].equals(formattedTax)){
				field2.setActivated(true);
			} else if(completed){
				field2.setClickable(false);
			}

			if(field3.getText().toString().split("%")[0].equals(formattedTax)){
				field3.setActivated(true);
			} else if(completed){
				field3.setClickable(false);
			}
		}
	}
	
	public void click(View view) throws ClassNotFoundException{

    // The rate is the button text before the first "%", the same part onCreate compares with the
    // stored tax.
    String rate = ((TextView) view).getText().toString().split("%")[0];
		
		Bundle extras = getIntent().getExtras();
		Intent intent;
		
		// A "target" extra names the next screen class directly. Without it, the flow goes through
		// the description screen, which is given a target so that it continues to the amount
		// screen.
		if(getIntent().hasExtra("target")){
			intent = new Intent(this, Class.forName(getIntent().getStringExtra("target")));
		} else {
			intent = new Intent(this, ExpenseDescriptionActivity.class);
			extras.putString("target", ExpenseAmountActivity.class.getName());
		}
		
		// Stored in the extras so later screens and the submit step see the chosen rate.
		extras.putString(ExpenseContstants.TAX, rate);
		
		intent.putExtras(extras);
		startActivity(intent);
	}
}
