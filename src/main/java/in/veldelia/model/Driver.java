/*
 * Maps a driver record from a JSON reply through Jackson: identity and contact strings, a position
 * id, time and lastupdate kept as text, a school name, and a nested Safardata value holding four
 * boolean flags. Each plain field is bound by @JsonProperty to its JSON key, and unknown keys are
 * ignored. The nested object is held by reference, so getSafardata returns the same instance that
 * was set.
 */
package in.veldelia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Driver {

    /**
     * Bound to the key "school_name"; its accessors are getSchoolName and setSchoolName rather
     * than names built from the field.
     */
    @JsonProperty("school_name")
    private String schoolname;


    /**
     * Kept as one String; any structure inside it is not parsed here.
     */
    @JsonProperty("attributes")
    private String attributes;

    @JsonProperty("uniqueid")
    private String uniqueid;

    @JsonProperty("phone")
    private String phone;

    @JsonProperty("positionid")
    private String positionid;

    @JsonProperty("profile")
    private String profile;

    @JsonProperty("name")
    private String name;

    /**
     * time and lastupdate stay as the raw strings from the reply; no date parsing happens in this
     * class.
     */
    @JsonProperty("time")
    private String time;

    @JsonProperty("groupid")
    private String groupid;

    @JsonProperty("contact")
    private String contact;

    @JsonProperty("model")
    private String model;

    /**
     * This id is a String, unlike the int did on Children and Student.
     */
    @JsonProperty("id")
    private String id;

    @JsonProperty("lastupdate")
    private String lastupdate;

    @JsonProperty("category")
    private String category;

    @JsonIgnoreProperties("safardata")
    private Safardata safardata;

    public void setSafardata(Safardata safardata) {
        this.safardata = safardata;
    }

    public Safardata getSafardata() {
        return safardata;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setPositionid(String positionid) {
        this.positionid = positionid;
    }

    public String getPositionid() {
        return positionid;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getContact() {
        return contact;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public String getAttributes() {
        return attributes;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setLastupdate(String lastupdate) {
        this.lastupdate = lastupdate;
    }

    public String getLastupdate() {
        return lastupdate;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public void setUniqueid(String uniqueid) {
        this.uniqueid = uniqueid;
    }

    public String getUniqueid() {
        return uniqueid;
    }

    public String getSchoolName() {
        return schoolname;
    }

    public void setSchoolName(String schoolname) {
        this.schoolname = schoolname;
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing Driver instance; its four
     * flags default to false until set.
     */
    public class Safardata {

        /**
         * Each flag is bound to a key of the form safarN_STOH or safarN_HTOS with N of 1 or 2; the
         * Java names drop the underscore.
         */
        @JsonProperty("safar1_STOH")
        private boolean safar1STOH;

        @JsonProperty("safar2_STOH")
        private boolean safar2STOH;


        @JsonProperty("safar1_HTOS")
        private boolean safar1HTOS;

        @JsonProperty("safar2_HTOS")
        private boolean safar2HTOS;

        /**
         * The boolean getters use the is prefix, as in isSafar2STOH.
         */
        public void setSafar2STOH(boolean safar2STOH) {
            this.safar2STOH = safar2STOH;
        }

        public boolean isSafar2STOH() {
            return safar2STOH;
        }

        public void setSafar1HTOS(boolean safar1HTOS) {
            this.safar1HTOS = safar1HTOS;
        }

        public boolean isSafar1HTOS() {
            return safar1HTOS;
        }

        public void setSafar1STOH(boolean safar1STOH) {
            this.safar1STOH = safar1STOH;
        }

        public boolean isSafar1STOH() {
            return safar1STOH;
        }

        public void setSafar2HTOS(boolean safar2HTOS) {
            this.safar2HTOS = safar2HTOS;
        }

        public boolean isSafar2HTOS() {
            return safar2HTOS;
        }
    }
}
