/*
 * Holds one recycled row's name and edit-flag views, so ConfigItemAdapter can skip repeated
 * findViewById lookups.
 */
package com.calmeto.powerstorage.ui.fragment;

import android.view.View;
import android.widget.TextView;

class ConfigItemViewHolder {
    final ConfigItemAdapter adapter;

    public TextView nameText;
    public View editFlagView;

    ConfigItemViewHolder(ConfigItemAdapter adapter) {
        this.adapter = adapter;
    }
}
