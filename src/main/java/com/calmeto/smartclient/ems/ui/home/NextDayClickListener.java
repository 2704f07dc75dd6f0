package com.calmeto.smartclient.ems.ui.home;

import android.view.View;

import com.calmeto.smartclient.ems.util.DateUtil;

/**
 * Moves the single-day alarm window forward one day; it mirrors PrevDayClickListener.
 */
class      NextDayClickListener
implements View.OnClickListener {
    final AlarmActivity activity;

    NextDayClickListener(AlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 0 is View.VISIBLE, so this is skipped while a date range is shown.
        if (this.activity.endTimeTv.getVisibility() != 0) {
            this.activity.pageNum = 0;
            this.activity.itemList.clear();
            this.activity.adapter.notifyDataSetChanged();
            // 5 is Calendar.DATE.
            this.activity.startDateCalendar.add(5, 1);
            this.activity.endDateCalendar.add(5, 1);
            this.activity.startTimeTv.setText(DateUtil.formatDate("yyyy/MM/dd", this.activity.startDateCalendar.getTime()));
            this.activity.startTime = this.activity.formatStartOfDay(this.activity.startDateCalendar);
            this.activity.endTime = this.activity.formatEndOfDay(this.activity.endDateCalendar);
            this.activity.totalMode = false;
            this.activity.loadWarnings(this.activity.startTime, this.activity.endTime, true);
        }
    }
}
