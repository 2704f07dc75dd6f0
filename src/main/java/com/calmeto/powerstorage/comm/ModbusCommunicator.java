/*
 * Runs one Modbus frame at a time over a socket collector, and polls configured register blocks
 * whenever no caller frame is waiting. A caller connects with a Context, may attach one pending
 * frame, then calls doWork repeatedly. Each call advances the step machine IDLE, SEND, SENDING,
 * RECVING, with SENDFAILED as a detour. ModbusLinkCallback handles responses on the collector's
 * thread and changes currentFrame's outcome, frameStep, stepWaitStart and skipDelay under the same
 * lock. Finished frames are broadcast as intents through the stored Context, and decoded polling
 * data reaches config parameters through ModbusResultListener.
 */
package com.calmeto.powerstorage.comm;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.calmeto.powerstorage.config.ConfigLoader;
import com.calmeto.powerstorage.config.ModbusBlock;
import com.calmeto.powerstorage.config.OptionRelatedBlock;
import com.calmeto.powerstorage.config.ParamItem;
import com.calmeto.powerstorage.link.collector.ResponseCallback;
import com.calmeto.powerstorage.link.collector.SocketCollector;
import com.calmeto.powerstorage.link.protocol.InputPdu;
import com.calmeto.powerstorage.link.protocol.OutputPdu;
import com.calmeto.powerstorage.link.protocol.Pdu;
import com.calmeto.powerstorage.link.protocol.modbus.FrameConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-frame state machine over a socket collector. doWork is driven repeatedly and advances
 * one step per call; all state changes happen under lock.
 */
public class ModbusCommunicator
{
	static final String TAG = String.format("%s.TAG", ModbusCommunicator.class.getName());

	/**
	 * True from connect until disconnect. While it is false, doWork does nothing and attachFrame
	 * refuses frames.
	 */
	boolean connecting;
	private SocketCollector linkClient;
	private FrameListener resultListener;
	private ResponseCallback linkCallback;
	Object lock;
	
	/**
	 * Set by the callback when decode returns 2, and it shortens the RECVING wait to
	 * DELAY_SOCKET_EXCEPTION. It is cleared only when a new frame starts in IDLE, so it still
	 * applies to retries of the same frame.
	 */
	boolean skipDelay;
	
	static final int ERROR_CODE_SUCCESS = 0x0;
	static final int ERROR_CODE_RECEIVE_TIMEOUT = 0x1;
	static final int ERROR_CODE_RECEIVE_EXCEPTION = 0x2;
	static final int ERROR_CODE_COLLECTOR_BUSY = 0x3;

	static final int FRAME_EXEC_STEP_IDLE = 0;
	static final int FRAME_EXEC_STEP_SEND = 1;
	static final int FRAME_EXEC_STEP_SENDFAILED = 2;
	static final int FRAME_EXEC_STEP_SENDING = 3;
	static final int FRAME_EXEC_STEP_RECVING = 4;

	// status codes passed to ModbusFrame.handleStatus
	static final int FRAME_STATUS_INVALID = 0;
	static final int FRAME_STATUS_TIMEOUT = 1;

	/**
	 * Milliseconds a frame may stay in SENDING with no callback before doWork times it out.
	 */
	private static final long STEP_TIMEOUT = 6000;
	/**
	 * Wait used in RECVING after a response decoded with an error (decode result 2), in place of
	 * the frame's own timeout.
	 */
	private static final long DELAY_SOCKET_EXCEPTION = 500;

	private ArrayList<PollingBlockFrame> pollBlocks;
	/**
	 * The last online block that was picked; normal blocks never set it. It stops interval blocks
	 * from running twice in a row while a fixed block is due.
	 */
	private PollingBlockFrame lastBlock;
	/**
	 * Holds at most one caller frame, which is taken ahead of any polling block at the next IDLE
	 * step.
	 */
	private volatile ModbusFrame pendingFrame;
	ModbusFrame currentFrame;
	private ModbusFrame pausedFrame;
	volatile int frameStep;
	/**
	 * Both buffers are 256 bytes, so every frame's encoding must fit in 256 bytes.
	 */
	private byte[] sendBuffer;
	private byte[] recvBuffer;

	/**
	 * Marks entry into SENDING and stays 0 until then. stepWaitStart marks entry into RECVING, and
	 * the frame's wait is measured from it.
	 */
	private long stepStartTime;
	long stepWaitStart;
	
	/**
	 * Kept apart from lock and taken by ModbusResultListener while it copies decoded words into
	 * parameters.
	 */
	Object dataLock;
	ConfigLoader config;

	public ModbusCommunicator(SocketCollector client, ConfigLoader deviceConfig)
	{
		resultListener = new ModbusResultListener(this);
		lock = new Object();
		linkCallback = new ModbusLinkCallback(this);

		linkClient = client;
		connecting = false;
		pollBlocks = new ArrayList<PollingBlockFrame>();
		lastBlock = null;
		pendingFrame = null;
		currentFrame = null;
		pausedFrame = null;
		frameStep = FRAME_EXEC_STEP_IDLE;
		sendBuffer = new byte[256];
		recvBuffer = new byte[256];

		stepStartTime = 0;
		stepWaitStart = 0;
		skipDelay = false;
		
		dataLock = new Object();
		config = deviceConfig;
		if (null != config)
		{
			for (ModbusBlock block: config.getBlocks())
			{
				// Each block gets its own polling frame, and all of them share one result
				// listener.
				pollBlocks.add(new PollingBlockFrame(block, resultListener, 2000, 2000));
			}
			
			ParamItem onlineFun = config.getFunction("rsvd_device_basic_data_fun");
			if (null != onlineFun)
			{
				// Blocks related to this function are polled in online mode 1, all others in mode
				// 0. The cast assumes the config returns an OptionRelatedBlock for this id.
				markOnlineBlocks(((OptionRelatedBlock)onlineFun).getRelatedBlockIds());
			}
		}
	}

	/**
	 * Returns 0 for anything but an InputPdu and 257 for an InputPdu without payload. Otherwise it
	 * returns the current frame's decode result: 0 for no recognized reply, 1 for decoded, 2 for
	 * decoded with an error. It is called under lock with currentFrame non-null.
	 */
	int handleReceived(Pdu msg)
	{
		int result = 0;

		if (msg instanceof InputPdu)
		{
			InputPdu inputMsg = (InputPdu) msg;
			byte[] buffer = inputMsg.pars;
			if (null == buffer)
			{
				result = 257;
			}
			else
			{
				result = currentFrame.decode(buffer, buffer.length);
			}
		}

		return result;
	}

	/**
	 * Copies only the first length bytes, so the shared sendBuffer can be reused without altering
	 * this request.
	 */
	private Pdu buildRequest(byte[] buffer, int length)
	{
		OutputPdu outputMsg = new OutputPdu();
		outputMsg.header = new FrameConfig();
		byte[] data = new byte[length];
		System.arraycopy(buffer, 0, data, 0, length);
		outputMsg.data = data;
		return outputMsg;
	}

	private Context context;

	/**
	 * Frames whose createResultIntent returns null are not broadcast.
	 */
	private void broadcastFrameResult(ModbusFrame result)
	{
		Intent intent = result.createResultIntent();
		if (null != intent)
		{
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Fails any pending frame and any unfinished current frame with code 266, broadcasting them
	 * before context is cleared, since broadcasting needs it. A completed current frame is dropped
	 * without a broadcast.
	 */
	private void resetState()
	{
		if (connecting)
		{
			if (null != pendingFrame)
			{
				pendingFrame.setFailure(266);
				broadcastFrameResult(pendingFrame);
				pendingFrame = null;
			}

			if (null != currentFrame)
			{
				if (!currentFrame.isCompleted())
				{
					currentFrame.setFailure(266);
					broadcastFrameResult(currentFrame);
				}
				currentFrame = null;
			}
			
			
			connecting = false;
			frameStep = FRAME_EXEC_STEP_IDLE;
			stepStartTime = 0;
			stepWaitStart = 0;
			context = null;
		}
	}

	/**
	 * A refused submit goes to SENDFAILED, so the next doWork reports status INVALID to the frame.
	 */
	private void sendCurrentFrame()
	{
		int sendLen = currentFrame.encode(sendBuffer);
		Pdu sendMsg = buildRequest(sendBuffer, sendLen);
		boolean sendOk = linkClient.submitRequest(sendMsg, linkCallback);
		frameStep = FRAME_EXEC_STEP_SEND;
		if (!sendOk)
		{
			frameStep = FRAME_EXEC_STEP_SENDFAILED;
		}
	}

	public void disconnect()
	{
		synchronized (lock)
		{
			resetState();
		}
	}
	
	/**
	 * Replaces the online set: listed ids get mode 1 and all others get mode 0. lastBlock is
	 * cleared so the alternation starts fresh.
	 */
	public void markOnlineBlocks(List<String> blocks)
	{
		synchronized (lock)
		{
			for (PollingBlockFrame pollBlock: pollBlocks)
			{
				if (blocks.contains(pollBlock.getBlock().getId()))
				{
					pollBlock.setPollMode(1);
				}
				else
				{
					pollBlock.setPollMode(0);
				}
			}
			lastBlock = null;
		}
	}

	/**
	 * Always returns true. A second call while connecting keeps the first Context.
	 */
	public boolean connect(Context context)
	{
		synchronized (lock)
		{
			if (!connecting)
			{
				this.context = context;
				connecting = true;
				Log.i(TAG, "connect() | request connect success, init connecting, address:");
			}
			else
			{
				Log.i(TAG, "connect() | request connect success, already connecting, address:");
			}
			return true;
		}

	}

	/**
	 * Refused while not connecting or while another frame is still pending. The caller must try
	 * again after doWork has taken the earlier frame.
	 */
	public boolean attachFrame(ModbusFrame frame)
	{
		synchronized (lock)
		{
			boolean attach = connecting && pendingFrame == null;

			if (attach)
			{
				pendingFrame = frame;
				if (pendingFrame.isBroadcast())
				{
					pausedFrame = pendingFrame;
				}
			}

			return attach;
		}
	}

	public void doWork()
	{
		synchronized (lock)
		{
			if (connecting)
			{
				if (frameStep == FRAME_EXEC_STEP_IDLE)
				{
					if (currentFrame == null)
					{
						if (pendingFrame == null)
						{
							// Polling ranks due online interval blocks first, then due online
							// blocks without an interval, then due normal blocks, and the most
							// overdue block in a group wins. Example: interval block A just ran
							// while A and fixed block F are both due, so F runs and becomes
							// lastBlock; the next round A may run.
							long now = System.currentTimeMillis();
							PollingBlockFrame readyIntervalOption = null;
							long overdueIntervalOptionTime = Long.MIN_VALUE;
							PollingBlockFrame readyFixedOption = null;
							long overdueFixedOptionTime = Long.MIN_VALUE;
							PollingBlockFrame readyNormalOption = null;
							long overdueNormalOptionTime = Long.MIN_VALUE;
							
							// mode 0: regular polling, mode 1: online blocks
							for (PollingBlockFrame blockFrame: pollBlocks)
							{
								if (blockFrame.getPollMode() == 0)
								{
									if (blockFrame.isDue(now))
									{
										long overdue = blockFrame.getOverdue(now);
										if (overdue > overdueNormalOptionTime)
										{
											overdueNormalOptionTime = overdue;
											readyNormalOption = blockFrame;
										}
									}
								}
								else if (blockFrame.getPollMode() == 1)
								{
									if (blockFrame.isDue(now))
									{
										if (blockFrame.hasInterval())
										{
											long overdue = blockFrame.getOverdue(now);
											if (overdue > overdueIntervalOptionTime)
											{
												overdueIntervalOptionTime = overdue;
												readyIntervalOption = blockFrame;
											}
										}
										else
										{
											long overdue = blockFrame.getOverdue(now);
											if (overdue > overdueFixedOptionTime)
											{
												overdueFixedOptionTime = overdue;
												readyFixedOption = blockFrame;
											}
										}
									}
								}
							}
							
							currentFrame = null;
							boolean selected = false;
							
							if (null != readyIntervalOption)
							{
								// Interval blocks never run twice in a row while a fixed block is
								// due; after one, the fixed block gets the next slot.
								if (lastBlock == null || !lastBlock.hasInterval() || readyFixedOption == null)
								{
									currentFrame = readyIntervalOption;
									currentFrame.reset();
									lastBlock = readyIntervalOption;
									selected = true;
								}
							}
							
							if (!selected && readyFixedOption != null)
							{
								currentFrame = readyFixedOption;
								currentFrame.reset();
								lastBlock = readyFixedOption;
								selected = true;
							}
							
							// Normal blocks run only when no online block was chosen, and they
							// leave lastBlock unchanged.
							if (!selected && readyNormalOption != null)
							{
								currentFrame = readyNormalOption;
								currentFrame.reset();
							}
						}
						else
						{
							// Unlike polling frames, a caller frame is not reset here.
							currentFrame = pendingFrame;
							pendingFrame = null;
						}
					}
					
					if (currentFrame != null)
					{
						frameStep = FRAME_EXEC_STEP_SEND;
						stepStartTime = 0;
						skipDelay = false;
						sendCurrentFrame();
					}
					Log.e(TAG, "FRAME_EXEC_STEP_SEND");
				}
				else if (frameStep == FRAME_EXEC_STEP_SEND)
				{
					Log.e(TAG, "FRAME_EXEC_STEP_SENDING");
					// If the callback has already moved the step on, this branch is skipped.
					// Otherwise STEP_TIMEOUT counts from this call.
					stepStartTime = SystemClock.elapsedRealtime();
					frameStep = FRAME_EXEC_STEP_SENDING;
				}
				else if (frameStep == FRAME_EXEC_STEP_SENDFAILED)
				{
					Log.e(TAG, "FRAME_EXEC_STEP_SENDFAILED");
					// A refused send or a receive exception reaches here. The frame then waits its
					// normal timeout in RECVING before it is retried or completed.
					currentFrame.handleStatus(FRAME_STATUS_INVALID);
					frameStep = FRAME_EXEC_STEP_RECVING;
					stepWaitStart = SystemClock.elapsedRealtime();
				}
				else if (frameStep == FRAME_EXEC_STEP_SENDING)
				{
					long elapsed = SystemClock.elapsedRealtime() - stepStartTime;
					if (elapsed > STEP_TIMEOUT)
					{
						Log.e(TAG, "FRAME_EXEC_STEP_RECVING_TIMEOUT");
						currentFrame.handleStatus(FRAME_STATUS_TIMEOUT);
						frameStep = FRAME_EXEC_STEP_RECVING;
						stepWaitStart = SystemClock.elapsedRealtime();
					}
				}
				else if (frameStep == FRAME_EXEC_STEP_RECVING)
				{
					// Example: a write frame normally waits its 200 ms timeout, but after a reply
					// decoded with result 2 it waits 500 ms instead.
					long timeout = skipDelay ? DELAY_SOCKET_EXCEPTION : currentFrame.getTimeout();
					if (SystemClock.elapsedRealtime() - stepWaitStart >= timeout)
					{
						if (currentFrame.isCompleted())
						{
							broadcastFrameResult(currentFrame);
							currentFrame = null;
							frameStep = FRAME_EXEC_STEP_IDLE;
						}
						else
						{
							// An unfinished frame is resent while encode still yields bytes. One
							// that encodes to 0 bytes fails with code 267 and is broadcast.
							int len = currentFrame.encode(sendBuffer);
							if (len > 0)
							{
								frameStep = FRAME_EXEC_STEP_SEND;
								stepStartTime = 0;
								sendCurrentFrame();
							}
							else
							{
								currentFrame.setFailure(267);
								broadcastFrameResult(currentFrame);
								currentFrame = null;
								frameStep = FRAME_EXEC_STEP_IDLE;
							}
						}
					}
				}
				else
				{
					// The step resets to IDLE but currentFrame is kept, so the next call resends
					// it.
					Log.e(TAG, String.format("doWork() | invalid mFrameExecStep %d", frameStep));
					frameStep = FRAME_EXEC_STEP_IDLE;
				}
			}
		}
	}
	
	public ConfigLoader getConfig()
	{
		return config;
	}
}
