/*
 * Picks the expense subtype and routes to the next step. `onCreate` shows one option group chosen
 * by the TYPE extra and, in edit mode, marks the stored subtype. `click` turns the tapped view's
 * id into a subtype string through `getSubtype`, chooses the next activity and adds SUBTYPE to a
 * copy of the incoming extras. `getSubtype` serves both the edit-mode marking and the routing, so
 * the option views must carry exactly the ids it switches on.
 */
package com.melvovio.boost.ui.main.slot.tabs.activities.tasks.expenses;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.melvovio.boost.R;
import com.melvovio.boost.helpers.enitities.Expense;
import com.melvovio.boost.helpers.request.util.ExpenseContstants;
import com.melvovio.boost.ui.main.helpers.BaseActivity;

import java.util.ArrayList;

/**
 * Subtype step for Kilometer, Public transport, Kost und logis and Versandkosten; forwards all
 * extras plus SUBTYPE. Einzeln and Fahrgemeinschaft go to the kilometre screen, public transport
 * through ExpenseTravelTime to the amount screen, Übernachtung through the tax screen (0.0 % or
 * 3.8 %) to the amount screen, and the others to the amount screen.
 */
public class ExpenseSubTypeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_expense_sub_type);

		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);

		// A TYPE that matches none of the first three, including a missing one, falls through to
		// the Versandkosten group.
		String type = getIntent().getStringExtra(ExpenseContstants.TYPE);
		ViewGroup group;
		if (ExpenseContstants.Type.KILOMETER.equals(type)) {
			group = findViewById(R.id.group_kilometer);
		} else if (ExpenseContstants.Type.PUBLIC_TRANSPORT.equals(type)) {
			group = findViewById(R.id.group_public_transport);
		} else if (ExpenseContstants.Type.KOST_UND_LOGIS.equals(type)) {
			group = findViewById(R.id.group_kost_und_logis);
		} else {
			group = findViewById(R.id.group_versandkosten);
		}
		group.setVisibility(View.VISIBLE);

		// In edit mode the stored subtype is shown as selected. On a completed task, the other
		// options stop taking clicks.
		if (getIntent().hasExtra(ExpenseContstants.EXPENSE_ID)) {
			ab.setTitle(R.string.Edit_expense);
			// Only reached when the expense id extra exists, so the -1 default is not used in
			// practice.
			Expense expense = Expense.findById(Expense.class, getIntent().getLongExtra(ExpenseContstants.EXPENSE_ID, -1l));

			boolean completed = getIntent().getBooleanExtra("completed", false);

			// Every child of the visible group is passed to getSubtype, so a child with an
			// unlisted id is treated as BRIEF.
			for (int i = 0; i < group.getChildCount(); i++) {
				View option = group.getChildAt(i);
				// equals is called on the getSubtype side, so a null stored subtype simply matches
				// no option.
				if (getSubtype(option).equals(expense.getSubtype())) {
					option.setActivated(true);
				} else if (completed) {
					// The activated option keeps its click, so a completed task can still step
					// forward with the stored choice.
					option.setClickable(false);
				}
			}
		}
	}

	public void click(View view) {

		// The copy carries every incoming extra, so the edit-mode id and the completed flag reach
		// the later steps.
		Bundle extras = getIntent().getExtras();
		String subtype = getSubtype(view);
		Intent intent;

		if (subtype.equals(ExpenseContstants.SubType.EINZELN) || subtype.equals(ExpenseContstants.SubType.FAHRGEMEINSHAFT)) {
			intent = new Intent(this, ExpenseKilometerActivity.class);
		} else if (subtype.equals(ExpenseContstants.SubType.HALBTAX) || subtype.equals(ExpenseContstants.SubType.GA)
				|| subtype.equals(ExpenseContstants.SubType.VOLLPREIS)) {
			intent = new Intent(this, ExpenseTravelTime.class);
		} else if (subtype.equals(ExpenseContstants.SubType.UBERNACHTUNG)) {
			// For example, Übernachtung opens the tax screen with ["0.0%", "3.8%"] and
			// ExpenseAmountActivity as the screen to continue to.
			ArrayList<String> zero_three = new ArrayList<String>();
			zero_three.add("0.0%");
			zero_three.add("3.8%");
			intent = new Intent(this, ExpenseTaxActivity.class);
			intent.putStringArrayListExtra("tax-array", zero_three);
			intent.putExtra("target", ExpenseAmountActivity.class.getName());
		} else {
			intent = new Intent(this, ExpenseAmountActivity.class);
		}

		// SUBTYPE is added after the target is chosen; the tax and target extras set above stay on
		// the intent alongside it.
		extras.putString(ExpenseContstants.SUBTYPE, subtype);
		intent.putExtras(extras);
		startActivity(intent);
	}

	private String getSubtype(View view) {
		switch (view.getId()) {
		case R.id.subtype_halbtax:
			return ExpenseContstants.SubType.HALBTAX;
		case R.id.subtype_ga:
			return ExpenseContstants.SubType.GA;
		case R.id.subtype_vollpreis:
			return ExpenseContstants.SubType.VOLLPREIS;
		case R.id.subtype_einzeln:
			return ExpenseContstants.SubType.EINZELN;
		case R.id.subtype_fahrgemeinschaft:
			return ExpenseContstants.SubType.FAHRGEMEINSHAFT;
		case R.id.subtype_essen:
			return ExpenseContstants.SubType.ESSEN;
		case R.id.subtype_ubernachtung:
			return ExpenseContstants.SubType.UBERNACHTUNG;
		case R.id.subtype_taxe:
			return ExpenseContstants.SubType.TAXE;
		case R.id.subtype_paket:
			return ExpenseContstants.SubType.PAKET;
		// Covers BRIEF and any view id not listed above.
		default:
			return ExpenseContstants.SubType.BRIEF;
		}
	}
}
