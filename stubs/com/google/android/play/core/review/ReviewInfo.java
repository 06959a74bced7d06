// Stand-in for com.google.android.play.core.review.ReviewInfo (Play Core, not served here): the
// ticket for one review flow, from ReviewManager.requestReviewFlow().
package com.google.android.play.core.review;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class ReviewInfo implements Parcelable {
    final long requestTimeMillis;

    ReviewInfo(long requestTimeMillis) {
        this.requestTimeMillis = requestTimeMillis;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(requestTimeMillis);
    }

    public static final Creator<ReviewInfo> CREATOR = new Creator<ReviewInfo>() {
        @Override
        public ReviewInfo createFromParcel(Parcel in) {
            return new ReviewInfo(in.readLong()) {
            };
        }

        @Override
        public ReviewInfo[] newArray(int size) {
            return new ReviewInfo[size];
        }
    };
}
