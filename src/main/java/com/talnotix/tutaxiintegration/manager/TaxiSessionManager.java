/*
 * Holds one shared session per process: a token persisted in private SharedPreferences, and client
 * identity values derived once from the device's Android ID. getInstance creates the object on its
 * first call; later calls return that object and ignore their context. isLoggedIn only checks
 * whether a non-empty token has been saved.
 */
package com.talnotix.tutaxiintegration.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

public class TaxiSessionManager
{
    private SharedPreferences taxiPrefs;
    private SharedPreferences.Editor taxiPrefsEditor;
    private final String TAXI_REGISTER_PREFS = "taxiRegisterPrefs";
    private final String TAXI_TOKEN = "taxiToken"; //token string

    private String udid;
    private String name;
    private String surname;
    private String email;
    private String password;
    private String phone;

    private static TaxiSessionManager mInstance;

    public static TaxiSessionManager getInstance(Context context)
    {
        if (null == mInstance)
            mInstance = new TaxiSessionManager(context);
        return mInstance;
    }

    private TaxiSessionManager(Context context)
    {
        init(context);
    }

    private void init(Context context)
    {
        taxiPrefs = context.getSharedPreferences(TAXI_REGISTER_PREFS,Context.MODE_PRIVATE);

        udid = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
        name = "Client";
        surname = "Example Taxi";
        email = udid + "_client@taxi.example";//fake email
        password = "0000";// simple password
        // Keeps only the digits of the Android ID and prefixes TU. parseLong drops leading zeros,
        // so an ID "0a1b2c" gives digits "012" and phone "TU12".
        phone = "TU"+ Long.parseLong(udid.replaceAll("\\D", ""));

    }

    public void saveToken(String token)
    {
        if (taxiPrefs != null)
        {
            taxiPrefsEditor = taxiPrefs.edit();
            taxiPrefsEditor.putString(TAXI_TOKEN,token).apply();
        }
    }

    public String getToken()
    {
        // An empty string stands for no token, both when nothing was saved and when prefs are
        // missing.
        return taxiPrefs != null ? taxiPrefs.getString(TAXI_TOKEN,"") : "";
    }

    public boolean isLoggedIn()
    {
        return getToken().length() > 0;
    }


    public String getId()
    {
        return udid;
    }

    public String getName()
    {
        return name;
    }
    public String getSurname() { return surname; }

    public String getEmail()
    {
        return email;
    }
    public String getPassword()
    {
        return password;
    }
    public String getPhone()
    {
        return phone;
    }
}
