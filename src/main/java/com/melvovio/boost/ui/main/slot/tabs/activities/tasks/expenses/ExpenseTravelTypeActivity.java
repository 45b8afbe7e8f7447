/*
 * Lets the user pick how a travel expense was made and routes to the screen that collects the rest
 * of it. click stores the choice as SUBTYPE in the extras and starts the next screen. When
 * editing, onCreate highlights the stored subtype. Only the own-car option routes by the user's
 * country.
 */
package com.melvovio.boost.ui.main.slot.tabs.activities.tasks.expenses;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melvovio.boost.R;
import com.melvovio.boost.helpers.enitities.Expense;
import com.melvovio.boost.helpers.preferences.UserInfo;
import com.melvovio.boost.helpers.request.util.ExpenseContstants;
import com.melvovio.boost.ui.main.helpers.BaseActivity;

public class ExpenseTravelTypeActivity extends BaseActivity {
	
	public void click(View view){

    Bundle extras = getIntent().getExtras();

    Intent intent = null;

    // Car goes to the kilometer screen. Own car goes to the NL kilometer screen when the user's
    // country is "NL" in any letter case, and straight to submit otherwise. Public transportation
    // goes to the travel time routing step. Any other view starts nothing.
    switch (view.getId()){
      case R.id.car:
        intent = new Intent(this, ExpenseKilometerActivity.class);
        extras.putString(ExpenseContstants.SUBTYPE, ExpenseContstants.TransportType.CAR);
			  break;
      case R.id.own_car:
        if("NL".equalsIgnoreCase(UserInfo.getUserCountry(this))){
          intent = new Intent(this, ExpenseKilometerNlActivity.class);
        } else {
          intent = new Intent(this, ExpenseSubmitActivity.class);
        }
        extras.putString(ExpenseContstants.SUBTYPE, ExpenseContstants.TransportType.OWN_CAR);
        break;
      case R.id.public_transportation:
        intent = new Intent(this, ExpenseTravelTime.class);
				extras.putString(ExpenseContstants.SUBTYPE, ExpenseContstants.TransportType.PUBLIC_TRANSPORTATION);
        break;
    }
		
		if(intent != null){
			intent.putExtras(extras);
			startActivity(intent);			
		}
	}

	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_expense_travel_type);

		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		
		if(getIntent().hasExtra(ExpenseContstants.EXPENSE_ID)){
			ab.setTitle(R.string.Edit_expense);
			Expense expense = Expense.findById(Expense.class, getIntent().getLongExtra(ExpenseContstants.EXPENSE_ID, -1l));
			
			// Each option is activated when it matches the stored subtype. For a completed expense
			// the other options are made unclickable, so only the stored choice can be followed.
			boolean completed = getIntent().getBooleanExtra("completed", false);
			
			if(expense.getSubtype().equals(ExpenseContstants.TransportType.CAR)){
				findViewById(R.id.car).setActivated(true);
			} else if(completed) {
				findViewById(R.id.car).setClickable(false);
			}

			if(expense.getSubtype().equals(ExpenseContstants.TransportType.PUBLIC_TRANSPORTATION)){
				findViewById(R.id.public_transportation).setActivated(true);
			} else if(completed) {
				findViewById(R.id.public_transportation).setClickable(false);
			}

			if(expense.getSubtype().equals(ExpenseContstants.TransportType.OWN_CAR)){
				findViewById(R.id.own_car).setActivated(true);
			} else if(completed) {
				findViewById(R.id.own_car).setClickable(false);
			}
		}
	}
}
