/*
 * Maps a user account record from a JSON reply through Jackson into 26 private fields, each bound
 * to its JSON key and exposed by a plain getter and setter. Almost every value, including
 * coordinates, limits and zoom, is held as a String, so callers parse what they need.
 * expirationtime and token are typed Object and keep whatever JSON type arrives. Unknown keys are
 * ignored, and toString joins all 26 fields under the label ResultItem.
 */
package in.veldelia.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Keys not declared here are skipped instead of failing the read; keys that are missing leave
 * their fields null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {

	@JsonProperty("gid")
    private String gid;

	/**
	 * Typed Object, so Jackson stores whatever the JSON holds here: null, a String, a Number, a
	 * Boolean, or a Map or List for nested values; callers must check the runtime type before
	 * casting.
	 */
	@JsonProperty("expirationtime")
    private Object expirationtime;

	@JsonProperty("timezone")
    private String timezone;

	/**
	 * Latitude and longitude are Strings; a numeric JSON value such as 12.97 is read as the text
	 * "12.97", and turning it into a number is up to the caller.
	 */
	@JsonProperty("latitude")
    private String latitude;

	/**
	 * admin, readonly, devicereadonly, disabled and twelvehourformat are Strings too, so a JSON
	 * true for any of them arrives as the text "true" and must be compared as text.
	 */
	@JsonProperty("admin")
    private String admin;

	@JsonProperty("uid")
    private String uid;

	@JsonProperty("readonly")
    private String readonly;

	@JsonProperty("coordinateformat")
    private String coordinateformat;

	@JsonProperty("devicereadonly")
    private String devicereadonly;

	@JsonProperty("disabled")
    private String disabled;

	@JsonProperty("id")
    private String id;

	@JsonProperty("map")
    private String map;

	@JsonProperty("email")
    private String email;

	@JsonProperty("distanceunit")
    private String distanceunit;

	/**
	 * devicelimit, userlimit and zoom are text as well; a JSON 10 arrives as "10" and needs
	 * parsing before any numeric comparison.
	 */
	@JsonProperty("devicelimit")
    private String devicelimit;

	@JsonProperty("longitude")
    private String longitude;

	/**
	 * salt and hashedpassword are stored exactly as received, with no hashing or checking done in
	 * this class.
	 */
	@JsonProperty("salt")
    private String salt;

	@JsonProperty("speedunit")
    private String speedunit;

	@JsonProperty("zoom")
    private String zoom;

	/**
	 * Also typed Object; see expirationtime for the types it can hold.
	 */
	@JsonProperty("token")
    private Object token;

	@JsonProperty("phone")
    private String phone;

	@JsonProperty("name")
    private String name;

	@JsonProperty("twelvehourformat")
    private String twelvehourformat;

	/**
	 * attributes is one String and is not parsed into a map here.
	 */
	@JsonProperty("attributes")
    private String attributes;

	@JsonProperty("hashedpassword")
    private String hashedpassword;

	@JsonProperty("userlimit")
    private String userlimit;

	public void setGid(String gid){
		this.gid = gid;
	}

	public String getGid(){
		return gid;
	}

	public void setExpirationtime(Object expirationtime){
		this.expirationtime = expirationtime;
	}

	public Object getExpirationtime(){
		return expirationtime;
	}

	public void setTimezone(String timezone){
		this.timezone = timezone;
	}

	public String getTimezone(){
		return timezone;
	}

	public void setLatitude(String latitude){
		this.latitude = latitude;
	}

	public String getLatitude(){
		return latitude;
	}

	public void setAdmin(String admin){
		this.admin = admin;
	}

	public String getAdmin(){
		return admin;
	}

	public void setUid(String uid){
		this.uid = uid;
	}

	public String getUid(){
		return uid;
	}

	public void setReadonly(String readonly){
		this.readonly = readonly;
	}

	public String getReadonly(){
		return readonly;
	}

	public void setCoordinateformat(String coordinateformat){
		this.coordinateformat = coordinateformat;
	}

	public String getCoordinateformat(){
		return coordinateformat;
	}

	public void setDevicereadonly(String devicereadonly){
		this.devicereadonly = devicereadonly;
	}

	public String getDevicereadonly(){
		return devicereadonly;
	}

	public void setDisabled(String disabled){
		this.disabled = disabled;
	}

	public String getDisabled(){
		return disabled;
	}

	public void setId(String id){
		this.id = id;
	}

	public String getId(){
		return id;
	}

	public void setMap(String map){
		this.map = map;
	}

	public String getMap(){
		return map;
	}

	public void setEmail(String email){
		this.email = email;
	}

	public String getEmail(){
		return email;
	}

	public void setDistanceunit(String distanceunit){
		this.distanceunit = distanceunit;
	}

	public String getDistanceunit(){
		return distanceunit;
	}

	public void setDevicelimit(String devicelimit){
		this.devicelimit = devicelimit;
	}

	public String getDevicelimit(){
		return devicelimit;
	}

	public void setLongitude(String longitude){
		this.longitude = longitude;
	}

	public String getLongitude(){
		return longitude;
	}

	public void setSalt(String salt){
		this.salt = salt;
	}

	public String getSalt(){
		return salt;
	}

	public void setSpeedunit(String speedunit){
		this.speedunit = speedunit;
	}

	public String getSpeedunit(){
		return speedunit;
	}

	public void setZoom(String zoom){
		this.zoom = zoom;
	}

	public String getZoom(){
		return zoom;
	}

	public void setToken(Object token){
		this.token = token;
	}

	public Object getToken(){
		return token;
	}

	public void setPhone(String phone){
		this.phone = phone;
	}

	public String getPhone(){
		return phone;
	}

	public void setName(String name){
		this.name = name;
	}

	public String getName(){
		return name;
	}

	public void setTwelvehourformat(String twelvehourformat){
		this.twelvehourformat = twelvehourformat;
	}

	public String getTwelvehourformat(){
		return twelvehourformat;
	}

	public void setAttributes(String attributes){
		this.attributes = attributes;
	}

	public String getAttributes(){
		return attributes;
	}

	public void setHashedpassword(String hashedpassword){
		this.hashedpassword = hashedpassword;
	}

	public String getHashedpassword(){
		return hashedpassword;
	}

	public void setUserlimit(String userlimit){
		this.userlimit = userlimit;
	}

	public String getUserlimit(){
		return userlimit;
	}

	/**
	 * Concatenates every field in declaration order; Object fields print through their own
	 * toString, and null prints as null.
	 */
	@Override
 	public String toString(){
		return 
			"ResultItem{" + 
			"gid = '" + gid + '\'' + 
			",expirationtime = '" + expirationtime + '\'' + 
			",timezone = '" + timezone + '\'' + 
			",latitude = '" + latitude + '\'' + 
			",admin = '" + admin + '\'' + 
			",uid = '" + uid + '\'' + 
			",readonly = '" + readonly + '\'' + 
			",coordinateformat = '" + coordinateformat + '\'' + 
			",devicereadonly = '" + devicereadonly + '\'' + 
			",disabled = '" + disabled + '\'' + 
			",id = '" + id + '\'' + 
			",map = '" + map + '\'' + 
			",email = '" + email + '\'' + 
			",distanceunit = '" + distanceunit + '\'' + 
			",devicelimit = '" + devicelimit + '\'' + 
			",longitude = '" + longitude + '\'' + 
			",salt = '" + salt + '\'' + 
			",speedunit = '" + speedunit + '\'' + 
			",zoom = '" + zoom + '\'' + 
			",token = '" + token + '\'' + 
			",phone = '" + phone + '\'' + 
			",name = '" + name + '\'' + 
			",twelvehourformat = '" + twelvehourformat + '\'' + 
			",attributes = '" + attributes + '\'' + 
			",hashedpassword = '" + hashedpassword + '\'' + 
			",userlimit = '" + userlimit + '\'' + 
			"}";
		}
}
