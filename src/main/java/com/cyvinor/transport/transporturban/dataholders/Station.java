package com.cyvinor.transport.transporturban.dataholders;

/**
 * One station of the stations list. Coordinates are decimal degrees held as text, and the type
 * is "a" (bus), "t" (tram), "m" (metro) or "x" (mixed). The stations list carries no name, so
 * getName stays null.
 */
public class Station {

	String latitude;
	String longitude;
	int id;
	String type;
	String name;

	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}

}
