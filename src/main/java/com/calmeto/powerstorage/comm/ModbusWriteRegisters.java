/*
 * The communicator drives this frame like any other: it sends the encoded bytes, feeds replies to
 * decode and waits getTimeout in RECVING before completing or retrying.
 */
package com.calmeto.powerstorage.comm;

/**
 * Builds a single-register write frame with function code 6: the register address, then its value.
 * Replies are checked against the echoed address and value.
 */
public class ModbusWriteRegisters extends ModbusFrame
{
	private int unitAddress;// 起始单元地址
	private short[] values;// 寄存器值
	private int dataFlag;
	private int retryFlag;

	public ModbusWriteRegisters(int registerAddress, short[] sentValue, FrameListener listener, String requestTag, int dataFlag, int retryFlag)
	{
		super(listener, requestTag);
		this.unitAddress = registerAddress;
		this.values = sentValue;
		this.dataFlag = dataFlag;
		this.retryFlag = retryFlag;
	}

	@Override
	public int encode(byte[] buffer)
	{
		int len = 0;
		// 每个modbus寄存器2个字节
		if (null != buffer && buffer.length >= (9 + 2 * values.length))
		{
			buffer[0] = (byte) deviceAddress;
			buffer[1] = (byte) 6;
			buffer[2] = (byte) (this.unitAddress >> 8);
			buffer[3] = (byte) this.unitAddress;

			int pos = 4;
			for (int i = 0; i < values.length; i++)
			{
				buffer[pos++] = (byte) (this.values[i] >> 8);
				buffer[pos++] = (byte) this.values[i];
			}

			short crc = crc16(buffer, 0, pos);
			buffer[pos++] = (byte) (crc >> 8);
			buffer[pos++] = (byte) crc;
			len = pos;
		}

		return len;
	}

	@Override
	public long getTimeout()
	{
		// The communicator waits this many milliseconds in RECVING, unless skipDelay replaces it
		// with 500.
		return 200;
	}

	@Override
	public int decode(byte[] msg, int recv_bytes_len)
	{
		int result = 0;
		boolean failed = false;

		// Exception reply with 0x86 (function 6 with the error bit), recorded as success carrying
		// the exception code. A bad CRC returns 0.
		if (recv_bytes_len == 5)
		{
			short receivedCrc = (short) ((msg[3] << 8) | (msg[4] & 0xFF));
			short crc = crc16(msg, 0, 3);
			if (crc == receivedCrc)
			{
				if ((byte) deviceAddress != msg[0])
				{
					// MODBUS设备地址未对上
					setFailure(258);
					result = 2;
					failed = true;
				}
				else if ((byte) 0x86 != msg[1])
				{
					// MODBUS功能码未对上
					setFailure(259);
					result = 2;
					failed = true;
				}
				else
				{
					setSuccess((msg[2] & 0xFF));
					result = 1;
				}
			}
		}
		else if (recv_bytes_len >= 8)
		{
			// A normal reply is 8 bytes with its CRC over the first 6. Longer input is accepted
			// and the extra bytes are ignored.
			short receivedCrc = (short) ((msg[6] << 8) | (msg[7] & 0xFF));
			short crc = crc16(msg, 0, 6);
			if (crc != receivedCrc)
			{
				// CRC错误
				setFailure(260);
				failed = true;
			}
			else if (msg[0] != (byte) deviceAddress)
			{
				setFailure(258);
				failed = true;
			}
			else if (msg[1] != 6)
			{
				// MODBUS功能码未对上
				setFailure(259);
				failed = true;
			}
			else
			{
				// The echoed address is read unsigned, so it can only match a unitAddress in
				// 0..65535.
				int echoed = ((msg[2] & 0xFF) << 8) | (msg[3] & 0xFF);
				if (echoed != this.unitAddress)
				{
					// 地址未对上
					setFailure(262);
					failed = true;
				}
				else
				{
					// Read as a signed short to match values[0]: bytes 0xFF 0xFF give -1, equal to
					// a sent -1. Only the first value is checked.
					echoed = (short) ((msg[4] << 8) | (msg[5] & 0xFF));
					if (echoed != this.values[0])
					{
						// 寄存器值未对上
						setFailure(261);
						failed = true;
					}
					else
					{
						setSuccess(0);
					}
				}
			}

			result = failed ? 2 : 1;
		}

		return result;
	}

	@Override
	public void handleStatus(int status)
	{
		// Status 0 becomes failure 263, and any other status becomes 264.
		if(status == 0)
		{
			setFailure(263);
		}
		else
		{
			setFailure(264);
		}
	}
}
