/*
 * Reports whether an active network is connected or connecting, and answers true when it cannot
 * check.
 */
package network;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.ContextCompat;

public abstract class NetworkUtils {

    public static boolean isNetworkAvailable (Context context) {
        // Starts as true, so a missing connectivity service or a denied network-state permission
        // counts as available.
        boolean isNetworkAvailable = true;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // No active network gives false; otherwise the connecting state also counts as
            // available.
            isNetworkAvailable = networkInfo != null && networkInfo.isConnectedOrConnecting();
        }
        return isNetworkAvailable;
    }
}
