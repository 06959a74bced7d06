/*
 * Shows one story image full-screen in a zoomable PhotoView, with an optional shortened caption,
 * and lets the current user like or unlike it. Intent extras supply the image, ids and caption.
 * onResume attaches two live listeners on the story's node under Likes/StoryLikes: one sets the
 * like icon and tag, the other sets the count. onPause detaches both. A tap on const1 reads the
 * like TextView's tag to choose between setLike and setDisLike, so that one view holds both the
 * like state and the shown count. Tapping const2, or the caption's View More link, closes the
 * activity.
 */
package com.caltavex.hiking.groups;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.caltavex.hiking.R;

import app.format.NumberFormatter;
import app.network.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

public class ViewFullPostImageActivity extends AppCompatActivity{

    public PhotoView photoView;
    public ConstraintLayout const1,const2;
    public TextView like,Comment,message;
    /**
     * Filled from intent extras in onCreate, and a missing extra leaves the field null. uid is the
     * user whose like is written or removed, and storyId picks the node under Likes/StoryLikes.
     */
    public String uid,storyId,name,imageUri,accountId, story;
    /**
     * Mirrors the child count of the story's like node. likeCount's listener overwrites it from
     * the database; setDisLike only nudges it in between.
     */
    public long likecount=0;
    /**
     * Kept with likeListener so that onPause can detach the exact listener isLike attached.
     */
    private Query likeQuery;
    private ValueEventListener likeListener;
    /**
     * Kept with countListener so that onPause can detach the listener likeCount attached.
     */
    private DatabaseReference countRef;
    private ValueEventListener countListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_full_post_image);

        photoView=findViewById(R.id.photoView);

        const1=findViewById(R.id.const1);
        const2=findViewById(R.id.const2);

        like=findViewById(R.id.like);
        Comment=findViewById(R.id.comment);
        message=findViewById(R.id.message);

        try{

            imageUri=getIntent().getStringExtra("imageUri");
            uid = getIntent().getStringExtra("uid");
            storyId = getIntent().getStringExtra("storyId");
            accountId=getIntent().getStringExtra("accountId");
            name=getIntent().getStringExtra("name");
            story=getIntent().getStringExtra("story");
            // The caption is set only when it is non-null and non-empty; otherwise the message
            // view keeps whatever its layout gives it.
            if (story != null) {
                if(!story.equals("")){
                    try{
                        setMessageMoew(message, story);
                    }catch (NullPointerException e){
                        e.printStackTrace();
                    }
                }
            }

            // story2 is shown while the image loads and again if the load fails.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.story2)
                    .error(R.drawable.story2);

            Glide.with(this)
                    .setDefaultRequestOptions(options)
                    .load(imageUri)
                    .into(photoView);

        }catch (NullPointerException e){
          e.printStackTrace();
        }

        // Like toggle. With no connection nothing is written, and a short toast is shown instead.
        const1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{

                    if(NetworkUtils.isConnected(ViewFullPostImageActivity.this)) {
                        // The tag comes from isLike: "dislike" means this user has no like yet, so
                        // a tap adds one. Any other value, or no tag yet, runs the unlike branch,
                        // which removes only likes the database holds.
                        if ("dislike".equals(like.getTag())){
                            long time=System.currentTimeMillis();
                            setLike(time);
                        } else{
                            setDisLike();
                        }
                    }else {
                        Toast.makeText(ViewFullPostImageActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }

                }catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        });

        const2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               try{
                 finish();
               }catch (NullPointerException e){
                   e.printStackTrace();
               }
            }
        });

    }


    /**
     * Removes every newline, then shows the text whole if it is at most 150 characters. Longer
     * text is cut to 150 characters plus "..." (153 characters), then a newline and "View More",
     * so the link spans indices 154 to 163. For example, a 200-character caption becomes 163
     * characters, and only the last nine are bold, coloured and tappable; a tap closes the
     * activity.
     */
    private void setMessageMoew(TextView textView, String message){
        String s =message.replace("\n", "");
        if(s.length()>150){
            String se =s.substring(0, 150)+"...";
            SpannableString span = new SpannableString(se+"\nView More");
            span.setSpan(new ClickableSpan(){
                @Override
                public void onClick(@NonNull View widget) {
                    finish();
                }
            },154, 163, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 154, 163, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new StyleSpan(Typeface.BOLD), 154, 163, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(span);
            // Without LinkMovementMethod the ClickableSpan gets no taps; the short branch never
            // needs it.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }else{
            textView.setText(s);
        }
    }


    /**
     * Live query for children of the story's like node whose uid field equals this user. Any match
     * shows the filled icon with tag "like". No match shows like_off with tag "dislike", which is
     * the value const1's tap checks. On error nothing changes, so the icon and tag stay as they
     * were.
     */
    private void isLike(TextView view, String uid, String storyId) {
        likeQuery = FirebaseDatabase.getInstance().getReference().child("Likes").child("StoryLikes")
                .child(storyId)
                .orderByChild("uid")
                .equalTo(uid);
        likeListener = likeQuery.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()){
                            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like, 0, 0, 0);
                            view.setTag("like");
                        }else{
                            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_off, 0, 0, 0);
                            view.setTag("dislike");
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }


    /**
     * Writes this user's like at Likes/StoryLikes/storyId/uid, so repeating it overwrites the same
     * child instead of adding a second one. Both likeId and uid hold the user id, and the server
     * fills in timestamp.
     */
    private void setLike(long time) {
        final DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("Likes").child("StoryLikes")
                .child(storyId);

        Map<String, Object> map = new HashMap<>();
        map.put("likeId", uid);
        map.put("uid", uid);
        map.put("likePath", "");
        map.put("storyId", storyId);
        map.put("status", true);
        map.put("timestamp", ServerValue.TIMESTAMP);

        databaseReference.child(uid).setValue(map)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // The icon, tag and shown count change only after the write succeeds. A
                        // failed write leaves the view as it was.
                        if (task.isSuccessful()){
                            like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like, 0, 0, 0);
                            like.setTag("like");
                            // Shows likecount as it stands. The listener from likeCount keeps
                            // likecount in step with the node, and its own update replaces this
                            // text.
                            like.setText(NumberFormatter.prettyCount(likecount));
                        }
                    }
                });

    }

    /**
     * Finds this user's like children by their uid field and removes each one. Every removal also
     * lowers likecount by one and redraws the count, blanking it at zero; for example, with
     * likecount at 1, one match gives 0 and an empty label. The view is updated as each removal is
     * issued, without waiting for its result.
     */
    private void setDisLike() {
        final DatabaseReference databaseReference1 = FirebaseDatabase.getInstance().getReference().child("Likes").child("StoryLikes")
                .child(storyId);

        Query query1 = databaseReference1.orderByChild("uid")
                .equalTo(uid);

        // one-shot read: a lasting listener would also delete likes added later
        query1.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    for (DataSnapshot ds : dataSnapshot.getChildren()){
                        ds.getRef().removeValue();
                        like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.like_off, 0, 0, 0);
                        like.setTag("dislike");
                        likecount--;
                        like.setText(NumberFormatter.prettyCount(likecount));
                        if (likecount==0){
                            like.setText("");
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Live listener on the whole like node of the story. likecount becomes its child count, so
     * each stored like counts once. A missing node resets likecount to 0 and shows no number
     * rather than "0". It writes into the same like view whose icon isLike sets.
     */
    private void likeCount(TextView textView, String storyId){
        countRef = FirebaseDatabase.getInstance().getReference().child("Likes").child("StoryLikes")
                .child(storyId);
        countListener = countRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()){
                            likecount=dataSnapshot.getChildrenCount();
                            textView.setText(NumberFormatter.prettyCount(likecount));
                        }else{
                            likecount=0;
                            textView.setText("");
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }


    /**
     * Attaches both listeners on every resume, and onPause removes them, so they run only while
     * the activity is in the foreground. A ClassCastException here closes the screen.
     */
    @Override
    public void onResume() {
     try{
         super.onResume();
         isLike(like, uid, storyId);
         likeCount(like, storyId);
     }catch (ClassCastException e){
         finish();
     }
    }

    @Override
    public void onPause() {
        // The null checks stop this from failing when onResume ended before a listener was
        // attached.
        super.onPause();
        if (likeQuery != null && likeListener != null) {
            likeQuery.removeEventListener(likeListener);
        }
        if (countRef != null && countListener != null) {
            countRef.removeEventListener(countListener);
        }
    }
}
