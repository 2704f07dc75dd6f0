/*
 * Closes the add-datalogger screen when its view is clicked by finishing the activity it was
 * given, without setting any result.
 */
package com.calmeto.smartclient.ems.ui.home;

import android.view.View;

class           AddDataloggerCloseListener
implements      View.OnClickListener {

    final AddDataloggerActivity activity;

    AddDataloggerCloseListener(AddDataloggerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        this.activity.finish();
    }
}
