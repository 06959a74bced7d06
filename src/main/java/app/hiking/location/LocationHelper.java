/*
 * Turns the device's last known position into a postal address. When that address differs from the
 * locally saved location session, it is stored both in the Firebase Realtime Database under
 * UserLocation/<uid> and in UserLocationStorage. getLocation picks a cached fix, getTheAddress
 * reverse-geocodes it and compares it with the stored session, and saveLocation performs the
 * remote write followed by the local session update. OnGPS and checkPermissions are separate
 * helpers: one prompts the user to open location settings, the other tests both location
 * permissions.
 */
package app.hiking.location;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import app.storage.UserLocationStorage;
import app.model.UserLocation;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LocationHelper {
    private Context context;
    /**
     * Request code passed to requestPermissions; the grant result comes back to the Activity's
     * onRequestPermissionsResult tagged with this value.
     */
    private final int REQUEST_LOCATION = 1;
    public LocationManager locationManager;
    private android.location.Geocoder geocoder;
    public String uid;

    public void OnGPS() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Back presses and outside taps cannot dismiss the dialog, so the user must pick YES,
        // which opens the system location settings, or NO.
        builder.setMessage("Enable GPS")
                .setCancelable(false)
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    public LocationHelper(Context context) {
        this.context = context;
    }

    private void getTheAddress(double latitude, double longitude, String uid) {
        String address_line;
        String city;
        String state;
        String country;
        String postalCode;
        String knownName;

        geocoder = new Geocoder(context, Locale.getDefault());
        try {
            // Asks for at most one result; a null or empty list means no address is known for the
            // point, and nothing is stored.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty()) {
                return;
            }
            address_line = addresses.get(0).getAddressLine(0);
            city = addresses.get(0).getLocality();
            state = addresses.get(0).getAdminArea();
            country = addresses.get(0).getCountryName();
            postalCode = addresses.get(0).getPostalCode();
            knownName = addresses.get(0).getFeatureName();

            try {
                UserLocationStorage userLocationStorage = new UserLocationStorage(context);
                HashMap<String, Object> locationMap = userLocationStorage.getUserLocationDetails();
                String city_ = (String) locationMap.get("city_");
                // The stored values are unboxed here, so a null pincode raises
                // NullPointerException, as does a null city from the geocoder below. A null or
                // non-numeric postal code makes parseLong throw NumberFormatException. Either
                // exception is caught, and the location is not saved.
                long pincode = (long) locationMap.get("pincode");

                // Only store the location when both city and postal code differ from the saved session
                if (!city.equals(city_) && pincode != Long.parseLong(postalCode)) {
                    saveLocation(uid, city, state, country, knownName, Long.parseLong(postalCode));
                }

            } catch (NullPointerException | NumberFormatException e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void saveLocation(String uid, final String city, final String state, final String country, final String knownName, final long postalCode) {

        UserLocation userLocation = new UserLocation(uid, city, state, country, knownName, postalCode);

        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("UserLocation");

        // The snapshot is never read; the single-value fetch only gates the write. If the read is
        // cancelled, neither the remote record nor the local session is updated.
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // The remote record under the uid key is overwritten whole. The local session is
                // then refreshed, so the next comparison in getTheAddress uses these values.
                reference.child(uid).setValue(userLocation);
                UserLocationStorage userLocationStorage = new UserLocationStorage(context);
                userLocationStorage.createLocationSession(city, state, country, knownName, postalCode);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    public boolean checkPermissions() {
        // Zero is PackageManager.PERMISSION_GRANTED, so this returns true only when both coarse
        // and fine location are granted.
        return ((ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == 0) &&
                (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == 0));
    }

    public void getLocation(String uid) {

        // The permission request is made only when both permissions are missing; holding either
        // one leads to the lookup branch. On the request path, context is cast to Activity, so it
        // must be one there.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != 0
                && ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != 0) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        } else {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // getLastKnownLocation returns a cached fix, or null, without requesting a new one.
            // GPS is preferred, then network, then passive; if all three are null, the method ends
            // with no address lookup.
            Location LocationGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location LocationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Location LocationPassive = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

            this.uid = uid;

            if (LocationGps != null) {
                double lat = LocationGps.getLatitude();
                double longi = LocationGps.getLongitude();

                getTheAddress(lat, longi, uid);

            } else if (LocationNetwork != null) {
                double lat = LocationNetwork.getLatitude();
                double longi = LocationNetwork.getLongitude();

                getTheAddress(lat, longi, uid);

            } else if (LocationPassive != null) {
                double lat = LocationPassive.getLatitude();
                double longi = LocationPassive.getLongitude();

                getTheAddress(lat, longi, uid);

            }
        }

    }


}
