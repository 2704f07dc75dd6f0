/*
 * Builds a value PDU from a parameter byte and a string value, with a fresh FrameConfig header.
 */
package com.calmeto.powerstorage.link.protocol.modbus;

import com.calmeto.powerstorage.link.protocol.ValuePdu;

public class CommandFrame extends ValuePdu {

    public CommandFrame(byte par, String value){
        header = new FrameConfig();
        this.par = par;
        this.val = value;
    }
}
