/*
 * Builds and draws the rows of a parameter list whose values can be read and written. loadParams
 * takes a function's referenced parameter ids, finds each block in the config's parameter map,
 * looks up its name, description and unit as string resources by name, and stores one
 * ParamListItem per parameter. For a DerivedParam it also stores the target block and the target's
 * unit. getView then builds each row's value text from the item's pending raw value if one is set,
 * else from the block's current value. Derived rows show "target(derived)". getItems hands out the
 * live list, so changes to its items show on the next getView.
 */
package com.calmeto.powerstorage.ui.activity;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmeto.powerstorage.comm.ModbusCommunicator;
import com.calmeto.powerstorage.config.BitFieldParam;
import com.calmeto.powerstorage.config.ConfigLoader;
import com.calmeto.powerstorage.config.DataBlock;
import com.calmeto.powerstorage.config.DerivedParam;
import com.calmeto.powerstorage.config.EnumParam;
import com.calmeto.powerstorage.config.ParamItem;
import com.calmeto.powerstorage.ui.ParamListItem;
import com.calmeto.smartclient.ems.nicest.R;

import java.util.ArrayList;
import java.util.Map;

    class ReadWriteParamListAdapter extends BaseAdapter
    {
        /**
         * Source of the inflater, resources, package name and progress indicator; the adapter
         * keeps this one activity for its whole life.
         */
        final ReadWriteParamListActivity activity;
        private LayoutInflater inflater;
        /**
         * Filled only by loadParams. getItems returns this same list, not a copy, so raw values
         * that callers set on its items are what getView renders.
         */
        private ArrayList<ParamListItem> items = new ArrayList<>();

        public ReadWriteParamListAdapter(ReadWriteParamListActivity activity)
        {
            this.activity = activity;
            inflater = activity.getLayoutInflater();
        }

        public ArrayList<ParamListItem> getItems()
        {
            return items;
        }

        /**
         * Rebuilds the list only when it is empty or forceRefresh is true. Otherwise it returns at
         * once, keeping the current items and any raw values stored in them. For example, a second
         * call with forceRefresh false and 5 items does nothing, and it does not hide the progress
         * indicator either.
         */
        public void loadParams(ModbusCommunicator modbusCommunicator, String functionId, boolean forceRefresh)
        {
            if (items.size() > 0 && !forceRefresh)
                return;

            // Clearing before the function lookup means an unknown functionId leaves an empty list
            // and returns before showProgress(false).
            items.clear();
            ConfigLoader configLoader = modbusCommunicator.getConfig();
            Map<String, DataBlock> refParams = configLoader.getParams();
            ParamItem paramItem = configLoader.getFunction(functionId);
            if (paramItem == null) return;

            Resources resources = activity.getResources();
            String paramName;
            // Items are added in getRefParamIds order, and getView positions follow that order.
            for (String paramId : paramItem.getRefParamIds())
            {
                DataBlock paramBlock = refParams.get(paramId);
                // The block name is a string resource name, resolved at run time against this
                // app's package.
                int resId = resources.getIdentifier(paramBlock.getName(), "string", activity.getPackageName());
                paramName = resources.getString(resId);
                String description_key = paramBlock.getDescription();
                // Description and unit are optional. A null key gives null text, so getView hides
                // the description and appends no unit.
                String desp = description_key != null ? resources.getString(resources.getIdentifier(description_key, "string", activity.getPackageName())) : null;
                String unit = paramBlock.getUnit();
                String unitName = unit != null
                        ? resources.getString(resources.getIdentifier(unit, "string", activity.getPackageName()))
                        : null;
                DataBlock target = null;
                String targetUnitName = null;
                // Only derived parameters carry a target block and target unit; for all other
                // items both stay null.
                if (paramBlock instanceof DerivedParam)
                {
                    String targetId = ((DerivedParam)paramBlock).getTargetParamId();
                    target = refParams.get(targetId);
                    String targetUnit = target.getUnit();
                    targetUnitName = targetUnit != null
                            ? resources.getString(resources.getIdentifier(targetUnit, "string", activity.getPackageName()))
                            : null;
                }
                ParamListItem listItem = new ParamListItem(paramBlock, paramName, desp, unitName, target, targetUnitName);
                items.add(listItem);
            }
            // The progress indicator is hidden only after a full rebuild.
            activity.showProgress(false);
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Reuses a recycled convertView when one is given, and otherwise inflates without a
         * parent, which is why the lint warning is suppressed. The value text depends on the block
         * type and on which raw value the item holds.
         */
        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView==null) {
                convertView = inflater.inflate(R.layout.param_list_item_local, null);
            }

            ParamListItem item = items.get(position);
            String showText = null;

            Resources resources = activity.getResources();

            DataBlock paramBlock = item.getParam();
            // Derived rows have three cases, checked in this order: a pending target raw value, a
            // pending raw value of their own, or neither.
            if (paramBlock instanceof DerivedParam)
            {
                if (item.getTargetRawValue() != null)
                {
                    // raw value given for the target parameter
                    short[] raw = item.getTargetRawValue();
                    DataBlock targetBlock = item.getTarget();
                    // A pending target value is decoded, then scaled into a derived value with
                    // DerivedParam.proportion, using the parameter's current value and the
                    // target's current and new values.
                    Double targetValue = targetBlock.decodeValue(raw, 0);
                    Double originalValue = targetBlock.getValue();
                    Double derivedValue = DerivedParam.proportion(paramBlock.getValue(), originalValue, targetValue);
                    String derivedString = null;
                    if (derivedValue != null) {
                        // The derived double is put through paramBlock's parseValue and
                        // formatValue so that it is shown in that block's own format. If parsing
                        // gives null, the text falls back to "N/A".
                        String derivedStr = Double.toString(derivedValue);
                        short[] raw2 = paramBlock.parseValue(derivedStr);
                        if (raw2 != null)
                            derivedString = paramBlock.formatValue(raw2, 0);
                    }
                    // Null or empty text becomes "N/A", and a unit is appended only to real text;
                    // every branch below follows the same rule.
                    if (derivedString != null && derivedString.isEmpty() == false)
                    {
                        if (item.getUnit() != null)
                            derivedString += item.getUnit();
                    }
                    else
                        derivedString = "N/A";

                    targetBlock = item.getTarget();
                    showText = targetBlock.formatValue(item.getTargetRawValue(), 0);
                    if (showText != null && showText.isEmpty() == false)
                    {
                        if (item.getTargetUnit() != null)
                            showText += item.getTargetUnit();
                    }
                    else
                        showText = "N/A";
                    // Combines both texts as target(derived); for example "50%" and "10kW" give
                    // "50%(10kW)".
                    showText = String.format("%s(%s)", showText, derivedString);
                }
                else
                {
                    if (item.getRawValue() != null)
                    {
                        // raw value given for this parameter
                        short[] raw = item.getRawValue();
                        DataBlock targetBlock = item.getTarget();
                        // Here the pending value belongs to the derived parameter itself. It is
                        // formatted directly, and the target's value is worked back from it.
                        String derivedString = paramBlock.formatValue(raw, 0);
                        if (derivedString != null && derivedString.isEmpty() == false)
                        {
                            if (item.getUnit() != null)
                                derivedString += item.getUnit();
                        }
                        else
                            derivedString = "N/A";

                        Double derivedValue = paramBlock.getValue();
                        Double targetValue = paramBlock.decodeValue(raw, 0);
                        Double controllerValue = targetBlock.getValue();
                        // Finds the target value with DerivedParam.inverseProportion, using the
                        // parameter's current value, the target's current value and the newly
                        // decoded value.
                        Double originalValue = DerivedParam.inverseProportion(derivedValue, controllerValue, targetValue);
                        // If inverseProportion gives null, or the target cannot parse the result,
                        // showText stays null and becomes "N/A" below.
                        if (originalValue != null)
                        {
                            String originalString = Double.toString(originalValue);
                            short[] raw2 = targetBlock.parseValue(originalString);
                            if (raw2 != null)
                                showText = targetBlock.formatValue(raw2, 0);
                        }

                        if (showText != null && showText.isEmpty() == false)
                        {
                            if (item.getTargetUnit() != null)
                                showText += item.getTargetUnit();
                        }
                        else
                            showText = "N/A";
                        showText = String.format("%s(%s)", showText, derivedString);
                    }
                    else
                    {
                        // no raw value: show the current values of both blocks
                        paramBlock = item.getParam();
                        // With no pending raw value, both texts come from the blocks' current
                        // values.
                        String derivedString = paramBlock.getValueText();
                        if (derivedString != null && derivedString.isEmpty() == false)
                        {
                            if (item.getUnit() != null)
                                derivedString += item.getUnit();
                        }
                        else
                            derivedString = "N/A";

                        DataBlock targetBlock = item.getTarget();
                        showText = targetBlock.getValueText();
                        if (showText != null && showText.isEmpty() == false)
                        {
                            if (item.getTargetUnit() != null)
                                showText += item.getTargetUnit();
                        }
                        else
                            showText = "N/A";
                        showText = String.format("%s(%s)", showText, derivedString);
                    }
                }
            }
            else
            {
                // plain parameter
                short[] raw = item.getRawValue();
                if (raw == null)
                    showText = paramBlock.getValueText();
                else
                    showText = paramBlock.formatValue(raw, 0);
                if (showText != null && showText.isEmpty() == false)
                {
                    // Bit-field and enum text is treated as a string resource name. If one exists
                    // (resId not 0), it is replaced by that string; otherwise the text is kept as
                    // is.
                    if (paramBlock instanceof BitFieldParam || paramBlock instanceof EnumParam)
                    {
                        int resId = resources.getIdentifier(showText, "string", activity.getPackageName());
                        if (resId != 0)
                            showText = resources.getString(resId);
                    }
                    // The unit is appended after that lookup, so it never becomes part of the
                    // resource name.
                    if (item.getUnit() != null)
                        showText += item.getUnit();
                }
                else
                    showText = "N/A";
            }

            TextView nameView = (TextView) convertView.findViewById(R.id.param_list_item_textview_paramname);
            nameView.setText(item.getName());
            TextView valueView = (TextView) convertView.findViewById(R.id.param_list_item_textview_paramvalue);
            valueView.setText(showText);
            TextView descriptionView = (TextView) convertView.findViewById(R.id.param_list_item_textview_paramdescription);
            String desp = item.getDescription();
            descriptionView.setText(desp);
            // An empty or null description hides the view, and a non-empty one sets it visible
            // again, because a recycled row may have been hidden before.
            if (TextUtils.isEmpty(desp))
                descriptionView.setVisibility(View.GONE);
            else
                descriptionView.setVisibility(View.VISIBLE);
            return convertView;
        }
    }
