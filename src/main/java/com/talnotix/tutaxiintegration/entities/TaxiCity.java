/*
 * Builds a city's taxi settings from one JSON object in the constructor, copying each key into a
 * field. Required keys are read with get calls, optional ones with opt calls and fixed defaults. A
 * parse failure is only printed, so construction never throws JSONException, and unread fields
 * keep their initializer values. toString lists every field for logging.
 */
package com.talnotix.tutaxiintegration.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class TaxiCity
{
 	private String country = "";
 	private String phone_code = "";
 	private String currency = "";
 	public String city = "";
 	public int radius = 0;
 	private int order_radius = 0;
    private double lat = 0;
    private double lng = 0;
 	public int wait_time = 15;
    private int payment_methods = 0;
 	private int taxi_type = 0;
 	private String phone = "";
 	private int time1 = 3;
 	private int time2 = 5;
 	private int time3 = 7;
 	private int time4 = 10;
 	private boolean tips = false;
    public boolean cancelNoDriver = false;
 	public boolean sms = false;
 	public int search_driver_time;
	public int switch_company_time;
	public String hideFields = "";

	public int showPayInitialDistance;
	public int messageMaxCostPayInitialDistance;
	public int searchingTime;

	public TaxiCity(JSONObject cityDetails)
	{
		// Keys are read in order, and the first missing or mistyped required key jumps to the
		// catch. Fields read earlier keep their JSON values and later ones keep defaults. For
		// example, a missing tel leaves phone empty and time1 to time4 at 3, 5, 7 and 10, while
		// search_driver_time and switch_company_time stay 0 rather than 25 and 35.
		try
		{
			country = cityDetails.getString("country");
			phone_code = cityDetails.getString("phone_code");
			currency = cityDetails.getString("currency");
			city = cityDetails.getString("city");
			radius = cityDetails.getInt("radius");
			order_radius = cityDetails.getInt("order_radius");
			lat = cityDetails.getDouble("lat");
			lng = cityDetails.getDouble("lng");
			wait_time = cityDetails.getInt("wait_time");
			payment_methods = cityDetails.getInt("payment_methods");
			taxi_type = cityDetails.getInt("taxi_type");
			phone = cityDetails.getString("tel");
			time1 = cityDetails.getInt("time1");
			time2 = cityDetails.getInt("time2");
			time3 = cityDetails.getInt("time3");
			time4 = cityDetails.getInt("time4");
			// tips and sms are true only when the value equals "1" ignoring case; any other value
			// gives false.
			tips = cityDetails.getString("tips").equalsIgnoreCase("1");
            // optString returns an empty string for a missing key, so an absent cancelNoDriver
            // gives false without ending parsing.
            cancelNoDriver = cityDetails.optString("cancelNoDriver") != null && cityDetails.optString("cancelNoDriver").equalsIgnoreCase("1");
			sms = cityDetails.getString("sms").equalsIgnoreCase("1");
			// A missing or non-numeric value falls back to 25 here and 35 on the next line.
			search_driver_time = cityDetails.optInt("search_driver_time",25);
			switch_company_time = cityDetails.optInt("switch_company_time",35);
			hideFields = cityDetails.optString("hideFields");
			showPayInitialDistance = cityDetails.getInt("showPayInitialDistance");
			messageMaxCostPayInitialDistance = cityDetails.getInt("messageMaxCostPayInitialDistance");
			searchingTime = cityDetails.getInt("searching_time_base_company");


		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "City{" +
				"country='" + country + '\'' +
				", phone_code='" + phone_code + '\'' +
				", currency='" + currency + '\'' +
				", city='" + city + '\'' +
				", radius=" + radius +
				", order_radius=" + order_radius +
				", lat=" + lat +
				", lng=" + lng +
				", wait_time=" + wait_time +
				", payment_methods=" + payment_methods +
				", taxi_type=" + taxi_type +
				", phone='" + phone + '\'' +
				", time1=" + time1 +
				", time2=" + time2 +
				", time3=" + time3 +
				", time4=" + time4 +
				", tips=" + tips +
                ", cancelNoDriver=" + cancelNoDriver +
				", sms=" + sms +
				", search_driver_time=" + search_driver_time +
				", switch_company_time=" + switch_company_time +
				", hideFields='" + hideFields + '\'' +
				", showPayInitialDistance=" + showPayInitialDistance +
				", messageMaxCostPayInitialDistance=" + messageMaxCostPayInitialDistance +
				", searching_time_base_company= " + searchingTime +
				'}';
	}
}
