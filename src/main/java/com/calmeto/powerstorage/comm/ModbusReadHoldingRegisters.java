/*
 * Passes 3 to ReadRegistersFrame, the Modbus function code for reading holding registers. All
 * other arguments pass through unchanged.
 */
package com.calmeto.powerstorage.comm;

public class ModbusReadHoldingRegisters extends ReadRegistersFrame
{
	ModbusReadHoldingRegisters(int startAddress, int registerNum, FrameListener listener, String requestTag, int flags, int reserved, short[] readValue, int offset)
	{
		super(startAddress, registerNum, listener, requestTag, flags, reserved, readValue, offset, 3);
	}	
}
