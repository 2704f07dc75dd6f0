/*
 * Frame header preset with tid 0x01, devaddr -1 and devcode 0x01.
 */
package com.calmeto.powerstorage.link.protocol.modbus;

import com.calmeto.powerstorage.link.protocol.FrameHeader;

public class FrameConfig extends FrameHeader {

    public FrameConfig(){
        tid = 0x01;
        devaddr = -1;
        devcode = 0x01;
    }
}
