/*
 * Builds a Modbus function-4 register read and parses its reply for the communicator. decode
 * stores register values into a possibly shared array and sets the frame's success or failure.
 * Rejected or exceptional replies and status failures are logged with the request bytes in hex.
 */
package com.calmeto.powerstorage.comm;

import android.util.Log;

public class ModbusReadInputRegistersFrame extends ModbusFrame
{
	private int startAddress;// 起始寄存器地址
	private int registerNum;
	private short[] registerValues;
	private int valueOffset;
	private int dataFlag;
	private int retryFlag;
	
	public ModbusReadInputRegistersFrame(int startAddress, int registerNum, FrameListener resultListener, String requestTag, int dataFlag, int retryFlag)
	{
		this(startAddress, registerNum, resultListener, requestTag, dataFlag, retryFlag, new short[registerNum], 0);
	}

	/**
	 * readValue may be shared with other frames, and offset picks where this frame's registers
	 * start in it.
	 */
	ModbusReadInputRegistersFrame(int startAddress, int registerNum, FrameListener resultListener, String requestTag, int dataFlag, int retryFlag, short[] readValue, int offset)
	{
		super(resultListener, requestTag);
		this.startAddress = startAddress;
		this.registerNum = registerNum;
		this.registerValues = readValue;
		this.valueOffset = offset;
		this.dataFlag = dataFlag;
		this.retryFlag = retryFlag;
	}	

	/**
	 * Re-encodes the request into a fresh 8-byte array only for the log; received bytes are added
	 * when present.
	 */
	private void logFrameError(byte[] readResponseBytes, int recevied_bytes_len)
	{
		byte[] sendContent = new byte[8];
		encode(sendContent);

		StringBuilder sb = new StringBuilder();
		sb.append(String.format("ErrorCode = %d, FailureReason = %d, send msg: ", this.resultCode, this.failureCode));

		for (int i = 0; i < 8; i++)
		{
			if (i == 0)
			{
				sb.append(Integer.toHexString(sendContent[i] & 0xFF));
			}
			else
			{
				sb.append(" " + Integer.toHexString(sendContent[i] & 0xFF));
			}
		}

		if (null != readResponseBytes)
		{
			sb.append("\n");
			sb.append("recv msg: ");
			for (int i = 0; i < recevied_bytes_len; i++)
			{
				if (i == 0)
				{
					sb.append(Integer.toHexString(readResponseBytes[i] & 0xFF));
				}
				else
				{
					sb.append(" " + Integer.toHexString(readResponseBytes[i] & 0xFF));
				}
			}
		}
		Log.e("com.sinengpower.android.powerinsight.device.comm.ModbusFrame", sb.toString());
	}

	@Override
	public int encode(byte[] buffer)
	{
		int len = 0;
		// 每个modbus寄存器2个字节
		if (null != buffer && buffer.length >= 8)
		{
			buffer[0] = (byte) deviceAddress;
			buffer[1] = (byte) 4;
			buffer[2] = (byte) (this.startAddress >> 8);
			buffer[3] = (byte) this.startAddress;
			buffer[4] = (byte) (this.registerNum >> 8);
			buffer[5] = (byte) this.registerNum;
			short crc = crc16(buffer, 0, 6);
			buffer[6] = (byte) (crc >> 8);
			buffer[7] = (byte) crc;

			len = 8;
		}

		return len;
	}

	@Override
	public int decode(byte[] msg, int recv_bytes_len)
	{
		boolean failed = false;

		// A five-byte reply is the Modbus exception reply: address, 0x84 (function 4 with the
		// error bit), exception code, CRC. A valid one counts as success with the exception code
		// as its error code. A bad CRC returns 0.
		if (recv_bytes_len == 5)
		{
			// 异常应答
			short receivedCrc = (short) ((msg[3] << 8) | (msg[4] & 0xFF));
			short crc = crc16(msg, 0, 3);
			if (crc == receivedCrc)
			{
				if ((byte) deviceAddress != msg[0])
				{
					// MODBUS设备地址未对上
					setFailure(258);
					failed = true;
				}
				else if ((byte) 0x84 != msg[1])
				{
					// MODBUS功能码未对上
					setFailure(259);
					failed = true;
				}
				else
				{
					setSuccess(msg[2] & 0xFF);
				}

				logFrameError(msg, recv_bytes_len);

				return failed ? 2 : 1;
			}
		}
		else if (recv_bytes_len >= 5 + registerNum * 2)
		{
			short receivedCrc = (short) ((msg[registerNum * 2 + 3] << 8) | (msg[registerNum * 2 + 4] & 0xFF));
			short crc = crc16(msg, 0, registerNum * 2 + 3);
			if (crc != receivedCrc)
			{
				// CRC错误
				setFailure(260);
				logFrameError(msg, recv_bytes_len);
				failed = true;
			}
			else if ((byte) deviceAddress != msg[0])
			{
				// MODBUS设备地址未对上
				setFailure(258);
				logFrameError(msg, recv_bytes_len);
				failed = true;
			}
			else if (4 != msg[1])
			{
				// MODBUS功能码未对上
				setFailure(259);
				logFrameError(msg, recv_bytes_len);
				failed = true;
			}
			else if (registerNum * 2 != (msg[2] & 0xFF))
			{
				// 字节数未对上
				setFailure(261);
				logFrameError(msg, recv_bytes_len);
				failed = true;
			}
			else
			{
				short regValue = 0;
				for (int i = 0; i < registerNum; i++)
				{
					// Registers that would fall past the end of the array are dropped rather than
					// overflowing it.
					if (valueOffset + i < registerValues.length)
					{
						// Words are big-endian, so bytes 0x01 0x2C give 300.
						regValue = (short) ((msg[2 * i + 3] << 8) | (msg[2 * i + 4] & 0xFF));
						registerValues[valueOffset + i] = regValue;
					}
				}

				setSuccess(0);
			}

			return failed ? 2 : 1;
		}

		return 0;
	}

	@Override
	public void handleStatus(int status)
	{
		// Status 0 from the SENDFAILED step becomes failure 263. Any other status becomes 264.
		if(status == 0)
		{
			setFailure(263);
			logFrameError(null, 0);
		}
		else
		{
			setFailure(264);
			logFrameError(null, 0);
		}
	}
	
	public int getStartAddress()
	{
		return startAddress;
	}	
	
	public short[] getValues()
	{
		return registerValues;
	}	
}
