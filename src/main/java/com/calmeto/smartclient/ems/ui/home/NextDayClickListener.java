/*
 * Moves the alarm screen's single-day window one day forward and reloads its warnings from the
 * first page. The start and end calendars move together. The shown date and the day-bounded query
 * times are updated, and totalMode is switched off before loadWarnings runs.
 */
package com.calmeto.smartclient.ems.ui.home;

import android.view.View;

import com.calmeto.smartclient.ems.util.DateUtil;

import java.util.Calendar;

class      NextDayClickListener
implements View.OnClickListener {
    final AlarmActivity activity;

    NextDayClickListener(AlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This is skipped while a date range is shown.
        if (this.activity.endTimeTv.getVisibility() != View.VISIBLE) {
            this.activity.pageNum = 0;
            // The old rows are cleared and redrawn before the request, so the previous day's
            // warnings are not shown while the next day loads.
            this.activity.itemList.clear();
            this.activity.adapter.notifyDataSetChanged();
            this.activity.startDateCalendar.add(Calendar.DATE, 1);
            this.activity.endDateCalendar.add(Calendar.DATE, 1);
            this.activity.startTimeTv.setText(DateUtil.formatDate("yyyy/MM/dd", this.activity.startDateCalendar.getTime()));
            this.activity.startTime = this.activity.formatStartOfDay(this.activity.startDateCalendar);
            this.activity.endTime = this.activity.formatEndOfDay(this.activity.endDateCalendar);
            this.activity.totalMode = false;
            this.activity.loadWarnings(this.activity.startTime, this.activity.endTime, true);
        }
    }
}
