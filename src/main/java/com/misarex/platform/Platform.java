package com.misarex.platform;

import java.util.concurrent.Executor;

/**
 * The platform the http callbacks are delivered on.
 */
public abstract class Platform {
    /**
     * Built once when the class loads, and get always returns this AndroidPlatform.
     */
    private static final Platform PLATFORM = new AndroidPlatform();

    public static Platform get() {
        return PLATFORM;
    }

    public abstract Executor callbackExecutor();
}
