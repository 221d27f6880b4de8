package com.talnotix.tucore.utils;

public class Constants {
    public static String URL_GET_METADATA = "http://www.transit-api.example/api/metadata-get.php";
    public static String URL_GET_ITINERARIES = "http://www.transit-api.example/api/itineraries-get.php";
    // Placeholder: the key of the reverse geocoding service is not part of the app.
    public static String KEY_MAPQUEST = "YOUR_MAPQUEST_KEY";
}
