/*
 * Gives the current device parameters, or null while none are available.
 */
package com.calmeto.smartclient.ems.ui.home.fragment;

import com.calmeto.smartclient.ems.entity.DeviceParam;

public interface DeviceParamProvider {
    public DeviceParam getDeviceParam();
}
