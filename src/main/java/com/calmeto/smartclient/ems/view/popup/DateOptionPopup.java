package com.calmeto.smartclient.ems.view.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.calmeto.smartclient.ems.nicest.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down of the alarm date options (today, yesterday, this week, this month, this year, total,
 * custom range); every option is handed to the given click listener.
 */
public class DateOptionPopup extends PopupWindow {
    /**
     * Every id must exist in popup_date_option. A missing one makes findViewById return null, and
     * the constructor throws.
     */
    private static final int[] optionIds = {R.id.btn_today, R.id.btn_yesterday, R.id.btn_this_week,
            R.id.btn_this_month, R.id.btn_this_year, R.id.btn_total, R.id.btn_date_range};
    private final List<View> options = new ArrayList<>();

    public DateOptionPopup(Context context, View.OnClickListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_date_option, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (int id : optionIds) {
            View option = getContentView().findViewById(id);
            // One listener serves every option and has to tell them apart by view id.
            option.setOnClickListener(listener);
            options.add(option);
        }
    }

    /** Marks the chosen option as selected and clears the others. */
    public void markSelected(View selected) {
        for (View option : options) {
            // Compares by identity. A view that is not one of the options clears every selection.
            option.setSelected(option == selected);
        }
    }
}
