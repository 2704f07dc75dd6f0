/*
 * Checks the typed PN before a datalogger is added. An empty PN shows a long toast. Otherwise the
 * activity either shows its update dialog or adds the collector, depending on whether it already
 * holds a disList.
 */
package com.calmeto.smartclient.ems.ui.home;

import android.view.View;
import android.widget.Toast;

class      AddDataloggerSubmitListener
implements View.OnClickListener  {

    final AddDataloggerActivity activity;

    AddDataloggerSubmitListener(AddDataloggerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        String pn = activity.pnEdit.getText().toString();
        if (pn == null || pn.equals(""))
        {
            Toast.makeText(this.activity, "PN号不能为空", Toast.LENGTH_LONG).show();
        }
        else if ((activity.disList == null) || (activity.disList.equals(""))) {
            activity.showUpdateDialog();
        } else {
            activity.addDistCollector();
        }
    }
}
