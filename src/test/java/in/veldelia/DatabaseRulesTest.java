/*
 * Checks DatabaseHandler's rules directly, without the screens. Trip and attendance inserts skip
 * duplicates, updates are refused once a trip has ended, and the JSON sent for upload is checked.
 * checkRecord must see rows in either table, and queries must share one open handle. The tables
 * must survive both a first start and an upgrade under two journal modes. Before each test, the
 * server's students are stored locally, so attendance inserts have students to copy. restart
 * simulates a new process by closing the database, clearing its singleton and calling app.onCreate
 * again.
 */
package in.veldelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import in.veldelia.util.GetDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSQLiteConnection;

public class DatabaseRulesTest extends AppTestBase {
    private static final String DAY = "2026-01-05";
    /**
     * Epoch milliseconds that format in UTC as 07:30:00 and 09:45:00 on DAY; END is 2 h 15 min
     * after START.
     */
    private static final long START = 1767598200000L;
    private static final long END = 1767606300000L;

    @Before
    public void storeStudents() {
        for (Map<String, Object> s : server.students()) {
            db().insertStudentData((String) s.get("child_id"), (Integer) s.get("sorder"), (String) s.get("fname"),
                    (String) s.get("mname"), (String) s.get("sname"), (String) s.get("trip_type"));
        }
    }

    @Test
    public void insertTripAddsOneRowPerDayTypeAndTripType() {
        // Five inserts but four rows: the second call repeats the first call's day, type and trip
        // type, so it adds nothing.
        db().insertTrip(START, START, 1, 1, START, "1", DAY);
        db().insertTrip(START, START, 1, 1, START, "1", DAY);
        db().insertTrip(START, START, 1, 2, START, "1", DAY);
        db().insertTrip(START, START, 1, 1, START, "2", DAY);
        db().insertTrip(START, START, 1, 1, START, "1", "2026-01-06");
        assertEquals(List.of("2026-01-05/1/1", "2026-01-05/1/2", "2026-01-05/2/1", "2026-01-06/1/1"),
                columns(db().getAllTrip(), "trip_date", "type", "trip_type"));
    }

    @Test
    public void insertAttendanceStudentAddsOneRowPerStudentOfTheTripOnce() {
        // Each call adds rows only for students whose trip type matches the last argument. Trip
        // type "1" covers 501, 502, 503 and 505, and "2" covers 504 and 506. Repeated calls add
        // nothing, so five calls leave ten rows.
        db().insertAttendanceStudent(0, 1, 1, DAY, START, "1");
        db().insertAttendanceStudent(0, 1, 1, DAY, START, "1");
        db().insertAttendanceStudent(0, 1, 2, DAY, START, "2");
        db().insertAttendanceStudent(0, 2, 1, DAY, START, "1");
        db().insertAttendanceStudent(0, 2, 1, DAY, START, "1");
        assertEquals(List.of("501/1/1", "501/2/1", "502/1/1", "502/2/1", "503/1/1", "503/2/1", "504/1/2", "505/1/1", "505/2/1", "506/1/2"),
                columns(db().getAllAttendance(), "devicestudentid", "ttype", "trip_count"));
    }

    @Test
    public void updateAttendanceIsRefusedOnceTheTripEnded() {
        db().insertTrip(START, START, 1, 1, START, "1", DAY);
        int dtid = db().getTripId();
        db().insertTrip(START, START, 2, 1, START, "2", DAY);
        db().insertAttendanceStudent(0, 1, 1, DAY, START, "1");
        db().triptype(1, 1);
        // Sets the row with dtaid 2 to attendance 1 while the trip runs.
        db().updateAttendance(1, 2, DAY);
        assertEquals(List.of("1/0", "2/1", "3/0", "4/0"), columns(db().getAllAttendance(), "dtaid", "attendance"));
        // Status 2 ends the first trip, so the next update leaves every mark unchanged.
        db().tripUpdate(END, 2, dtid);
        db().updateAttendance(0, 2, DAY);
        assertEquals(List.of("1/0", "2/1", "3/0", "4/0"), columns(db().getAllAttendance(), "dtaid", "attendance"));
    }

    @Test
    public void jsonCarriesTheRowsAsSent() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        MainApplication.setDriverDeviceId("17");
        GetDatabase json = new GetDatabase();
        // With no rows, both builders produce an empty object.
        assertEquals("{}", json.getTripToJson(json.getAllTrip(db())).toString());
        assertEquals("{}", json.getAttendanceToJson(json.getAttendanceStudentList(db())).toString());
        db().insertTrip(START, START, 1, 2, START, "1", DAY);
        db().tripUpdate(END, 2, db().getTripId());
        db().insertAttendanceStudent(0, 2, 1, DAY, START, "1");
        JSONObject trips = json.getTripToJson(json.getAllTrip(db()));
        assertEquals("{\"result\":[{\"deviceid\":\"17\",\"start_date\":\"2026-01-05 07:30:00\",\"end_date\":\"2026-01-05 09:45:00\","
                + "\"status\":\"2\",\"type\":\"2\",\"trip_type\":\"1\"}]}", trips.toString());
        JSONObject marks = json.getAttendanceToJson(json.getAttendanceStudentList(db()));
        // Four entries: one per student of trip type "1", each tagged with device id 17.
        assertEquals(4, marks.getJSONArray("result").length());
        assertEquals("{\"deviceid\":\"17\",\"devicestudentid\":\"501\",\"attendance\":\"0\",\"ttype\":\"2\",\"trip_count\":\"1\","
                + "\"adate\":\"2026-01-05\",\"trip_type\":\"1\"}", marks.getJSONArray("result").get(0).toString());
    }

    @Test
    public void checkRecordSeesRowsInEitherTable() {
        assertFalse(db().checkRecord());
        db().insertTrip(START, START, 1, 1, START, "1", DAY);
        assertTrue(db().checkRecord());
        db().insertAttendanceStudent(0, 1, 1, DAY, START, "1");
        // Deleting trips alone leaves the attendance row, so checkRecord still sees data.
        db().deleteAllTrip();
        assertTrue(db().checkRecord());
        db().deleteAllTripAttendance();
        assertFalse(db().checkRecord());
    }

    @Test
    public void queriesShareOneOpenHandle() {
        HashSet<SQLiteDatabase> handles = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            // Collected across three calls; once closed handles are dropped, exactly one open
            // handle must remain.
            handles.add(db().getWritableDatabase());
            db().checkRecord();
        }
        handles.removeIf(handle -> !handle.isOpen());
        assertEquals(1, handles.size());
    }

    @Test
    public void firstStartAndUpgradeKeepTheAssetTablesInThePhonesJournalModes() throws Exception {
        for (String mode : new String[]{"TRUNCATE", "WAL"}) {
            ShadowSQLiteConnection.setDefaultJournalMode(mode);
            // Deletes the database files, so the asset tables are installed again under the
            // current journal mode.
            restart(true);
            db().insertTrip(START, START, 1, 1, START, "1", DAY);
            assertEquals(mode, List.of(DAY), columns(db().getAllTrip(), "trip_date"));
            // Changing the stored version makes the next restart take the upgrade path.
            db().getWritableDatabase().setVersion(2);
            restart(false);
            db().insertTrip(START, START, 1, 1, START, "1", DAY);
            assertEquals(mode, List.of(DAY), columns(db().getAllTrip(), "trip_date"));
        }
    }

    /** Starts the app again as a new process would; fresh: as first installed. */
    private void restart(boolean fresh) throws Exception {
        db().close();
        Field instance = DatabaseHandler.class.getDeclaredField("mDBConnection");
        instance.setAccessible(true);
        instance.set(null, null);
        File[] files = app.getDatabasePath("SSA.sqlite").getParentFile().listFiles();
        for (int i = 0; fresh && i < files.length; i++) {
            files[i].delete();
        }
        app.onCreate();
    }
}
