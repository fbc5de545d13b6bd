/*
 * Stand-in for Play Core 1.x in-app review (com.google.android.play:core), which no registry here
 * serves: only what this app calls. The store decides whether a review card appears; here the
 * flows complete successfully without showing anything, and listeners run on the main looper.
 */
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
