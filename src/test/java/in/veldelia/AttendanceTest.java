/*
 * Checks, through the Home screens, which students the attendance list shows for a running trip
 * and how taps on a row change the stored mark. click and tap press views the way a user would.
 * names and mark read the results back from the list rows and from the local attendance table.
 */
package in.veldelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import in.veldelia.ssa.HomeActivity;
import in.veldelia.ssa.TripFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AttendanceTest extends AppTestBase {

    @Test
    public void runningTripListsTodaysStudentsAndTapsMarkThem() {
        // Fixes the local clock at noon before login, so the trip screens see a known time of day.
        useLocalHour(12);
        HomeActivity home = startHome().get();
        click(home, R.id.start_trip1);
        List<View> rows = rows(home);
        assertEquals(List.of("Anil Kumar Sample", "Bela Ramesh Example", "Chirag Mohan Placeholder", "Esha Nilesh Mockford"), names(rows));
        View bela = rows.get(1);
        // Taps toggle the stored mark: first to 1, then back to 0, and the third tap leaves
        // student 502 marked.
        tap(bela);
        assertEquals("1", mark("502"));
        assertTrue(((CheckBox) bela.findViewById(R.id.chkStudent)).isChecked());
        tap(bela);
        assertEquals("0", mark("502"));
        assertFalse(((CheckBox) bela.findViewById(R.id.chkStudent)).isChecked());
        tap(bela);

        // A null active network puts the app offline before the trip ends.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.onBackPressed();
        click(home, R.id.end_trip1);
        tap(bela);
        // A tap after the trip has ended leaves the stored mark at 1.
        assertEquals("1", mark("502"));
    }

    @Test
    public void mainTrip2ListsOnlyItsStudents() {
        useLocalHour(12);
        HomeActivity home = startHome().get();
        // Selects the second main trip before starting, so only that trip's students are listed.
        click(home, R.id.btnMainTripSecond);
        click(home, R.id.start_trip1);
        assertEquals(List.of("Diya Suresh Fictional", "Farhan Iqbal Dummy"), names(rows(home)));
    }

    private static void click(HomeActivity home, int id) {
        // Idles first, so any pending fragment change has run before the view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((TripFragment) home.currentFragment()).requireView().findViewById(id).performClick();
    }

    private static List<String> names(List<View> rows) {
        List<String> names = new ArrayList<>();
        for (View row : rows) {
            names.add(((TextView) row.findViewById(R.id.tvSname)).getText().toString());
        }
        return names;
    }

    private static void tap(View row) {
        row.findViewById(R.id.rlSingleStudentList).performClick();
    }

    /**
     * Returns the attendance value of the first row with that student id, or null if none exists;
     * try-with-resources closes the cursor.
     */
    private static String mark(String childId) {
        try (Cursor c = MainApplication.getDatabaseAdapter().getAllAttendance()) {
            while (c.moveToNext()) {
                if (childId.equals(c.getString(c.getColumnIndexOrThrow("devicestudentid")))) {
                    return c.getString(c.getColumnIndexOrThrow("attendance"));
                }
            }
        }
        return null;
    }
}
