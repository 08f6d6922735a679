/*
 * Recomputes connectivity itself on each system change rather than reading the incoming intent, so
 * the flag it forwards reflects the active network at the moment of delivery.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellalix.payment.kit.PWEGeneralHelper;

/**
 * Registered in the manifest for connectivity changes. It passes the state on to the open screens
 * as "ConnectivityBroadCast" with "is_connected".
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Screens match on this action string, so both sides must keep it spelled the same.
        Intent connectivityIntent = new Intent("ConnectivityBroadCast");
        // A missing ConnectivityManager or no active network is sent as false.
        connectivityIntent.putExtra("is_connected", PWEGeneralHelper.isInternetAvailable(context));
        context.sendBroadcast(connectivityIntent);
    }
}
