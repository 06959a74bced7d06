// Part of the stand-ins (not a real library): the places the Places SDK stand-in holds, and its
// PlacesClient. A query matches a place when every word of it starts a word of the place's name or
// address (case ignored); a fetch finds a place by id, or fails with the Places NOT_FOUND status.
// Tasks are complete when returned; their listeners run later on the main looper.
package standin.places;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PlaceBook {
    /** PlacesStatusCodes.NOT_FOUND of the Places SDK. */
    private static final int NOT_FOUND = 9012;
    private static final Map<String, Place> PLACES = new ConcurrentHashMap<>();

    private PlaceBook() {
    }

    /** Adds (or replaces) a place. */
    public static void add(String id, String name, String address) {
        PLACES.put(id, Place.builder().setId(id).setName(name).setAddress(address).build());
    }

    public static PlacesClient client() {
        return new PlacesClient() {
            @Override
            public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
                String query = request.getQuery() == null ? "" : request.getQuery().trim().toLowerCase(Locale.ROOT);
                List<String> words = query.isEmpty() ? new ArrayList<>() : Arrays.asList(query.split("[\\s,]+"));
                List<AutocompletePrediction> found = new ArrayList<>();
                for (Place place : PLACES.values()) {
                    String name = place.getName() == null ? "" : place.getName();
                    String address = place.getAddress() == null ? "" : place.getAddress();
                    if (!words.isEmpty() && matches(name + " " + address, words)) {
                        found.add(new AutocompletePrediction(place.getId(), name, address, words));
                    }
                }
                found.sort((a, b) -> a.getPrimaryText(null).toString().compareToIgnoreCase(b.getPrimaryText(null).toString()));
                return Tasks.forResult(FindAutocompletePredictionsResponse.newInstance(found));
            }

            @Override
            public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
                Place place = PLACES.get(request.getPlaceId());
                if (place == null) {
                    return Tasks.forException(new ApiException(new Status(NOT_FOUND, "NOT_FOUND")));
                }
                boolean id = request.getPlaceFields().contains(Place.Field.ID);
                boolean name = request.getPlaceFields().contains(Place.Field.NAME);
                boolean address = request.getPlaceFields().contains(Place.Field.ADDRESS);
                return Tasks.forResult(FetchPlaceResponse.newInstance(Place.builder()
                        .setId(id ? place.getId() : null)
                        .setName(name ? place.getName() : null)
                        .setAddress(address ? place.getAddress() : null)
                        .build()));
            }
        };
    }

    private static boolean matches(String text, List<String> words) {
        List<String> parts = Arrays.asList(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+"));
        for (String word : words) {
            boolean hit = false;
            for (String part : parts) {
                if (part.startsWith(word)) {
                    hit = true;
                    break;
                }
            }
            if (!hit) {
                return false;
            }
        }
        return true;
    }
}
