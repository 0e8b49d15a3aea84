/*
 * Watches connectivity and starts or stops the Network queue to match. The constructor checks the
 * active network once, calls isBackOnline or isOffline, then registers for CONNECTIVITY_ACTION;
 * each broadcast scans every network and calls isBackOnline if any is CONNECTED, otherwise
 * isOffline. The Network sits in a static field, so broadcasts to every receiver drive the one
 * passed last.
 */
package fr.telnovan.nsp_sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public  class NetworkBroadcastReceiver extends BroadcastReceiver {
    /**
     * Reset to false at the start of each scan, then set if any network is CONNECTED.
     */
    public static boolean internet_status=false;
    public static Network network;

    public NetworkBroadcastReceiver(Context context,Network network_){
      try{
        NetworkBroadcastReceiver.network =network_;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network still connecting counts as up here, unlike the broadcast scan.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if ( isConnected ) {
          network_.isBackOnline();
        }else {
          network_.isOffline();
        }
        register(context);
      }catch (Exception e) {
        Log.d("NSP_SDK","Can t start Network Broadcast Receiver");
      }
    }
    public void register(Context context){
      context.registerReceiver(this,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void checkInternetConenction(Context context) {
        // get Connectivity Manager object to check connection
        NetworkBroadcastReceiver.internet_status=false;
        ConnectivityManager connec =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connec != null) {
            NetworkInfo[] networkInfo = connec.getAllNetworkInfo();

            if (networkInfo != null)

                for (int i = 0; i < networkInfo.length; i++) {

                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        NetworkBroadcastReceiver.internet_status = true;
                    }
                }
            if (NetworkBroadcastReceiver.internet_status) {
                Log.d("NSPSDK", "NETWORK IS UP");
                NetworkBroadcastReceiver.network.isBackOnline();
            } else {
				Log.d("NSPSDK", "NETWORK IS DOWN");
                NetworkBroadcastReceiver.network.isOffline();
            }
        }


    }
    // Called on connectivity changes
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            checkInternetConenction(context);
        } catch (Exception e) { }
    }
}
