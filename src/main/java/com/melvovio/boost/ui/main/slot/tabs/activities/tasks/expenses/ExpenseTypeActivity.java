/*
 * First screen of the expense flow: the user picks an expense category, and the screen that
 * handles it is started. click maps each category button to a TYPE value and a next screen, and
 * adds tax-rate lists or a fixed target where the category needs them. When editing, onCreate
 * reuses click for the stored type to jump past this screen, then closes it, so the edit flow
 * opens one step further on.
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

import java.util.ArrayList;

public class ExpenseTypeActivity extends BaseActivity {
	
	/**
	 * Tax-rate choices handed to ExpenseTaxActivity as "tax-array". Each entry ends in "%", which
	 * that screen strips off. They are filled in onCreate, so they are complete only after it has
	 * run.
	 */
	ArrayList<String> zero_two_eight = new ArrayList<String>();
	ArrayList<String> zero_eight = new ArrayList<String>();
	ArrayList<String> zero_three = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_expense_type);

		zero_two_eight.add("0.0%");
		zero_two_eight.add("2.5%");
		zero_two_eight.add("7.7%");
		
		zero_eight.add("0.0%");
		zero_eight.add("7.7%");
		
		zero_three.add("0.0%");
    zero_three.add("3.8%");
		
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		
		// Hide the NL option for Swiss users.
		if(UserInfo.getUserCountry(this).equals("CH")){
			findViewById(R.id.nl).setVisibility(View.GONE);
		}
		
		if(getIntent().hasExtra(ExpenseContstants.EXPENSE_ID)){
			ab.setTitle(R.string.Edit_expense);
			Expense expense = Expense.findById(Expense.class, getIntent().getLongExtra(ExpenseContstants.EXPENSE_ID, -1l));
      // Replaying click opens the next screen with the same extras. An expense that is not found,
      // or a type with no branch here, opens nothing, and the screen still closes.
      if(expense != null) {
        if (ExpenseContstants.Type.TRAVEL.equals(expense.getType())) {
          click(findViewById(R.id.travel));
        } else if (ExpenseContstants.Type.PARKINGTOLL.equals(expense.getType())) {
          click(findViewById(R.id.parkingtoll));
        } else if (ExpenseContstants.Type.SAMPLES.equals(expense.getType())) {
          click(findViewById(R.id.samples));
        } else if (ExpenseContstants.Type.OTHER.equals(expense.getType())) {
          click(findViewById(R.id.other));
        } else if (ExpenseContstants.Type.PROMOMATERIAL.equals(expense.getType())) {
          click(findViewById(R.id.promomaterial));
        } else if (ExpenseContstants.Type.VERSANDKOSTEN.equals(expense.getType())) {
          click(findViewById(R.id.versandkosten));
        } else if (ExpenseContstants.Type.PARKING.equals(expense.getType())) {
          click(findViewById(R.id.parking));
        } else if (ExpenseContstants.Type.KILOMETER.equals(expense.getType())) {
          click(findViewById(R.id.kilometer));
        } else if (ExpenseContstants.Type.PUBLIC_TRANSPORT.equals(expense.getType())) {
          click(findViewById(R.id.public_transport));
        } else if (ExpenseContstants.Type.KOST_UND_LOGIS.equals(expense.getType())) {
          click(findViewById(R.id.kost_und_logis));
        }
      }
			// Because this screen closes after the replayed click, Back from the next screen
			// leaves the flow rather than showing the category list.
			finish();
		}
	}
	
	public void click(View view){
		
		Intent intent = null;
		
		// The incoming extras, such as an expense id, are carried forward with the new TYPE added.
		Bundle extras = getIntent().getExtras();
		
		// Travel goes to the travel type choice, and parkingtoll goes to amount. Samples go to
		// ExpenseBoostPasActivity. kost_und_logis, public_transport, versandkosten and kilometer
		// go to the subtype screen. Other goes to the description screen, and promomaterial and
		// parking go to the tax screen. An unmatched view starts nothing.
		switch (view.getId()) {
		case R.id.travel:
			intent = new Intent(this, ExpenseTravelTypeActivity.class);
			extras.putString(ExpenseContstants.TYPE, ExpenseContstants.Type.TRAVEL);
			break;
		case R.id.parkingtoll:
			intent = new Intent(this, ExpenseAmountActivity.class);
			extras.putString(ExpenseContstants.TYPE, ExpenseContstants.Type.PARKINGTOLL);
			break;
		case R.id.samples:
			intent = new Intent(this, ExpenseBoostPasActivity.class);
			extras.putString(ExpenseContstants.TYPE, ExpenseContstants.Type.SAMPLES);
			break;
		case R.id.kost_und_logis:
			intent = new Intent(this, ExpenseSubTypeActivity.class);
			extras.putString(ExpenseContstants.TYPE, ExpenseContstants.Type.KOST_UND_LOGIS);
			break;
		case R.id.other:
			intent = new Intent(this, ExpenseDescriptionActivity.class);
			extras.putString(ExpenseContstants.TYPE, ExpenseContstants.Type.OTHER);
			break;
		case R.id.public_transport:
			intent = new Intent(this, ExpenseSubTypeActivity.class);
			extras.putString(ExpenseContstants.TYPE, ExpenseContstants.Type.PUBLIC_TRANSPORT);
			break;
		case R.id.promomaterial:
			// Promomaterial gets three rates and no target, so after a rate is chosen the tax
			// screen sends it through the description screen and then on to the amount screen.
			intent = new Intent(this, ExpenseTaxActivity.class);
			intent.putStringArrayListExtra("tax-array", zero_two_eight);
			extras.putString(ExpenseContstants.TYPE, ExpenseContstants.Type.PROMOMATERIAL);
			break;
		case R.id.versandkosten:
			intent = new Intent(this, ExpenseSubTypeActivity.class);
			extras.putString(ExpenseContstants.TYPE, ExpenseContstants.Type.VERSANDKOSTEN);
			break;
		case R.id.parking:
			// Parking gets two rates and a fixed target, so the tax screen goes directly to the
			// amount screen.
			intent = new Intent(this, ExpenseTaxActivity.class);
			intent.putStringArrayListExtra("tax-array", zero_eight);
			intent.putExtra("target", ExpenseAmountActivity.class.getName());
			extras.putString(ExpenseContstants.TYPE, ExpenseContstants.Type.PARKING);
			break;
		case R.id.kilometer:
			intent = new Intent(this, ExpenseSubTypeActivity.class);
			extras.putString(ExpenseContstants.TYPE, ExpenseContstants.Type.KILOMETER);
			break;
		}
		
		if(intent != null){
			intent.putExtras(extras);
			startActivity(intent);			
		}
	}
}
