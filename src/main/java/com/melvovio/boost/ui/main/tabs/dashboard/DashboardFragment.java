/*
 * Builds the dashboard tab, which lists slots from DashboardViewModel in a RecyclerView with
 * sticky section headers and shows an empty view when the list has no items. Tapping a row opens
 * SlotActivity for that slot's id, and the telephone view opens a dialog that starts the dialer
 * with a number chosen by the user's country. The toolbar has a download button that starts
 * downloading all instructions and a status line that reports progress. An InstructionReceiver,
 * registered from onCreate until onDestroy, calls back into this fragment so the download status
 * is checked again on every broadcast.
 */
package com.melvovio.boost.ui.main.tabs.dashboard;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import com.melvovio.boost.R;
import com.melvovio.boost.helpers.Internet;
import com.melvovio.boost.helpers.instructions.Instruction;
import com.melvovio.boost.helpers.instructions.InstructionReceiver;
import com.melvovio.boost.helpers.instructions.InstructionsUtil;
import com.melvovio.boost.helpers.preferences.UserInfo;
import com.melvovio.boost.ui.main.SettingsActivity;
import com.melvovio.boost.ui.main.helpers.BaseCompatTabFragment;
import com.melvovio.boost.ui.main.slot.SlotActivity;
import com.melvovio.boost.ui.main.tabs.dashboard.list.DashboardAdapter;

import java.util.Locale;

public class DashboardFragment extends BaseCompatTabFragment implements InstructionReceiver.Callback {
    @BindView(R.id.rv_list)     RecyclerView rvList;
    @BindView(R.id.empty)       LinearLayout llEmpty;

    private DashboardViewModel model;
    private DashboardAdapter adapter;
    private StickyHeaderDecoration decor;
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so the same instance must
     * be kept for the whole fragment lifetime.
     */
    private InstructionReceiver instructionReceiver;
    /**
     * Stays null until prepareToolbarView runs, which is why each use checks it first.
     */
    private ImageButton ibDownloadInstructions;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dashboard;
    }

    @Override
    protected int getToolbarMenuLayId() {
        return R.layout.menu_dashboard;
    }


    @Override
    protected void init() {
        // The ViewModel is scoped to this fragment, and updateList starts the first background
        // load straight away.
        model = new ViewModelProvider(this).get(DashboardViewModel.class);
        model.updateList();

        adapter = new DashboardAdapter();
        // Only the slot id travels in the intent, under the "id" extra.
        adapter.setOnItemClick(item -> {
            Intent intent = new Intent(getActivity(), SlotActivity.class);
            intent.putExtra("id", item.id);
            startActivity(intent);
        });
        // The decoration reads header ids and names from the adapter, so it must be built from the
        // same adapter the list uses.
        decor = new StickyHeaderDecoration(adapter);
        rvList.setAdapter(adapter);
        rvList.addItemDecoration(decor);

        // The fragment itself is the lifecycle owner, so the isAdded guard skips updates that
        // arrive while it is detached.
        model.getListData().observe(this, items -> {
            if (!isAdded()) return;
            // Header views are cached by header id, and section ids and titles change between
            // lists, so the cache is dropped before new items are shown.
            decor.clearHeaderCache();
            adapter.submitList(items);

            if (items.size() > 0) {
                llEmpty.setVisibility(View.GONE);
            } else {
                llEmpty.setVisibility(View.VISIBLE);
            }
        });
    }

    @OnClick(R.id.telephone)
    public void makeCall() {
        // Index 0 feeds the merchandising entry and index 1 the promotion entry, so the names and
        // numbers arrays stay parallel.
        String[] numbers = getPhones(UserInfo.getUserCountry(getActivity()));

        String[] names = new String[]{
                String.format(getString(R.string.merchandising), numbers[0]),
                String.format(getString(R.string.promotion), numbers[1])
        };

        showCallDialog(names, numbers);
    }

    /**
     * Always returns two numbers, and the CH branch repeats the same number in both entries.
     */
    private String[] getPhones(String country) {
        if(UserInfo.CH.equals(country)) {
            return new String[]{"0582019201", "0582019201"};
        } else {
            return new String[]{"0737119367", "0737119305"};
        }
    }

    private void showCallDialog(String[] names, String[] numbers) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Each name is written into the R.id.name view of the cell_number_dialer layout.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.cell_number_dialer, R.id.name, names);

        builder.setAdapter(arrayAdapter,
                (dialog, which) -> {
                    // The tapped row's index picks the number at the same position, which relies
                    // on names and numbers having equal length.
                    String number = numbers[which];

                    // ACTION_DIAL only opens the dialer with the number filled in and does not
                    // place the call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + number));
                    // If the device has no app for the dial intent, the exception is printed and
                    // the dialog simply closes.
                    try {
                        startActivity(callIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
        );

        builder.setNegativeButton(android.R.string.cancel, null);

        AlertDialog dialog = builder.create();
        dialog.show();

        // AlertDialog creates its buttons only when shown, so the negative button can be styled
        // only after show().
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.blue));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // update actual state of instruction
        instructionReceiver = new InstructionReceiver(this);
        // Receives InstructionReceiver.ACTION broadcasts and routes them to updateInstruction and
        // updateInstructionUI.
        getActivity().registerReceiver(instructionReceiver, new IntentFilter(InstructionReceiver.ACTION));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering here matches the registration in onCreate, so the receiver is not kept
        // alive after the fragment.
        getActivity().unregisterReceiver(instructionReceiver);
    }

    @Override
    protected void prepareToolbarView(View toolbar) {
        ibDownloadInstructions = toolbar.findViewById(R.id.ib_download);
        ibDownloadInstructions.setOnClickListener(v -> {
            // With no connection, a message dialog is shown and nothing is downloaded.
            if (!Internet.isConnected(getActivity())) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.No_data_connection)
                        .setPositiveButton(R.string.Ok, null)
                        .create()
                        .show();
                return;
            }

            // The button is hidden right away, and a later status check shows it again only if the
            // download is not running.
            if (ibDownloadInstructions != null) ibDownloadInstructions.setVisibility(View.GONE);

            InstructionsUtil.downloadAll();
        });


        // Sets the starting state of the download button and status text before any broadcast
        // arrives.
        checkInstructionStatus();

        View menu = toolbar.findViewById(R.id.ib_settings);
        menu.setOnClickListener(v -> startActivity(new Intent(getActivity(), SettingsActivity.class)));
    }

    private void checkInstructionStatus() {
        // The callback gives the downloaded count, the total count and whether a download is
        // running, and it drives both the status text and the download button.
        InstructionsUtil.checkStatusOfAllFiles((downloadedInstructionsCount, totalInstructionsCount, isDownloading) -> {
            // The callback can arrive after the view is destroyed, and then there is nothing to
            // update.
            if (getView() == null) {
                return;
            }

            TextView textView = getView().findViewById(R.id.tv_inst_downloaded_status);
            // Equal counts, including 0 of 0, mean nothing is left to download, so both the text
            // and the button are hidden.
            if (downloadedInstructionsCount == totalInstructionsCount) {

                textView.setVisibility(View.GONE);

                if (ibDownloadInstructions != null)
                    ibDownloadInstructions.setVisibility(View.GONE);

            } else if (totalInstructionsCount > 0) {
                // The button is hidden while a download is running and shown when instructions are
                // missing and none is running.
                if (ibDownloadInstructions != null)
                    ibDownloadInstructions.setVisibility(isDownloading ? View.GONE : View.VISIBLE);

                // When idle with nothing downloaded, the text is hidden and only the button offers
                // the download.
                if (!isDownloading && downloadedInstructionsCount == 0) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);

                    // For example, 3 of 10 while downloading gives "Downloaded 3 of 10
                    // instructions. In progress...".
                    String message = String.format(Locale.ENGLISH, "Downloaded %d of %d instructions", downloadedInstructionsCount, totalInstructionsCount);
                    if (isDownloading) {
                        message += ". In progress...";
                    }

                    textView.setText(message);
                }
            }
        });
    }

    @Override
    public void updateInstruction(Instruction instruction) {
        // Both receiver callbacks re-run the same status check, whatever the instruction.
        checkInstructionStatus();
    }

    @Override
    public void updateInstructionUI() {
        checkInstructionStatus();
    }
}
