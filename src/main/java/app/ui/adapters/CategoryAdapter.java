/*
 * Shows categories with a checkbox each and reports every toggle to the hosting context. Checked
 * state lives in checkedIds, keyed by category id, so rows keep the right state when views are
 * recycled, and each click updates that set before calling ItemClick.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltavex.hiking.R;

import app.model.CategoryItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    public List<CategoryItem> arrayList;
    public Context context;
    public ItemClickListener adapter;
    /**
     * Ids of the currently checked categories; being a set, two items sharing an id share one
     * checked state.
     */
    private final Set<String> checkedIds = new HashSet<>();

    public CategoryAdapter(ArrayList<CategoryItem> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;
        // The context must implement ItemClickListener; any other context makes this cast throw
        // ClassCastException at construction.
        adapter = (ItemClickListener) context;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, final int position) {
        holder.category.setText(arrayList.get(position).getCategory());
        // Setting the state from checkedIds on each bind overwrites whatever a recycled checkbox
        // last showed.
        holder.checkBox.setChecked(checkedIds.contains(arrayList.get(position).getCategoryId()));
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isChecked already reflects the new state when the click arrives, so checked
                // means "add" and unchecked means "removed".
                if (holder.checkBox.isChecked()) {
                    checkedIds.add(arrayList.get(position).getCategoryId());
                    adapter.ItemClick(arrayList.get(position).getCategoryId(), arrayList.get(position).getCategory(), "add");
                } else {
                    checkedIds.remove(arrayList.get(position).getCategoryId());
                    adapter.ItemClick(arrayList.get(position).getCategoryId(), arrayList.get(position).getCategory(), "removed");
                }
            }
        });
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_category_company, parent, false);
        return new CategoryViewHolder(v);
    }

    /**
     * Callback for the host; status is the literal "add" or "removed".
     */
    public interface ItemClickListener {
        void ItemClick(String categoryId, String category, String status);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        public TextView category;
        public CheckBox checkBox;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            category = itemView.findViewById(R.id.category);
            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }
}
