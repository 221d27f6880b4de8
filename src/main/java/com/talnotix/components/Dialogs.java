/*
 * Builds the main screen's alert dialogs, one static method each. Choices go to SessionManager or
 * to the map camera; the time dialog writes into TransportUrbanActivity.cal and then asks for a
 * new route. The city and time dialogs cast their context to TransportUrbanActivity, and the
 * language dialog casts it to Activity, so each must be shown from that screen.
 */
package com.talnotix.components;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.cyvinor.transport.transporturban.R;
import com.google.android.gms.maps.model.LatLng;
import com.talnotix.adapters.CitiesAdapter;
import com.talnotix.entities.City;
import com.talnotix.entities.Router;
import com.talnotix.managers.SessionManager;
import com.talnotix.maps.MapConstants;
import com.talnotix.maps.MapUtils;
import com.talnotix.transporturban.TransportUrbanActivity;
import com.talnotix.tucore.utils.CoreDialogs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The main screen's dialogs.
 */
public class Dialogs {

    /**
     * Asks for a rating in the store; "later" starts the count of app opens again.
     */
    public static void showRateAppDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.d_rate_title)
                .setMessage(R.string.d_rate_content)
                .setPositiveButton(R.string.d_rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // SessionManager is updated before the store is launched, so the update
                        // holds even when the launch fails.
                        SessionManager.clearShowRating();
                        try {
                            // With no app for the market scheme, startActivity throws
                            // ActivityNotFoundException, which is only logged, and the dialog
                            // closes.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.d_rate_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SessionManager.showLater();
                    }
                })
                .show();
    }

    /**
     * Asks to turn location on, only while it is off.
     */
    public static void showDialogEnableLocation(Activity activity) {
        if (!MapUtils.checkLocationEnabled(activity)) {
            CoreDialogs.showDialogEnableLocation(activity);
        }
    }

    /**
     * Romanian or English; a change is stored and the app restarts in that language.
     */
    public static void showDialogSelectLanguage(final Context context) {
        // Indexed by the tapped row, so R.array.languages must list its entries in this order: row
        // 0 gives "ro" and row 1 gives "en".
        final String[] codes = {"ro", "en"};
        new AlertDialog.Builder(context)
                .setTitle(R.string.d_language_title)
                .setItems(R.array.languages, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping the language already stored does nothing; with "en" stored,
                        // tapping row 1 just closes the dialog.
                        if (!codes[which].equals(SessionManager.getLanguage())) {
                            SessionManager.setLanguage(codes[which]);
                            // The language is stored first, then applied to the context, and only
                            // then is the app restarted.
                            SessionManager.changeApplicationLanguage(context, codes[which]);
                            SessionManager.restartFullApplication((Activity) context);
                        }
                    }
                })
                .show();
    }

    /**
     * Lists the cities; the picked one is brought to the centre of the map, where the camera
     * listener makes it the current city.
     */
    public static void showDialogSelectCity(final Context context, HashMap<String, Router> routers) {
        // Both lists are filled in the same loop order, so the position tapped in the
        // CitiesAdapter also indexes the matching Router, whatever order the HashMap gives.
        final ArrayList<City> cities = new ArrayList<>();
        final ArrayList<Router> cityRouters = new ArrayList<>(routers.values());
        for (Router router : cityRouters) {
            City city = new City();
            city.name = router.name;
            city.isLive = router.live;
            // A number of -1 marks a city without SMS payment.
            city.hasSMSPayment = router.sms.number != -1;
            // Only the exact text "1" counts as available; null or any other value gives false,
            // and calling equals on the constant avoids a null dereference.
            city.hasTaxiAvailable = "1".equals(router.taxi);
            city.hasBikeAvailable = "1".equals(router.bike);
            cities.add(city);
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.d_city_title)
                .setAdapter(new CitiesAdapter(context, cities), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Double.valueOf throws NumberFormatException if a router's lat or lng
                        // text is malformed.
                        Router router = cityRouters.get(which);
                        ((TransportUrbanActivity) context).mapUtils.setCenter(
                                new LatLng(Double.valueOf(router.lat), Double.valueOf(router.lng)), MapConstants.DEFAULT_ZOOM_LEVEL);
                    }
                })
                .show();
    }

    /**
     * Picks the departure time and date; the main screen keeps them in cal and routes again.
     */
    public static void showDialogSelectTime(final Context context) {
        final TransportUrbanActivity main = (TransportUrbanActivity) context;
        final TimePicker timePicker = new TimePicker(context);
        final DatePicker datePicker = new DatePicker(context);
        timePicker.setIs24HourView(true);
        datePicker.setCalendarViewShown(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(timePicker);
        layout.addView(datePicker);
        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(R.string.d_time_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getInstance starts at the current moment, and set overwrites year
                        // through minute but keeps the current seconds. Months are zero-based on
                        // both sides, so picking 14:05 in the first month gives month 0, hour 14,
                        // minute 5.
                        Calendar cal = Calendar.getInstance();
                        cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                        // cal is assigned before the refresh, so the refresh reads the new time;
                        // cancel changes neither.
                        main.cal = cal;
                        main.refreshRouteWithNewTime(timePicker, datePicker);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
