/*
 * Shows one marketplace slot, read from local storage by the "id" intent extra, and lets the user
 * apply for it, withdraw an application, or open its location. onCreate binds the views and then
 * starts a background lookup. When the lookup finishes on the main thread, the slot is stored and
 * drawn by showData. The apply button sends the opposite of the current applied flag, and a
 * successful request repeats the whole lookup and redraw. The slot field is shared by all handlers
 * and stays null until the first lookup succeeds.
 */
package com.melvovio.boost.ui.main.tabs.marketplace.details;

import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melvovio.boost.R;
import com.melvovio.boost.helpers.DialogLoadingHelper;
import com.melvovio.boost.helpers.StringUtil;
import com.melvovio.boost.helpers.enitities.marketplace.MarketPlaceSlot;
import com.melvovio.boost.helpers.request.marketplace.UpdateMarketplaceSlotRequest;
import com.melvovio.boost.ui.main.LocationActivity;
import com.melvovio.boost.ui.main.helpers.BaseActivity;

import java.util.Locale;

public class MarketPlaceDetailsActivity extends BaseActivity {
    private TextView bApply;
    private TextView tvDateTime;
    private TextView tvLabelNew;
    private ImageView ivLabelApplied;

    private TextView tvName;
    private TextView tvDistance;
    private TextView tvLocation;

    private LinearLayout llSalary;
    private TextView tvSalary;

    private LinearLayout llInfo;
    private TextView tvInfo;

    private LinearLayout llDescription;
    private TextView tvDescription;

    /**
     * Null until the background lookup returns a row, so the click handlers return early until
     * then. Each successful update replaces it through another loadData pass.
     */
    private MarketPlaceSlot slot;

    private DialogLoadingHelper dialogLoadingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marketplace_details);

        dialogLoadingHelper = new DialogLoadingHelper(this);

        // Views are bound before the lookup starts, so showData has every view ready when the
        // result arrives.
        initViews();
        loadData();
    }

    private void initViews() {
        tvDateTime = findViewById(R.id.tv_date_time);
        tvLabelNew = findViewById(R.id.tv_label_new);
        ivLabelApplied = findViewById(R.id.iv_label_applied);

        tvName = findViewById(R.id.tv_name);
        tvDistance = findViewById(R.id.tv_distance);
        tvLocation = findViewById(R.id.tv_location);

        llSalary = findViewById(R.id.ll_salary);
        tvSalary = findViewById(R.id.tv_salary);

        llInfo = findViewById(R.id.ll_info);
        tvInfo = findViewById(R.id.tv_info);

        llDescription = findViewById(R.id.ll_description);
        tvDescription = findViewById(R.id.tv_description);

        bApply = findViewById(R.id.b_apply);
        // The same button both applies and withdraws; updateSlot decides which from the current
        // slot.
        findViewById(R.id.b_apply).setOnClickListener(view -> updateSlot());

        findViewById(R.id.ll_location).setOnClickListener(view -> openLocation());

        // Under AppCompat the framework action bar may be absent, so the title and up arrow are
        // set only when one is returned.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.Info);
        }
    }

    private void loadData() {
        // A missing extra defaults to 0, which counts as no slot and closes the screen.
        final long id = getIntent().getLongExtra("id", 0);
        if (id == 0) {
            finish();
            return;
        }

        // The lookup runs off the main thread. The Long argument given to execute is not read; the
        // captured id is used instead.
        new AsyncTask<Long, Void, MarketPlaceSlot>() {

            @Override
            protected MarketPlaceSlot doInBackground(Long... longs) {
                return MarketPlaceSlot.findById(MarketPlaceSlot.class, id);
            }

            @Override
            protected void onPostExecute(MarketPlaceSlot slot) {
                // An id with no stored row closes the activity instead of showing an empty screen.
                if (slot == null) {
                    finish();
                    return;
                }

                MarketPlaceDetailsActivity.this.slot = slot;
                showData(slot);

            }

        }.execute(id);
    }

    private void showData(MarketPlaceSlot slot) {
        if (tvDateTime == null) return;

        // A time counts only when it is non-empty and not "00:00-00:00". For example, time
        // "08:00-12:00" gives the formatted date, then " - ", then "08:00-12:00". Otherwise only
        // the date is shown.
        if (!TextUtils.isEmpty(slot.time) && !slot.time.equals("00:00-00:00")) {
            tvDateTime.setText(String.format("%s - %s", StringUtil.formatSlotDate(slot.date), slot.time));
        } else {
            tvDateTime.setText(StringUtil.formatSlotDate(slot.date));
        }

        // The "new" label shows when the creation timestamp is at or after the threshold returned
        // by getTimestampNewStatus.
        tvLabelNew.setVisibility(slot.timestampCreated >= MarketPlaceSlot.getTimestampNewStatus() ? View.VISIBLE : View.GONE);
        ivLabelApplied.setVisibility(slot.applied ? View.VISIBLE : View.GONE);

        if (slot.salaryPerHour != null && !slot.salaryPerHour.isEmpty()) {
            tvSalary.setText(slot.salaryPerHour + " CHF/hour");
            llSalary.setVisibility(View.VISIBLE);
        } else {
            llSalary.setVisibility(View.GONE);
        }

        tvName.setText(slot.productName);
        // Locale.ENGLISH keeps a dot as the decimal mark, so a distance of 3.456 shows as "3.46
        // km." on any device locale.
        tvDistance.setText(String.format(Locale.ENGLISH, "%.2f km.", slot.distance));
        tvLocation.setText(String.format(Locale.ENGLISH, "%s, %s, %s", slot.city, slot.zip, slot.street));

        // Each info line is added only when its field has a value. A newline is inserted only when
        // something is already there, so there is never a leading blank line.
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(slot.time) && !slot.time.equals("00:00-00:00")) {
            sb.append(slot.time);
        } else if(slot.hours != null){
            sb.append(getString(R.string.NumberOfHours, slot.hours));
        }

        if (!TextUtils.isEmpty(slot.salaryPerHour)) {
            if (sb.length() > 0) sb.append("\n");
            sb.append(getString(R.string.salery_per_hour, slot.salaryPerHour));
        }
        // -1 hides the line. A value of 1 shows yes and any other value shows no; the same holds
        // for coffee service and returns.
        if (slot.additionalDelivery != -1) {
            if (sb.length() > 0) sb.append("\n");
            sb.append(getString(R.string.additional_delivery,
                    getString(slot.additionalDelivery == 1 ? R.string.yes : R.string.no)));
        }
        if (slot.coffeeService != -1) {
            if (sb.length() > 0) sb.append("\n");
            sb.append(getString(R.string.coffeeservice,
                    getString(slot.coffeeService == 1 ? R.string.yes : R.string.no)));
        }
        if (slot.returns != -1) {
            if (sb.length() > 0) sb.append("\n");
            sb.append(getString(R.string.returning,
                    getString(slot.returns == 1 ? R.string.yes : R.string.no)));
        }
        if(!TextUtils.isEmpty(slot.projzId)){
            if (sb.length() > 0) sb.append("\n");
            sb.append(getString(R.string.idprojz,slot.projzId));
        }

        // The info section is hidden when no field produced a line.
        if (sb.length() > 0) {
            tvInfo.setText(sb.toString());
            llInfo.setVisibility(View.VISIBLE);
        } else {
            llInfo.setVisibility(View.GONE);
        }

        // The translated description wins over the original. The section is hidden only when both
        // are empty.
        if (!TextUtils.isEmpty(slot.shortDescriptionTranslation)) {
            tvDescription.setText(slot.shortDescriptionTranslation);
            llDescription.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(slot.shortDescription)) {
            tvDescription.setText(slot.shortDescription);
            llDescription.setVisibility(View.VISIBLE);
        } else {
            llDescription.setVisibility(View.GONE);
        }

        // The label reflects the stored state: an applied slot offers withdrawal.
        if (slot.applied) {
            bApply.setText(R.string.withdraw_application);
        } else {
            bApply.setText(R.string.apply);
        }
    }

    private void updateSlot() {
        // Nothing to send until the lookup has set the slot.
        if (slot == null) return;
        // The loading dialog stays up until either callback hides it.
        dialogLoadingHelper.show(R.string.loading);
        // The call sends the slot's remote id together with the negated applied flag. For example,
        // an applied slot sends false, which withdraws the application.
        UpdateMarketplaceSlotRequest.updateMarketplace(this, new UpdateMarketplaceSlotRequest.MarketPlaceListener() {
            @Override
            public void onSuccess() {
                dialogLoadingHelper.hide();
                // Runs the lookup again with the same intent id and redraws, so the labels and
                // button text follow the stored row.
                loadData();
            }

            @Override
            public void onError(String errorMessage) {
                dialogLoadingHelper.hide();
                new AlertDialog.Builder(MarketPlaceDetailsActivity.this, R.style.DialogStyle)
                        .setTitle(R.string.error)
                        .setMessage(errorMessage)
                        .setIcon(R.drawable.icon_alert)
                        .setPositiveButton("OK", null)
                        .show();
            }
        }, slot.remoteId, !slot.applied);
    }

    private void openLocation() {
        if (slot == null) return;
        Intent intent = new Intent(this, LocationActivity.class);
        // The local row id from getId is passed, not remoteId.
        intent.putExtra("marketplace_id", slot.getId());
        startActivity(intent);
    }
}
