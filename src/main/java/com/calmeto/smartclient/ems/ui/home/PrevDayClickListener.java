/*
 * Moves the alarm screen's single-day window one day back and reloads its warnings from page 0. It
 * does nothing while the end-time view is visible, which marks a chosen date range.
 */
package com.calmeto.smartclient.ems.ui.home;

import android.view.View;

import com.calmeto.smartclient.ems.util.DateUtil;

import java.util.Calendar;

class      PrevDayClickListener
implements View.OnClickListener
{

    final
    AlarmActivity activity;

    PrevDayClickListener(AlarmActivity activity) {this.activity = activity;}

    @Override
    public void onClick(View v)
    {
        if (this.activity.endTimeTv.getVisibility() != View.VISIBLE)
        {
            this.activity.pageNum = 0;
            this.activity.itemList.clear();
            this.activity.adapter.notifyDataSetChanged();
            // Calendar.add carries across months and years, so 1 March steps back to the last day
            // of February.
            this.activity.startDateCalendar.add(Calendar.DATE, -1);
            this.activity.endDateCalendar.add(Calendar.DATE, -1);
            this.activity.startTime = this.activity.formatStartOfDay(this.activity.startDateCalendar);
            this.activity.endTime = this.activity.formatEndOfDay(this.activity.endDateCalendar);
            this.activity.startTimeTv.setText(DateUtil.formatDate("yyyy/MM/dd", this.activity.startDateCalendar.getTime()));
            this.activity.totalMode = false;
            this.activity.loadWarnings(this.activity.startTime, this.activity.endTime, true);
        }
    }
}
