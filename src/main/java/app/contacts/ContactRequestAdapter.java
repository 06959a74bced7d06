/*
 * Binds a list of contacts to rows that show a name, number and photo, plus invite and cancel
 * buttons whose state follows each contact's sent status. Binding reads the status to decide which
 * buttons show. A click writes the new status back into the same Contact and then reports it to
 * the hosting context, which must implement RequestFriendListener. Connectivity is checked once
 * per bind, and rows bound while offline get buttons that only show a toast.
 */
package app.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.caltavex.hiking.R;

import app.model.Contact;
import app.network.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows read the list directly by index, so the caller's list is also the state that clicks change.
 */
public class ContactRequestAdapter extends RecyclerView.Adapter<ContactRequestAdapter.ContactViewHolder> {
    public Context context;
    public List<Contact> arrayList ;
    public RequestFriendListener dataAdapter;



    public ContactRequestAdapter(Context context, ArrayList<Contact> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        // The context is cast here, so a host that does not implement RequestFriendListener fails
        // with ClassCastException when the adapter is built.
        dataAdapter = (RequestFriendListener)context;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        if (arrayList == null)
            return 0;
        else
            return arrayList.size();
    }


    @Override
    public void onBindViewHolder( ContactViewHolder holder, int position) {
        // A NullPointerException anywhere in binding is printed and the row is left partly bound.
        try {
            holder.name.setText(arrayList.get(position).getAccount_name());
            holder.mobile.setText(arrayList.get(position).getMobileNumber());
            RequestManager requestBuilder = Glide.with(context);
            // The person drawable is shown while the photo loads and also when the load fails.
            requestBuilder.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.person).error(R.drawable.person));
            requestBuilder.load(arrayList.get(position).getPhotoURI())
                    .into(holder.imageView);


            Contact contact = arrayList.get(position);
            // Each row is reset from the status because holders are recycled. CANCEL hides both
            // buttons. FRIEND shows the invite button labelled "Friend" and hides cancel. Any
            // other value, null included, shows both buttons with the layout's own invite label.
            boolean cancelled = "CANCEL".equals(contact.getSentStatus());
            boolean friend = "FRIEND".equals(contact.getSentStatus());
            holder.InviteBtn.setVisibility(cancelled ? View.GONE : View.VISIBLE);
            holder.InviteBtn.setText(friend ? "Friend" : holder.inviteText);
            holder.cancelBtn.setVisibility(cancelled || friend ? View.GONE : View.VISIBLE);

            // Listeners are chosen at bind time, so a row bound while online keeps its online
            // listeners even if the connection drops later.
            if (NetworkUtils.isConnected(context)) {
                holder.InviteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        arrayList.get(position).getSentStatus();
                        // The view and the model are both updated before the callback, so a later
                        // rebind of this row still shows the friend state.
                        holder.InviteBtn.setText("Friend");
                        arrayList.get(position).setSentStatus("FRIEND");
                        holder.cancelBtn.setVisibility(View.GONE);

                        String userName = arrayList.get(position).getAccount_name();
                        String number = arrayList.get(position).getMobileNumber();
                        String uid = arrayList.get(position).getUid();
                        // The listener receives the contact's name, number, uid and the literal
                        // "FRIEND".
                        dataAdapter.onClickRequestFriend(userName,number,uid,"FRIEND");
                    }
                });

                holder.cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        arrayList.get(position).getSentStatus();
                        holder.InviteBtn.setVisibility(View.GONE);
                        holder.cancelBtn.setVisibility(View.GONE);
                        // Storing CANCEL makes any later bind hide both buttons for this contact.
                        arrayList.get(position).setSentStatus("CANCEL");
                        String userName = arrayList.get(position).getAccount_name();
                        String number = arrayList.get(position).getMobileNumber();
                        String uid = arrayList.get(position).getUid();
                        dataAdapter.onClickRequestFriend(userName,number,uid,"CANCEL");
                    }
                });
            }
            else {
                // One listener is shared by both buttons, and it changes no state.
                View.OnClickListener offlineListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(context, "No Internet Connection",
                                Toast.LENGTH_SHORT).show();
                    }
                };
                holder.InviteBtn.setOnClickListener(offlineListener);
                holder.cancelBtn.setOnClickListener(offlineListener);
            }
        }catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ContactViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_contact_request, parent, false);
        return new ContactViewHolder(view);
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {
        public TextView mobile, name;
        public ImageView imageView;
        public Button InviteBtn,cancelBtn;
        public CharSequence inviteText;
        public ContactViewHolder(View itemView) {
            super(itemView);
            mobile = itemView.findViewById(R.id.mobile);
            name = itemView.findViewById(R.id.name);
            imageView = itemView.findViewById(R.id.captureImage);
            InviteBtn = itemView.findViewById(R.id.inviteBtn);
            cancelBtn = itemView.findViewById(R.id.cancelBtn);
            // The label is captured from the inflated layout before any bind changes it, so rows
            // that are not FRIEND can restore it on a recycled holder.
            inviteText = InviteBtn.getText();
        }

    }
    public interface RequestFriendListener{
        /**
         * The check value is "FRIEND" or "CANCEL", as passed by this adapter.
         */
        void onClickRequestFriend(String userName,String mobile_no,String uid,String check);
    }
}
