/*
 * Makes the Wi-Fi list behave as single choice. A tap clears the radio button in every row
 * currently laid out, checks the tapped row's button, and stores that row's map as the dialog's
 * selection.
 */
package com.calmeto.powerstorage.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;

import com.calmeto.smartclient.ems.nicest.R;

class WiFiItemClickListener implements AdapterView.OnItemClickListener {

	final WiFiListDialogFragment dialog;

	WiFiItemClickListener(WiFiListDialogFragment dialog) {
		this.dialog = dialog;     
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Default select Single listView item
		for (int i = 0; i < parent.getChildCount(); i++) {
			RadioButton checked = parent.getChildAt(i).findViewById(R.id.Select_Button);
			checked.setChecked(false);
		}
		// The tapped row is checked after the loop, so it ends up as the only checked visible row.
		RadioButton radioButton = view.findViewById(R.id.Select_Button);
		radioButton.setChecked(true);

		// Remember the selected network
		dialog.selectedItem = dialog.items.get(position);
	}
}
