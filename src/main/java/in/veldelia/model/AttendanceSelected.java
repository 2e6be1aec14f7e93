/*
 * Pairs a list position with a string id, both public fields with no accessors.
 */
package in.veldelia.model;

public class AttendanceSelected {
    public int position;
    public String id;

}
