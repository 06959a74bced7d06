// Stand-in for com.firebase.ui.auth.IdpResponse (FirebaseUI Auth, not served here): the outcome of
// the sign-in screen, carried in its result intent. Only the members the code calls.
package com.firebase.ui.auth;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public class IdpResponse implements Parcelable {
    static final String EXTRA = "extra_idp_response";

    private final FirebaseUiException error;

    IdpResponse(FirebaseUiException error) {
        this.error = error;
    }

    /** The response in a sign-in result, or null when there is none (the user backed out). */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        return resultIntent == null ? null : resultIntent.getParcelableExtra(EXTRA);
    }

    /** The error of a failed sign-in, else null. */
    public FirebaseUiException getError() {
        return error;
    }

    Intent toIntent() {
        return new Intent().putExtra(EXTRA, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(error == null ? 0 : 1);
        if (error != null) {
            out.writeInt(error.getErrorCode());
            out.writeString(error.getMessage());
        }
    }

    public static final Creator<IdpResponse> CREATOR = new Creator<IdpResponse>() {
        @Override
        public IdpResponse createFromParcel(Parcel in) {
            FirebaseUiException error = in.readInt() == 0 ? null : new FirebaseUiException(in.readInt(), in.readString());
            return new IdpResponse(error);
        }

        @Override
        public IdpResponse[] newArray(int size) {
            return new IdpResponse[size];
        }
    };
}
