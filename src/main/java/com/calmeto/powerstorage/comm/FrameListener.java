/*
 * Callback a frame invokes once it is marked succeeded or failed.
 */
package com.calmeto.powerstorage.comm;

public interface FrameListener {

    void onComplete(ModbusFrame frame, boolean succeeded, int resultCode, int failureCode);
}
