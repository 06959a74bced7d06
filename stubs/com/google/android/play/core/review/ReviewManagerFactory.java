// Stand-in for com.google.android.play.core.review.ReviewManagerFactory (Play Core, not served
// here): a ReviewManager whose flow completes. requestReviewFlow succeeds with a ReviewInfo;
// launchReviewFlow succeeds once (the Play dialog is not there to show) and fails for a missing or
// already used ReviewInfo. Listeners run later on the main looper.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import standin.playcore.PlayTask;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        String packageName = context.getPackageName();
        return new ReviewManager() {
            private final Set<ReviewInfo> used = Collections.newSetFromMap(new IdentityHashMap<>());

            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return PlayTask.forResult(new ReviewInfo() {
                });
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                synchronized (used) {
                    if (activity == null || reviewInfo == null || !used.add(reviewInfo)) {
                        return PlayTask.forException(new IllegalArgumentException(
                                "launchReviewFlow needs an activity and an unused ReviewInfo"));
                    }
                }
                Log.i("ReviewManager", "review flow of " + packageName + " completed");
                return PlayTask.forResult(null);
            }
        };
    }
}
