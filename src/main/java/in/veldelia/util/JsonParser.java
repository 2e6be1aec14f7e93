/*
 * Turns JSON text into model objects using a single Jackson ObjectMapper per parser. One method
 * reads a single Driver object, and the others read a JSON array into a list of the given model
 * type. Any parse or mapping failure is printed and returned to the caller as null, so callers
 * must check for null before using the result.
 */
package in.veldelia.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import in.veldelia.model.Children;
import in.veldelia.model.Commission;
import in.veldelia.model.Driver;
import in.veldelia.model.Student;
import in.veldelia.model.User;

import java.util.ArrayList;
import java.util.List;

public class JsonParser {
    private static String TAG = JsonParser.class.getSimpleName();
    /**
     * The mapper is built once in the constructor and reused for every call.
     */
    private ObjectMapper mapper;

    public JsonParser() {
        mapper = new ObjectMapper();
    }

    public Driver getDriverDetails(String driverString) {
        try {
            return mapper.readValue(driverString, Driver.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public ArrayList<Student> getStudents(String studentString) {
        try {
            // For List, Jackson builds an ArrayList, which matches the declared return type. A
            // JSON object where an array is expected fails and yields null.
            return mapper.readValue(studentString, mapper.getTypeFactory().constructCollectionType(List.class, Student.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public ArrayList<Children> getChildren(String childrenString) {
        try {
            return mapper.readValue(childrenString, mapper.getTypeFactory().constructCollectionType(List.class, Children.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public ArrayList<User> getSOSContact(String sosString) {
        try {
            return mapper.readValue(sosString, mapper.getTypeFactory().constructCollectionType(List.class, User.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public ArrayList<Commission> getCommission(String commissionString) {
        try {
            return mapper.readValue(commissionString, mapper.getTypeFactory().constructCollectionType(List.class, Commission.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
