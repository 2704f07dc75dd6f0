/*
 * Each tap starts a new LoginThread, so repeated taps run separate login requests at the same
 * time.
 */
package com.calmeto.smartclient.ems;

import android.view.View;

class MainClickListener implements View.OnClickListener {

    final MainActivity activity;

    MainClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new LoginThread(this).start();
    }
}
