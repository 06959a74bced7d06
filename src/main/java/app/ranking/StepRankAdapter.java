/*
 * Shows a ranked list of user counters in a RecyclerView, one row per entry, with the list
 * position giving the rank. Binding fills the count and an icon picked by typeFactor, swaps the
 * rank number for a medal in the top three, highlights the signed-in user's row and starts an
 * asynchronous Firebase read that fills the name and photo later. Rows are recycled, so binding
 * resets the photo, name, medals and background, and the async read checks a view tag before
 * writing. Tapping a row opens that user's account screen when the device is online.
 */
package app.ranking;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.caltavex.hiking.R;
import com.caltavex.hiking.groups.UserAccount;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import app.storage.UserSessionPrefs;
import app.model.UserCounter;
import app.model.UserProfile;
import app.network.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StepRankAdapter extends RecyclerView.Adapter<StepRankAdapter.RankViewHolder> {
    public Context context;
    public List<UserCounter> arrayList;
    /**
     * Picks the value icon: "Steps" gives shoe prints, "HiCoins" a coin, and any other string the
     * cashback icon.
     */
    public String typeFactor;

    public StepRankAdapter(Context context, ArrayList<UserCounter> arrayList, String typeFactor) {
        this.context = context;
        this.arrayList = arrayList;
        this.typeFactor = typeFactor;
    }

    @NonNull
    @Override
    public RankViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_step_rank, parent, false);

        return new RankViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RankViewHolder holder, final int position) {
        // A NullPointerException at any step is printed and ends this bind there, so the steps
        // after it, such as the highlight and the click listener, are not applied.
        try {
            holder.ranked.setTag(position + 1);
            // Resetting the photo and name first keeps a recycled row from showing the previous
            // user while the Firebase read for this one is pending.
            holder.profileImage.setImageResource(R.drawable.person);
            holder.name.setText(" ");
            getUserDetails(holder.name, holder.profileImage, arrayList.get(position).getUid());
            holder.value.setText(arrayList.get(position).getCount() + "");
            if (typeFactor.equals("Steps")) {
                holder.imageButton8.setImageResource(R.drawable.shoe_prints);
            } else if (typeFactor.equals("HiCoins")) {
                holder.imageButton8.setImageResource(R.drawable.coin);
            } else {
                holder.imageButton8.setImageResource(R.drawable.cashback);
            }
            holder.ranked.setText((position + 1) + "");
            // The rank is switched on as a string, and ranks 1 to 3 get a medal only when their
            // count is non-zero. Rank 1 uses medalView for the gold medal while ranks 2 and 3 use
            // medal, so each case hides the other view. For example, position 0 with count 120
            // shows the gold medal and hides the number, while the same row with count 0 keeps the
            // number.
            switch ((position + 1) + "") {
                case "1":
                    holder.medal.setVisibility(View.GONE);
                    if (arrayList.get(position).getCount() != 0) {
                        holder.medalView.setVisibility(View.VISIBLE);
                        holder.ranked.setVisibility(View.GONE);
                        holder.medalView.setImageResource(R.drawable.goldmedal);
                    } else {
                        holder.medalView.setVisibility(View.GONE);
                        holder.ranked.setVisibility(View.VISIBLE);
                    }
                    break;
                case "2":
                    holder.medalView.setVisibility(View.GONE);
                    if (arrayList.get(position).getCount() != 0) {
                        holder.medal.setVisibility(View.VISIBLE);
                        holder.ranked.setVisibility(View.GONE);
                        holder.medal.setImageResource(R.drawable.silvermedal);
                    } else {
                        holder.medal.setVisibility(View.GONE);
                        holder.ranked.setVisibility(View.VISIBLE);
                    }
                    break;
                case "3":
                    holder.medalView.setVisibility(View.GONE);
                    if (arrayList.get(position).getCount() != 0) {
                        holder.medal.setVisibility(View.VISIBLE);
                        holder.ranked.setVisibility(View.GONE);
                        holder.medal.setImageResource(R.drawable.bronzemedal);
                    } else {
                        holder.medal.setVisibility(View.GONE);
                        holder.ranked.setVisibility(View.VISIBLE);
                    }
                    break;
                // Rank 4 and below never show a medal; both medal views are hidden because a
                // recycled holder may still show one.
                default:
                    holder.medalView.setVisibility(View.GONE);
                    holder.medal.setVisibility(View.GONE);
                    holder.ranked.setVisibility(View.VISIBLE);
                    break;
            }

            // The session uid is read from prefs on each bind and compared with the row's uid to
            // draw the rank_boader frame around the signed-in user's row.
            UserSessionPrefs sLogPrefs = new UserSessionPrefs(context);
            HashMap<String, String> user = sLogPrefs.getUserDetails();
            String uid = user.get("uid");
            if (uid.equals(arrayList.get(position).getUid())) {
                holder.header.setBackground(context.getDrawable(R.drawable.rank_boader));
            } else {
                // Restoring the background captured in the holder constructor clears a highlight
                // left from an earlier bind of this holder.
                holder.header.setBackground(holder.defaultHeaderBackground);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no connection only a toast is shown; otherwise the user's account
                    // screen is started.
                    if (NetworkUtils.isConnected(context)) {
                        try {
                            Intent intent = new Intent(context, UserAccount.class);
                            String otherUid = arrayList.get(position).getUid();
                            // The context may not be an Activity, and starting an activity from a
                            // non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // The row's uid travels under the "UID" key, next to a fixed
                            // "REFERENCE" int of 10001.
                            Bundle mBundle = new Bundle();
                            mBundle.putInt("REFERENCE", 10001);
                            mBundle.putString("UID", otherUid);
                            intent.putExtras(mBundle);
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
            e.printStackTrace();
        }
    }

    /**
     * Fills the name and photo for uid on the given views. The person drawable is used whenever
     * dataSnapshot.exists() is false or reading the profile throws NullPointerException or
     * IllegalArgumentException.
     */
    private void getUserDetails(TextView name, ImageView profile, String uid) {
        // Tagging the name view with the uid lets the callback tell whether this view has since
        // been rebound to another user; clearing Glide cancels any photo load still pending for
        // the recycled view.
        name.setTag(uid);
        Glide.with(context).clear(profile);
        FirebaseDatabase.getInstance().getReference().child("User").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A reply for a view that has been rebound to a different uid is dropped, so it
                // can't overwrite the newer row.
                if (!uid.equals(name.getTag())) {
                    return;
                }
                if (dataSnapshot.exists()) {
                    UserProfile account = dataSnapshot.getValue(UserProfile.class);
                    try {
                        name.setText(account.getName());
                        // A null or empty image URI keeps the person drawable; otherwise Glide
                        // loads it, with person as both placeholder and error image.
                        if (account.getImageUri() != null && !account.getImageUri().equals("")) {
                            RequestManager requestManager = Glide.with(context);
                            requestManager.setDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.person).error(R.drawable.person));
                            requestManager.load(account.getImageUri())
                                    .into(profile);
                        } else {
                            profile.setImageResource(R.drawable.person);
                        }
                    } catch (NullPointerException | IllegalArgumentException e) {
                        profile.setImageResource(R.drawable.person);
                    }
                } else {
                    profile.setImageResource(R.drawable.person);
                }
            }

            // A cancelled read leaves the blank name and the person drawable set during bind.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Loops the header's alpha from 0.5 down to 0.1 over 800 ms, then back up to 0.5 over 800 ms;
     * the end listener restarts the set, so the 1.6 s pulse repeats without end.
     */
    private void setGlow(ConstraintLayout header) {
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(header, "alpha", .5f, .1f);
        fadeIn.setDuration(800);

        final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(header, "alpha", .1f, .5f);
        fadeOut.setDuration(800);

        final AnimatorSet mAnimationSet = new AnimatorSet();

        mAnimationSet.play(fadeOut).after(fadeIn);

        mAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mAnimationSet.start();
            }
        });
        mAnimationSet.start();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        if (arrayList == null) {
            return 0;
        } else {
            return arrayList.size();
        }
    }

    public class RankViewHolder extends RecyclerView.ViewHolder {
        public TextView ranked, value;
        public ImageButton medal;
        public TextView name;
        public ImageView imageButton8;
        public ImageView profileImage;
        public ImageButton medalView;
        public ConstraintLayout header;
        public ShimmerFrameLayout medal_shine;
        /**
         * Captured from the freshly inflated layout so onBindViewHolder can restore it after
         * drawing the highlight.
         */
        private final Drawable defaultHeaderBackground;

        public RankViewHolder(@NonNull View itemView) {
            super(itemView);
            value = itemView.findViewById(R.id.value);
            ranked = itemView.findViewById(R.id.ranked);
            name = itemView.findViewById(R.id.name);
            imageButton8 = itemView.findViewById(R.id.imageButton8);
            medal = itemView.findViewById(R.id.medal);
            medalView = itemView.findViewById(R.id.medalView);
            profileImage = itemView.findViewById(R.id.profileImage);
            header = itemView.findViewById(R.id.header);
            medal_shine = itemView.findViewById(R.id.medal_shine);
            defaultHeaderBackground = header.getBackground();
        }
    }
}
