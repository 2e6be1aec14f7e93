/*
 * Moves local SQLite data between cursors, model objects and upload JSON. The reader methods turn
 * DatabaseHandler cursors for students, trips and attendance into model lists. The two to-Json
 * builders turn trip and attendance lists into a body of the form {"result": [...]} and stamp each
 * entry with the driver's device id from MainApplication. The readers pick columns by name, so
 * they depend on the cursors exposing exactly those names. Each reader closes its cursor and
 * returns an empty list when the cursor is null or has no rows.
 */
package in.veldelia.util;

import android.database.Cursor;
import android.util.Log;

import in.veldelia.DatabaseHandler;
import in.veldelia.MainApplication;
import in.veldelia.model.Attendance;
import in.veldelia.model.Student;
import in.veldelia.model.Trip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDatabase {

    /**
     * Each attendance becomes one object whose numeric fields are sent as strings. An empty list
     * yields an empty object with no result key, because result is only put inside the loop.
     */
    public JSONObject getAttendanceToJson(ArrayList<Attendance> attendanceList) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < attendanceList.size(); i++) {
            JSONObject json = new JSONObject();
            try {
                json.put("deviceid", MainApplication.getInstance().getDriverDeviceId());
                json.put("devicestudentid", attendanceList.get(i).getDevicestudentid());
                json.put("attendance", String.valueOf(attendanceList.get(i).getAttendance()));
                json.put("ttype", String.valueOf(attendanceList.get(i).getTtype()));
                json.put("trip_count", String.valueOf(attendanceList.get(i).getTripCount()));
                json.put("adate", attendanceList.get(i).getaDate());
                json.put("trip_type", attendanceList.get(i).getTrip_type());
                jsonArray.put(json);
                // Putting the same array again on each pass does no harm, since the key ends up
                // mapped to the one array that holds every entry.
                jsonObject.put("result", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d("JSONArrayAttendance", jsonObject + "");
        return jsonObject;
    }

    /**
     * Reads each trip's stored start and end values as epoch milliseconds and formats them as
     * yyyy-MM-dd HH:mm:ss in the device's default time zone. For example, 0 becomes 1970-01-01
     * 00:00:00 on a UTC device.
     */
    public JSONObject getTripToJson(ArrayList<Trip> tripList) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < tripList.size(); i++) {
            JSONObject json = new JSONObject();
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                // A start date that is not a decimal number throws NumberFormatException, which
                // the JSONException handler does not catch, so the exception leaves this method.
                long startMillis = Long.parseLong(tripList.get(i).getStartDate());
                String postStartDate = sdf.format(new Date(startMillis));
                // a trip without a stored end date falls back to its start date
                String endDate = tripList.get(i).getEndDate();
                long endMillis = Long.parseLong(endDate != null && !endDate.isEmpty() ? endDate : tripList.get(i).getStartDate());
                String postEndDate = sdf.format(new Date(endMillis));
                json.put("deviceid", MainApplication.getInstance().getDriverDeviceId());
                json.put("start_date", postStartDate);
                json.put("end_date", postEndDate);
                json.put("status", String.valueOf(tripList.get(i).getStatus()));
                json.put("type", String.valueOf(tripList.get(i).getType()));
                json.put("trip_type", String.valueOf(tripList.get(i).getTrip_type()));
                jsonArray.put(json);
                jsonObject.put("result", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d("JSON Array Trip", jsonObject + "");
        return jsonObject;
    }

    /**
     * Only the four name and id columns are copied into each Student.
     */
    public ArrayList<Student> getAllData(DatabaseHandler databaseHandler) {
        Cursor cursor = databaseHandler.getAllData();
        ArrayList<Student> studentArrayList = new ArrayList<>();
        if (cursor != null) {
            // moveToNext starts before the first row, so the loop visits each row once and returns
            // false straight away on an empty cursor.
            while (cursor.moveToNext()) {
                Student student = new Student();
                student.setFname(cursor.getString(cursor.getColumnIndex("fname")));
                student.setMname(cursor.getString(cursor.getColumnIndex("mname")));
                student.setSname(cursor.getString(cursor.getColumnIndex("sname")));
                student.setChildId(cursor.getString(cursor.getColumnIndex("child_id")));

                studentArrayList.add(student);
            }
            cursor.close();
        }
        return studentArrayList;
    }

    public ArrayList<Trip> getAllTrip(DatabaseHandler databaseHandler) {
        Cursor cursor = databaseHandler.getAllTrip();
        ArrayList<Trip> tripArrayList = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Trip trip = new Trip();
                trip.setStartDate(cursor.getString(cursor.getColumnIndex("start_date")));
                trip.setEndDate(cursor.getString(cursor.getColumnIndex("end_date")));
                // status and type are read as ints, while trip_type stays a string and is later
                // sent through String.valueOf unchanged.
                trip.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                trip.setType(cursor.getInt(cursor.getColumnIndex("type")));
                trip.setTrip_type(cursor.getString(cursor.getColumnIndex("trip_type")));

                tripArrayList.add(trip);
            }
            cursor.close();
        }
        return tripArrayList;
    }

    /**
     * Fills both the display names and the fields that getAttendanceToJson sends; the child_id
     * column becomes devicestudentid.
     */
    public ArrayList<Attendance> getAttendanceStudentList(DatabaseHandler databaseHandler) {
        Cursor cursor = databaseHandler.getAttendanceStudentLists();
        ArrayList<Attendance> attendanceArrayList = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Attendance attendance = new Attendance();
                attendance.setFname(cursor.getString(cursor.getColumnIndex("fname")));
                attendance.setMname(cursor.getString(cursor.getColumnIndex("mname")));
                attendance.setSname(cursor.getString(cursor.getColumnIndex("sname")));
                attendance.setaDate(cursor.getString(cursor.getColumnIndex("adate")));
                attendance.setDevicestudentid(cursor.getString(cursor.getColumnIndex("child_id")));
                attendance.setTtype(cursor.getInt(cursor.getColumnIndex("ttype")));
                attendance.setDtaid(cursor.getInt(cursor.getColumnIndex("dtaid")));
                attendance.setAttendance(cursor.getInt(cursor.getColumnIndex("attendance")));
                attendance.setTripCount(cursor.getInt(cursor.getColumnIndex("trip_count")));
                attendance.setTrip_type(cursor.getString(cursor.getColumnIndex("trip_type")));
                attendanceArrayList.add(attendance);
            }
            cursor.close();
        }
        return attendanceArrayList;
    }

}
