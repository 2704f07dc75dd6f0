/*
 * Returns false for every touch, so events are never consumed and the view handles them as usual.
 */
package com.calmeto.smartclient.ems.ui.home.fragment;

import android.view.MotionEvent;
import android.view.View;

class TouchIgnoreListener implements View.OnTouchListener {
    final HomeFragment fragment;

    TouchIgnoreListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
