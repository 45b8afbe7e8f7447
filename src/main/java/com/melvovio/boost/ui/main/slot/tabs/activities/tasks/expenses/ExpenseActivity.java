/*
 * Collects the fields of a single expense on one screen: type, accountable party and transport
 * through context menus, a card toggle, a date picker, a description edited on a separate screen,
 * and a camera capture. click routes each tapped view by id to its handler. Context menus open on
 * a tap instead of a long-press, and the item chosen sets the text of the matching label. Results
 * from the description and camera screens come back through onActivityResult, told apart by the
 * two request codes.
 */
package com.melvovio.boost.ui.main.slot.tabs.activities.tasks.expenses;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melvovio.boost.R;
import com.melvovio.boost.ui.main.helpers.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class ExpenseActivity extends BaseActivity {

    /**
     * Request codes that tell onActivityResult which started screen is replying; only
     * CODE_DESCRIPTION is acted on there.
     */
    private final int CODE_DESCRIPTION = 1402;
    private final int CODE_PICTURE = 3875;

    /**
     * Last chosen date in picker terms, with the month zero-based; all three at zero means no date
     * has been picked yet.
     */
    private int year, month, day;

    private TextView typeText;
    private TextView dateText;
    private TextView accountableText;
    private TextView travelText;
    /**
     * Card toggle, flipped by the click handler when the view with id toggle is tapped.
     */
    private ToggleButton toggleCard;

    // Starts empty so it is never null
    private String description = "";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activty_expense);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        typeText = findViewById(R.id.type_text);
        dateText = findViewById(R.id.date_text);
        accountableText = findViewById(R.id.accountable_text);
        travelText = findViewById(R.id.travel_text);
        toggleCard = findViewById(R.id.toggleCard);
    }

    /**
     * Shared click handler wired from the layout; ids not listed here are ignored.
     */
    public void click(View v) {
        switch (v.getId()) {
            // Description
            // --------------------------------------------------------------------------------------------
            case R.id.description:
                Intent i = new Intent(this, DescriptionActivity.class);
                // Passes the current text so the description screen opens with it ready for
                // editing.
                i.putExtra(DescriptionActivity.DESCRIPTION, description);

                startActivityForResult(i, CODE_DESCRIPTION);
                break;
            // Toggle
            // --------------------------------------------------------------------------------------------
            case R.id.toggle:
                toggleCard.toggle();
                break;

            // ContextMenu items
            // --------------------------------------------------------------------------------------------
            case R.id.type:
                createContextMenu(R.id.type);
                break;
            case R.id.accountable:
                createContextMenu(R.id.accountable);
                break;
            case R.id.travel:
                createContextMenu(R.id.travel);
                break;

            // Others
            // --------------------------------------------------------------------------------------------

            case R.id.picture:
                takePicture();
                break;

            case R.id.date:
                showDateDialog();
                break;
        }
    }

    /**
     * Registers the view just long enough to open its menu, then unregisters it so that a later
     * long-press on the view does not open the menu.
     */
    private void createContextMenu(int textView) {
        View v = findViewById(textView);
        registerForContextMenu(v);
        openContextMenu(v);
        unregisterForContextMenu(v);
    }

    @Override public void onCreateContextMenu(ContextMenu menu, View v,
                                              ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater i = getMenuInflater();

        // The view id picks which menu resource fills the menu; onContextItemSelected then maps
        // each chosen item back to its label.
        switch (v.getId()) {
            case R.id.type:
                i.inflate(R.menu.context_menu_expense_type, menu);
                break;
            case R.id.accountable:
                i.inflate(R.menu.context_menu_expense_accountable, menu);
                break;
            case R.id.travel:
                i.inflate(R.menu.context_menu_expense_transport, menu);
                break;
        }
    }

    @Override public boolean onContextItemSelected(MenuItem item) {

        // Each item id writes its string to the label of its own group: type items to typeText,
        // accountable items to accountableText, transport items to travelText.
        switch (item.getItemId()) {
            // Type
            case R.id.samples:
                typeText.setText(R.string.Samples);
                break;
            case R.id.clothes:
                typeText.setText(R.string.Clothes);
                break;
            case R.id.food_Drinks:
                typeText.setText(R.string.Food_Drinks);
                break;
            case R.id.restaurant:
                typeText.setText(R.string.Restaurant);
                break;
            case R.id.travel:
                typeText.setText(R.string.Travel);
                break;
            // Accountable
            case R.id.client:
                accountableText.setText(R.string.Client);
                break;
            case R.id.boost:
                accountableText.setText(R.string.Boost);
                break;
            // Travel
            case R.id.car:
                travelText.setText(R.string.Car);
                break;
            case R.id.public_transportation:
                travelText.setText(R.string.Public_transportation);
                break;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Creates an empty temp file in the app's external cache and asks the camera app to write the
     * photo there. If the file can't be created, the stack trace is printed and no camera is
     * started.
     */
    public void takePicture() {

        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            File mediaFile = File.createTempFile("BOOST", "jpg", getExternalCacheDir());

            Uri fileUri = Uri.fromFile(mediaFile);

            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(cameraIntent, CODE_PICTURE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled description screen leaves the previous text unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == CODE_DESCRIPTION) {
                description = data.getStringExtra(DescriptionActivity.DESCRIPTION);
            }
        }
    }

    private void showDateDialog() {
        Calendar calendar = Calendar.getInstance();

        // Seeds the picker with today's date on first use; after that it reopens on the last date
        // picked.
        if (year == 0 && month == 0 && day == 0) {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        DatePickerDialog.OnDateSetListener onDateSetListener =
                new DatePickerDialog.OnDateSetListener() {
                    @Override public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {

                        year = selectedYear;
                        month = selectedMonth;
                        day = selectedDay;

                        // The picker's month is zero-based
                        int displayMonth = month + 1;

                        // Pads day and month to two digits, e.g. day 5 and zero-based month 2 give
                        // "05" and "03"; substring(2) drops the first two digits of a four-digit
                        // year, so the label reads dd-mm-yy.
                        String dayString = day < 10 ? "0" + day : String.valueOf(day);
                        String monthString = displayMonth < 10 ? "0" + displayMonth : String.valueOf(displayMonth);
                        String yearString = String.valueOf(year).substring(2);

                        dateText.setText(dayString + "-" + monthString + "-" + yearString);
                    }
                };

        DatePickerDialog dialog =
                new DatePickerDialog(this, onDateSetListener, year, month, day);
        dialog.show();
    }
}
