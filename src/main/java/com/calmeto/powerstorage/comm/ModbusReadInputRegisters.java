/*
 * Passes 4 to ReadRegistersFrame, the Modbus function code for reading input registers. All other
 * arguments pass through unchanged.
 */
package com.calmeto.powerstorage.comm;

public class ModbusReadInputRegisters extends ReadRegistersFrame
{
	ModbusReadInputRegisters(int startAddress, int registerNum, FrameListener listener, String requestTag, int flags, int reserved, short[] readValue, int offset)
	{
		super(startAddress, registerNum, listener, requestTag, flags, reserved, readValue, offset, 4);
	}
}
