/*
 * Holds one favourite point's name and integer latitude and longitude in public fields.
 */
package com.cyvinor.transport.transporturban.dbmain;

public class FavPoint {

	public String pointName;
	public int pointLat;
	public int pointLong;
	public int id;

	public FavPoint(String newName, int newLat, int newLong) {

		pointName = newName;
		pointLat = newLat;
		pointLong = newLong;
	}

}
