/*
 * Keeps a local SQLite store of students, trips and per-student trip attendance, seeded from a
 * bundled SSA.sqlite asset instead of CREATE statements. One shared instance from
 * getDBAdapterInstance serves callers. Every query goes through the overridden
 * getWritableDatabase, which lets the helper create or upgrade the file, copies the asset in when
 * onCreate asked for it, and reuses one cached handle. Trip and attendance inserts are skipped
 * when a date-wise lookup already finds a matching row. The triptype method sets the filter that
 * updateAttendance and getAttendanceStudentList read, so it must be called before them. Methods
 * returning a Cursor leave it open for the caller to close.
 */
package in.veldelia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DatabaseHandler extends SQLiteOpenHelper {
    public static final String COL_3 = "fname";
    public static final String COL_4 = "mname";
    public static final String COL_5 = "sname";

    public static final String COL_6 = "start_date";
    public static final String COL_7 = "end_date";
    public static final String COL_8 = "status";
    public static final String COL_9 = "type";
    public static final String COl_trip_date = "trip_date";
    /**
     * COL_10 and COL_16 both name cdate; COL_10 is written into device_trip and COL_16 into
     * device_trip_attendance.
     */
    public static final String COL_10 = "cdate";
    public static final String COL_11 = "devicestudentid";
    public static final String COL_12 = "attendance";
    public static final String COL_13 = "ttype";
    public static final String COL_14 = "trip_count";
    public static final String COL_15 = "adate";
    public static final String COL_16 = "cdate";
    private static final String TABLE_TRIP_ATTENDANCE = "device_trip_attendance";
    private static final String TABLE_STUDENT = "device_student";

    private static final String DATABASE_NAME = "SSA.sqlite";

    private static final String TABLE_TRIP = "device_trip";

    /**
     * Directory of the database file with a trailing slash, set by the constructor; being static,
     * each new instance overwrites it.
     */
    private static String DB_PATH = "";

    //db Version

    private static int version_val=3;

    public static final String COL_1 = "child_id";
    public static final String COL_2 = "sorder";

    private static final int DATABASE_VERSION = 1;

    /**
     * Shared instance created on the first getDBAdapterInstance call; openDataBase reads it, so it
     * must be set before that call.
     */
    private static DatabaseHandler mDBConnection;
    /**
     * Cached handle that getWritableDatabase returns while it is open and replaces once it is
     * closed.
     */
    private SQLiteDatabase myDataBase;
    private final Context myContext;
    /**
     * Set by onCreate and cleared by getWritableDatabase after the asset copy, so one create leads
     * to one copy.
     */
    private boolean copyAsset;


    /**
     * Filter values set through triptype(); both stay 0 until it is called.
     */
    private int triptype;
    private int tttype;

    private String TAG=DatabaseHandler.class.getSimpleName();

    public DatabaseHandler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        System.out.println("DatabaseHelper Constructer version:"+version);

        this.myContext = context;
        DB_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Marks the file for the bundled asset instead of running CREATE statements.
        // getWritableDatabase copies it over the file once the helper's transaction has ended.
        copyAsset = true;

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only when the version goes up, for example from a file at 1 to version_val 3.
        if (oldVersion < newVersion) {

            db.execSQL(String.format("DROP TABLE IF EXISTS %s", TABLE_TRIP_ATTENDANCE));
            db.execSQL(String.format("DROP TABLE IF EXISTS %s", TABLE_TRIP));
            db.execSQL(String.format("DROP TABLE IF EXISTS %s", TABLE_STUDENT));
            // onCreate only sets copyAsset, so the dropped tables come back when
            // getWritableDatabase copies the asset over the file.
            this.onCreate(db);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Turning off write-ahead logging keeps committed changes in the main SSA.sqlite file
        // rather than in a separate -wal file.
        db.disableWriteAheadLogging();
    }

    public synchronized int openDataBase() throws SQLException {

        System.out.println("openDataBase");

        // Closing the old handle makes getWritableDatabase open and stamp a fresh one, since it
        // reuses myDataBase only while it is open.
        if( myDataBase != null )
        {
            System.out.println("TRUE");
            myDataBase.close();
        }

        // mDBConnection must already be set by getDBAdapterInstance, otherwise this dereferences
        // null.
        myDataBase = mDBConnection.getWritableDatabase();
        // Returns the version just stamped on the new handle, which is version_val (3).
        return myDataBase.getVersion();
    }

    @Override
    public synchronized void close() {
        // Closes both the cached direct handle and the helper's own handle.
        if(myDataBase != null)
            myDataBase.close();
        super.close();
    }

    public static synchronized DatabaseHandler getDBAdapterInstance(Context context) {


        System.out.println("getDBAdapterInstance");
        // Later calls return the same instance and ignore their context; the first caller's
        // context is the one kept.
        if(mDBConnection == null) {
            System.out.println("instanse : Null");
            mDBConnection = new DatabaseHandler(context,DATABASE_NAME, null, version_val);
        }
        return mDBConnection;
    }

    public void createDataBase() {

        boolean dbExist = checkDataBase();

        if (!dbExist) {
            // Makes the helper create the file and its directory before copyDataBase overwrites
            // the file with the asset.
            this.getReadableDatabase();
            copyDataBase();
        }

    }

    private boolean checkDataBase() {

        SQLiteDatabase checkDB = null;

        try {
            String myPath = DB_PATH + DATABASE_NAME;
            Log.d("MyPath", myPath);
            // A SQLiteException here, as for a missing or unreadable file, leaves checkDB null, so
            // the method reports that no database exists.
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e) {
            Log.d("Exception", "=" + e.getMessage());
            e.printStackTrace();
        }

        if (checkDB != null) {
            checkDB.close();
        }

        return checkDB != null;
    }

    /**
     * Every query here calls this. Each call runs the helper's create/upgrade step, then returns
     * myDataBase while it is open, else opens a handle without localized collators, stamps
     * version_val and keeps it in myDataBase.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {

        System.out.println("getWritableDatabase");
        String myPath = DB_PATH + DATABASE_NAME;

        try {
            // Runs onCreate or onUpgrade as needed; the helper's handle is separate from
            // myDataBase.
            super.getWritableDatabase();
            if (copyAsset) {
                copyDataBase();
                copyAsset = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        if (myDataBase != null && myDataBase.isOpen()) {
            return myDataBase;
        }

        // NO_LOCALIZED_COLLATORS combined with OPEN_READWRITE, whose value is 0, opens the file
        // read-write without setting up locale collators.
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        myDataBase.setVersion(version_val);
        return myDataBase;
    }

    private void copyDataBase() {

        // The helper's handle lets go of the file before it is replaced.
        super.close();
        try (InputStream myInput = myContext.getAssets().open(DATABASE_NAME)) {

            File myDirectory = new File(DB_PATH + DATABASE_NAME);
            // Any existing file is deleted so the asset's bytes replace it completely.
            if (myDirectory.exists())
                myDirectory.delete();
            String outFileName = DB_PATH + DATABASE_NAME;
            try (OutputStream myOutput = new FileOutputStream(outFileName)) {
                myOutput.flush();
                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1 KB chunks until read returns -1; a 2500-byte asset is written as
                // 1024, 1024 and 452 bytes.
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }

                myOutput.flush();
            }

        } catch (IOException e) {
            e.printStackTrace();
            // A partial copy is removed, so the open fails now and the next start copies again.
            new File(DB_PATH + DATABASE_NAME).delete();
        }
    }

    public Cursor getAllRecordTrip() {

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("SELECT * FROM " + TABLE_TRIP, null);
        // moveToFirst returns false on an empty table, but the cursor is still returned.
        if (res != null) {
            res.moveToFirst();
        }

        return res;
    }

    public boolean insertStudentData(String id, int  sorder, String fname, String mname, String sname, String vtstype) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValue = new ContentValues();
        contentValue.put(COL_1, id);
        contentValue.put(COL_2, sorder);
        contentValue.put(COL_3, fname);
        contentValue.put(COL_4, mname);
        contentValue.put(COL_5, sname);
        contentValue.put("trip_type", vtstype);

        long result = db.insert(TABLE_STUDENT, null, contentValue);
        // insert returns -1 on failure and the new row id otherwise, so true means a row was
        // added.
        return result != -1;
    }


    public void insertTrip(long start_date, long end_date, int status, int trip_type ,long cdate, String tripType, String tripDate) {

        // The duplicate check matches trip_date, the type column against trip_type and the
        // trip_type column against tripType; a match skips the insert.
        boolean data = checkDateWiseData(true, tripDate, String.valueOf(trip_type), String.valueOf(tripType));
        if(data){
          return;
        }else {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues contentValue = new ContentValues();
            contentValue.put(COL_6, start_date);
            contentValue.put(COL_7, end_date);
            contentValue.put(COL_8, status);
            contentValue.put(COL_9, trip_type);
            contentValue.put(COL_10, cdate);
            contentValue.put(COl_trip_date, tripDate);
            // The string tripType goes into the trip_type column, while the int trip_type goes
            // into the type column.
            contentValue.put("trip_type", tripType);

            db.insert(TABLE_TRIP,  null, contentValue);
        }
    }

    public void insertAttendanceStudent(int row, int attendance,int trip_count, String adate,  long cdate, String tripType){
        // The duplicate check matches adate, the ttype column against attendance and trip_count;
        // if any row matches, nothing is inserted.
        boolean data = checkDateWiseData(false, adate, String.valueOf(attendance), String.valueOf(trip_count));
        if(data){
            return;
        }else {
            try {
                SQLiteDatabase db = this.getWritableDatabase();

                // Adds one attendance row per student whose trip_type equals tripType, with
                // devicestudentid from child_id, attendance set to row and ttype set to
                // attendance; three such students give three rows.
                String query = "INSERT INTO " + TABLE_TRIP_ATTENDANCE + "(" + COL_11 + "," + COL_12 + "," + COL_13 + "," + COL_14 + "," + COL_15 + "," + COL_16 + ")" + "SELECT "+COL_1 +","+row+","+attendance+","+trip_count+","+"?" + ","+ cdate + " FROM " + TABLE_STUDENT +" WHERE trip_type =?";

                Log.d("InsertRecordAttendance", " = " + query);

                // Only adate and tripType are bound; the numeric values are written straight into
                // the SQL text.
                db.execSQL(query, new Object[]{adate, tripType});
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }



    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Clears only device_student; trips and attendance are kept.
        db.execSQL("DELETE from device_student");

    }

    public void deleteAllTrip() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + TABLE_TRIP);

    }

    public void deleteAllTripAttendance() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + TABLE_TRIP_ATTENDANCE);

    }


    public Cursor getAllData() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("select * from " + TABLE_STUDENT, null);
        return res;
    }


    public int getTripId() {

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_TRIP;

        Cursor c = db.rawQuery(selectQuery, null);
        int id = 0;

        // Yields the dtid of the last row, or 0 when device_trip is empty.
        if (c.moveToLast()) {
            int idIndex = c.getColumnIndex("dtid");

            // Starting from the last row, moveToNext fails after one pass, so the body runs once.
            do {
                id = c.getInt(idIndex);
            } while (c.moveToNext());


        }
        c.close();

        return id;

    }

    public boolean checkDateWiseData(boolean trip,String date,String type,String tripType){
        if(trip) {
            // The cursor is closed on return; the result is true when at least one row matches.
            try (Cursor data = getDateWiseData(date, type, tripType)) {
                return data.moveToNext();
            }
        }else {
            try (Cursor data = getDateWiseAttendanceData(date, type, tripType)) {
                return data.moveToNext();
            }
        }
    }


    private Cursor getDateWiseData(String date,String type, String tripType){
        SQLiteDatabase db = this.getWritableDatabase();

        String query = "select distinct "+COL_9+",trip_type from "+TABLE_TRIP+" where " +COl_trip_date + " = ?"
                +" and " +COL_9+"=? and trip_type=?";

        Cursor datas = db.rawQuery(query, new String[]{date, type, tripType});
        return datas;
    }

    private Cursor getDateWiseAttendanceData(String date,String ttype,String trip_count){
        SQLiteDatabase db = this.getWritableDatabase();

        String query = "select distinct "+COL_13+","+ COL_14 +" from "+TABLE_TRIP_ATTENDANCE+" where " +COL_15 + "=?"
                +" and " +COL_13+"=? and "+COL_14+"=?";

        Cursor datas = db.rawQuery(query, new String[]{date, ttype, trip_count});
        return datas;
    }

    public Cursor getAllTrip() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("select * from " + TABLE_TRIP, null);
        return res;
    }
    public Cursor getAllAttendance() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("select * from " + TABLE_TRIP_ATTENDANCE, null);
        return res;
    }

    public boolean checkRecord(){

        Cursor tripRecord =getAllRecordTrip();
        Cursor attendanceRecord=getAllAttendance();

        // The trip cursor is checked only if attendance is empty, and both cursors are closed
        // before returning.
        boolean found = attendanceRecord.moveToNext() || tripRecord.moveToFirst();
        tripRecord.close();
        attendanceRecord.close();
        if(found){

            Log.w(TAG, "checkRecord: Data available");
            return true;
        }else {
            Log.w(TAG, "checkRecord: Data Not available");
            return false;
        }
    }

    public Cursor getAllAttendancedate() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns one row holding the smallest adate, or NULL when the table is empty; for dates
        // stored as yyyy-MM-dd text, as getAttendanceStudentList compares them, this is the
        // earliest date.
        Cursor res = db.rawQuery("select min("+COL_15+ ") from " + TABLE_TRIP_ATTENDANCE, null);
        return res;
    }

    public Cursor getAllAttendancedatedata() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor res = db.rawQuery("select "+COL_15+" from " + TABLE_TRIP_ATTENDANCE, null);
        return res;
    }


    public void tripUpdate(long end_date, int status, int dtid){
        SQLiteDatabase db = this.getWritableDatabase();
        // end_date, status and dtid are concatenated as numbers into the statement.
        String query = "UPDATE "+TABLE_TRIP+" SET "+COL_7 +"="+end_date+","+COL_8+"="+status+ " WHERE dtid="+dtid;
        db.execSQL(query);

    }

    public void updateAttendance(int row,int  dtaid, String date){

        // The update is skipped once the trip for this date and the current filter has status 2.
        boolean data=checkDtaid(date);
        if (data){

            return;
        }else {
            SQLiteDatabase db = this.getWritableDatabase();
            // Stores row in the attendance column of the single row with this dtaid.
            String query = "UPDATE " + TABLE_TRIP_ATTENDANCE + " SET " + COL_12 + "=" + row + " WHERE dtaid=" + dtaid;

            db.execSQL(query);
        }

    }

    // True when the current trip of the given date is already finished (status 2)
    private boolean checkDtaid(String date){
        SQLiteDatabase db=this.getWritableDatabase();

        // The trip_type column is compared with the triptype field and the type column with
        // tttype; both are 0 if triptype() has not been called.
        String query="SELECT "+COL_9+ ",trip_type FROM " + TABLE_TRIP +" WHERE "+COl_trip_date +"=?" + " and trip_type='"+triptype +"' and "+COL_9+"='"+tttype+"' and "+COL_8+"=2";
        Cursor c=db.rawQuery(query,new String[]{date});
        boolean finished = c.moveToNext();
        c.close();
        return finished;
    }

    /**
     * Sets the filter pair that checkDtaid and getAttendanceStudentList use for later queries.
     */
    public void triptype(int triptype, int tttype){
        this.triptype=triptype;
        this.tttype=tttype;
    }

    public Cursor getAttendanceStudentList(){
        // Today's date in yyyy-MM-dd form, used to match the stored adate text.
        String mCurrentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

        SQLiteDatabase db = this.getWritableDatabase();
        // Joins each attendance row to its student by child_id, keeping only rows for today, the
        // triptype student filter and the tttype attendance filter.
        String query = "SELECT s."+COL_1+",s."+COL_3+",s."+COL_4+",s."+COL_5+",s.trip_type,d."+COL_15+",d."+COL_13 + ",d."+COL_12+",d."+COL_14 +",d.dtaid " +
                "FROM "+TABLE_TRIP_ATTENDANCE +" as d, " +TABLE_STUDENT+" as s "+
                "where s."+COL_1+"=d."+COL_11+ " and s.trip_type='"+triptype+"' and d."+COL_13+"='"+tttype+"' and d."+COL_15+"='"+mCurrentDate+"'";

        Cursor res = db.rawQuery(query, null);

        return res;
    }

    public Cursor getAttendanceStudentLists(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Same join as getAttendanceStudentList but without the date or trip filters, so it
        // returns every matched attendance row.
        String query = "SELECT s."+COL_1+",s."+COL_3+",s."+COL_4+",s."+COL_5+",s.trip_type,d."+COL_15+",d."+COL_13 + ",d."+COL_12+",d."+COL_14 +",d.dtaid " +
                "FROM "+TABLE_TRIP_ATTENDANCE +" as d, " +TABLE_STUDENT+" as s "+
                "where s."+COL_1+"=d."+COL_11;

        Cursor res = db.rawQuery(query, null);

        return res;
    }
}
