/*
 * Android service that cannot be bound and acts as an ICallback, logging whether a geofence event
 * reached the server with a 2xx status.
 */
package fr.telnovan.nsp_sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class GeofenceTransitionsIntentService extends Service implements ICallback {

    public void geofenceCallback(int responseCode,String message,String response){
        // Failures reach this callback too, with their status or -1.
        Log.d("ContentValues",responseCode >= 200 && responseCode < 300 ? "GEOFENCING EVENT SENT" : "GEOFENCING EVENT NOT SENT: "+responseCode+" "+message);
    }

    @Override
    public void callbackSelector(int responseCode,String message,String response,String callbackName){
        // Exact, case-sensitive name match; results tagged with any other name are dropped.
        if (callbackName.equals("geofenceCallback")) {
            geofenceCallback(responseCode,message,response);
        }
    }

    @androidx.annotation.Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered: bind requests get null.
        return null;
    }
}
