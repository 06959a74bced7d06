/*
 * Binds a list of NotificationItem records to card rows in a RecyclerView and turns a tap on a row
 * into navigation chosen by the item's target string. onBindViewHolder fills the title, the body,
 * the relative time, the read-state styling and an image chosen from the item's image URI; some
 * URI prefixes start Firebase lookups through getUserPhoto and userImage. Taps go through
 * onClickValue, which marks the item as viewed with updatenotification before starting an
 * activity. The popup menu, and any tap that fails with a caught exception, remove the item from
 * both the list and NotificationStorage. The hosting context must implement RefreshListener, which
 * is called when a removal empties the list or fails.
 */
package app.ui.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.caltavex.hiking.R;
import com.caltavex.hiking.activity.BankTransferActivity;
import com.caltavex.hiking.activity.ClaimActivity;
import com.caltavex.hiking.activity.MainActivity;
import com.caltavex.hiking.activity.ReferActivity;
import com.caltavex.hiking.activity.ShoppingListActivity;
import com.caltavex.hiking.gift.GetGiftActivity;
import com.caltavex.hiking.gift.GiftActivity;
import com.caltavex.hiking.groups.FriendListActivity;
import com.caltavex.hiking.groups.NewsFeedActivity;
import com.caltavex.hiking.groups.RequestActivity;
import com.caltavex.hiking.groups.ViewPostStory;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import app.model.Story;
import app.model.UserProfile;
import app.model.NotificationItem;
import app.storage.NotificationStorage;
import app.storage.UserSessionPrefs;
import app.date.RelativeDateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter <NotificationAdapter.NotificationHolder>{

    /**
     * The constructor stores the caller's list by reference, so the removals done here change the
     * caller's list in place, and getItemCount reads its size.
     */
    public List<NotificationItem> arrayList;
    public Context context;
    /**
     * Self reference used by the menu, delete and updatenotification paths to post change
     * notifications.
     */
    public NotificationAdapter adapter;
    public RefreshListener refreshAdapter;

    public NotificationAdapter(Context context, ArrayList<NotificationItem> arrayList){
        this.arrayList=arrayList;
        this.context=context;
        adapter = this;
        // The cast throws ClassCastException at construction if the context does not implement
        // RefreshListener, so only such hosts can create this adapter.
        refreshAdapter = (RefreshListener) context;
    }

    @Override
    public NotificationAdapter.NotificationHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView attaches each row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_notificatin, parent, false);

        return new NotificationHolder(view);
    }

    @Override
    public void onBindViewHolder(final NotificationAdapter.NotificationHolder holder, final int position) {
        // An NullPointerException that the inner blocks do not catch ends binding for this row, so
        // later steps such as setting the click listeners are skipped for it.
        try {
            try {
                // Each field is set in its own try block, so a null in one field does not stop the
                // others from being bound.
                holder.Title.setText(arrayList.get(position).getTitle());
            }catch (NullPointerException e){
                e.printStackTrace();
            }
            try {
                // A null target throws here and is caught at the end of this block, so Body is not
                // set during this bind.
                if (arrayList.get(position).getTarget().equals("blocked_post")) {
                    if (arrayList.get(position).getBody().contains("Terms of Service")) {
                        String postBody = arrayList.get(position).getBody();
                        // Worked example: the phrase is 16 characters long, so for the body "See
                        // our Terms of Service." first is 8 and last is 24, and the span covers
                        // exactly the phrase; only the first occurrence is styled.
                        int first = postBody.indexOf("Terms of Service");
                        int last = postBody.indexOf("Terms of Service") + 16;
                        SpannableString ss1 = new SpannableString(postBody);
                        ClickableSpan clickableSpan1 = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {

                            }
                        };
                        // The same range gets a clickable span, an underline and bold, so the
                        // phrase looks like a link.
                        ss1.setSpan(clickableSpan1, first, last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss1.setSpan(new UnderlineSpan(), first, last, 0);
                        ss1.setSpan(new StyleSpan(Typeface.BOLD), first, last, 0);
                        holder.Body.setText(ss1);
                        // A TextView only passes touches to a ClickableSpan when
                        // LinkMovementMethod is set.
                        holder.Body.setMovementMethod(LinkMovementMethod.getInstance());

                    } else {
                        holder.Body.setText(arrayList.get(position).getBody());
                    }
                } else if (arrayList.get(position).getTarget().equals("violated_post")) {
                    // violated_post bodies get exactly the same phrase styling as blocked_post
                    // bodies.
                    if (arrayList.get(position).getBody().contains("Terms of Service")) {
                        String postBody = arrayList.get(position).getBody();
                        int first = postBody.indexOf("Terms of Service");
                        int last = postBody.indexOf("Terms of Service") + 16;
                        SpannableString ss1 = new SpannableString(postBody);
                        ClickableSpan clickableSpan1 = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {

                            }
                        };
                        ss1.setSpan(clickableSpan1, first, last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss1.setSpan(new UnderlineSpan(), first, last, 0);
                        ss1.setSpan(new StyleSpan(Typeface.BOLD), first, last, 0);
                        holder.Body.setText(ss1);
                        holder.Body.setMovementMethod(LinkMovementMethod.getInstance());

                    } else {
                        holder.Body.setText(arrayList.get(position).getBody());
                    }
                } else {
                    // Any other target shows the body as plain text.
                    holder.Body.setText(arrayList.get(position).getBody());
                }
            }catch (NullPointerException e){
                e.printStackTrace();
            }
            try {
                long timeStamp = arrayList.get(position).getTimestamp();
                // The raw timestamp is passed to RelativeDateUtils.changeDate, and the text it
                // returns is shown.
                holder.TimeDate.setText(RelativeDateUtils.changeDate(timeStamp));
            }catch (NullPointerException e){
                e.printStackTrace();
            }
            // isViewId true marks an item not yet opened: it gets an elevation of 10 and the
            // not_visited colour, and updatenotification switches it to false.
            if (arrayList.get(position).isViewId()){
                holder.cardView.setCardElevation(10);
                holder.constraintLayout.setBackgroundResource(R.color.not_visited);

            }else {
                // The elevation read from the layout is restored because a recycled holder may
                // still carry the raised value from an earlier unread item.
                holder.cardView.setCardElevation(holder.defaultElevation);
                holder.constraintLayout.setBackgroundResource(R.color.visited);
            }
            try {
                String imageURL = arrayList.get(position).getImageUri();
                String target = arrayList.get(position).getTarget();
                // Clearing any pending Glide load and tagging the view with the current URI lets
                // the Firebase callbacks in getUserPhoto and userImage notice that the view has
                // been rebound and skip writing a stale image.
                Glide.with(context).clear(holder.imageView);
                holder.imageView.setTag(R.id.imageView, imageURL);
                // The literal string "null" means there is no image; a real null URI throws here
                // instead and is caught at the end of this block.
                if (imageURL.equals("null")) {
                    try {
                        // CLAIM notifications show the coin drawable, and every other target shows
                        // the app logo.
                        if (target.equals("CLAIM")) {
                            holder.imageView.setImageResource(R.drawable.coin);
                        } else
                            holder.imageView.setImageResource(R.drawable.icon_logo);
                    }catch (NullPointerException e){
                        e.printStackTrace();
                    }

                } else if (imageURL.equals("EVENT101")){
                    holder.imageView.setImageResource(R.drawable.event_notify);
                }else if (imageURL.contains("TAG_IMAGE")){
                    // strip the "TAG_IMAGE" prefix to get the story id
                    getUserPhoto(arrayList.get(position).getImageUri().substring(9, arrayList.get(position).getImageUri().length()),holder.imageView);
                }else if (imageURL.contains("IMAGE_REQUEST")) {
                    // strip the "IMAGE_REQUEST" prefix to get the user id
                    userImage(arrayList.get(position).getImageUri().substring(13, arrayList.get(position).getImageUri().length()), holder.imageView);
                }else {
                    // Default options are set on this RequestManager before loading, so the app
                    // logo shows while the URL loads and when it fails.
                    RequestManager request = Glide.with(context);
                    request.setDefaultRequestOptions(
                            new RequestOptions()
                                    .placeholder(R.drawable.icon_logo)
                                    .error(R.drawable.icon_logo)
                    );

                    RequestBuilder builder = request.asDrawable();
                    // set the image URL as the load model
                    builder = builder.load(imageURL);
                    // Any other URI is treated as a loadable image address and loaded directly
                    // into the row's image.
                    builder.into(holder.imageView);          }

            }catch (NullPointerException e){
                e.printStackTrace();
            }




            // The row and the body text both route to onClickValue with the position captured when
            // the row was bound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickValue(position,view);
                }
            });

            holder.Body.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickValue(position,view);
                }
            });

            holder.menuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //creating a popup menu
                    PopupMenu popup = new PopupMenu(context, holder.menuBtn);
                    //inflating menu from xml resource
                    popup.getMenuInflater().inflate(R.menu.pop_menu, popup.getMenu());

                    HashMap<String, String> user = new UserSessionPrefs(context).getUserDetails();
                    final String uid = user.get("uid");
                    final String accountID = user.get("accountID");

                    // The shared pop_menu is reused here, with only the delete entry left visible.
                    popup.getMenu().findItem(R.id.viewpost).setVisible(false);
                    popup.getMenu().findItem(R.id.editpost).setVisible(false);
                    popup.getMenu().findItem(R.id.deletepost).setVisible(true);
                    popup.getMenu().findItem(R.id.reportpost).setVisible(false);
                    //adding click listener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.deletepost:
                                    popup.dismiss();
                                    try {
                                        // Removal order: drop the stored entry by id, remove the
                                        // item from the list, then notify the removal and rebind
                                        // the rows after it so their positions shift; for example,
                                        // deleting position 2 of 5 leaves 4 items and calls
                                        // notifyItemRangeChanged(2, 4).
                                        String id = arrayList.get(position).getId();
                                        NotificationStorage notificationStorage = new NotificationStorage();
                                        notificationStorage.removeFavorite(context, id);
                                        arrayList.remove(position);
                                        adapter.notifyItemRemoved(position);
                                        adapter.notifyItemRangeChanged(position, arrayList.size());

                                        // The host is asked to refresh when the last item goes,
                                        // and also whenever the removal throws.
                                        if (arrayList.size()==0)
                                            refreshAdapter.getRefresh();
                                    } catch (Exception e) {
                                        refreshAdapter.getRefresh();
                                    }

                                    break;
                            }
                            return true;
                        }
                    });

                    //displaying the popup
                    popup.show();
                }
            });


        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // arrayList must not be null, since its size is read directly.
        return arrayList.size();
    }

    /**
     * Caches the row views from layout_notificatin once, so binding does not search the view tree
     * again.
     */
    public class NotificationHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView Title,Body,TimeDate;
        public ConstraintLayout constraintLayout;
        public ImageButton menuBtn;
        public CardView cardView;
        float defaultElevation;

        public NotificationHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView);
            Title      = itemView.findViewById(R.id.title);
            Body       = itemView.findViewById(R.id.body);
            TimeDate = itemView.findViewById(R.id.time);
            constraintLayout = itemView.findViewById(R.id.constraintLayout);
            menuBtn = itemView.findViewById(R.id.menuBtn);
            cardView = itemView.findViewById(R.id.cardView);
            // Read once at creation, before any bind can raise it, so it holds the elevation set
            // in the layout.
            defaultElevation = cardView.getCardElevation();

        }
    }

    /**
     * Implemented by the hosting context; it is called after removals made by the menu and by
     * delete.
     */
    public interface RefreshListener{
        public void getRefresh();
    }

    /**
     * Performs the same removal as the menu delete for the given list, but calls getRefresh every
     * time, both after success and when the removal throws.
     */
    private void delete(int position,List<NotificationItem> notification){
        try{
            String id = notification.get(position).getId();
            NotificationStorage notificationStorage = new NotificationStorage();
            notificationStorage.removeFavorite(context, id);
            notification.remove(position);
            adapter.notifyItemRemoved(position);
            adapter.notifyItemRangeChanged(position, notification.size());
            refreshAdapter.getRefresh();
        }catch (IllegalStateException | NullPointerException e){
            refreshAdapter.getRefresh();
        }


    }

    /**
     * Resolves a story id under "NewsStories" to the uid of its sender and passes that uid on to
     * userImage; the person drawable shows meanwhile.
     */
    private void getUserPhoto(String commentId,ImageView imageView){
        // The tag is captured before the request so the callback can compare it with the view's
        // tag when the data arrives.
        final Object tag = imageView.getTag(R.id.imageView);
        imageView.setImageResource(R.drawable.person);
        FirebaseDatabase.getInstance().getReference("NewsStories").child(commentId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // This is a reference comparison: if the holder was rebound in the meantime,
                // setTag stored a different object, and the callback returns without touching the
                // view.
                if (imageView.getTag(R.id.imageView) != tag) return;
                try {
                    // A missing story, or a null Story from getValue, leaves the person drawable
                    // in place.
                    if(dataSnapshot.exists()) {
                        Story story = dataSnapshot.getValue(Story.class);
                        String uid = story.getSentByUid();
                        userImage(uid, imageView);
                    }else {
                        imageView.setImageResource(R.drawable.person);
                    }
                }catch (NullPointerException e){
                    imageView.setImageResource(R.drawable.person);
                }

            }

            // On cancellation nothing is done, so the person drawable stays.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Loads the profile photo of uid under "User". A missing user shows the person drawable, while
     * a null or empty photo URI leaves the person drawable in place.
     */
    private void userImage(String uid,ImageView imageView){
        // When this is called from the getUserPhoto callback, the tag it reads is still the
        // current one, because that callback has just checked it.
        final Object tag = imageView.getTag(R.id.imageView);
        imageView.setImageResource(R.drawable.person);
        FirebaseDatabase.getInstance().getReference().child("User").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Stale-view check, the same as in getUserPhoto, so a late reply cannot overwrite
                // a row bound to another item.
                if (imageView.getTag(R.id.imageView) != tag) return;
                if(dataSnapshot.exists()) {
                    UserProfile userProfile = dataSnapshot.getValue(UserProfile.class);
                    try {
                        if (userProfile.getImageUri() != null && !userProfile.getImageUri().equals("")) {
                            // Glide.with throws IllegalArgumentException when the context is a
                            // destroyed activity; the catch below logs it, so a late reply does
                            // nothing more.
                            RequestManager request = Glide.with(context);
                            request.setDefaultRequestOptions(
                                    new RequestOptions()
                                            .placeholder(R.drawable.person)
                                            .error(R.drawable.person));
                            request.load(userProfile.getImageUri()).into(imageView);
                        }
                    }catch (IllegalArgumentException E){
                        E.printStackTrace();
                    }
                }else {
                    imageView.setImageResource(R.drawable.person);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Chooses the navigation from the item's target by testing the values in a fixed order. An
     * ActivityNotFoundException, NullPointerException or StringIndexOutOfBoundsException raised
     * anywhere in this path removes the notification through delete.
     */
    private void onClickValue(int position,View view){
        try{
            // blocked_post and violated_post both mark the item as viewed and open the terms page
            // in a browser; FLAG_ACTIVITY_NEW_TASK allows the start from a context that is not an
            // activity.
            if (arrayList.get(position).getTarget().equals("blocked_post")){
                updatenotification(position);
                Uri uri = Uri.parse("https://terms.example/terms-conditions.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }else if (arrayList.get(position).getTarget().equals("violated_post")){
                updatenotification(position);
                Uri uri = Uri.parse("https://terms.example/terms-conditions.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if(arrayList.get(position).getTarget().equals("playStore")){
                // The store page is opened first with FLAG_ACTIVITY_NEW_TASK and retried without
                // it; if the retry also throws, the outer ActivityNotFoundException catch deletes
                // the item. This branch does not mark the item as viewed.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=YOUR_APP_PACKAGE"));
                    context.startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=YOUR_APP_PACKAGE")));
                }
            }else{
                // Most branches only choose the activity and its extras and leave starting to the
                // shared tail below; targets that match no branch open MainActivity.
                Intent intent = null;
                if (arrayList.get(position).getTarget().equals("CLAIM")){
                    intent = new Intent(context, ClaimActivity.class);
                }else if(arrayList.get(position).getTarget().equals("NEWS_FEED")){
                    intent = new Intent(context, NewsFeedActivity.class);
                }else if (arrayList.get(position).getTarget().equals("GiftAccept")){
                    intent = new Intent(context, GetGiftActivity.class);
                }else if (arrayList.get(position).getTarget().equals("GiftActivity")){
                    intent = new Intent(context, GiftActivity.class);
                }else if (arrayList.get(position).getTarget().equals("ReferActivity")){
                    intent = new Intent(context, ReferActivity.class);
                }else if (arrayList.get(position).getTarget().equals("ReferBanner")){
                    intent = new Intent(context, MainActivity.class);
                    // ReferBanner and rankingPage set a flag in UserSessionPrefs before
                    // MainActivity opens.
                    new UserSessionPrefs(context).createBannerShow(true);
                }else if (arrayList.get(position).getTarget().equals("rankingPage")){
                    intent = new Intent(context, MainActivity.class);
                    new UserSessionPrefs(context).createRankingPageShow(true);
                }else if (arrayList.get(position).getTarget().equals("cashbackPage")){
                    intent = new Intent(context, BankTransferActivity.class);
                }
                else if (arrayList.get(position).getTarget().equals("findFriendPage")){
                    intent = new Intent(context, NewsFeedActivity.class);
                    // findFriendPage opens the same NewsFeedActivity as NEWS_FEED, but adds the
                    // extra code 1001.
                    intent.putExtra("code", 1001);
                }else if (arrayList.get(position).getTarget().equals("MAIN")){
                    intent = new Intent(context, MainActivity.class);
                } else if (arrayList.get(position).getTarget().equals("SHOPPING")){
                    intent = new Intent(context, MainActivity.class);
                    // These MainActivity targets pass a MAIN_PAGE_DATA extra naming the page to
                    // show.
                    intent.putExtra("MAIN_PAGE_DATA","SHOP");
                }else if (arrayList.get(position).getTarget().equals("cashbackActivityPage")){
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("MAIN_PAGE_DATA","cashbackActivityPage");
                }else if (arrayList.get(position).getTarget().equals("hiCoinsActivityPage")){
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("MAIN_PAGE_DATA","hiCoinsActivityPage");
                }else if (arrayList.get(position).getTarget().equals("rating_page")){
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("MAIN_PAGE_DATA","rating_page");
                    // rating_page, SHOP@ and TAG_STORY repeat the shared tail themselves (flags,
                    // marking as viewed, starting, finishing) and return early.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    updatenotification(position);
                    context.startActivity(intent);
                    ((Activity)view.getContext()).finish();
                    return;
                } else if (arrayList.get(position).getTarget().contains("SHOP@")){
                    // strip the "SHOP@" prefix to get the company id
                    String id = arrayList.get(position).getTarget().substring(5, arrayList.get(position).getTarget().length());
                    // The company id is whatever follows the first 5 characters, the length of
                    // "SHOP@"; for example the target "SHOP@42" gives CompanyID "42".
                    intent  = new Intent(context,ShoppingListActivity.class);
                    intent.putExtra("SHOP", "SHOP");
                    intent.putExtra("REFERENCE", 101);
                    intent.putExtra("CompanyID", id);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    updatenotification(position);
                    context.startActivity(intent);
                    ((Activity)view.getContext()).finish();
                    return;
                }else if (arrayList.get(position).getTarget().equals("RECEIVED_REQUEST")){
                    intent = new Intent(context,RequestActivity.class);
                } else if (arrayList.get(position).getTarget().equals("BECOME_FRIEND")){
                    intent = new Intent(context,FriendListActivity.class);
                } else if (arrayList.get(position).getTarget().equals("TAG_STORY")){
                    // The story id is cut from the image URI after 9 characters, the same cut the
                    // image path uses for TAG_IMAGE; an image URI shorter than that throws
                    // StringIndexOutOfBoundsException, which deletes the item.
                    String storyID = arrayList.get(position).getImageUri().substring(9, arrayList.get(position).getImageUri().length());
                    intent  = new Intent(context,ViewPostStory.class);
                    intent.putExtra("storyId", storyID);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    updatenotification(position);
                    context.startActivity(intent);
                    ((Activity)view.getContext()).finish();
                    return;
                }
                else{
                    intent = new Intent(context, MainActivity.class);
                }
                // The shared tail clears the activities above any existing copy of the target,
                // marks the item as viewed, starts the activity and finishes the current one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                updatenotification(position);
                context.startActivity(intent);
                ((Activity)view.getContext()).finish();
            }

        }catch (ActivityNotFoundException e){
            // Each of the three caught failures removes the notification, and delete then asks the
            // host to refresh.
            delete(position,arrayList);
        }catch (NullPointerException e){
            delete(position,arrayList);
        }
        catch (StringIndexOutOfBoundsException e){
            delete(position,arrayList);
        }
    }

    /**
     * Only acts on unread items: it rewrites the stored entry by removing it by id and adding a
     * copy, then rebinds the row so the visited styling applies.
     */
    private void updatenotification(int position){
        if (arrayList.get(position).isViewId()){
            // The flag is cleared before the copy is built, so the copy passes false to the stored
            // entry.
            arrayList.get(position).setViewId(false);
            String id = arrayList.get(position).getId();
            final NotificationStorage notificationStorage = new NotificationStorage();
            notificationStorage.removeFavorite(context, id);
            NotificationItem notificationItem = new NotificationItem
                    (arrayList.get(position).getTarget(),
                            arrayList.get(position).getId(),
                            arrayList.get(position).getTitle(),
                            arrayList.get(position).getBody(),
                            arrayList.get(position).getImageUri(),
                            arrayList.get(position).getName(),
                            arrayList.get(position).getCoins(),
                            arrayList.get(position).isViewId(),
                            arrayList.get(position).getTimestamp());
            notificationStorage.addFavorite(context,notificationItem);
            // notifyItemChanged rebinds this row, which switches it to the visited colour and its
            // default elevation.
            adapter.notifyItemChanged(position);
        }

    }


}
