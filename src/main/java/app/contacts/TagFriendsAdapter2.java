/*
 * Shows friends as rows with a name, photo and checkbox, and reports each tick or untick to the
 * hosting context, which must implement ItemClickListener. Two list fields are kept:
 * arrayListFiltered is the full source that searches read, and arrayList is what is displayed. The
 * filter builds a new list from the source and swaps it into arrayList. updateList copies the
 * whole source back in, for example after a search is cleared.
 */
package app.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.caltavex.hiking.R;

import app.model.FriendItem;

import java.util.ArrayList;
import java.util.List;

public class TagFriendsAdapter2 extends RecyclerView.Adapter<TagFriendsAdapter2.TagFriendViewHolder> {
    public ItemClickListener adapter;
    public List<FriendItem> arrayListFiltered;
    public Context context;

    public List<FriendItem> arrayList;


    public TagFriendsAdapter2(ArrayList<FriendItem> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;
        // Both fields start as the same list object. Filtering only ever replaces arrayList, so
        // this reference stays on the full set.
        this.arrayListFiltered = arrayList;
        // A host that does not implement ItemClickListener fails here with ClassCastException.
        adapter = (ItemClickListener) context;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder( TagFriendViewHolder holder, final int position) {

        holder.UserName.setText(arrayList.get(position).getName());

        RequestManager requestBuilder = Glide.with(context);
        requestBuilder.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.person).error(R.drawable.person));
        requestBuilder.load(arrayList.get(position).getImageUri())
                .into(holder.ProfileImage);

        // The checkbox is set from the model on every bind because recycled holders keep the
        // previous row's check state.
        if (arrayList.get(position).isStatus()) {
            holder.checkBox.setChecked(true);
        }
        else {
            holder.checkBox.setChecked(false);
        }

        // The action word follows the checkbox's new state after the click: "add" when it is now
        // checked, "removed" otherwise. Only the listener is told, and this adapter does not
        // change the item's status.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.checkBox.isChecked()) {
                    adapter.ItemClick(arrayList.get(position).getUid(),arrayList.get(position).getName(),"add");
                }
                else {
                    adapter.ItemClick(arrayList.get(position).getUid(),arrayList.get(position).getName(),"removed");
                }
            }
        });
    }

    @Override
    public TagFriendViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_tag_friends,parent,false);
        return new TagFriendViewHolder(mView);
    }

    public class TagFriendViewHolder extends RecyclerView.ViewHolder {
        public ImageView ProfileImage;
        public TextView UserName;
        public CheckBox checkBox;

        public TagFriendViewHolder( View itemView) {
            super(itemView);

            ProfileImage = itemView.findViewById(R.id.profileImage);
            UserName = itemView.findViewById(R.id.UserName);
            checkBox = itemView.findViewById(R.id.checkBox);

        }
    }

    private Filter exampleFilter = new Filter() {
        @Override
        public FilterResults performFiltering(CharSequence charSequence) {
            List<FriendItem> filteredList = new ArrayList<>();

            // A null or empty query returns every item from the full source.
            if (charSequence == null || charSequence.length() == 0) {
                filteredList.addAll(arrayListFiltered);
            } else {
                // Matching is case-insensitive on a substring after trimming. For example, the
                // query " Ann" becomes "ann" and matches the name "Joanna".
                String filterPattern = charSequence.toString().toLowerCase().trim();
                for (FriendItem item : arrayListFiltered) {
                    if (item.getName().toLowerCase().contains(filterPattern)) {
                        filteredList.add(item);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;

        }

        @Override
        public void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Android's Filter calls this on the UI thread, so swapping the displayed list and
            // notifying here is done in step with the view.
            arrayList = (List) filterResults.values;
            notifyDataSetChanged();

        }
    };
    public Filter getFilter() {

        return exampleFilter;
    }

    public interface ItemClickListener{
        public void ItemClick(String uid_name, String name, String textAppendFalse);
    }
    /**
     * The copy keeps the displayed list separate from the source. If the source is null, nothing
     * happens.
     */
    public void updateList(){
        if (arrayListFiltered != null) {
            arrayList = new ArrayList<>();
            arrayList.addAll(arrayListFiltered);
            notifyDataSetChanged();
        }
    }

}
