/*
 * Shows a calendar legend as a dialog in the app's dialog theme: onCreate inflates the legend
 * layout, marks three sample cells as approved, pending and deputy, and adds the view so it fills
 * the dialog.
 */
package com.melvovio.boost.helpers.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.timessquare.CalendarCellView;
import com.melvovio.boost.R;

public class CalendarLegend extends Dialog {

    public CalendarLegend(Context context) {
        super(context, R.style.Boost_Theme_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_calendar_legend, null);

        // The approved and pending samples are looked up by the ids available and unavailable in
        // the legend layout.
        CalendarCellView approvedCell = v.findViewById(R.id.available);
        CalendarCellView pendingCell = v.findViewById(R.id.unavailable);
        CalendarCellView deputyCell = v.findViewById(R.id.deputy);

        approvedCell.setText("9");
        approvedCell.setApproved(true);
        approvedCell.setSelectable(true);
        pendingCell.setText("9");
        pendingCell.setPending(true);
        pendingCell.setSelectable(true);
        deputyCell.setText("9");
        deputyCell.setDeputy(true);
        deputyCell.setSelectable(true);
        // Only the deputy sample is flagged as belonging to the current month; the approved and
        // pending samples get no such call.
        deputyCell.setCurrentMonth(true);

        addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

}
