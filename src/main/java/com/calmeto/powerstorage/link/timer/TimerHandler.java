/*
 * Runs each step of a RepeatingTimer: on every message it either fires, or ticks and reschedules,
 * or waits out the final stretch.
 */
package com.calmeto.powerstorage.link.timer;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

class TimerHandler extends Handler 
{
    final RepeatingTimer owner;
    
    TimerHandler(final RepeatingTimer owner) 
    {
        this.owner = owner;
    }
    
    @Override
    public void handleMessage(final Message msg) 
    {
        synchronized (this.owner) 
        {
            if (!this.owner.cancelled) 
            {
                final long millisLeft = this.owner.deadline - SystemClock.elapsedRealtime();
                // Example with delay 2500 and period 1000: it ticks with 2500 and then about 1500
                // left; 500 left is below period, so it waits 500 ms and fires, and onFire ends
                // the chain.
                if (millisLeft <= 0L) 
                {
                    this.owner.onFire();
                }
                else if (millisLeft >= this.owner.period) 
                {
                    final long lastTickStart = SystemClock.elapsedRealtime();
                    this.owner.onTick(millisLeft);
                    long delay;
                    // The next tick comes one period after the last tick started; if onTick ran
                    // longer, whole periods are added. For example, period 1000 and a 2500 ms tick
                    // give -1500, then -500, then 500.
                    for (delay = this.owner.period + lastTickStart - SystemClock.elapsedRealtime(); delay < 0L; delay += this.owner.period) {}
                    this.sendMessageDelayed(this.obtainMessage(1), delay);
                }
                else 
                {
                    this.sendMessageDelayed(this.obtainMessage(1), millisLeft);
                }
            }
        }
    }
}
