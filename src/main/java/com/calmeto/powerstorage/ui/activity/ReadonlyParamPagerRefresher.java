/*
 * Runnable that has the activity fill its adapter again on every pass while resumed. It
 * reschedules itself after 50 ms while the adapter is still empty and 2000 ms once it has rows.
 * When the activity is not resumed, it only reschedules after 500 ms.
 */
package com.calmeto.powerstorage.ui.activity;

    class ReadonlyParamPagerRefresher implements Runnable
    {
        final ReadonlyParamPagerListActivity activity;

        ReadonlyParamPagerRefresher(ReadonlyParamPagerListActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void run()
        {
            if (activity.resumed) {
                activity.populateAdapter(activity.adapter, activity.functionId);
                if (activity.adapter.getItems().size() <= 0) {
                    activity.handler.postDelayed(activity.refreshRunnable, 50);
                }
                else {
                    activity.handler.postDelayed(activity.refreshRunnable, 2000);
                }
            } else {
                activity.handler.postDelayed(activity.refreshRunnable, 500);
            }
        }
    }
