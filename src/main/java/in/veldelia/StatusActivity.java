/*
 * Keeps a static, capped log of timestamped status lines that any code can append to with
 * addMessage, and shows it as a plain list while the activity is open. Because the list and
 * adapter are static, messages survive activity restarts but not process death, and an open screen
 * refreshes as lines arrive.
 */
package in.veldelia;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Lists what tracking and the offline upload did in this process, newest first.
 */
public class StatusActivity extends AppCompatActivity {
    private static final int LIMIT = 50;
    private static final LinkedList<String> messages = new LinkedList<>();
    private static ArrayAdapter<String> adapter;

    public static void addMessage(String message) {
        // The newest line goes to the front, prefixed with the local time as HH:mm:ss.
        messages.addFirst(new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date()) + " - " + message);
        // Keeps at most LIMIT lines: adding the 51st message drops the oldest.
        if (messages.size() > LIMIT) {
            messages.removeLast();
        }
        // Null when no status screen is open; the list still records the message.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.status);
        ListView listView = new ListView(this);
        // The adapter wraps the shared list itself, so lines added later show after
        // notifyDataSetChanged.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, messages);
        listView.setAdapter(adapter);
        setContentView(listView);
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference so a closed activity is no longer held or notified.
        adapter = null;
        super.onDestroy();
    }
}
