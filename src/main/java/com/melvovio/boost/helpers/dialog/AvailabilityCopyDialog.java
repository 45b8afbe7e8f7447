package com.melvovio.boost.helpers.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melvovio.boost.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A dialog asking the user where to copy the availability of a week to.
 */
public class AvailabilityCopyDialog extends Dialog {

    /**
     * Listener to notify about the chosen copy option.
     */
    private CopyListener listener;

    /**
     * Any day of the week whose availability is being copied.
     */
    private Date date;

    private TextView copy_even;

    private View copy_next_week;
    private View copy_all;
    private View cancel;

    /**
     * The dialog is dismissed before any callback runs. Cancel has no case, so it only dismisses,
     * and so does every button when there is no listener.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            if (listener != null) {
                switch (v.getId()) {
                    case R.id.copy_next_week:
                        listener.copyNextWeek();
                        break;
                    case R.id.copy_all:
                        listener.copyAll();
                        break;
                    case R.id.copy_even:
                        listener.copyEven();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Constructor for the AvailabilityCopyDialog
     *
     * @param context  context to use
     * @param listener callback listener
     * @param date     date to show
     */
    public AvailabilityCopyDialog(Context context, CopyListener listener, Date date) {
        super(context, R.style.Boost_Theme_Dialog);
        this.listener = listener;
        this.date = date;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Month names follow the locale of the current configuration.
        SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy", getContext().getResources().getConfiguration().locale);

        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_availability_copy, null);

        copy_next_week = v.findViewById(R.id.copy_next_week);
        copy_all = v.findViewById(R.id.copy_all);
        copy_even = v.findViewById(R.id.copy_even);
        cancel = v.findViewById(R.id.cancel);

        copy_next_week.setOnClickListener(click);
        copy_all.setOnClickListener(click);
        copy_even.setOnClickListener(click);
        cancel.setOnClickListener(click);

        TextView text = v.findViewById(R.id.week);

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // The week number and the week boundaries depend on the default locale's week rules.
        String week = String.valueOf(cal.get(Calendar.WEEK_OF_YEAR));
        String end = null;

        // The label only follows the parity of the shown week. For example, week 14 shows "even
        // weeks". copyEven gets no parity, so the listener must derive it from the same week.
        if (cal.get(Calendar.WEEK_OF_YEAR) % 2 == 0) {
            copy_even.setText(R.string.Copy_to_even_weeks);
        } else {
            copy_even.setText(R.string.Copy_to_uneven_weeks);
        }

        // Monday of the week
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        // Only the day of the month is kept, so a week that spans two months
        // shows no month for its start.
        String begin = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        // Sunday of the week: six days after that Monday, whichever day the locale's week starts on
        cal.add(Calendar.DAY_OF_MONTH, 6);
        end = format.format(cal.getTime());

        text.setText(getContext().getString(R.string.Week, week, begin, end));

        addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The full-screen flag is set on the window each time, before the dialog is shown.
     */
    public void show(){
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.show();
    }

    /**
     * Called after the dialog is dismissed. copyEven stands for the even or the uneven option,
     * whichever label was shown.
     */
    public interface CopyListener {
        void copyNextWeek();

        void copyAll();

        void copyEven();
    }

}
