/*
 * Plain data holder for one computed route: each text field has a setter, and some have a getter.
 * The stop list is created once and handed out by reference, so adding to the list from
 * getElements changes the route itself.
 */
package com.cyvinor.transport.transporturban.dataholders;

import java.util.ArrayList;

/**
 * One computed route: its texts as the server sent them, and its stops, which the parser appends
 * to the list that getElements returns.
 */
public class Route {

	String colors;
	String distance;
	String duration;
	String fullInfo;
	String fullInfoPlain;
	String info;
	String link;
	/**
	 * Created with the route, so getElements never returns null, even for a route with no stops.
	 */
	ArrayList<RouteElement> elements = new ArrayList<RouteElement>();

	public void setColors(String colors) {
		this.colors = colors;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getFullInfo() {
		return fullInfo;
	}
	public void setFullInfo(String fullInfo) {
		this.fullInfo = fullInfo;
	}
	public String getFullInfoPlain() {
		return fullInfoPlain;
	}
	public void setFullInfoPlain(String fullInfoPlain) {
		this.fullInfoPlain = fullInfoPlain;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public ArrayList<RouteElement> getElements() {
		return elements;
	}

}
