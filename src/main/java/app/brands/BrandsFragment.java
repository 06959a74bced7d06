/*
 * Lists the signed-in user's favourite brands and opens a brand's product list when a row is
 * tapped. On each resume it reads the user's favourite brand records and keeps the active ones. It
 * then queries each company by id and rebuilds the RecyclerView with a new BrandAdapter whenever a
 * company arrives. Tapping a row re-reads the company to confirm it is active, then either starts
 * ShoppingListActivity with the company's details or shows an out-of-stock dialog. The adapter
 * calls getRefresh to rerun the whole load after removals, and the empty view none is shown after
 * a read finds no active favourite.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DefaultItemAnimator;

import com.caltavex.hiking.R;
import com.caltavex.hiking.activity.ShoppingListActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import app.callbacks.CompanyListener;
import app.callbacks.FavouriteCompanyCallback;
import app.model.Company;
import app.storage.UserSessionPrefs;

import java.util.ArrayList;
import java.util.HashMap;

public class BrandsFragment extends Fragment {
    public View view;
    public RecyclerView recyclerView;
    public ArrayList<String> categoryIdList;
    public TextView none;
    public UserSessionPrefs session;
    /**
     * Active favourite records from the last load. getFavourite clears and refills this list and
     * hands it to its callback.
     */
    public ArrayList<FavouriteBrand> arrayList;
    /**
     * User id read from the session in onCreateView. The favourites path is built under it.
     */
    public String uid;


    public BrandsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_brands, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        none = view.findViewById(R.id.none);
        // The session and uid are read here, before onResume first loads data.
        session = new UserSessionPrefs(getActivity());
        arrayList = new ArrayList<>();
        HashMap<String, String> user = session.getUserDetails();
        uid = user.get("uid");
        return view;
    }

    /**
     * Reads all of the user's brand favourites once and adds those whose status is true to the
     * shared list. It then sets the empty view and passes the list to the callback. A cancelled
     * read calls nothing, so the screen keeps its previous state.
     */
    private void getFavourite(final FavouriteCompanyCallback onFavouriteBrands) {
        arrayList.clear();
        FirebaseDatabase.getInstance().getReference().child("Favourite/Brands-Product").child(uid).child("Brands").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                boolean isAvailable = false;
                if (dataSnapshot.exists()) {
                    for (DataSnapshot shot : dataSnapshot.getChildren()) {
                        FavouriteBrand record = shot.getValue(FavouriteBrand.class);
                        if (record.isStatus()) {
                            isAvailable = true;
                            arrayList.add(record);
                        }
                    }
                }
                if (isAvailable) {
                    none.setVisibility(View.GONE);
                } else {
                    none.setVisibility(View.VISIBLE);
                }
                onFavouriteBrands.onFavourite(arrayList);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Starts one company query per favourite and collects the results into one list. Each query
     * that finds its company appends it and calls the listener with the list so far. For example,
     * three favourites whose companies all exist give three calls with growing lists. A favourite
     * whose company is missing adds nothing and triggers no call.
     */
    private void getCompany(final ArrayList<FavouriteBrand> arrayList, final CompanyListener onBrands) {
        final ArrayList<Company> companyArrayList = new ArrayList<>();
        for (int i = 0; i < arrayList.size(); i++) {
            FirebaseDatabase.getInstance().getReference().child("CompanyName").orderByChild("companyId").equalTo(arrayList.get(i).getCompanyId()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        if (dataSnapshot.exists()) {
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                Company company = snapshot.getValue(Company.class);
                                companyArrayList.add(company);
                            }
                            onBrands.onCallBack(companyArrayList);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }

    }


    /**
     * Chains the reads: favourites first, then their companies, then the RecyclerView. An empty
     * favourites list stops at showing the empty view.
     */
    private void getDataS() {
        getFavourite(new FavouriteCompanyCallback() {
            @Override
            public void onFavourite(ArrayList<FavouriteBrand> arrayList) {
                if (arrayList.size() > 0) {
                    none.setVisibility(View.GONE);
                    getCompany(arrayList, new CompanyListener() {
                        @Override
                        public void onCallBack(ArrayList<Company> companyArray) {
                            setRecyclerView(companyArray);
                        }

                        @Override
                        public void onCompanyAvailability(boolean isAvailable, String name, String image, String description) {

                        }
                    });
                } else {
                    none.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs the full load on each resume, so the list reflects the database every time the
        // screen returns.
        getDataS();
    }


    /**
     * Builds a new adapter over the given company list each time it is called, replacing the
     * previous one, and wires its click and refresh callbacks.
     */
    private void setRecyclerView(final ArrayList<Company> arrayList) {
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        final BrandAdapter itemAdapter = new BrandAdapter(arrayList, getActivity());
        recyclerView.setAdapter(itemAdapter);
        // Keeps views for as many off-screen rows as the list holds, so rows scrolled away keep
        // their bound state.
        recyclerView.setItemViewCacheSize(arrayList.size());
        itemAdapter.setOnItemClickListner(new BrandAdapter.OnItemClickListener() {
            @Override
            public void onClickItem(final String companyId, final String name, final String logo, final String descri) {
                // Shows a loading dialog while the company is re-read. The dialog is dismissed in
                // both outcomes of the availability check.
                try {
                    final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setTitle("Loading");
                    progressDialog.show();
                    checkBrandAvailability(companyId, new CompanyListener() {
                        @Override
                        public void onCallBack(ArrayList<Company> companyArray) {

                        }

                        @Override
                        public void onCompanyAvailability(boolean isAvailable, String companyName, String image, String description) {
                            if (isAvailable) {
                                progressDialog.dismiss();
                                Intent intent = new Intent(getActivity(), ShoppingListActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Bundle bundle = new Bundle();
                                // The extras use the keys CNAME, IMAGE, CompanyID and description,
                                // and the receiving activity must read the same keys.
                                bundle.putString("CNAME", companyName);
                                bundle.putString("IMAGE", image);
                                bundle.putString("CompanyID", companyId);
                                bundle.putString("description", description);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                progressDialog.dismiss();
                                // The warning names the company as it appeared in the tapped row,
                                // not the re-read name.
                                setWarnings(name);
                            }
                        }
                    });
                } catch (WindowManager.BadTokenException | NullPointerException | IndexOutOfBoundsException e) {

                }

            }

            @Override
            public void getRefresh() {
                // Reloads everything. The adapter calls this after removals or failed updates.
                getDataS();
            }
        });
    }

    /**
     * Shows a one-button dialog saying the named company is unavailable. The button only closes
     * it.
     */
    private void setWarnings(String productName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Out of stock");
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setMessage("'" + productName + "' is not available in in stock");
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Re-reads the company by id and reports whether any matching record has status true, along
     * with that record's name, logo and description. If several records are active, the last one
     * read supplies the fields. A missing company, inactive records or a cancelled read report
     * false with blank fields.
     */
    private void checkBrandAvailability(String companyId, final CompanyListener onBrands) {
        FirebaseDatabase.getInstance().getReference().child("CompanyName").orderByChild("companyId").equalTo(companyId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                boolean isBrandAvailable = false;
                String companyName = "";
                String logo = "";
                String desc = "";
                if (dataSnapshot.exists()) {
                    try {
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            Company record = snapshot.getValue(Company.class);
                            if (record.isStatus()) {
                                isBrandAvailable = true;
                                companyName = record.getName();
                                logo = record.getLogo();
                                desc = record.getDescription();
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                onBrands.onCompanyAvailability(isBrandAvailable, companyName, logo, desc);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                onBrands.onCompanyAvailability(false, "", "", "");
            }
        });
    }

}
