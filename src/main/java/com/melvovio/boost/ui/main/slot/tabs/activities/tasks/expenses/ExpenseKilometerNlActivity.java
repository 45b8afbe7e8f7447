/*
 * Reuses the parent's distance screen, but on confirm or Go it skips the travel-time step. It adds
 * MILEAGE and the OWN_CAR subtype to the extras and goes straight to the submit screen, after the
 * same empty-field check.
 */
package com.melvovio.boost.ui.main.slot.tabs.activities.tasks.expenses;

import android.content.Intent;
import android.os.Bundle;

import com.melvovio.boost.R;
import com.melvovio.boost.helpers.DialogHelper;
import com.melvovio.boost.helpers.request.util.ExpenseContstants;

public class ExpenseKilometerNlActivity extends ExpenseKilometerActivity {

  @Override public void next() {
    if (kilometers.getText().toString().isEmpty()) {
      DialogHelper.showMessage(this, R.string.Insert_Travel_distance);
      return;
    }

    Bundle extras = getIntent().getExtras();
    extras.putString(ExpenseContstants.MILEAGE, kilometers.getText().toString());
    extras.putString(ExpenseContstants.SUBTYPE, ExpenseContstants.TransportType.OWN_CAR);
    Intent i = new Intent(this, ExpenseSubmitActivity.class);
    i.putExtras(extras);
    startActivity(i);
  }
}
