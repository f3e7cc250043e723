// Stand-in for Google Play services tasks: com.google.android.gms.tasks.Task.
// Every stand-in task is already complete, successful unless its maker says otherwise, and carries
// no result the project reads (it reads the signed-in account from GoogleSignIn); listeners run on
// the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class Task<TResult> {
    private final boolean successful;

    public Task() {
        this(true);
    }

    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
