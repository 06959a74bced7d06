/*
 * Shows contacts with their name, mobile number and photo, and opens the UserAccount screen for a
 * tapped contact when the device is online. Two list references share the work: the rows read
 * arrayList, and the filter searches arrayListFiltered, which holds the full set. The two start as
 * the same object. Each published filter result replaces arrayList with a new list, and updateList
 * copies the full set back into it. The host context must implement ContactPopupListener, because
 * the constructor casts it.
 */
package app.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caltavex.hiking.R;
import com.caltavex.hiking.groups.UserAccount;

import app.model.Contact;
import app.network.NetworkUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactViewHolder> {
    public Context context;
    /**
     * The rows bind from this list. After a filter result is published, it is a separate list that
     * holds only the matches.
     */
    public List<Contact> arrayList;
    public ContactPopupListener adapter;
    /**
     * The full contact set. performFiltering takes its source from here, and updateList restores
     * from here.
     */
    public List<Contact> arrayListFiltered;

    public interface ContactPopupListener {

        void popupMenu(String link, String headline, long timestamp, String imageUrl, TextView view);
    }

    public ContactsAdapter(Context context, ArrayList<Contact> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        this.arrayListFiltered = arrayList;
        // A context that does not implement ContactPopupListener makes this cast throw
        // ClassCastException.
        adapter = (ContactsAdapter.ContactPopupListener) context;

    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        if (arrayList == null) return 0;
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(final ContactViewHolder holder, final int position) {
        try {
            holder.name.setText(arrayList.get(position).getAccount_name());
            holder.mobile.setText(arrayList.get(position).getMobileNumber());

            // The person drawable is both placeholder and error image, so a photo URI that fails
            // to load still shows an avatar.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.person)
                    .error(R.drawable.person);

            RequestManager requestManager = Glide.with(context);
            requestManager.setDefaultRequestOptions(options);
            requestManager.load(arrayList.get(position).getPhotoURI()).into(holder.imageView);

            String statusName = arrayList.get(position).getSentStatus();
            holder.InviteBtn.setText(statusName);
            // The button gets its status text but is set to GONE. As bound here, only the row tap
            // opens the account screen.
            holder.InviteBtn.setVisibility(View.GONE );


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When offline, a tap only shows a toast and starts nothing.
                    if (NetworkUtils.isConnected(context)) {
                        try {
                            Intent intent = new Intent(context, UserAccount.class);

                            String name = arrayList.get(position).getAccount_name();

                            String mobileNumber = arrayList.get(position).getMobileNumber();

                            String uid = arrayList.get(position).getUid();

                            String imageUri = arrayList.get(position).getPhotoURI();

                            // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is
                            // not an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // The NAME, MOBILE, UID and IMAGE extras carry the contact to
                            // UserAccount. Each is null if the matching model field is.
                            Bundle bundle = new Bundle();
                            bundle.putString("NAME", name);
                            bundle.putString("MOBILE", mobileNumber);
                            bundle.putString("UID", uid);
                            bundle.putString("IMAGE", imageUri);

                            intent.putExtras(bundle);

                            context.startActivity(intent);

                        } catch (IndexOutOfBoundsException e) {
                            // position is fixed at bind time. If arrayList has shrunk since then,
                            // the lookup throws and the tap is only printed.
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Starts the same UserAccount screen with the same extras as the row tap.
            holder.InviteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isConnected(context)) {
                        try {

                            Intent intent = new Intent(context, UserAccount.class);

                            String name = arrayList.get(position).getAccount_name();

                            String mobileNumber = arrayList.get(position).getMobileNumber();

                            String uid = arrayList.get(position).getUid();

                            String imageUri = arrayList.get(position).getPhotoURI();

                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            Bundle bundle = new Bundle();
                            bundle.putString("NAME", name);
                            bundle.putString("MOBILE", mobileNumber);
                            bundle.putString("UID", uid);
                            bundle.putString("IMAGE", imageUri);

                            intent.putExtras(bundle);

                            context.startActivity(intent);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (NullPointerException e) {
            // A NullPointerException while binding is only printed, which leaves the row partly
            // filled.
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the adapter's context instead of the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_contact, parent, false);
        return new ContactViewHolder(view);
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {
        public TextView mobile, name, InviteBtn;
        public ImageView imageView;


        public ContactViewHolder(View itemView) {
            super(itemView);
            mobile = itemView.findViewById(R.id.mobile);
            name = itemView.findViewById(R.id.name);
            imageView = itemView.findViewById(R.id.captureImage);
            InviteBtn = itemView.findViewById(R.id.inviteBtn);

        }
    }

    /**
     * Always returns the same Filter instance. Filter runs performFiltering on a worker thread and
     * publishResults on the main thread.
     */
    public Filter getFilter() {
        return exampleFilter;
    }

    private Filter exampleFilter = new Filter() {
        @Override
        public FilterResults performFiltering(CharSequence charSequence) {
            // A new list is built on every call, so performFiltering itself never changes the
            // source list.
            List<Contact> filteredList = new ArrayList<>();

            if (charSequence == null || charSequence.length() == 0) {
                filteredList.addAll(arrayListFiltered);
            } else {
                // Matching is a case-insensitive substring test of the trimmed query against the
                // name or the mobile number. For example, the query " An " becomes "an", which
                // matches Anna or Joan but not Bob, and "555" matches any number that contains
                // 555.
                String filterPattern = charSequence.toString().toLowerCase().trim();

                for (Contact item : arrayListFiltered) {
                    if (item.getAccount_name().toLowerCase().contains(filterPattern) || item.getMobileNumber().toLowerCase().contains(filterPattern)) {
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
            // The shown list is replaced instead of changed in place, so arrayListFiltered keeps
            // the full set. The cast is unchecked because FilterResults.values is typed Object.
            arrayList = (List<Contact>) filterResults.values;
            notifyDataSetChanged();

        }
    };

    /**
     * Replaces the shown items with the full, unfiltered list.
     */
    public void updateList() {
        if (arrayListFiltered != null) {
            // The copy comes first because, until a filter result is published, arrayList and
            // arrayListFiltered are the same object, and clearing it would also empty the source.
            // In that case the call leaves the items as they were.
            List<Contact> fullList = new ArrayList<>(arrayListFiltered);
            arrayList.clear();
            arrayList.addAll(fullList);
            notifyDataSetChanged();
        }
    }


}
