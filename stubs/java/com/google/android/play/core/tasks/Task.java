// Stand-in for Play Core's Task: a(listener) adds a listener, g() tells success, e() gives the result; listeners run on the main looper.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();
    private boolean complete = false;
    private boolean successful = false;
    private T result = null;
    private Exception failure = null;

    /** Adds a listener; it runs on the main looper once the task completes. */
    public Task<T> a(OnCompleteListener<T> listener) {
        if (complete) {
            post(listener);
        } else {
            listeners.add(listener);
        }
        return this;
    }

    /** Whether the task completed successfully. */
    public boolean g() {
        return complete && successful;
    }

    /** The result of a successful task. */
    public T e() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (!successful) {
            throw new RuntimeException(failure);
        }
        return result;
    }

    public void setResult(T result) {
        finish(true, result, null);
    }

    public void setException(Exception failure) {
        finish(false, null, failure);
    }

    private void finish(boolean successful, T result, Exception failure) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        this.complete = true;
        this.successful = successful;
        this.result = result;
        this.failure = failure;
        for (OnCompleteListener<T> listener : listeners) {
            post(listener);
        }
        listeners.clear();
    }

    private void post(OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
    }
}
