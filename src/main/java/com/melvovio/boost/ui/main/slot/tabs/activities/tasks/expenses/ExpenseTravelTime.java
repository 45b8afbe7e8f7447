/*
 * Routing step of the travel flow: onCreate loads its layout but immediately forwards every extra
 * to the next screen and closes itself. Subtypes other than car, EINZELN and FAHRGEMEINSHAFT go to
 * the amount screen. Those three, or a missing subtype, go straight to submit. next holds a
 * separate routing that also records a travel time.
 */
package com.melvovio.boost.ui.main.slot.tabs.activities.tasks.expenses;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melvovio.boost.R;
import com.melvovio.boost.helpers.DialogHelper;
import com.melvovio.boost.helpers.request.util.ExpenseContstants;
import com.melvovio.boost.ui.main.helpers.BaseActivity;

public class ExpenseTravelTime extends BaseActivity {
	
	private EditText time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_expense_time);

		Bundle extras = getIntent().getExtras();

		// This step is always skipped: forward to the amount or submit screen depending on the subtype.
		String subtype = extras.getString(ExpenseContstants.SUBTYPE);
		if(subtype != null && !subtype.equals(ExpenseContstants.TransportType.CAR) && !(subtype.equals(ExpenseContstants.SubType.EINZELN) || subtype.equals(ExpenseContstants.SubType.FAHRGEMEINSHAFT))){
			Intent i = new Intent(this, ExpenseAmountActivity.class);
			i.putExtras(extras);
			startActivity(i);
		} else {
			Intent i = new Intent(this, ExpenseSubmitActivity.class);
			i.putExtras(extras);
			startActivity(i);
		}
		// Finishing takes this screen off the back stack, so Back from the next screen does not
		// land here.
		finish();
	}
	
	public void confirm(View view){
		next();
	}
	
	public void next(){
		
		if(time.getText().toString().isEmpty()){
			DialogHelper.showMessage(this, R.string.Insert_Travel_time);
			return;
		}
		
		Bundle extras = getIntent().getExtras();
		extras.putString(ExpenseContstants.TRAVEL_TIME, time.getText().toString());
		String transporttype = extras.getString(ExpenseContstants.TRANSPORT_TYPE);
		
		// Public transportation goes to the amount screen, and car or no transport type goes to
		// submit. Any other transport type starts nothing.
		if(transporttype != null && !transporttype.equals(ExpenseContstants.TransportType.CAR)){
			if(transporttype.equals(ExpenseContstants.TransportType.PUBLIC_TRANSPORTATION)){
				Intent i = new Intent(this, ExpenseAmountActivity.class);
				i.putExtras(extras);
				startActivity(i);
			}
		} else {
			Intent i = new Intent(this, ExpenseSubmitActivity.class);
			i.putExtras(extras);
			startActivity(i);
		}
	}
}
