/*
 * Runs the paged detail screen's next refresh by calling that screen's showUpdateDialog through
 * the callback that queued this task.
 */
package com.calmeto.smartclient.ems.ui.home;

 class DeviceDetailPagerRefreshTask
 implements        Runnable
{
 final DeviceDetailPagerCallback callback;

 DeviceDetailPagerRefreshTask(DeviceDetailPagerCallback callback)
 {
  this.callback = callback;
 }

 @Override
 public void run()
 {
  callback.activity.showUpdateDialog();
 }
}
