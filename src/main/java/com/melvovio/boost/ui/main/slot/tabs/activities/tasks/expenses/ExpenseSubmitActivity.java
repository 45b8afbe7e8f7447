/*
 * Final step of the expense flow: it proposes a unique name, then saves the expense built from the
 * extras collected by earlier screens and, when online, sends it to the server. onCreate turns the
 * TYPE extra into a label and picks the first free numbered name. In edit mode it loads the stored
 * Expense into the shared expense field, and that expense's name replaces the proposal. confirm
 * fills that same field, or a new Expense, records a posted state, and returns to
 * ExpenseListActivity for the task the expense belongs to.
 */
package com.melvovio.boost.ui.main.slot.tabs.activities.tasks.expenses;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvovio.boost.R;
import com.melvovio.boost.helpers.DialogHelper;
import com.melvovio.boost.helpers.Internet;
import com.melvovio.boost.helpers.enitities.Expense;
import com.melvovio.boost.helpers.enitities.Task;
import com.melvovio.boost.helpers.request.CreateExpenseRequest;
import com.melvovio.boost.helpers.request.util.ExpenseContstants;
import com.melvovio.boost.helpers.request.util.RequestListener;
import com.melvovio.boost.ui.main.helpers.BaseActivity;

public class ExpenseSubmitActivity extends BaseActivity {

	private EditText name;
	/**
	 * Set in onCreate only when editing; otherwise confirm creates it. The request callbacks save
	 * it later.
	 */
	private Expense expense;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_expense_submit);

		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		
		// Generate a name field
		
		int i = 1;
		String type = getIntent().getStringExtra(ExpenseContstants.TYPE);
		String descr;
		
		if(type.equals(ExpenseContstants.Type.TRAVEL)){
			descr = getString(R.string.Travel);
		} else if(type.equals(ExpenseContstants.Type.PARKINGTOLL)){
			descr = getString(R.string.parkingtoll);			
		} else if(type.equals(ExpenseContstants.Type.SAMPLES)){
			descr = getString(R.string.Samples);
		} else if(type.equals(ExpenseContstants.Type.OTHER)){
			descr = getString(R.string.Other);
		} else if(type.equals(ExpenseContstants.Type.PROMOMATERIAL)){
			descr = getString(R.string.promomaterial);
		} else if(type.equals(ExpenseContstants.Type.VERSANDKOSTEN)){
			descr = getString(R.string.versandkosten);
		} else if(type.equals(ExpenseContstants.Type.PARKING)){
			descr = getString(R.string.parking);
		} else if(type.equals(ExpenseContstants.Type.KILOMETER)){
			descr = getString(R.string.kilometer);
		} else if(type.equals(ExpenseContstants.Type.PUBLIC_TRANSPORT)){
			descr = getString(R.string.public_transport);
		} else if(type.equals(ExpenseContstants.Type.KOST_UND_LOGIS)){
			descr = getString(R.string.kost_und_logis);
		} else {
			descr = "";
		}
		
		// Counts stored expenses with each candidate name until one is free, e.g. if "Parking 1"
		// and "Parking 2" exist, the field gets "Parking 3". An unmatched type gives an empty
		// label, so the candidates become " 1", " 2" and so on.
		while(Expense.count(Expense.class, "name = ?", new String[]{descr + " " + i}) > 0){
			i++;
		}	
		
		name = findViewById(R.id.name);
		name.setText(descr + " " + i);
		
		TextView confirmButton = findViewById(R.id.submit);
		
		// A completed expense is shown read-only: neither the name field nor the submit button can
		// be used.
		boolean completed = getIntent().getBooleanExtra("completed", false);
		
		name.setEnabled(!completed);
		confirmButton.setEnabled(!completed);
		
		if(getIntent().hasExtra(ExpenseContstants.EXPENSE_ID)){
      ab.setTitle(R.string.Edit_expense);

			expense = Expense.findById(Expense.class, getIntent().getLongExtra(ExpenseContstants.EXPENSE_ID, 0l));
			// A stored empty name keeps the generated proposal in the field.
			if(!"".equals(expense.getName())){
				name.setText(expense.getName());
			}
		}
	}
	
	public void confirm(View view){
		
		if(name.getText().toString().isEmpty()){
			DialogHelper.showMessage(this, R.string.Insert_name);
			return;
		}
		
		if(expense == null){
			expense = new Expense();
		}
		
		// Copies the name and the values collected in the extras onto the expense, whether it is
		// new or loaded.
		expense.setData(name.getText().toString(), getIntent().getExtras());
		
		// Posted state is 1 after a successful request and 2 after a failed request or an offline
		// edit. A new expense saved offline gets 0. The callbacks save when the request ends,
		// which can be after this screen has navigated away.
		if (Internet.isConnected(this)){
			if(getIntent().hasExtra(ExpenseContstants.EXPENSE_ID)){
				CreateExpenseRequest.update(ExpenseSubmitActivity.this, expense, new RequestListener() {

					@Override
					public void onSuccess() {
						expense.setPosted(1).save();
					}

					@Override
					public void onError() {
						expense.setPosted(2).save();
					}
				});
			}else{
				CreateExpenseRequest.create(ExpenseSubmitActivity.this, expense, new RequestListener() {

					@Override
					public void onSuccess() {
						expense.setPosted(1).save();
					}

					@Override
					public void onError() {
						expense.setPosted(2).save();
					}
				});
			}			
		} else {
			int posted = getIntent().hasExtra(ExpenseContstants.EXPENSE_ID) ? 2 : 0;
			expense.setPosted(posted).save();
		}
		
		// Navigation starts at once, without waiting for the request. The list opens for the first
		// Task whose taskid matches the expense. The flags reuse a list screen already on the
		// stack and clear the flow screens above it.
		final Intent i = new Intent(ExpenseSubmitActivity.this, ExpenseListActivity.class);
		Task task = Task.find(Task.class, "taskid = ?", expense.getTaskid()).get(0);
		i.putExtra("id", task.getId());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
	}
}
