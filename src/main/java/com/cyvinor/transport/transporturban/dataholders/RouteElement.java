package com.cyvinor.transport.transporturban.dataholders;

/**
 * One stop of a computed route: the station id and position, the colour of the leg that leads
 * into it (text for Color.parseColor), and whether the traveller changes line there.
 */
public class RouteElement {

	String latitude;
	String longitude;
	int id;
	String color;
	boolean changePoint;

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
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public boolean isChangePoint() {
		return changePoint;
	}
	public void setChangePoint(boolean changePoint) {
		this.changePoint = changePoint;
	}

}
