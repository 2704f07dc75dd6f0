/*
 * Runs one TCP request/response exchange with a device through a numbered state machine that
 * advances one step on each process() call. It first sends a UDP command asking the device to
 * connect back, then waits for onSocketAccepted to hand over the accepted socket. After that it
 * writes one queued frame at a time and polls the input stream for the reply. submitRequest stores
 * at most one frame and its callback, which hears once: 0 with the parsed PDU, 1 after a 6-second
 * reply timeout, 2 when the link fails or is replaced, or 3 if refused at submit. The public
 * methods all hold the lock, so callbacks run while it is held.
 */
package com.calmeto.powerstorage.link.collector;

import android.os.SystemClock;
import android.util.Log;

import com.calmeto.powerstorage.link.net.UdpSender;
import com.calmeto.powerstorage.link.protocol.Pdu;
import com.calmeto.powerstorage.link.protocol.PduCodec;
import com.calmeto.powerstorage.link.util.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SocketCollector 
{

	private OutputStream output;
	private InputStream input;
	private byte[] buffer;
	
	/**
	 * Current step: 0 send UDP command, 1 wait for socket, 2 socket adopted, 3 send frame, 4 start
	 * reply timer, 5 poll for reply, 6 one idle pass before returning to 3.
	 */
	private int state;
	/**
	 * Counts consecutive reply timeouts on the current link; see countRetry.
	 */
	private int retryCount;
	private boolean ready;
	private String serverIp;
	private String deviceIp;
	private String ssid;
	private Pdu pendingFrame;
	private ResponseCallback callback;	
	private Pdu response;
	private Socket socket;
	private long frameSentTime;
	private long sendTime;
	
	private Object lock = new Object();
	private BlockingQueue<Map<Pdu, ResponseCallback>> queue; 
	
	public SocketCollector(String ssid, String serverIp, String deviceIp)
	{
		buffer = new byte[256];
		queue = new LinkedBlockingQueue<Map<Pdu, ResponseCallback>>();
	    this.serverIp = serverIp;
	    this.deviceIp = deviceIp;
	    this.ssid = ssid;
	    
	    this.state = 0;
	}
 
	/**
	 * Builds the UDP datagram "set>server=<serverIp>:8899;" addressed to host on port 58899.
	 */
	private UdpSender buildSetServerCommand(String serverIp, String host)
	{
		byte[] msg = ("set>server=" + serverIp + ":8899;").getBytes();
		return new UdpSender(host, 58899, msg);
	}
	
	private void writeFrame(Pdu frame) throws IOException
	{
		output.write(frame.toBytes());
	}
	
	private void setReady(boolean value)
	{
		this.ready = value;
	}
	
	private void sendSetServer(String serverIp, String deviceIp) throws IOException
	{
		UdpSender udpSender = buildSetServerCommand(serverIp, deviceIp);
		udpSender.send();
	}
	
	private void resetRetry()
	{
		this.retryCount = 0;
	}
	
	private void receiveFrame() throws IOException
	{
		if (input.available() == 0)
		{
			// Timed from state 4, which runs on the first process() after the write; response is
			// still null here because state 4 cleared it, so a timeout reports null with code 1.
			long elapsed = SystemClock.elapsedRealtime() - frameSentTime;
			if (elapsed > 6000L)
			{
				Log.e("com.calmeto.modbus.indep.Collector", "receive data wait timeout... ");
				state = 6; //防止过度空转,
				
				// countRetry runs after state is set to 6, so its reset to 0 on the third straight
				// timeout takes precedence and forces a fresh UDP handshake.
				countRetry();
				callback.onResponse(response, 1);
				callback = null;
			}
		}
		else
		{
		    state = 6; //防止过度空转
			// Since available() was positive, this read returns between 1 and 256 bytes, and that
			// chunk is parsed as the reply.
			int length = input.read(buffer);
			String result = ByteUtil.toHexString(buffer, 0, length);
			Log.e("com.calmeto.modbus.indep.Collector", result);

			response = PduCodec.parsePdu(buffer, 0, length);
			// A reply clears the timeout count, so only consecutive timeouts lead to a reconnect.
			resetRetry();
			
			if (callback != null) 
			{
				callback.onResponse(response, 0);
				callback = null;
			}
		}
	}

	/**
	 * retryCount goes 0 to 1 to 2 on the first two timeouts; the third finds 2, resets it and
	 * sends the state machine back to 0.
	 */
	private void countRetry()
	{
		if (retryCount >= 2)
		{
		    //放弃当前udp命令，重新发送
			state = 0;
			retryCount = 0;
		}
		else
		{
			retryCount++;
		}
	}
	
	/**
	 * Performs at most one state step per call, so it must be called repeatedly; timeouts are
	 * measured with elapsedRealtime across calls.
	 */
	public void process()
	{
		synchronized (lock) 
		{
			if (this.state == 0) //  SendUdp
			{
				try 
				{
					setReady(false);
					sendTime = SystemClock.elapsedRealtime();
					// State moves to 1 before sending, so a failed UDP send is retried only after
					// state 1's 6000 ms timeout.
					state = 1;
					
					this.sendSetServer(serverIp, deviceIp);
				} 
				catch (Exception ex)
				{
					Log.e("com.calmeto.modbus.indep.Collector", "send udp failed", ex);
				}
			}
			else
			if (this.state == 1)//  WaitSocket
			{
				// onSocketAccepted moves the state to 2; if no socket arrives within 6000 ms of
				// the UDP send, the command is sent again.
				long elapsed = SystemClock.elapsedRealtime() - sendTime;
				if (elapsed > 6000L)
				{
                    Log.e("com.calmeto.modbus.indep.Collector", "udp sended but tcp receive timeout..." + "ssidString=" + ssid + "..." + toString());
					state = 0;///SetServer
				}
			}
			else
			if (this.state == 2) //SendState
			{
                resetRetry();
                setReady(true);
                // A frame already sent on the previous connection gets no reply on this one.
                if (callback != null && pendingFrame == null)
                {
                    callback.onResponse(null, 2);
                    callback = null;
                }
                state = 3;
			}
			else
			if (this.state == 3) ///  SendFrame
			{
				// With nothing pending, state 3 stays put, so process() idles here until
				// submitRequest supplies a frame.
				if (pendingFrame != null) 
				{
					try 
					{
						this.writeFrame(pendingFrame);
						state = 4;
					}
					catch (Exception ex)
					{
					   state = 0;//SetServer
					   if (callback != null)
					   {
						   response = null;
						   callback.onResponse(response, 2);
						   callback = null;
					   }
					   Log.e("com.calmeto.modbus.indep.Collector", "send frame failed", ex);
					}
					finally 
					{
					   // The frame is dropped whether or not the write worked; a failed write is
					   // reported, not resent.
					   pendingFrame = null;
					}
				}
			}
			else 
				if (this.state == 4) //  WaitFrame
				{
					// The reply timer starts on the step after the write rather than at the write
					// itself.
					frameSentTime = SystemClock.elapsedRealtime();
					state = 5; //ReceiveFrame
					this.response = null;
				}
				else 
					if (this.state == 5) //ReceiveFrame
					{
						try 
						{
							receiveFrame();
						}
						catch(Exception ex)
						{
							// Any read or parse error drops back to the UDP handshake and reports
							// code 2.
							state = 0;//SetServer
							if (callback != null) 
							{
								callback.onResponse(response, 2);
								callback = null;
							}
							
							Log.e("com.calmeto.modbus.indep.Collector", "receive frame failed", ex);
						}
					}
					else 
						if (this.state == 6) //WaitFrame 空转防范
						{
							// Going back to 3 here means the next frame goes out only on a later
							// call.
							state = 3;//SendFrame
						}
		}
	}

	/**
	 * Called when the device connects back. On the next process(), state 2 fails with code 2 any
	 * request whose frame was already written on the old link.
	 */
	public void onSocketAccepted(Socket socket)
	{
		synchronized (lock) 
		{
			Log.e("com.calmeto.modbus.indep.Collector", "synchronized tcp socket accepted..." + "ssidString=" + ssid + "..." + toString() + "...socket" + socket.toString());
			
			if (this.socket != null)
			{
				try
				{
					// The replaced connection is closed with its streams.
					this.socket.close();
				}
				catch (IOException ex)
				{
					Log.e("com.calmeto.modbus.indep.Collector", "close old socket failed", ex);
				}
			}
			this.socket = socket;
			
			try 
			{
				this.input = this.socket.getInputStream();
				this.output = this.socket.getOutputStream();
				// The streams must be set before state 2, because state 3 writes straight to
				// output.
				state = 2;
			} 
			catch (IOException ex) 
			{
				Log.e("com.calmeto.modbus.indep.Collector", "socket accept failed,then send socket again", ex);
				state = 0;
			}
		}
	}
	
	/**
	 * Returns false when callback is null or another request is still outstanding; otherwise
	 * returns true, whether the request is taken or refused with code 3.
	 */
	public boolean submitRequest(Pdu frame, ResponseCallback callback)
	{
		synchronized(lock)
		{
			if ((callback != null) && (this.callback == null))
			{
				if (pendingFrame != null)
				{
					// a frame is still waiting to be sent
					callback.onResponse(null, 3);
					return true;
				}
				else
				{
					this.pendingFrame = frame;
				    this.callback = callback;
				    return true;
				}
			}
		}
		
		return false;
	}

	/* 关闭当前已建立socket */
	public void close() throws IOException {
		// Releases the streams and socket and clears ready, but leaves state unchanged.
		synchronized (lock)
		{
			setReady(false);
			if (output != null) {
				output.close();
				output = null;
			}
			if (input != null) {
				input.close();
				input = null;
			}
			if (socket != null) {
				socket.close();
				socket = null;
			}
		}
	}
}
