/*
 * Lets start and end buttons switch location updates and network monitoring on and off together,
 * with this activity registered as the listener for both PositionProvider and NetworkManager.
 * Position callbacks only log the latitude, and network changes are ignored.
 */
package in.veldelia.ssa;

import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import in.veldelia.NetworkManager;
import in.veldelia.Position;
import in.veldelia.PositionProvider;
import in.veldelia.R;

public class DemoActivity extends AppCompatActivity implements PositionProvider.PositionListener, NetworkManager.NetworkHandler {
    Button start, end;
    protected LocationManager locationManager;
    private PositionProvider positionProvider;
    private NetworkManager networkManager;
    private String TAG = "DemoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        start = findViewById(R.id.start);
        end = findViewById(R.id.end);

        // Both helpers get this activity as context and as callback target, so updates arrive in
        // onPositionUpdate and onNetworkUpdate.
        positionProvider = new PositionProvider(this, this);
        networkManager = new NetworkManager(this, this);

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positionProvider.startUpdates();
                networkManager.start();
            }
        });

        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positionProvider.stopUpdates();
                networkManager.stop();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops both helpers on destroy, even if end was never pressed, so neither keeps calling
        // back into a finished activity.
        positionProvider.stopUpdates();
        networkManager.stop();
        super.onDestroy();
    }

    @Override
    public void onPositionUpdate(Position position) {
        Log.d(TAG, "PositionUpdate");
        // Null positions are skipped, so only actual updates log a latitude.
        if (position != null)
            Log.w("Latituted", "" + position.getLatitude());
    }

    @Override
    public void onNetworkUpdate(boolean isOnline) {

    }
}
