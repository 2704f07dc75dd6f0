package com.calmeto.powerstorage.view;

/**
 * Called when an option is tapped; read it with getSelectedValue.
 */
public interface SelectDialogCallback
{
	/**
	 * 选择了对应的选项
	 * @param selectDialog	当前的选择对话框
	 */
	void onSelect(SelectDialog selectDialog);
}
