// Stand-in for Play Core's OnCompleteListener: told when a Play Core task completes.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
