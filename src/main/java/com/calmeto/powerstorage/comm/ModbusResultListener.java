/*
 * Copies the registers of each successfully polled block into the config's parameters while
 * holding the communicator's dataLock. Frames that were not successful change nothing.
 */
package com.calmeto.powerstorage.comm;

import com.calmeto.powerstorage.config.DataBlock;

import java.util.Map;

class ModbusResultListener implements FrameListener
{
	final ModbusCommunicator communicator;
	
	ModbusResultListener(ModbusCommunicator communicator)
	{
		this.communicator = communicator;
	}
	@Override
	public void onComplete(ModbusFrame frame, boolean success, int errorCode, int failureReason)
	{
		if (success)
		{
			if (errorCode == 0)
			{
				synchronized (communicator.dataLock)
				{
					// The cast assumes only PollingBlockFrames report here, as in
					// ModbusCommunicator's constructor.
					PollingBlockFrame pollingFrame = (PollingBlockFrame)frame;
					int frameStart = pollingFrame.getStartAddress();
					
					Map<String, DataBlock> allParams = communicator.config.getParams();
					for (String paramId: pollingFrame.getBlock().getParamIds())
					{
						DataBlock dataBlock = allParams.get(paramId);
						if (null != dataBlock)
						{
							// Each parameter reads from its start address minus the frame's start.
							// Example: frame start 100 and parameter start 104 give offset 4.
							dataBlock.loadWords(pollingFrame.getValues(), dataBlock.getStartAddress() - frameStart);
						}
					}
				}
			}
			else
			{
				// A success with a nonzero error code, as a device exception reply sets, passes
				// null data to every parameter of the block.
				synchronized (communicator.dataLock)
				{
					PollingBlockFrame pollingFrame = (PollingBlockFrame)frame;
					Map<String, DataBlock> allParams = communicator.config.getParams();
					for (String paramId: pollingFrame.getBlock().getParamIds())
					{
						DataBlock dataBlock = allParams.get(paramId);
						if (null != dataBlock)
						{
							dataBlock.loadWords(null, 0);
						}
					}
				}
			}
		}
	}
}
