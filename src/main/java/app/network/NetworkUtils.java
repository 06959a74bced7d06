/*
 * Reports whether Wi-Fi or mobile data is connected, checking Wi-Fi first; missing mobile network
 * info, or any NullPointerException, gives false.
 */
package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static boolean isConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo Wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo Mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (Wifi != null && Wifi.isConnected())
                return true;
            // Reached only when Wi-Fi info is absent or not connected.
            if (Mobile == null) return false;

            return Mobile.isConnected();
        } catch (NullPointerException ignored) {
        }
        return false;
    }
}
