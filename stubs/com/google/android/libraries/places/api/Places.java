// Stand-in for com.google.android.libraries.places.api.Places (Places SDK, not served here). The
// app's one Places user, PlacesAutoAdapter, is created by nothing, so this stand-in only lets it
// compile: its client holds no places, finds no predictions for any query and fails each fetch
// with the Places NOT_FOUND status. Its tasks are complete when returned.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;

public final class Places {
    /** PlacesStatusCodes.NOT_FOUND of the Places SDK. */
    private static final int NOT_FOUND = 9012;

    private Places() {
    }

    public static PlacesClient createClient(Context context) {
        return new PlacesClient() {
            @Override
            public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
                return Tasks.forResult(FindAutocompletePredictionsResponse.newInstance(new ArrayList<>()));
            }

            @Override
            public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
                return Tasks.forException(new ApiException(new Status(NOT_FOUND, "NOT_FOUND")));
            }
        };
    }
}
