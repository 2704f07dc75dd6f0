/*
 * Finishes the device detail screen when its close view is clicked, without setting any result.
 */
package com.calmeto.smartclient.ems.ui.home;

import android.view.View;

class      DeviceDetailCloseListener
implements  View.OnClickListener  {

    final DeviceDetailActivity activity;

    DeviceDetailCloseListener(DeviceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
