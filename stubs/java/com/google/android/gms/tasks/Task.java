// Stand-in for Google Play services' Task: an operation's outcome, delivered to listeners on the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task {
    private final boolean successful;

    /**
     * A task that has already completed, successfully or not.
     */
    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    /**
     * The listener runs later on the main looper, and not at all if the activity is destroyed by then.
     */
    public Task addOnCompleteListener(Activity activity, OnCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!activity.isDestroyed()) {
                listener.onComplete(this);
            }
        });
        return this;
    }
}
