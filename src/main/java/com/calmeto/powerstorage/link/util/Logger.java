/*
 * Static logger that prefixes each message with a millisecond timestamp, a level tag, the thread
 * id, and the calling class, method and line. It then prints the line to standard output, queues
 * it, or both. A level threshold decides which calls write; in strict mode only the exact level
 * passes. Callers whose class name starts with any key of excludedClasses are silenced.
 */
package com.calmeto.powerstorage.link.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Logger 
{
    /**
     * 2 is the debug level and 5 the error level. When not strict, a message is written if level
     * is at or below its own, so level 5 keeps only errors.
     */
    private static byte level;
    /**
     * When true, only messages whose level equals level are written, so level 2 then suppresses
     * errors.
     */
    private static boolean strictLevel;
    /**
     * Bit 0 prints to standard output; bit 1 or bit 2 adds the line to pendingLines.
     */
    private static byte outputFlags;
    private static String logPrefix;
    private static String logDir;
    private static String logName;
    private static int pendingCount;
    private static int droppedCount;
    private static int sentCount;
    private static final ConcurrentLinkedQueue<String> pendingLines;
    /**
     * Keys are class-name prefixes to mute; the values are not read.
     */
    public static final ConcurrentHashMap<String, String> excludedClasses;
    private static Socket logSocket;
    private static long lastFlushTime;
    private static Properties settings;
    
    /**
     * Lists the throwable's toString() and then one line per stack frame; causes are not followed.
     */
    public static final String stackTraceToString(final Throwable throwable) 
    {
        final StringBuilder sb = new StringBuilder(512);
        final StackTraceElement[] stacks = throwable.getStackTrace();
        sb.append(throwable).append("\n");
        for (int i = 0; i < stacks.length; ++i) 
        {
            final StackTraceElement stack = stacks[i];
            sb.append(stack.toString()).append("\n");
        }
        return sb.toString();
    }
    
    private static final void write(final String loglevel, final String format, final Object... args) 
    {
        // Frame 0 is write and frame 1 is debug or error, so frame 2 is their caller. write must
        // be reached through exactly one such wrapper, or the wrong location is logged.
        final StackTraceElement[] stacks = new Throwable().getStackTrace();
        final String className = stacks[2].getClassName();
        final Enumeration<String> keys = Logger.excludedClasses.keys();
        while (keys.hasMoreElements()) 
        {
            final String key = keys.nextElement();
            // This is a prefix match, so a package-name key mutes every class in that package.
            if (className.startsWith(key)) 
            {
                return;
            }
        }
        final ByteArrayOutputStream bo = new ByteArrayOutputStream();
        final Date date = new Date();
        final StringBuilder heads = new StringBuilder();
        heads.append(TimestampFormatter.formatWithMillis(date)).append("[").append(loglevel).append("]").append(Thread.currentThread().getId()).append("(").append(className).append(" ").append(stacks[2].getMethodName()).append(" ").append(stacks[2].getLineNumber()).append(") ");
        final PrintStream os = new PrintStream(bo);
        os.printf("%s", heads);
        // The message is itself a format string, so text containing % should be passed as an
        // argument, as TimestampFormatter does with "%s".
        os.printf(format, args);
        final String line = bo.toString();
        if (isQueueEnabled() || isFileEnabled()) 
        {
            Logger.pendingLines.add(line);
        }
        if (isConsoleEnabled()) 
        {
            System.out.println(line);
        }
    }
    
    public static final void debug(final String format, final Object... args) 
    {
        if (Logger.strictLevel) 
        {
            if (Logger.level == 2) 
            {
                write("DEBU", format, args);
            }
        }
        else if (Logger.level <= 2)
        {
            write("DEBU", format, args);
        }
    }
    
    /**
     * Uses the same test as debug(), so callers can skip building costly arguments.
     */
    public static final boolean isDebugEnabled() 
    {
        if (Logger.strictLevel) 
        {
            return Logger.level == 2;
        }
        return Logger.level <= 2;
    }
    
    public static final void error(final String format, final Object... args) 
    {
        if (Logger.strictLevel) 
        {
            if (Logger.level == 5) 
            {
                write("ERRO", format, args);
            }
        }
        else if (Logger.level <= 5) 
        {
            write("ERRO", format, args);
        }
    }
    
    public static final boolean isErrorEnabled() 
    {
        if (Logger.strictLevel) 
        {
            return Logger.level == 5;
        }
        return Logger.level <= 5;
    }
    
    private static final boolean isConsoleEnabled() 
    {
        return (Logger.outputFlags & 0x1) != 0x0;
    }
    
    private static final boolean isFileEnabled() 
    {
        return (Logger.outputFlags & 0x2) != 0x0;
    }
    
    private static final boolean isQueueEnabled() 
    {
        return (Logger.outputFlags & 0x4) != 0x0;
    }
    
    static {
        // The defaults give a debug threshold, non-strict matching and console output only, so
        // nothing is queued.
        Logger.level = 2;
        Logger.strictLevel = false;
        Logger.outputFlags = 1;
        Logger.logPrefix = null;
        Logger.logDir = "./";
        Logger.logName = null;
        Logger.pendingCount = 0;
        Logger.droppedCount = 0;
        Logger.sentCount = 0;
        pendingLines = new ConcurrentLinkedQueue<String>();
        excludedClasses = new ConcurrentHashMap<String, String>();
        Logger.logSocket = null;
        Logger.lastFlushTime = 0L;
        Logger.settings = new Properties();
    }
}
