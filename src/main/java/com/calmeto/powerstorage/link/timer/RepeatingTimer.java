/*
 * Countdown timer driven by Android Handler messages. After start(), TimerHandler calls onTick
 * with the time left about every period milliseconds, and calls onFire once the delay has passed.
 * cancel() and the message handling share this object's monitor, so a handler run sees the
 * cancelled flag.
 */
package com.calmeto.powerstorage.link.timer;

import android.os.Handler;
import android.os.SystemClock;

public abstract class RepeatingTimer 
{
    private final long delay;
    final long period;
    long deadline;
    boolean cancelled;
    private Handler handler;
    
    {
        this.cancelled = false;
        // Handler() binds to the Looper of the constructing thread, and ticks and fire then run
        // there.
        this.handler = new TimerHandler(this);
    }
    
    public RepeatingTimer(long delay, long period) 
    {
        this.delay = delay;
        this.period = period;
    }
    
    public abstract void onTick(long millisUntilFinished);
    
    public abstract void onFire();
    
    public final synchronized void cancel() 
    {
        this.cancelled = true;
        this.handler.removeMessages(1);
    }
    
    public final synchronized RepeatingTimer start() 
    {
        this.cancelled = false;
        // A delay of 0 or less fires at once on the calling thread, with no tick.
        if (this.delay <= 0L) 
        {
            this.onFire();
        }
        else 
        {
            this.deadline = SystemClock.elapsedRealtime() + this.delay;
            // The first message is sent without delay, so the first onTick comes right away when
            // delay is at least period.
            this.handler.sendMessage(this.handler.obtainMessage(1));
        }
        return this;
    }
}
