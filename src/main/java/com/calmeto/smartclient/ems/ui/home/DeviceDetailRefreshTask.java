/*
 * Posted a minute after each detail load; when it runs, it calls the detail screen's
 * showUpdateDialog.
 */
package com.calmeto.smartclient.ems.ui.home;

class    DeviceDetailRefreshTask
implements Runnable {
  final DeviceDetailCallback callback;

  DeviceDetailRefreshTask(DeviceDetailCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    callback.activity.showUpdateDialog();
  }
}
