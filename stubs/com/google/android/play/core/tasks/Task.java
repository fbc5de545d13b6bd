/*
 * Stand-in for Play Core 1.x in-app review (com.google.android.play:core), which no registry here
 * serves: only what this app calls. The store decides whether a review card appears; here the
 * flows complete successfully without showing anything, and listeners run on the main looper.
 */
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * A task that has already completed successfully with its result.
 */
public class Task<ResultT> {
    private final ResultT result;

    public Task(ResultT result) {
        this.result = result;
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    public boolean isSuccessful() {
        // Never fails here; Play Core tasks can fail.
        return true;
    }

    public ResultT getResult() {
        return result;
    }
}
