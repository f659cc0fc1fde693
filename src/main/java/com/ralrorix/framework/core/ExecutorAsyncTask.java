package com.ralrorix.framework.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs a BaseTask on a worker thread of a shared pool, so tasks run side by side (a task may block
 * its thread for good, as the chat receiver does). The listener hears onTaskStart before the task
 * and onTaskFinished after it, both on the main thread; nothing is delivered after cancel.
 */
public class ExecutorAsyncTask {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final BaseTask mTask;
    private final TaskListener mListener;
    private volatile boolean mIsCancelled;
    private Future<?> mFuture;

    public ExecutorAsyncTask(BaseTask task, TaskListener listener) {
        mTask = task;
        mListener = listener;
    }

    /**
     * The parameters are ignored: the task given to the constructor is the one run.
     */
    public ExecutorAsyncTask execute(BaseTask... params) {
        if (mListener != null) {
            mListener.onTaskStart(mTask);
        }
        mFuture = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                mTask.run();
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mIsCancelled && mListener != null) {
                            mListener.onTaskFinished(mTask);
                        }
                    }
                });
            }
        });
        return this;
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        mIsCancelled = true;
        mTask.setCancel(true);
        return mFuture != null && mFuture.cancel(mayInterruptIfRunning);
    }

    public boolean isCancelled() {
        return mIsCancelled;
    }
}
