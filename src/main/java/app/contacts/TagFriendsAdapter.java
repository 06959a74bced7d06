/*
 * Lists friends with checkboxes for tagging them on the story given by storyId, and reports each
 * choice to the hosting Context through TagFriendListener. Checking a box reports "add" at once.
 * Unchecking first runs a single-value query on TagList/tags/<storyId> for that uid, and the
 * answer decides between itemRemoving and ItemClick with "removed". A Filter narrows rows by name
 * while arrayListFiltered keeps the full list, and updateList copies the full list back.
 */
package app.contacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caltavex.hiking.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import app.model.FriendItem;

import java.util.ArrayList;
import java.util.List;

public class TagFriendsAdapter extends RecyclerView.Adapter<TagFriendsAdapter.TagFriendViewHolder> {

    public Context context;
    /**
     * Rows currently shown. The filter's publishResults replaces it with a new list object, and it
     * must not be null because getItemCount has no guard.
     */
    public List<FriendItem> arrayList;
    /**
     * Full list searched by the filter and restored by updateList; at construction it is the same
     * object as arrayList.
     */
    public List<FriendItem> arrayListFiltered;
    public TagFriendListener adapter;
    /**
     * When code is 123456 every checkbox is hidden; any other value shows them.
     */
    public int code;
    public String storyId;

    public TagFriendsAdapter(ArrayList<FriendItem> arrayList, Context context, String storyId, int code) {
        this.arrayList = arrayList;
        this.context = context;
        this.arrayListFiltered = arrayList;
        this.storyId = storyId;
        this.code = code;
        // The Context must implement TagFriendListener, otherwise the constructor throws
        // ClassCastException.
        adapter = (TagFriendListener) context;
    }

    public interface TagFriendListener {

        /**
         * remove is "add" when a box is checked and "removed" when an unsaved selection is
         * unchecked.
         */
        void ItemClick(String uid, String name, String remove);

        void itemRemoving(String uid);
    }

    @Override
    public TagFriendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_tag_friends, parent, false);
        return new TagFriendViewHolder(v);
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull TagFriendViewHolder holder, final int position) {
        holder.UserName.setText(arrayList.get(position).getName());
        RequestManager requestManager = Glide.with(context);
        // A missing or failed image falls back to R.drawable.person.
        requestManager.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.person).error(R.drawable.person));
        requestManager.load(arrayList.get(position).getImageUri()).into(holder.ProfileImage);

        // Set on every bind from the item's stored status, so a recycled row does not keep the
        // previous row's check. Clicking never changes that status, so a rebind shows the stored
        // value again.
        if (arrayList.get(position).isStatus()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        if (code == 123456) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
        }

        final TagFriendViewHolder finalHolder = holder;
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CheckBox toggles before onClick runs, so isChecked already holds the new state.
                if (finalHolder.checkBox.isChecked()) {
                    adapter.ItemClick(arrayList.get(position).getUid(), arrayList.get(position).getName(), "add");
                } else {
                    // An existing tag for this story is removed; otherwise the pending selection is dropped.
                    DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
                    DatabaseReference frinedRef = ref.child("TagList");
                    DatabaseReference logs = frinedRef.child("tags");
                    DatabaseReference lastStatus = logs.child(storyId);
                    final FriendItem item = arrayList.get(position);
                    // Looks for a saved tag under this story whose uid field equals the friend's
                    // uid.
                    Query query = lastStatus.orderByChild("uid").equalTo(item.getUid());
                    query.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                adapter.itemRemoving(item.getUid());
                            } else {
                                adapter.ItemClick(item.getUid(), item.getName(), "removed");
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            // Re-checks the box only if this holder still shows the same item.
                            // indexOf gives the first equal item's index, or -1 if it is gone.
                            // Example: a holder rebound to position 3 while the item sits at 5 is
                            // left alone.
                            if (arrayList.indexOf(item) == finalHolder.getAdapterPosition()) {
                                finalHolder.checkBox.setChecked(true);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }


    public class TagFriendViewHolder extends RecyclerView.ViewHolder {

        public ImageView ProfileImage;
        public TextView UserName;
        public CheckBox checkBox;

        public TagFriendViewHolder(View itemView) {
            super(itemView);
            ProfileImage = itemView.findViewById(R.id.profileImage);
            UserName = itemView.findViewById(R.id.UserName);
            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }


    /**
     * Copies first because arrayList and arrayListFiltered can be the same object; clearing before
     * copying would empty the source.
     */
    public void updateList() {
        if (arrayListFiltered != null) {
            List<FriendItem> source = new ArrayList<>(arrayListFiltered);
            arrayList.clear();
            arrayList.addAll(source);
            notifyDataSetChanged();
        }
    }


    public Filter getFilter() {
        return exampleFilter;
    }

    private Filter exampleFilter = new Filter() {

        // Matching is case-insensitive on the name only, after trimming the pattern; e.g. " bo"
        // matches "Bob". An empty pattern gives back the full list.
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            ArrayList<FriendItem> filteredList = new ArrayList<>();
            // This is the same list as filteredList, so the results below carry every match added
            // to it.
            List<FriendItem> matched = filteredList;
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(arrayListFiltered);
            } else {
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (FriendItem category : arrayListFiltered) {
                    if (category.getName().toLowerCase().contains(filterPattern)) {
                        filteredList.add(category);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = matched;
            return results;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Only the reference changes, so arrayListFiltered still holds every friend for later
            // searches and for updateList.
            arrayList = (List) results.values;
            notifyDataSetChanged();
        }
    };

}
