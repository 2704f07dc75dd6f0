/*
 * Platform variant whose callback executor posts each callback to the Android main thread.
 */
package com.misarex.platform;

import java.util.concurrent.Executor;

/**
 * The android platform
 */
class AndroidPlatform extends Platform {
	@Override
    public Executor callbackExecutor() {
        return new MainThreadExecutor();
    }
}
