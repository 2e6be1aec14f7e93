/*
 * Shows the about layout and appends a space and the installed package's versionName to the text
 * already in its title view.
 */
package in.veldelia;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about);
        TextView titleView = findViewById(R.id.title);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            titleView.setText(titleView.getText() + " " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the title keeps its layout text and the error is only
            // logged.
            Log.w(AboutActivity.class.getSimpleName(), e);
        }

    }
}
