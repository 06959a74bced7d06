/*
 * Shows the signed-in user's favourite products in a two-column grid, optionally limited to
 * companies in a set of categories, by chaining single reads from Firebase Realtime Database
 * through callbacks. On each resume, getDataS picks a path. With categories, it gathers company
 * ids per category and then the user's active favourites for those companies; without them, it
 * takes all active favourites. Either path then looks up each favourite's product record, rebuilds
 * the grid and toggles the empty-state view. Tapping a product checks that its company and then
 * the product itself are active before opening the product screen, or else shows an out-of-stock
 * dialog. onCreateView sets view, session, arrayList and uid, and these must exist before onResume
 * starts any query.
 */
package app.brands;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DefaultItemAnimator;

import com.caltavex.hiking.R;
import com.caltavex.hiking.activity.ViewProductActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import app.callbacks.CompanyListener;
import app.callbacks.FavouriteProductCallback;
import app.callbacks.ProductCallback;
import app.callbacks.StringListCallback;
import app.model.Company;
import app.model.Product;
import app.storage.UserSessionPrefs;

import java.util.ArrayList;
import java.util.HashMap;

public class FavouriteFragment extends Fragment {
    /**
     * Root view inflated in onCreateView; the view fields below are found inside it.
     */
    public View view;
    public RecyclerView recyclerView;
    /**
     * Empty-state view, made visible when no active favourite is found and hidden otherwise.
     */
    public TextView none;
    public UserSessionPrefs session;
    /**
     * Category ids that limit the list to their companies. Null means no filter, and the
     * one-argument constructor never stores an empty list, so a non-null value holds at least one
     * id.
     */
    public ArrayList<String> categoryIdList;
    /**
     * Favourites collected by the latest read. getFavourite and getFavouritebySearch share it,
     * clear it before filling it and pass this same list object to their callbacks.
     */
    public ArrayList<FavouriteProduct> arrayList;
    /**
     * The signed-in user's id from the session, used as a path segment under the favourites node.
     */
    public String uid;


    /**
     * Used by the framework when it recreates the fragment; no category filter is set.
     */
    public FavouriteFragment() {
    }

    /**
     * Keeps the list only when it has entries, so passing null or an empty list gives the same
     * unfiltered view as the no-argument constructor.
     */
    public FavouriteFragment(ArrayList<String> categoryIdList) {
        if (categoryIdList != null && categoryIdList.size() > 0) {
            this.categoryIdList = categoryIdList;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the container to the fragment framework.
        view = inflater.inflate(R.layout.fragment_product, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        none = view.findViewById(R.id.none);

        session = new UserSessionPrefs(getActivity());
        arrayList = new ArrayList<>();

        // The session details map supplies uid; HashMap.get returns null if the map has no "uid"
        // key.
        HashMap<String, String> stringStringHashMap = session.getUserDetails();
        uid = stringStringHashMap.get("uid");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so favourites changed elsewhere show up when the user returns
        // to this screen.
        getDataS();

    }

    /**
     * Chooses the filtered or unfiltered path from categoryIdList and drives the chain of reads.
     * Every step is asynchronous and continues in the callback of the step before it.
     */
    private void getDataS() {
        if (categoryIdList != null && categoryIdList.size() > 0) {
            getCompanyListInCategory(new StringListCallback() {
                @Override
                public void onCallBack(ArrayList<String> companyList) {
                    // With no company in the chosen categories the chain stops here, and the grid
                    // and empty-state view keep what they showed before.
                    if (companyList.size() > 0) {
                        getFavouritebySearch(companyList, new FavouriteProductCallback() {
                            @Override
                            public void onFavourite(ArrayList<FavouriteProduct> favouriteProducts) {
                                if (favouriteProducts.size() > 0) {
                                    none.setVisibility(View.GONE);

                                    // getProducts may call back once per favourite, so the grid
                                    // can be rebuilt several times as product records arrive.
                                    getProducts(favouriteProducts, new ProductCallback() {
                                        @Override
                                        public void onCallBack(ArrayList<Product> products) {
                                            setRecyclerView(products);
                                        }

                                        @Override
                                        public void onProductAvailability(boolean present) {

                                        }
                                    });

                                } else {
                                    none.setVisibility(View.VISIBLE);
                                    // An empty list still resets the grid, so products from an
                                    // earlier load don't linger.
                                    setRecyclerView(new ArrayList<>());
                                }
                            }
                        });


                    }
                }
            });
        } else {
            // Unfiltered path: every active favourite of the user, whatever its company.
            getFavourite(new FavouriteProductCallback() {
                @Override
                public void onFavourite(ArrayList<FavouriteProduct> favouriteProducts) {
                    if (favouriteProducts.size() > 0) {
                        none.setVisibility(View.GONE);

                        getProducts(favouriteProducts, new ProductCallback() {
                            @Override
                            public void onCallBack(ArrayList<Product> products) {
                                setRecyclerView(products);
                            }

                            @Override
                            public void onProductAvailability(boolean present) {

                            }
                        });

                    } else {
                        none.setVisibility(View.VISIBLE);
                        setRecyclerView(new ArrayList<>());
                    }
                }
            });

        }


    }

    /**
     * Reads every favourite under the user's Product node once and keeps only those whose status
     * is true. For example, three entries with statuses true, false, true give a list of two and
     * hide the empty-state view.
     */
    private void getFavourite(FavouriteProductCallback favouriteProductCallback) {
        arrayList.clear();

        FirebaseDatabase.getInstance().getReference()
                .child("Favourite/Brands-Product")
                .child(uid)
                .child("Product")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        boolean isAvlable = false;
                        if (snapshot.exists()) {
                            for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                                FavouriteProduct favouriteProduct = dataSnapshot.getValue(FavouriteProduct.class);
                                if (favouriteProduct.isStatus()) {
                                    isAvlable = true;
                                    arrayList.add(favouriteProduct);
                                }

                            }

                        }
                        if (isAvlable) {
                            none.setVisibility(View.GONE);
                        } else {
                            none.setVisibility(View.VISIBLE);
                        }
                        // Runs even when the node is missing, passing an empty list so the caller
                        // shows the empty state.
                        favouriteProductCallback.onFavourite(arrayList);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }

    /**
     * Issues one read of the same favourites node per company id. Each reply keeps the active
     * favourites whose companyId equals that reply's company, and results pile into the shared
     * arrayList. With companies A and B, the A reply adds A's favourites, the B reply adds B's,
     * and the callback fires on the second reply.
     */
    private void getFavouritebySearch(ArrayList<String> companyListInCategory, FavouriteProductCallback favouriteProductCallback) {
        // A one-element array lets the anonymous listeners increment a shared counter, since
        // captured locals must be effectively final.
        final int[] replies = {0};
        for (int i = 0; i < companyListInCategory.size(); i++) {
            // Copies the loop index into a final local so each listener compares against its own
            // company.
            final int finalI = i;
            arrayList.clear();
            FirebaseDatabase.getInstance().getReference()
                    .child("Favourite/Brands-Product")
                    .child(uid)
                    .child("Product")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                                    FavouriteProduct favouriteProduct = dataSnapshot.getValue(FavouriteProduct.class);
                                    // toString on a String returns the same text, so this is a
                                    // plain string comparison with the favourite's companyId.
                                    if (favouriteProduct.isStatus() && companyListInCategory.get(finalI).toString().equals(favouriteProduct.getCompanyId())) {
                                        arrayList.add(favouriteProduct);
                                    }

                                }

                            }
                            // The caller gets the list once every company's reply is in.
                            if (++replies[0] == companyListInCategory.size()) {
                                favouriteProductCallback.onFavourite(arrayList);
                            }

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
        }


    }

    /**
     * Looks up each favourite's product under ProductDetail/Product/<companyId>, matching the
     * productId child. Every reply appends its matches to one shared list and passes that list to
     * the callback. For three favourites the callback therefore runs three times, each time with
     * the list as it stands. Items arrive in reply order, not in the order of the favourites.
     */
    private void getProducts(ArrayList<FavouriteProduct> favouriteProducts, ProductCallback productCallback) {
        ArrayList<Product> products = new ArrayList<>();
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();

        for (int i = 0; i < favouriteProducts.size(); i++) {
            databaseReference.child("ProductDetail")
                    .child("Product")
                    .child(favouriteProducts.get(i).getCompanyId())
                    .orderByChild("productId")
                    .equalTo(favouriteProducts.get(i).getProductId())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                                    Product product = dataSnapshot.getValue(Product.class);
                                    products.add(product);

                                }


                            }
                            // Runs even when no product matched, passing the list unchanged.
                            productCallback.onCallBack(products);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                        }
                    });


        }


    }

    /**
     * Builds a fresh adapter over the list on every call, replacing the old one, and routes
     * product taps and refresh requests back into this fragment.
     */
    private void setRecyclerView(final ArrayList<Product> list) {
        recyclerView.setHasFixedSize(true);
        // Two columns, vertical scrolling, not reversed.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2, RecyclerView.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        final ProductAdapter productAdapter = new ProductAdapter(list, getActivity());
        recyclerView.setAdapter(productAdapter);
        // Sets the view cache to the product count, so items scrolled off-screen stay built
        // instead of being rebound.
        recyclerView.setItemViewCacheSize(list.size());

        productAdapter.setOnItemClickListner(new ProductAdapter.OnProductClickListener() {
            @Override
            public void onClickItem(String companyId, final String name, final String image, final String descriptionProduct, final String link, final String productId, final long price, final boolean status) {
                // The progress dialog stays up until both availability checks answer; each branch
                // below dismisses it before moving on.
                try {
                    final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setTitle("Loading");
                    progressDialog.show();

                    // First confirms that the product's company is active; only then is the
                    // product itself checked.
                    checkBrandAvailability(companyId, new CompanyListener() {
                        @Override
                        public void onCallBack(ArrayList<Company> companies) {

                        }

                        @Override
                        public void onCompanyAvailability(boolean isAvailble, String nameofCompany, String companyImage, String description) {
                            if (isAvailble) {
                                //if brnad avlable the check the product for stock
                                checkProductAvailability(productId, companyId, new ProductCallback() {
                                    @Override
                                    public void onCallBack(ArrayList<Product> products) {

                                    }

                                    @Override
                                    public void onProductAvailability(boolean available) {
                                        if (available) {
                                            //if avavlable if then
                                            try {
                                                //then go to view product activity
                                                progressDialog.dismiss();
                                                // The extras combine the company details from the
                                                // brand check with the tapped product's fields,
                                                // under these key names.
                                                Intent intent = new Intent(getActivity(), ViewProductActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("company_name", nameofCompany);
                                                bundle.putString("company_image", companyImage);
                                                bundle.putString("description", description);
                                                bundle.putString("descriptionProduct", descriptionProduct);
                                                bundle.putString("product_name", name);
                                                bundle.putString("image", image);
                                                bundle.putString("productId", productId);
                                                bundle.putString("link", link);
                                                bundle.putLong("price", price);
                                                bundle.putString("companyId", companyId);
                                                bundle.putBoolean("status", status);
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                            } catch (NullPointerException e) {
                                                e.printStackTrace();

                                            }
                                        } else {
                                            progressDialog.dismiss();
                                            // An inactive or missing product gets the same
                                            // out-of-stock dialog as an inactive company.
                                            setWarnings(name);
                                        }
                                    }
                                });
                            } else {
                                progressDialog.dismiss();
                                setWarnings(name);
                            }
                        }


                    });

                } catch (WindowManager.BadTokenException | NullPointerException | IndexOutOfBoundsException e) {

                }

            }

            @Override
            public void getRefresh() {
                getDataS();
            }
        });


    }

    /**
     * Shows a one-button dialog that names the product as out of stock.
     */
    private void setWarnings(String name) {
        // A reply that comes after the user has left the screen shows nothing.
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Out of stock");
        alertDialog.setPositiveButton(android.R.string.ok, null);
        alertDialog.setMessage("'" + name + "' is not available in in stock");
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        alertDialog.show();
    }


    /**
     * Finds CompanyName entries whose companyId matches and reports whether any has status true.
     * When several active entries match, the last one in the reply supplies the details. With none
     * active, the callback gets false and three empty strings.
     */
    private void checkBrandAvailability(String companyId, CompanyListener companyListener) {
        FirebaseDatabase.getInstance().getReference().child("CompanyName")
                .orderByChild("companyId")
                .equalTo(companyId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        String nameOfBrand = "";
                        String companyImage = "";
                        String description = "";
                        boolean isAvalible = false;
                        if (dataSnapshot.exists()) {
                            try {
                                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                    Company company = snapshot.getValue(Company.class);
                                    if (company.isStatus()) {
                                        isAvalible = true;
                                        nameOfBrand = company.getName();
                                        companyImage = company.getLogo();
                                        description = company.getDescription();

                                    }


                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }


                        }
                        companyListener.onCompanyAvailability(isAvalible, nameOfBrand, companyImage, description);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });


    }

    /**
     * Queries the product by productId under its company and reports true if any matching record
     * is active. A missing record reports false, which the caller treats as out of stock.
     */
    private void checkProductAvailability(String productId, String companyId, ProductCallback productCallback) {
        FirebaseDatabase.getInstance().getReference()
                .child("ProductDetail")
                .child("Product")
                .child(companyId)
                .orderByChild("productId")
                .equalTo(productId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        boolean isAvilable = false;

                        if (snapshot.exists()) {
                            for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                                Product product = dataSnapshot.getValue(Product.class);

                                if (product.isStatus()) {
                                    isAvilable = true;
                                }


                            }
                        }
                        productCallback.onProductAvailability(isAvilable);

                    }


                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });


    }

    /**
     * Reads each category's company node and collects its child keys as company ids, calling back
     * once every category has replied. For two categories with 3 and 2 companies, the callback
     * fires on the second reply with 5 ids. A category with no node adds no ids but still counts
     * as a reply.
     */
    private void getCompanyListInCategory(StringListCallback stringListCallback) {
        ArrayList<String> companyIdList = new ArrayList<>();
        final int[] replies = {0};

        for (int i = 0; i < categoryIdList.size(); i++) {
            FirebaseDatabase.getInstance().getReference().child("Category")
                    .child("Company")
                    .child(categoryIdList.get(i))
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {

                                    companyIdList.add(dataSnapshot.getKey());
                                }
                            }
                            // The caller gets the ids once every category's reply is in.
                            if (++replies[0] == categoryIdList.size()) {
                                stringListCallback.onCallBack(companyIdList);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });

        }
    }

    /**
     * Looks up the company by id and opens ViewProductActivity for each matching record, adding
     * the company's name, logo and description to the given product fields. Unlike the tap
     * handler, it checks neither company nor product status.
     */
    private void getCompanyName(final String companyId, final String name, final String image, final String descriptionProduct, final String link, final String productId, final long price, final boolean status) {
        FirebaseDatabase.getInstance().getReference().child("CompanyName")
                .orderByChild("companyId")
                .equalTo(companyId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            try {
                                for (DataSnapshot snapshot : dataSnapshot.getChildren()){
                                    Company company = snapshot.getValue(Company.class);
                                    String companyName = company.getName();
                                    String companyImage = company.getLogo();
                                    String description = company.getDescription();
                                    try {
                                        Intent intent = new Intent(getActivity(), ViewProductActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("company_name", companyName);
                                        bundle.putString("company_image", companyImage);
                                        bundle.putString("description", description);
                                        bundle.putString("descriptionProduct", descriptionProduct);
                                        bundle.putString("product_name", name);
                                        bundle.putString("image", image);
                                        bundle.putString("productId", productId);
                                        bundle.putString("link", link);
                                        bundle.putLong("price", price);
                                        bundle.putString("companyId", companyId);
                                        bundle.putBoolean("status", status);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();

                                    }
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }


                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

    }


}
