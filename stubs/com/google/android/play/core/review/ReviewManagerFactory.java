/*
 * Stand-in for Play Core 1.x in-app review (com.google.android.play:core), which no registry here
 * serves: only what this app calls. The store decides whether a review card appears; here the
 * flows complete successfully without showing anything, and listeners run on the main looper.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

public class ReviewManagerFactory {

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return new Task<>(new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                // Ignores both arguments, unlike Play Core.
                return new Task<>(null);
            }
        };
    }
}
