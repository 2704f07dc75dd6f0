/*
 * Maps each collector result code onto the communicator's step machine, so that doWork then
 * resends, waits or times out the current frame.
 */
package com.calmeto.powerstorage.comm;

import android.os.SystemClock;
import android.util.Log;

import com.calmeto.powerstorage.link.collector.ResponseCallback;
import com.calmeto.powerstorage.link.protocol.Pdu;

/**
 * Runs on the collector's thread; it takes the communicator lock so step changes do not race
 * doWork.
 */
class ModbusLinkCallback implements ResponseCallback
{
	final ModbusCommunicator communicator;
	
	ModbusLinkCallback(ModbusCommunicator communicator)
	{
		this.communicator = communicator;
	}
	
	@Override
	public void onResponse(Pdu data, int drainResultCode)
	{
		synchronized (communicator.lock)
		{
			// Responses that arrive after the frame finished or was dropped by disconnect are
			// ignored.
			if (communicator.currentFrame != null)
			{
				if (drainResultCode == ModbusCommunicator.ERROR_CODE_COLLECTOR_BUSY)
				{
					Log.e(ModbusCommunicator.TAG, "ERROR_CODE_COLLECTOR_BUSY");
					// currentFrame is kept, so the next doWork in IDLE resends the same frame
					// instead of choosing another.
					communicator.frameStep = ModbusCommunicator.FRAME_EXEC_STEP_IDLE;
				}

				if (drainResultCode == ModbusCommunicator.ERROR_CODE_RECEIVE_TIMEOUT)
				{
					Log.e(ModbusCommunicator.TAG, "ERROR_CODE_RECEIVE_TIMEOUT");
					// The wait then lasts the frame's own timeout before doWork completes or
					// retries it.
					communicator.currentFrame.handleStatus(ModbusCommunicator.FRAME_STATUS_TIMEOUT);
					communicator.frameStep = ModbusCommunicator.FRAME_EXEC_STEP_RECVING;
					communicator.stepWaitStart = SystemClock.elapsedRealtime();
				}

				if (drainResultCode == ModbusCommunicator.ERROR_CODE_RECEIVE_EXCEPTION)
				{
					Log.e(ModbusCommunicator.TAG, "ERROR_CODE_RECEIVE_EXCEPTION");
					// SENDFAILED makes the next doWork report status INVALID to the frame.
					communicator.frameStep = ModbusCommunicator.FRAME_EXEC_STEP_SENDFAILED;
				}

				// 成功
				if (drainResultCode == ModbusCommunicator.ERROR_CODE_SUCCESS)
				{
					Log.e(ModbusCommunicator.TAG, "ERROR_CODE_SUCCESS");
					if (null != data)
					{
						Log.e(ModbusCommunicator.TAG, "receive msg=" + data.toString());
						int resultCode = communicator.handleReceived(data);
						// Results 1 and 2 mean the frame parsed the reply and set its own success
						// or failure. Result 2 also cuts the RECVING wait to 500 ms.
						if (resultCode == 1 || resultCode == 2)
						{
							communicator.frameStep = ModbusCommunicator.FRAME_EXEC_STEP_RECVING;
							communicator.stepWaitStart = SystemClock.elapsedRealtime();
							if (resultCode == 2)
							{
								communicator.skipDelay = true;
							}
						}
						else if (resultCode == 0)
						{
							// 0 means no recognized reply, handled like a timeout.
							communicator.currentFrame.handleStatus(ModbusCommunicator.FRAME_STATUS_TIMEOUT);
							communicator.frameStep = ModbusCommunicator.FRAME_EXEC_STEP_RECVING;
							communicator.stepWaitStart = SystemClock.elapsedRealtime();
						}
						else
						{
							// Other codes, such as 257 for an InputPdu without payload, are
							// recorded as the failure but leave the step unchanged, so doWork's
							// SENDING timeout still has to move the frame on.
							communicator.currentFrame.setFailure(resultCode);
						}

					}
					else
					{
						// A success code with no data is treated as a timeout.
						communicator.currentFrame.handleStatus(ModbusCommunicator.FRAME_STATUS_TIMEOUT);
						communicator.frameStep = ModbusCommunicator.FRAME_EXEC_STEP_RECVING;
						communicator.stepWaitStart = SystemClock.elapsedRealtime();
					}
				}
			}
		}
	}
}
