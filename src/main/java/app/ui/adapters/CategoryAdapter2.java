/*
 * Lists categories as rows showing the category text and a round image read from Firebase Realtime
 * Database, and opens ShoppingActivity for the tapped category. onBindViewHolder sets a cart
 * placeholder, then getImage tags the image view with the category id and starts a one-time read
 * of Category/images/<id>. The callback loads an image only while that tag still matches, so a row
 * recycled for another category is not overwritten by an older result.
 */
package app.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.caltavex.hiking.R;
import com.caltavex.hiking.activity.ShoppingActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import app.model.CategoryItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CategoryAdapter2 extends RecyclerView.Adapter<CategoryAdapter2.
        CategoryViewHolder> {

    public List<CategoryItem> arrayList;
    public Context context;

    public CategoryAdapter2(ArrayList<CategoryItem> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;
    }


    /**
     * The tag written here is what the callback checks, so it must be set before the read starts.
     * When the node has several children, each imageUri is loaded into the same view in turn, so
     * the last child's image is the one that stays. An IllegalArgumentException is printed and
     * stops the loop, skipping any remaining children.
     */
    private void getImage(String categoryId, ImageView imageView) {
        imageView.setTag(R.id.imageView, categoryId);
        FirebaseDatabase.getInstance().getReference()
                .child("Category").child("images").child(categoryId).
                addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        try {
                            if (dataSnapshot.exists()
                                    && categoryId.equals(imageView.getTag(R.id.imageView))) {
                                Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().
                                        iterator();
                                while (iterator.hasNext()) {
                                    DataSnapshot snapshot = iterator.next();
                                    String imageUri = snapshot.child("imageUri").
                                            getValue(String.class);
                                    Glide.with(context).load(imageUri).into(imageView);
                                }
                            }
                        } catch (IllegalArgumentException exception) {
                            exception.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_filter_category_company
                        , parent, false);
        return new CategoryViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryAdapter2.CategoryViewHolder holder, final int position) {
        // Reset to the placeholder first so a recycled row does not show the previous category's
        // image while the read is pending.
        holder.imageView.setImageResource(R.drawable.ic_cart_white);
        holder.category.setText(arrayList.get(position).getCategory());
        getImage(arrayList.get(position).getCategoryId(), holder.imageView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> categoryList = new ArrayList<>();
                categoryList.clear();
                // The click reads the list at the position captured at bind time. The list sent as
                // "category" always holds exactly one id.
                categoryList.add(arrayList.get(position).getCategoryId());
                Intent intent = new Intent(context, ShoppingActivity.class);
                intent.putStringArrayListExtra("category", categoryList);
                // Lets startActivity work when context is not an Activity, since starting an
                // activity from any other context requires this flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView category;
        public CircleImageView imageView;
        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            category = itemView.findViewById(R.id.category);
            imageView = itemView.findViewById(R.id.imageView);

        }
    }
}
