/*
 * Runnable that refreshes the read-only parameter list again and again while the activity is
 * resumed. While the adapter is empty it asks the activity to fill it. Once there are rows and a
 * device, it marks the function's related blocks online on the first pass. It then writes each
 * referenced parameter's current value text, with bit-field and enum text looked up as string
 * resources and the unit appended, into the KeyValue at the same index. Each run schedules the
 * next one on the activity's handler.
 */
package com.calmeto.powerstorage.ui.activity;

import android.content.res.Resources;
import android.util.Log;

import com.calmeto.powerstorage.comm.ModbusCommunicator;
import com.calmeto.powerstorage.config.ConfigLoader;
import com.calmeto.powerstorage.config.DataBlock;
import com.calmeto.powerstorage.config.EnumParam;
import com.calmeto.powerstorage.config.BitFieldParam;
import com.calmeto.powerstorage.config.OptionRelatedBlock;
import com.calmeto.powerstorage.config.ParamItem;
import com.calmeto.powerstorage.ui.KeyValue;

import java.util.List;
import java.util.Map;

    class ReadonlyParamListRefresher implements Runnable
    {
        final ReadonlyParamListActivity activity;

        ReadonlyParamListRefresher(ReadonlyParamListActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void run()
        {
            if (activity.resumed) {
                Log.d(ReadonlyParamListActivity.className, "refresh");
                List<KeyValue> keyValues = activity.adapter.getItems();
                // keyValues is the adapter's live list, so after populateAdapter the size checks
                // below see any new rows.
                if (keyValues.size() <= 0)
                {
                    activity.populateAdapter(activity.adapter, activity.functionId);
                }

                ModbusCommunicator modbusCommunicator = activity.getDevice();
                if (modbusCommunicator != null && keyValues.size() > 0)
                {
                    ConfigLoader configLoader = modbusCommunicator.getConfig();

                    if (modbusCommunicator.getConfig() != null) {
                        ParamItem paramItem = modbusCommunicator.getConfig().getFunction(activity.functionId);
                        // configKeys == null means the related blocks have not been marked yet.
                        // Once set to a non-null value this block is skipped; if
                        // getRelatedBlockIds gives null, it is tried again on the next pass.
                        if (paramItem != null && activity.configKeys == null)
                        {
                            activity.configKeys = ((OptionRelatedBlock) paramItem).getRelatedBlockIds();
                            if (activity.configKeys != null)
                            {
                                modbusCommunicator.markOnlineBlocks(activity.configKeys);
                            }
                        }
                    }

                    ParamItem paramItem = configLoader.getFunction(activity.functionId);
                    if (paramItem == null) {
                        // Returning here skips the postDelayed calls below, so no further refresh
                        // is scheduled.
                        return;
                    }

                    Map<String, DataBlock> refParams = configLoader.getParams();
                    Resources resources = activity.getResources();
                    int index = 0;

                    // index pairs the i-th referenced parameter with the i-th adapter row. This
                    // relies on the rows being in getRefParamIds order with at least as many rows
                    // as parameters.
                    for (String paramId : paramItem.getRefParamIds())
                    {
                        DataBlock paramBlock = refParams.get(paramId);
                        int resId = resources.getIdentifier(paramBlock.getName(), "string", activity.getPackageName());
                        String showText = paramBlock.getValueText();
                        String unit = paramBlock.getUnit();
                        String unitName = unit != null
                                ? resources.getString(resources.getIdentifier(unit, "string", activity.getPackageName()))
                                : null;
                        // Only null text becomes "N/A"; an empty string is kept, and the unit is
                        // still appended to it.
                        if (showText == null)
                            showText = "N/A";
                        else
                        {
                            if (paramBlock instanceof BitFieldParam || paramBlock instanceof EnumParam)
                            {
                                resId = resources.getIdentifier(showText, "string", activity.getPackageName());
                                if (resId != 0)
                                    showText = resources.getString(resId);
                            }
                            if (unitName != null)
                                showText += unitName;
                        }
                        KeyValue keyValue = keyValues.get(index);
                        keyValue.setValue(showText);
                        ++index;
                    }

                    // The KeyValue objects are changed in place, so the adapter must be notified
                    // to redraw.
                    activity.adapter.notifyDataSetChanged();

                }

                // Polls every 50 ms until the list has rows, then every 1000 ms. The branch below
                // polls every 50 ms while the activity is not resumed.
                if (keyValues.size() <= 0)
                {
                    activity.handler.postDelayed(activity.refreshRunnable, 50);
                }
                else {
                    activity.handler.postDelayed(activity.refreshRunnable, 1000);
                }
            } else {
                activity.handler.postDelayed(activity.refreshRunnable, 50);
            }
        }
    }
