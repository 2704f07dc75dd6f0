/*
 * Holds the params that BackgroundTask.execute stores before submission, for call() to read.
 */
package com.calmeto.smartclient.ems.imageloader;

import java.util.concurrent.Callable;

abstract class CallableTask<Params, Result> implements Callable<Result>
{
    Params[] params;
}
