/*
 * Stand-in for Google Play services' com.google.android.gms.tasks.Task (play-services-tasks), for
 * the Play services and Firebase stand-ins: the result of an operation that completes once, with
 * listeners called on the main thread. Completed through TaskCompletionSource.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    Task() {
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        whenComplete(() -> {
            if (exception == null) {
                listener.onSuccess(result);
            }
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        whenComplete(() -> {
            if (exception != null) {
                listener.onFailure(exception);
            }
        });
        return this;
    }

    /** The listener is dropped if the activity is finishing or destroyed by the time it would run. */
    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return addOnFailureListener(e -> {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                listener.onFailure(e);
            }
        });
    }

    synchronized void complete(TResult result, Exception exception) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        this.complete = true;
        this.result = result;
        this.exception = exception;
        for (Runnable r : pending) {
            mainHandler.post(r);
        }
        pending.clear();
    }

    private synchronized void whenComplete(Runnable r) {
        if (complete) {
            mainHandler.post(r);
        } else {
            pending.add(r);
        }
    }
}
