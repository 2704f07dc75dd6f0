package com.calmeto.powerstorage.ui.activity;

import com.calmeto.powerstorage.comm.ModbusCommunicator;
import com.calmeto.powerstorage.config.ParamItem;
import com.calmeto.powerstorage.config.ValueRelatedBlock;

    /**
     * Periodic task that refreshes the read-write parameter list and then schedules itself again.
     */
    class ParamRefreshRunnable implements Runnable
    {
        final ReadWriteParamListActivity activity;

        ParamRefreshRunnable(ReadWriteParamListActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void run()
        {
            // While paused it keeps rescheduling every 50 ms without loading, so the loop never
            // stops by itself.
            if (activity.resumed) {
                ModbusCommunicator modbusCommunicator = activity.getDevice();
                if (modbusCommunicator != null && modbusCommunicator.getConfig() != null)
                {
                    ParamItem paramItem = modbusCommunicator.getConfig().getFunction(activity.functionId);
                    // The load in initData runs before the service is bound, so the related
                    // blocks are marked online and the rows are built here on the first pass.
                    if (paramItem != null && activity.configKeys == null)
                    {
                        // The cast assumes the function item is a ValueRelatedBlock. A null result
                        // leaves configKeys null, so the next pass tries again.
                        activity.configKeys = ((ValueRelatedBlock) paramItem).getRelatedBlockIds();
                        if (activity.configKeys != null)
                        {
                            modbusCommunicator.markOnlineBlocks(activity.configKeys);
                        }
                    }
                    // false here, unlike the reload after a write.
                    activity.adapter.loadParams(modbusCommunicator, activity.functionId, false);
                }

                // Notifies even when no device is available.
                activity.adapter.notifyDataSetChanged();

                // Polls every 50 ms until rows exist, then every refresh interval.
                if (activity.adapter.getCount() <= 0)
                {
                    activity.handler.postDelayed(activity.refreshRunnable, 50);
                }
                else {
                    activity.handler.postDelayed(activity.refreshRunnable, activity.refreshInterval);
                }
            } else {
                activity.handler.postDelayed(activity.refreshRunnable, 50);
            }
        }
    }
