package com.calmeto.powerstorage.comm;

/**
 * Register read using function code 4.
 */
public class ModbusReadInputRegisters extends ReadRegistersFrame
{
	ModbusReadInputRegisters(int startAddress, int registerNum, FrameListener listener, String source, int deviceAddress, int flag, short[] readValue, int offset)
	{
		super(startAddress, registerNum, listener, source, deviceAddress, flag, readValue, offset, 4);
	}
}
