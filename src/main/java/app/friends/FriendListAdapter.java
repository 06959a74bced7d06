/*
 * Backs a searchable list of contacts with an ArrayAdapter whose visible rows come only from
 * filteredContactModel. That list starts empty, so getCount() stays 0 until a FriendFilter run has
 * published its results, and a run with an empty query copies every contact. getView() builds each
 * row from the contact's name and photo URI. A one-time read of User/<uid> then fills in the
 * account id and may replace the picture with the stored profile image.
 */
package app.friends;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caltavex.hiking.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import app.model.Contact;
import app.model.UserProfile;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends ArrayAdapter<Contact> {

    private Context context;
    private List<Contact> contacts = new ArrayList<>();
    /**
     * Backs getCount, getItem and getView. Only publishResults refills it.
     */
    private List<Contact> filteredContactModel = new ArrayList<>();
    private FriendFilter friendFilter;

    public FriendListAdapter(@NonNull Context context, @NonNull List<Contact> objects) {
        super(context, 0, objects);
        this.context = context;
        // The same list goes to the superclass and is kept here, and the filter reads it as the
        // source of every match.
        this.contacts = objects;

    }

    @Override
    public int getCount() {
        // Returns 0 before the first filtering run has published.
        return filteredContactModel.size();
    }

    @Nullable
    @Override
    public Contact getItem(int position) {
        return filteredContactModel.get(position);
    }

    @Nullable
    @Override
    public Filter getFilter() {
        // One filter is kept and reused, so a newer query supersedes any older pending one.
        if (friendFilter == null) {
            friendFilter = new FriendFilter(this, contacts);
        }
        return friendFilter;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        @Nullable Contact currentModel = filteredContactModel.get(position);
        // convertView is ignored, so every call inflates a new row view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_friend, parent, false);
        TextView userName = view.findViewById(R.id.name);
        TextView accountid = view.findViewById(R.id.accountid);
        ImageView imageView = view.findViewById(R.id.captureImage);

        userName.setText(currentModel.getAccount_name());

            userName.setText(currentModel.getAccount_name());
            RequestManager imageRequest = Glide.with(context);
            imageRequest.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.person).error(R.drawable.person));
            // The contact's own photo URI is shown first, and userImage may replace it once the
            // profile arrives.
            imageRequest.load(currentModel.getPhotoURI()).into(imageView);


        userImage(currentModel.getUid(), accountid, imageView);




        return view;
    }

    /**
     * An empty profile URI leaves the contact photo in place. Only a missing User record forces
     * the person drawable.
     */
    private void userImage(String accountId, TextView accountid, ImageView imageView) {

        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("User");
        DatabaseReference personRef = reference.child(accountId);
        personRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    // maps the snapshot's raw value onto the profile model
                    UserProfile userProfile = snapshot.getValue(UserProfile.class);
                    try {
                        accountid.setText(userProfile.getAccountId());
                        if (userProfile.getImageUri() != null && !userProfile.getImageUri().equals("")) {
                            RequestManager imageRequest = Glide.with(context);
                            imageRequest.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.person).error(R.drawable.person));
                            imageRequest.load(userProfile.getImageUri()).into(imageView);
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                } else {
                    imageView.setImageResource(R.drawable.person);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


    }


    /**
     * Each run fills a fresh result list. The adapter copies its contents in publishResults, so
     * the next run never empties the shown rows.
     */
    public class FriendFilter extends Filter {

        public FriendListAdapter adapter;
        public List<Contact> originalList;
        public List<Contact> filteredList;


        public FriendFilter(FriendListAdapter adapter, List<Contact> originalList) {
            this.adapter = adapter;
            this.originalList = originalList;
            this.filteredList = new ArrayList<>();

        }

        /**
         * Android's Filter runs this on a worker thread. Matching is a case-insensitive substring
         * test on the account name. The query is lowercased and trimmed, so "  ann " becomes "ann"
         * and matches "Joanna". The names themselves are only lowercased.
         */
        @Override
        public FilterResults performFiltering(@Nullable CharSequence constraint) {

            // Starting a fresh list stops matches from an earlier run piling up.
            filteredList = new ArrayList<>();
            final FilterResults results = new FilterResults();


            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(originalList);
            } else {
                final String filterString = constraint.toString().toLowerCase().trim();


                for (final Contact contact : originalList) {
                    if (contact.getAccount_name().toLowerCase().contains(filterString)) {
                        filteredList.add(contact);
                    }
                }
            }

            results.values = filteredList;
            results.count = filteredList.size();
            return results;


        }

        /**
         * Runs on the main thread. The raw cast works because performFiltering always stores a
         * List of Contact in results.values.
         */
        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Clearing and refilling in place keeps the same list object that getCount, getItem
            // and getView read.
            adapter.filteredContactModel.clear();
            adapter.filteredContactModel.addAll((List) results.values);
            adapter.notifyDataSetChanged();
        }
    }
}
