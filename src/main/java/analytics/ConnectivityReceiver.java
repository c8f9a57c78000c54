package analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Registered by each activity while it is in the foreground for connectivity changes. Requests
 * check the network themselves before they are sent, so a change needs no action here.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public static IntentFilter getIntentFilter() {
        return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
