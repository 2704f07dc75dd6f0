/*
 * Reacts to the alarm screen's date-range dialog. Confirm checks that the start date is not after
 * the end date. It then closes the dialog, stores day-bounded start and end times on the activity,
 * resets paging and applies the range. Cancel only closes the dialog.
 */
package com.calmeto.smartclient.ems.ui.home;

import android.view.View;

import com.calmeto.smartclient.ems.nicest.R;
import com.calmeto.smartclient.ems.util.DialogUtil;
import com.calmeto.smartclient.ems.util.ToastUtil;
import com.calmeto.smartclient.ems.view.dialog.DateRangeDialog;
import com.calmeto.smartclient.ems.view.dialog.DateRangeListener;

import java.util.Calendar;

class             DateRangeDialogListener
implements       DateRangeListener
{

    final AlarmActivity activity;

    private final DateRangeDialog dateRange;

    DateRangeDialogListener(AlarmActivity activity, DateRangeDialog dateRange)
    {
        this.activity  = activity;
        this.dateRange = dateRange;
    }

    @Override
    public void onConfirm(View v)
    {
        Calendar startDate = this.dateRange.getStartDate();
        Calendar endDate = this.dateRange.getEndDate();
        // A compareTo result above 0 means the start lies after the end. The dialog then stays
        // open with a tip, so the user can pick again.
        if (startDate.compareTo(endDate) > 0)
            ToastUtil.showShortToast(this.activity, this.activity.getString(R.string.date_range_error_tip));
        else
        {
            DialogUtil.dismissDialog(this.dateRange);
            this.activity.startTime = this.activity.formatStartOfDay(startDate);
            this.activity.endTime = this.activity.formatEndOfDay(endDate);
            // Paging restarts at 0 so the new range loads from its first page.
            this.activity.pageNum = 0;
            this.activity.applyDateRange(this.activity.startTime, this.activity.endTime);
        }
    }

    @Override
    public void onCancel(View v)
    {
        DialogUtil.dismissDialog(this.dateRange);
    }
}
