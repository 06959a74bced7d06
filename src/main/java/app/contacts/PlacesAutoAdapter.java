package app.contacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.ApiException;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.caltavex.hiking.R;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Shows Places autocomplete predictions for the typed text. Tapping a row fetches the full place
 * and hands it to the PlaceClickListener.
 */
public class PlacesAutoAdapter extends RecyclerView.Adapter<PlacesAutoAdapter.PlaceViewHolder>
        implements Filterable {
    private static final String TAG = "PlacesAutoAdapter";
    private ArrayList<PlacePrediction> mResultList = new ArrayList<>();
    private Context mContext;
    private CharacterStyle STYLE_BOLD;
    private CharacterStyle STYLE_NORMAL;

    private PlaceClickListener clickListener;
    private final PlacesClient placesClient;
    private Filter placesFilter;

    /**
     * Places.createClient needs the Places SDK to be initialized first, or it throws
     * IllegalStateException.
     */
    public PlacesAutoAdapter(Context context) {
        mContext = context;
        STYLE_BOLD = new StyleSpan(Typeface.BOLD);
        STYLE_NORMAL = new StyleSpan(Typeface.NORMAL);
        placesClient = Places.createClient(context);
    }

    /**
     * Returns the filter for the current set of autocomplete results.
     */
    @Override
    public Filter getFilter()
    {
        // One Filter is kept and reused, so a newer query supersedes any older pending one.
        // performFiltering runs on the filter's worker thread, which is why getPredictions may
        // block there.
        if (placesFilter != null) {
            return placesFilter;
        }
        placesFilter = new Filter()
        {
            @Override
            public FilterResults performFiltering(CharSequence
                                                             constraint) {
                // With a null constraint the results stay empty (no values), and mResultList keeps
                // the previous predictions.
                FilterResults results = new FilterResults();
                // Skip the autocomplete query if no constraints are given.
                if (constraint != null)
                {
                    // Query the autocomplete API for the (constraint) search string. The list the
                    // rows read is replaced only in publishResults, on the main thread.
                    ArrayList<PlacePrediction> predictions = getPredictions(constraint);
                    if (predictions != null)
                    {
                        results.values = predictions;
                        results.count = predictions.size();
                    }
                }
                return results;
            }

            @Override
            public void publishResults(CharSequence constraint,
                                          FilterResults results)
            {
                // An empty answer is shown too, so no row outlives the predictions it came from.
                if (results != null && results.values != null)
                {
                    mResultList = (ArrayList<PlacePrediction>) results.values;
                    notifyDataSetChanged();
                }
            }
        };
        return placesFilter;
    }

    /**
     * Submits an autocomplete query to the Places API and blocks for up to 60 seconds.
     * Returns an empty list if no results were found or the query did not succeed.
     * @param constraint Autocomplete query string
     */
    @SuppressLint("LongLogTag")
    private ArrayList<PlacePrediction> getPredictions(CharSequence constraint)
    {

        // The list stays empty unless the task check below passes, so callers never receive null.
        ArrayList<PlacePrediction> resultList = new ArrayList<>();

        // Create a new token for the autocomplete session.

        AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();

        // Use the builder to create a FindAutocompletePredictionsRequest.
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setSessionToken(token)
                .setQuery(constraint.toString())
                .build();

        // Each query starts a fresh session token, so no two calls share an autocomplete session.
        Task<FindAutocompletePredictionsResponse> autocompletePredictions = placesClient.findAutocompletePredictions(request);

        // This method should have been called off the main UI thread. Block and wait for at most
        // 60s for a result from the API.
        try
        {
            Tasks.await(autocompletePredictions, 60, TimeUnit.SECONDS);
        }
        catch (ExecutionException | InterruptedException | TimeoutException e)
        {
            // A timeout, interruption or failure is only printed. The result is still read below,
            // guarded by autocompletePredictions.isSuccessful().
            e.printStackTrace();
        }
        if (autocompletePredictions.isSuccessful())
        {
            FindAutocompletePredictionsResponse findAutocompletePredictionsResponse =
                    autocompletePredictions.getResult();
            if (findAutocompletePredictionsResponse != null)
            {
                for (AutocompletePrediction prediction : findAutocompletePredictionsResponse.getAutocompletePredictions())
                {
                    // Every returned place id is logged at info level.
                    Log.i(TAG, prediction.getPlaceId());
                    // area comes from the primary text and address from the full text. Only plain
                    // text is kept, because toString() drops any styling spans.
                    resultList.add(new PlacePrediction(prediction.getPlaceId(),
                            prediction.getPrimaryText(STYLE_NORMAL).toString(),
                            prediction.getFullText(STYLE_BOLD).toString()));
                }
            }
        }


        return resultList;
    }

    /**
     * Positions refer to the last predictions stored by performFiltering.
     */
    public PlacePrediction getItem(int position) {
        return mResultList.get(position);
    }

    @NonNull
    @Override
    public PlaceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Create a new view.
        View itemLayout = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_place_recycler_item, parent, false);
        return new PlaceViewHolder(itemLayout);
    }

    @Override
    public void onBindViewHolder(@NonNull PlaceViewHolder holder, int position) {
        holder.address.setText(mResultList.get(position).address);
        holder.area.setText(mResultList.get(position).area);

    }

    @Override
    public int getItemCount() {
        return mResultList.size();
    }


    /**
     * Holder for Places.
     */
    public class PlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private TextView area;
        private TextView address;

        private LinearLayout mRow;

        public PlaceViewHolder(View view)
        {
            super(view);

            area = view.findViewById(R.id.place_area);
            address = view.findViewById(R.id.place_address);
            mRow = view.findViewById(R.id.place_item_view);
            // The click listener is attached to the whole item view.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            final PlacePrediction item = mResultList.get(getAdapterPosition());

            // This branch runs only when the item view's root has the id place_item_view. With any
            // other root id, clicks do nothing.
            if(view.getId() == R.id.place_item_view) {
                // Define a Place ID.
                final String placeId = String.valueOf(item.placeId);

                // Specify the fields to return.
                final List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);

                // Construct a request object, passing the place ID and fields array.
                final FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, placeFields).build();

                // Only ID, NAME, LAT_LNG and ADDRESS are requested, so the other fields of the
                // returned Place are not filled.
                placesClient.fetchPlace(request).addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
                    @Override
                    public void onSuccess(FetchPlaceResponse fetchPlaceResponse) {
                        Place place = fetchPlaceResponse.getPlace();
                        // setClickListener must be called before a fetch succeeds. Without a
                        // listener, this line throws NullPointerException.
                        clickListener.click(place);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // Only ApiException failures are shown. Any other failure is silent.
                        if (exception instanceof ApiException) {
                            // Appending "" turns a null message into the text "null" rather than
                            // passing null to the toast.
                            Toast.makeText(mContext, exception.getMessage() + "", Toast.LENGTH_SHORT).show();

                        }
                    }
                });
            }

        }
    }

    /**
     * Holder for PlacesPrediction
     */
    public class PlacePrediction {

        public CharSequence placeId;
        public CharSequence area;
        public CharSequence address;

        public PlacePrediction(CharSequence placeId, CharSequence area, CharSequence
                address) {
            this.placeId = placeId;
            this.area = area;
            this.address = address;
        }

        @Override
        public String toString() {
            // The text form is the area alone, which is the prediction's primary text.
            return area.toString();
        }
    }

    public interface PlaceClickListener{
        void click(Place place);
    }

    public void setClickListener(PlaceClickListener clickListener){
        this.clickListener = clickListener;
    }
}
