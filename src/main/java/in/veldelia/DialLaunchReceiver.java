package in.veldelia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import in.veldelia.ssa.SplashScreenActivity;

/**
 * Opens the app at SplashScreenActivity when the outgoing number equals LAUNCHER_NUMBER exactly.
 */
public class DialLaunchReceiver extends BroadcastReceiver {
    private static final String LAUNCHER_NUMBER = "8722227";

    @Override
    public void onReceive(Context context, Intent intent) {

        String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        // If the outgoing call phone number matches the secret
        // launcher code then launch the app at its splash screen.
        if (phoneNumber.equals(LAUNCHER_NUMBER)) {
            // A null result cancels the outgoing call.
            setResultData(null);
            Intent launcherIntent = new Intent(context, SplashScreenActivity.class);
            // Needed because a receiver context has no task.
            launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launcherIntent);
        }
    }
}
