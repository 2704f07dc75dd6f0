/*
 * Runs doInBackground once on a shared thread pool and hands its result to onPostExecute on the
 * thread that owns the static handler. execute checks and sets the status, calls onPreExecute on
 * the caller's thread, puts the params into the worker callable and submits the future. When the
 * callable returns, the future's done() posts a message, and the handler calls finish, which sets
 * FINISHED.
 */
package com.calmeto.smartclient.ems.imageloader;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BackgroundTask<Params, Progress, Result>
{

    // Thread pool initialization
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(10);
    private static final ThreadFactory threadFactory = new TaskThreadFactory();
    /**
     * Every task shares this pool. It runs two core threads and then queues up to ten tasks.
     * Threads three to five are added only once the queue is full, and past that the oldest queued
     * task is dropped without running, so its callbacks never fire.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 5, 1, TimeUnit.SECONDS, workQueue,
            threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());

    // Message handler for messages from the worker threads
    static final TaskHandler handler = new TaskHandler();

    // The task's status.
    private volatile TaskStatus status = TaskStatus.PENDING;

    // Future task and callable.
    private final CallableTask<Params, Result> worker = new WorkerCallable(this);
    private final FutureTask<Result> future = new TaskFuture(this, worker);

    void finish(Result result)
    {
        // check if cancelled
        onPostExecute(isCancelled() ? null : result);
        status = TaskStatus.FINISHED;
    }

    protected void onPreExecute()
    {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result)
    {
    }


    protected void onCancelled()
    {
    }

    protected void onProgressUpdate(Progress... values)
    {
    }

    public final BackgroundTask<Params, Progress, Result> execute(Params... params)
    {
        // Make sure that the task is not running
        if (status != TaskStatus.PENDING)
        {
            switch (status)
            {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:" + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:" + " the task has already been executed "
                            + "(a task can be executed only once)");
                default:
                    break;
            }
        }

        status = TaskStatus.RUNNING;

        onPreExecute();

        // Call worker callable
        worker.params = params;
        // The params are written before submission; handing the future to the executor makes that
        // write visible to the pool thread that runs call().
        executor.execute(future);

        return this;
    }

    public final boolean isCancelled()
    {
        return future.isCancelled();
    }
}
