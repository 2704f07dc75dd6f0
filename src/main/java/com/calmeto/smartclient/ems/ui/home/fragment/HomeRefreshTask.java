/*
 * Reloads plants while the home fragment is shown and reposts itself every 60 seconds, whether
 * shown or not.
 */
package com.calmeto.smartclient.ems.ui.home.fragment;

class HomeRefreshTask implements Runnable {
    final HomeFragment fragment;

    HomeRefreshTask(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isShown) {
            fragment.loadPlants();
        }
        fragment.handler.postDelayed(this, 60000);
    }
}
