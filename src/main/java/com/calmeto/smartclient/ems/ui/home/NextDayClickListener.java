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
        if (this.activity.endTimeView.getVisibility() != 0) {
            this.activity.page = 0;
            this.activity.alarmList.clear();
            this.activity.adapter.notifyDataSetChanged();
            // 5 is Calendar.DATE.
            this.activity.startCalendar.add(5, 1);
            this.activity.endCalendar.add(5, 1);
            this.activity.startTimeView.setText(DateUtil.formatDate("yyyy/MM/dd", this.activity.startCalendar.getTime()));
            this.activity.startDate = this.activity.formatStartOfDay(this.activity.startCalendar);
            this.activity.endDate = this.activity.formatEndOfDay(this.activity.endCalendar);
            this.activity.totalMode = false;
            this.activity.loadWarnings(this.activity.startDate, this.activity.endDate, true);
        }
    }
}
