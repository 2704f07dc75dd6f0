/*
 * Reloads the home fragment's plant list when its view is clicked. After loadPlants returns, it
 * dismisses the popup window passed in.
 */
package com.calmeto.smartclient.ems.ui.home.fragment;

import android.view.View;
import android.widget.PopupWindow;

class PopupRefreshClickListener implements View.OnClickListener {
    private final PopupWindow popupWindow;
    final HomeFragment fragment;

    PopupRefreshClickListener(HomeFragment fragment, PopupWindow popupWindow) {
        this.fragment = fragment;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        fragment.loadPlants();
        popupWindow.dismiss();
    }
}
