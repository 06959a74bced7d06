// Stand-in for com.google.android.play.core.review.ReviewInfo (Play Core, not served here): the
// ticket for one review flow, from ReviewManager.requestReviewFlow().
package com.google.android.play.core.review;

public abstract class ReviewInfo {
    ReviewInfo() {
    }
}
