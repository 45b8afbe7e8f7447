/*
 * Edits a free-text description in a single field and hands it back to the activity that started
 * it. The text arrives in the DESCRIPTION extra. Choosing the save menu item returns the edited
 * text under the same key with RESULT_OK, then closes the screen.
 */
package com.melvovio.boost.ui.main.slot.tabs.activities.tasks.expenses;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.melvovio.boost.R;
import com.melvovio.boost.ui.main.helpers.BaseActivity;

public class DescriptionActivity extends BaseActivity {

    /**
     * Key for both the incoming extra and the result extra, so the caller reads the text back with
     * the same constant it sent.
     */
    public static final String DESCRIPTION = "description";

    private EditText description;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_description);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        description = findViewById(R.id.description);

        description.setText(getIntent().getStringExtra(DESCRIPTION));
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.description_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            save();
        }
        return super.onOptionsItemSelected(item);
    }

    private void save() {

        Intent returnIntent = new Intent();
        returnIntent.putExtra(DESCRIPTION, description.getText().toString());

        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
