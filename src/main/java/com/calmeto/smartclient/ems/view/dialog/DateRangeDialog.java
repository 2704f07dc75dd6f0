/*
 * Shows two date pickers in one dialog so the user can choose a start and an end date. onCreate
 * inflates the layout from getLayoutId and binds views through the overridable find methods.
 * initPickers then sets the labels, click handlers, a maximum of today and the initial dates.
 * Confirm and cancel taps go to the DateRangeListener, and getStartDate and getEndDate read the
 * chosen dates back from the pickers.
 */
package com.calmeto.smartclient.ems.view.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.calmeto.smartclient.ems.nicest.R;

import java.util.Calendar;

/**
 * 日期选择对话框
 */
public class DateRangeDialog extends Dialog implements View.OnClickListener,
        DatePicker.OnDateChangedListener {

    /**
     * initPickers reads both dates; the three-argument constructor sets them, the one-argument
     * constructor opens both pickers on today.
     */
    private Calendar startDate = Calendar.getInstance();

    private Calendar endDate = Calendar.getInstance();

    private Button cancelButton;

    private Button confirmButton;

    private DatePicker startPicker;

    private DatePicker endPicker;

    private TextView startText;

    private TextView endText;

    private DateRangeListener listener;

    /**
     * A value of 0 keeps the label from the layout, because initPickers sets text only for
     * non-zero ids.
     */
    private int startTextResId;

    private int endTextResId;

    public DateRangeDialog(Context context) {
        super(context, R.style.dialog);
    }

    public DateRangeDialog(Context context, Calendar startDate, Calendar endDate) {
        // These calendars replace the today defaults and are only read in initPickers; picker
        // changes never write back to them.
        this(context);
        this.startDate = startDate;
        this.endDate = endDate;
    }

    private Calendar toCalendar(DatePicker datePicker) {
        int year = datePicker.getYear();
        int month = datePicker.getMonth();
        int day = datePicker.getDayOfMonth();
        // The time of day stays current and only the date is replaced, so two calls can differ in
        // milliseconds. DatePicker months are zero-based like Calendar.MONTH, so a picker on 5
        // March sets month 2.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        return calendar;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initPickers() {
        if (startTextResId != 0) {
            startText.setText(startTextResId);
        }
        if (endTextResId != 0) {
            endText.setText(endTextResId);
        }
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // setMaxDate needs API 11; now is read once, so both pickers stop at the day the dialog
        // was created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            long now = Calendar.getInstance().getTimeInMillis();
            startPicker.setMaxDate(now);
            endPicker.setMaxDate(now);
        }
        // This dialog is the change listener, and its onDateChanged is empty, so the two pickers
        // move independently.
        startPicker.init(startDate
                .get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate
                .get(Calendar.DATE), this);
        endPicker.init(endDate.get(Calendar.YEAR), endDate
                .get(Calendar.MONTH), endDate.get(Calendar.DATE), this);
    }

    private void bindViews() {
        // Must run after setContentView in onCreate, because the find methods search the inflated
        // layout.
        endText = findEndText();
        startText = findStartText();
        startPicker = (DatePicker) findViewById(R.id.dp_start);
        endPicker = (DatePicker) findViewById(R.id.dp_end);
        confirmButton = findConfirmButton();
        cancelButton = findCancelButton();
    }

    protected TextView findStartText() {
        return (TextView) findViewById(R.id.tv_start);
    }

    public void setListener(DateRangeListener dateRangeListener) {
        this.listener = dateRangeListener;
    }

    protected TextView findEndText() {
        return (TextView) findViewById(R.id.tv_end);
    }

    /**
     * 取消按钮
     *
     * @return Button
     */
    protected Button findCancelButton() {
        return (Button) findViewById(R.id.btn_cancel);
    }

    /**
     * 确定按钮
     *
     * @return Button
     */
    protected Button findConfirmButton() {
        return (Button) findViewById(R.id.btn_confirm);
    }

    protected int getLayoutId() {
        return R.layout.dialog_date_picker;
    }

    /**
     * 开始日期
     *
     * @return Calendar
     */
    public Calendar getStartDate() {
        // Builds a fresh Calendar on each call, so it works only after onCreate has bound the
        // pickers.
        return toCalendar(startPicker);
    }

    /**
     * 结束日期
     *
     * @return Calendar
     */
    public Calendar getEndDate() {
        return toCalendar(endPicker);
    }

    @Override
    public void onClick(View view) {
        // Buttons are matched by identity; the dialog never dismisses itself here, and with no
        // listener both taps do nothing.
        if (view == this.confirmButton) {
            if (listener != null) {
                listener.onConfirm(view);
            }
        } else if (view == this.cancelButton) {
            if (listener != null) {
                listener.onCancel(view);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        bindViews();
        initPickers();
    }

    @Override
    public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
    }

}
