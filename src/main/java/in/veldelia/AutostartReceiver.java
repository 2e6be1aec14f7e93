/*
 * Starts background services from stored state when its broadcast arrives. It reads the current
 * trip type saved in the driver preferences and, for types 1 and 3, starts TrackingService through
 * startWakefulService, which holds a wake lock until the service completes the wakeful intent. It
 * then asks the database whether any trip or attendance rows remain and, if so, starts
 * OfflineService. Any exception in these steps is only printed.
 */
package in.veldelia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import in.veldelia.util.OfflineService;

public class AutostartReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        DatabaseHandler databaseAdapter = MainApplication.getDatabaseAdapter();

        SharedPreferences prefs =
                context.getSharedPreferences(
                        context.getResources().getString(R.string.driver_preference), Context.MODE_PRIVATE);
        // An unset preference reads as 0, which is neither 1 nor 3, so no tracking starts.
        int currentTripType = prefs.getInt(context.getResources().getString(R.string.pre_currnt_trip_type), 0);
        Log.d("AutostartReceiver","currentTripType:"+currentTripType);
        try {

            if (currentTripType == 1 || currentTripType == 3) {
                Log.d("AutostartReceiver","TRUE");
                Intent i = new Intent(context, TrackingService.class);
                startWakefulService(context, i);
            }


            // checkRecord is true when device_trip_attendance or device_trip holds at least one
            // row.
            boolean hasRecords = databaseAdapter.checkRecord();
            Log.d("Flag", " = " + hasRecords);
            if (hasRecords) {
                Intent mIntent = new Intent(context, OfflineService.class);
                context.startService(mIntent);
            }


        }catch (Exception e){
            e.printStackTrace();
        }



    }
}
