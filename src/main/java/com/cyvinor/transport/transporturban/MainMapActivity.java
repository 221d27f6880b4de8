package com.cyvinor.transport.transporturban;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Contacts;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.cyvinor.transport.transporturban.dataholders.AppConst;
import com.cyvinor.transport.transporturban.dataholders.ComputingSettingsHolder;
import com.cyvinor.transport.transporturban.dataholders.ResultedRoutesInfo;
import com.cyvinor.transport.transporturban.dataholders.Route;
import com.cyvinor.transport.transporturban.dataholders.RouteElement;
import com.cyvinor.transport.transporturban.dataholders.RouteSettingsHolder;
import com.cyvinor.transport.transporturban.dataholders.SettingsHolder;
import com.cyvinor.transport.transporturban.dataholders.Station;
import com.cyvinor.transport.transporturban.dbmain.FavsActivity;
import com.cyvinor.transport.transporturban.manager.SiteManager;
import com.cyvinor.transport.transporturban.utils.ForHtmlLocalImageGetter;
import com.cyvinor.transport.transporturban.utils.Loader;
import com.cyvinor.transport.transporturban.utils.LocationsManager;
import com.viewpagerindicator.TitlePageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class MainMapActivity extends MapActivity implements LocationListener,
        OnClickListener, OnTouchListener {

    /**
     * Screen size in pixels, read once in onCreate and kept static so any class can read it
     * without a reference to this activity. displayRatio compares the height with 480 pixels: a
     * 480 by 800 screen gives 800 / 480 = 1.67, a 320 by 480 screen gives exactly 1.0.
     */
    public static int displayWidth;
    public static int displayHeight;
    public static float displayRatio;

    /**
     * The map from the layout; after initializeAll its overlay list holds only mapOverlay, and its
     * controller drives every pan and zoom in this class.
     */
    public MapView mapView;
    /**
     * Carries the station details read by the station dialog; stays null until initializeAll runs,
     * which is why onUserInteraction checks it before use.
     */
    MapOverlay mapOverlay;
    MapController mapController;
    /**
     * lm feeds GPS locations to this activity's onLocationChanged; lowLm and lowLocationListener
     * serve the coarse provider chosen in initGps. Both listeners are kept in fields so onPause
     * and onDestroy can unregister exactly the objects that were registered.
     */
    LocationManager lm;
    LocationProvider lowLocationProvider;
    LocationManager lowLm;
    LocationListener lowLocationListener;
    /**
     * Last known position in microdegrees, or null before any location arrives. Every GPS location
     * overwrites it, while the coarse listener writes it only while it is still null, so a coarse
     * estimate can only fill it before the first GPS location.
     */
    public GeoPoint currentLocationPoint;
    /**
     * The point that start, stop, new favourites and the station map preview are taken from. This
     * class sets it to a per-city default in initializeAll, to the first geocoder match in
     * focusButtonPressed and to a returned favourite in onActivityResult; it is public, so other
     * classes can move it too.
     */
    public GeoPoint currentCenterPoint;
    /**
     * Separate GeoPoint holding the last successful search match; later changes to
     * currentCenterPoint leave it untouched.
     */
    public GeoPoint currentSearchedPoint;
    /**
     * Set to the same per-city default as currentCenterPoint in initializeAll.
     */
    public GeoPoint currentBeginningMovePoint;

    /**
     * Built from startPoint and stopPoint in updateStartStopDistance; distanceStartStop holds
     * their straight-line distance in metres from Location.distanceTo, which the compute step
     * compares with 600 and the info dialog prints in kilometres.
     */
    Location startLocation, stopLocation;
    double distanceStartStop, distanceStopRoute, distanceStartRoute;
    /**
     * Looked up again on every onStart by initializeViewButtons; setButtonsClickListeners, run
     * from initializeAll, attaches handlers to these same objects, so onStart must have run before
     * that.
     */
    ToggleButton tu_search_panel_button, tu_gps_button, tu_buy_ticket_button, tu_traseu_zi_button,
            tu_traseu_noapte_button, tu_bus_button, tu_metro_button, tu_tram_button, tu_plecare_button,
            tu_sosire_button, tu_compute_route_button;
    Button tu_search_button;
    EditText tu_search_edit_text;
    LinearLayout mainSearchLayout;
    ImageView mainSearchLayoutShadowImageView;
    private ImageView mainBottomLayoutShadowImageView;

    /**
     * Slide animations for the search panel, loaded once in initializeAll and reused for every
     * opening and closing; their listener is replaced on each use.
     */
    Animation panelInAnimation, panelOutAnimation;
    /**
     * Built in initializeAll: full width with weight 1 for buttons, and rules placing a view below
     * the top bar or below the search panel.
     */
    LinearLayout.LayoutParams mainButtonsLayout;
    RelativeLayout.LayoutParams placeUnderLogoLayout, placeUnderPanelLayout;

    /**
     * Containers for the day/night and transport-type toggles; initializeViewButtons hides them
     * together with their buttons when the city is 4.
     */
    LinearLayout nightDayLayout, transportTypesLayout;
    private LinearLayout zoomLayout;

    /**
     * Routes from the last search, in result order. This class clears it before each search and on
     * reset and reads it when MSG_DONE_SEARCHING arrives; the routes dialog adapter is given this
     * same list object, so clearing it also empties that list.
     */
    public ArrayList<Route> routesList;
    /**
     * Index into routesList of the route being shown, or -1 for none. showRoutes sets it to 0,
     * page changes and list row clicks move it, and the route dialogs and the SMS and mail actions
     * read routesList at this index, so it must be in range whenever it is not -1.
     */
    public int selectedRoute;
    /**
     * Created empty in initializeAll and not reassigned afterwards in this class.
     */
    public ArrayList<Station> stationsList;
    public int stationsNo;

    /**
     * Replaced by a fresh instance on every reset rather than cleared.
     */
    public ResultedRoutesInfo routesInfo;

    /**
     * Nulled in onCreate and on every reset.
     */
    public String[] currentBestRoute;
    /**
     * Static copies of the language and city chosen in loadLang, readable without an activity
     * reference; loadLang only ever assigns "ro" or "en" to currentLang and 1 or 4 to currentCity.
     */
    public static String currentLang;
    public static int currentCity;
    /**
     * computeOrdered marks that a search was started and is cleared on reset. resultsFound becomes
     * true when a search finishes, even with no routes, and together with selectedRoute gates the
     * info menu, the route list and the SMS and mail buttons.
     */
    boolean computeOrdered = false;
    boolean resultsFound = false;
    /**
     * Set when the user cancels the search or loading progress dialog; the handler cases for a
     * finished or failed search clear it again.
     */
    public boolean isInterrupted = false;
    /**
     * From the tu_showStations preference; true when the preference is missing or cannot be read.
     */
    public boolean showStations = true;
    boolean allOk = true;
    /**
     * startSet and stopSet record that startPoint and stopPoint were chosen; whichever setter runs
     * second enables the compute button.
     */
    boolean startSet = false, stopSet = false;
    /**
     * Pick modes toggled by the departure and arrival buttons; turning one on turns the other off,
     * so at most one is true at a time.
     */
    boolean isSettingStart = false, isSettingStop = false;
    public boolean isEventMoved = false;
    boolean firstTouched = false, mainPointsSet = false, addingFav = false;

    /**
     * Prepared in initializeAll with the compute message text.
     */
    Toast myComputeToast;
    /**
     * Chosen departure and arrival, each a fresh copy of currentCenterPoint at the moment of
     * choosing, so later moves of the centre do not drag them along.
     */
    public GeoPoint startPoint;
    public GeoPoint stopPoint;
    /**
     * routeSettings holds the transport choices made with the toggles and computingSettings the
     * values loaded from preferences; both are passed to SiteManager.loadRoutes for every search.
     */
    public SettingsHolder settingsHolder;
    RouteSettingsHolder routeSettings;
    ComputingSettingsHolder computingSettings;
    /**
     * Title strip bound to pager in showRoutes; until then setCurrentItem on it throws, which is
     * why every such call here sits in a try.
     */
    TitlePageIndicator indicator;
    /**
     * The progress dialog currently in use. Each show assigns a new dialog here, so a later
     * dismiss acts on the most recently shown one.
     */
    ProgressDialog genericDialog;
    /**
     * Set when the routes dialog is first built; MSG_CLOSE_ROUTES_DIALOG dismisses it. infoDialog
     * points to the most recently built of the three info dialogs.
     */
    Dialog routesDialog;
    Dialog infoDialog;
    ListView routesListView;
    /**
     * One page view per route, rebuilt by showRoutes in routesList order, so index i describes
     * routesList.get(i).
     */
    public PivotRouteInfo[] currentRouteInfoPivot;
    RoutesListSimpleAdapter routesListAdapter;
    /**
     * routeText and gpsText are rebuilt each time the info dialog is prepared.
     */
    String routeText, gpsText, searchText, searchText1, searchText2;
    /**
     * Started in onCreate while the loading dialog is up.
     */
    Loader mainLoader;
    /**
     * Holds one PivotRouteInfo page per route once showRoutes sets its adapter; hidden whenever
     * there are no results to show.
     */
    ViewPager pager;
    /**
     * Ids for Android's managed dialogs: showDialog calls onCreateDialog once per id and
     * onPrepareDialog before every showing. Only ids for which onCreateDialog builds a dialog can
     * appear; the rest get null.
     */
    private static final int DIALOG_SEARCH = 1;
    private static final int DIALOG_INFO = 0;
    private static final int DIALOG_ERROR = 2;
    private static final int DIALOG_HELP = 3;
    private static final int DIALOG_FAVS = 4;
    private static final int DIALOG_NEW_POINT = 5;
    private static final int DIALOG_ROUTES = 6;
    private static final int DIALOG_DONATE = 7;
    private static final int DIALOG_STATION_INFO = 8;
    private static final int DIALOG_STATION_INFO1 = 9;
    private static final int DIALOG_REALLY_EXIT = 10;
    private static final int DIALOG_OPTIONS = 11;
    private static final int DIALOG_INFO1 = 12;
    private static final int DIALOG_INFO2 = 13;
    private static final int DIALOG_STATION_INFO2 = 14;
    private static final int DIALOG_BUY_TICKET = 15;
    private static final int DIALOG_NO_RESULT_FOUND = 16;
    /**
     * Package-visible ids kept apart from the 0 to 16 range of the private ones; all three of
     * these dialogs are non-cancelable.
     */
    static final int DIALOG_NO_INTERNET = 100;
    static final int DIALOG_NO_SITE = 101;
    static final int DIALOG_NO_STATIONS = 102;
    /**
     * Menu item ids. onPrepareOptionsMenu adds only MENU_DELETE, MENU_HELP and MENU_SETTINGS, and
     * onOptionsItemSelected sends any id without its own case, MENU_SETTINGS included, to the
     * settings screen.
     */
    private static final int MENU_ROUTE_INFO = 0;
    private static final int MENU_LIST = 1;
    private static final int MENU_SETTINGS = 2;
    private static final int MENU_HELP = 3;
    private static final int MENU_DONATE = 4;
    private static final int MENU_DELETE = 5;
    /**
     * Static flag read and cleared by onCreateOptionsMenu; public and static, so code without a
     * reference to this activity can set it.
     */
    public static boolean isSettingChanged;
    boolean isFirstRun;
    /**
     * Request codes for startActivityForResult, handled in onActivityResult. They live apart from
     * dialog ids, so PICK_CONTACT sharing 100 with DIALOG_NO_INTERNET does not clash.
     */
    public static final int FAV_POINT_RETURN = 15;
    protected static final int PICK_CONTACT = 100;
    protected static final int DIALOG_NOT_MAIN_POINTS = 0;

    /**
     * Builds what can exist before loading finishes: the settings holders, the locale, the layout,
     * screen metrics and the route pager, then starts the Loader behind a loading dialog. The map
     * overlay, button listeners and stations come later from initializeAll, so nothing here may
     * use mapOverlay or those listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No route has been computed yet.
        currentBestRoute = null;

        // The holders must exist before loadLang, which writes the loaded preferences into
        // computingSettings.
        settingsHolder = new SettingsHolder();
        routeSettings = new RouteSettingsHolder();
        computingSettings = new ComputingSettingsHolder();

        // Runs before setContentView so the locale it installs is already in effect when the
        // layout's strings are resolved.
        loadLang();

        setContentView(R.layout.tu_mapview);

        // Example: a 480 by 800 screen gives displayWidth 480, displayHeight 800 and displayRatio
        // 800 / 480 = 1.67.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        displayWidth = dm.widthPixels;
        displayHeight = dm.heightPixels;
        displayRatio = (float) displayHeight / 480;

        mapView = (MapView) findViewById(R.id.tu_mymap);
        mapController = mapView.getController();
        // -1 means no route selected; dialogs and the SMS and mail buttons check it before
        // indexing routesList.
        selectedRoute = -1;

        // Starts a Loading dialog, while initializes the application
        mainLoader = new Loader(this);
        // The loader runs while this dialog is up. Cancelling the dialog finishes the activity; on
        // the normal path it is dismissed by the station-loading handler cases.
        mainLoader.start();
        genericDialog = ProgressDialog.show(this, getText(R.string.progress_dialog_loading_title),
                getText(R.string.progress_dialog_loading_text), true);
        genericDialog.setCancelable(true);
        genericDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface arg0) {
                Toast.makeText(MainMapActivity.this, getText(R.string.toast_progress_dialog_on_cancel_text), 4000).show();
                MainMapActivity.this.finish();

            }
        });

        pager = (ViewPager) findViewById(R.id.viewpager);
        indicator = (TitlePageIndicator) findViewById(R.id.indicator);
        // Unselected titles use black with alpha 0xaa, so they look lighter than the fully black,
        // bold selected title.
        indicator.setTextColor(0xaa000000);
        indicator.setSelectedColor(Color.BLACK);
        indicator.setSelectedBold(true);
        // Title size follows screen height: 320 pixels gives 12, 480 gives 15, 800 gives 22.
        if (displayHeight < 400) {
            indicator.setTextSize(12f);
        } else if (displayHeight < 600) {
            indicator.setTextSize(15f);
        } else {
            indicator.setTextSize(22f);
        }
        // Touches and clicks on the pager and its title strip reach this activity's onTouch and
        // onClick, which keep selectedRoute in step with the visible page.
        pager.setOnTouchListener(this);
        indicator.setOnTouchListener(this);

        pager.setOnClickListener(this);
        indicator.setOnClickListener(this);

        isFirstRun = true;
    }

    /**
     * Reads the stored preferences into locals, falls back to defaults for all of them if anything
     * throws, and in finally pushes the result into computingSettings, the static fields and the
     * app locale. tu_lista_otiuni_avansate of "2" turns on direct routes; listaLimba of "2" picks
     * "ro", anything else "en"; listaOrase of "1" picks city 1, anything else city 4.
     */
    private void loadLang() {
        int tempCurrentCity = 1;

        String lang = "en";
        boolean useDirectRoutes = false, useSpecialRoutes = false;
        int complexitate = 3;
        try {

            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(this);
            showStations = prefs.getBoolean("tu_showStations", true);
            useDirectRoutes = (prefs.getString("tu_lista_otiuni_avansate", "1")
                    .equals("2")) ? true : false;
            useSpecialRoutes = prefs.getBoolean("tu_rute_speciale", false);
            // A stored complexity that is not an integer makes parseInt throw, which sends every
            // value, not only this one, back to its default in the catch below.
            complexitate = Integer.parseInt(prefs.getString(
                    "tu_lista_complexitate_traseu", "3"));
            lang = prefs.getString("listaLimba", "1").equals("2") ? "ro" : "en";

            if (prefs.getString("listaOrase", "1").equals("1")) {
                tempCurrentCity = 1;
            } else {
                tempCurrentCity = 4;
            }
        } catch (Exception e) {
            Log.d(AppConst.LOG_TAG, "error getting prefs " + e);
            Log.d(AppConst.LOG_TAG, "setting defaults");
            // Locals read before the failure are overwritten too, so a failed read never leaves a
            // mix of stored and default values.
            showStations = true;
            useDirectRoutes = false;
            useSpecialRoutes = false;
            complexitate = 3;
            tempCurrentCity = 1;
            lang = "en";
        } finally {
            // On an Android 1.5 device the language is forced to Romanian whatever the preference
            // says; being in finally, this also overrides the defaults set after a failure.
            if (Build.VERSION.RELEASE.equalsIgnoreCase("1.5")) {
                lang = "ro";
                Log.d(AppConst.LOG_TAG,
                        "This runs on a 1.5 android device! only romanian language available for this");
            }
            if (isFirstRun) {
                currentLang = (lang.equals("ro") ? "ro" : "en");
                isFirstRun = false;
            }
            computingSettings.setCurrentLang(lang);
            // Normalised to exactly "ro" or "en", the two values the language checks in this class
            // compare against.
            currentLang = (lang.equals("ro") ? "ro" : "en");
            computingSettings.setPreferDirect(useDirectRoutes);
            computingSettings.setSearchComplexity(complexitate);
            computingSettings.setUseRP(useSpecialRoutes);
            computingSettings.setCurrentCity(tempCurrentCity);
            currentCity = tempCurrentCity;

            // Setting the default locale also makes searchLocation's Geocoder and String.format in
            // the info dialog follow the chosen language, and updating the base resources makes
            // later getText calls return that language's strings.
            Locale locale = new Locale(currentLang);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext()
                    .getResources()
                    .updateConfiguration(config,
                            getBaseContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * Opens the analytics session that onStop closes, then looks up the toolbar buttons again,
     * applying the city-specific hiding each time the screen becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

        initializeViewButtons();
    }

    /**
     * If the settings screen asked for a restart, relaunches the app's launch activity and
     * finishes this one; otherwise registers for location updates, which onPause removes again.
     */
    @Override
    protected void onResume() {

        super.onResume();

        if (SettingsActivity.shouldRestart == true) {
            Intent i = getBaseContext()
                    .getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            // NEW_TASK allows starting from the base context, and CLEAR_TOP closes the activities
            // stacked above an existing instance of the launch activity instead of adding another
            // copy.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            this.finish();
            // Cleared right away so the relaunched instance's own onResume takes the normal path
            // instead of restarting again.
            SettingsActivity.shouldRestart = false;
        } else {
            initGps();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Stops both location listeners while the screen is not in front; the null checks cover a
     * pause before initGps managed to assign the managers, and any exception is only logged so
     * super.onPause still runs.
     */
    @Override
    protected void onPause() {
        try {
            if (lm != null) {
                lm.removeUpdates(this);
            }
            if (lowLm != null) {
                lowLm.removeUpdates(lowLocationListener);
            }
        } catch (Exception e) {
            Log.d(AppConst.LOG_TAG, "Error onDestroy - " + e);
        }

        super.onPause();
    }

    /**
     * Looks up every toolbar toggle and the search button from the layout. When the city is 4 it
     * hides the ticket, day/night and transport-type controls and their containers, so for that
     * city searches use whatever routeSettings already hold.
     */
    private void initializeViewButtons() {
        tu_search_panel_button = (ToggleButton) findViewById(R.id.tu_btn_panel);
        tu_gps_button = (ToggleButton) findViewById(R.id.tu_btn_center_gps);
        tu_buy_ticket_button = (ToggleButton) findViewById(R.id.tu_btn_buy_ticket);
        tu_search_button = (Button) findViewById(R.id.tu_btn_search);
        tu_traseu_zi_button = (ToggleButton) findViewById(R.id.tu_btn_traseu_zi);
        tu_traseu_noapte_button = (ToggleButton) findViewById(R.id.tu_btn_traseu_noapte);
        tu_bus_button = (ToggleButton) findViewById(R.id.tu_btn_autobuz);
        tu_tram_button = (ToggleButton) findViewById(R.id.tu_btn_tramvai);
        tu_metro_button = (ToggleButton) findViewById(R.id.tu_btn_metrou);

        nightDayLayout = (LinearLayout) findViewById(R.id.tu_tipTraseu);
        transportTypesLayout = (LinearLayout) findViewById(R.id.tu_mijloaceTransport);
        if (computingSettings.getCurrentCity() == 4) {
            tu_buy_ticket_button.setVisibility(View.GONE);
            tu_traseu_noapte_button.setVisibility(View.GONE);
            tu_traseu_zi_button.setVisibility(View.GONE);
            tu_bus_button.setVisibility(View.GONE);
            tu_metro_button.setVisibility(View.GONE);
            tu_tram_button.setVisibility(View.GONE);
            nightDayLayout.setVisibility(View.GONE);
            transportTypesLayout.setVisibility(View.GONE);
        }
        tu_plecare_button = (ToggleButton) findViewById(R.id.tu_btn_plecare);
        tu_sosire_button = (ToggleButton) findViewById(R.id.tu_btn_sosire);
        tu_compute_route_button = (ToggleButton) findViewById(R.id.tu_btn_calculeaza);
    }

    /**
     * Loads an ad into the layout's ad view using a default request with no targeting set.
     */
    private void initAdds() {
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest re = new AdRequest();
        adView.loadAd(re);
    }

    /**
     * Attaches the handlers for the toolbar and search panel. Most first play the shake animation
     * on the pressed button, then change routeSettings, the pick-mode flags or the view. The
     * search, departure, arrival and compute handlers end with performClick on the panel toggle,
     * whose listener from initializeAll opens the panel when hidden and closes it when visible.
     */
    private void setButtonsClickListeners() {
        tu_buy_ticket_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                tu_buy_ticket_button.startAnimation(AnimationUtils.loadAnimation(
                        MainMapActivity.this, R.anim.shake));
                // The ticket dialog is built once by onCreateDialog and reused on later presses.
                showDialog(DIALOG_BUY_TICKET);
            }
        });

        tu_gps_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                tu_gps_button.startAnimation(AnimationUtils.loadAnimation(
                        MainMapActivity.this, R.anim.shake));
                gpsButtonPressed();
            }
        });

        tu_search_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Cleared before searching; focusButtonPressed raises it again only when the
                // search finds something.
                MapOverlay.isShowingSearchResult = false;
                // The city name is put in front of the typed text so the geocoder looks inside the
                // selected city; loadLang only sets currentCity to 1 or 4, so one branch runs.
                // Example: "Main Street" in city 1 is searched as "Bucuresti Main Street".
                if (currentCity == 1) {
                    focusButtonPressed("Bucuresti " + tu_search_edit_text.getText().toString());
                } else if (currentCity == 4) {
                    focusButtonPressed("Iasi " + tu_search_edit_text.getText().toString());
                }
                // The field is cleared and the panel and keyboard are closed whether or not the
                // search found anything.
                tu_search_edit_text.setText("");
                tu_search_panel_button.performClick();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tu_search_edit_text.getWindowToken(), 0);
            }
        });

        // Keeps the day and night toggles exclusive with exactly one checked. Example: with day
        // checked, a tap unchecks it, so routeSettings switches to night lines and the night
        // toggle is checked; tapping it again checks day and unchecks night.
        tu_traseu_zi_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                tu_traseu_zi_button.startAnimation(AnimationUtils.loadAnimation(
                        MainMapActivity.this, R.anim.shake));
                if (tu_traseu_zi_button.isChecked()) {
                    routeSettings.setUseNightLines(false);
                    routeSettings.setUseDayLines(true);
                    if (tu_traseu_noapte_button.isChecked()) {
                        tu_traseu_noapte_button.setChecked(false);
                    }
                } else {
                    routeSettings.setUseNightLines(true);
                    routeSettings.setUseDayLines(false);
                    if (!tu_traseu_noapte_button.isChecked()) {
                        tu_traseu_noapte_button.setChecked(true);
                    }
                }
            }
        });

        // Mirror of the day toggle handler with the roles of the two buttons swapped.
        tu_traseu_noapte_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                tu_traseu_noapte_button.startAnimation(AnimationUtils.loadAnimation(
                        MainMapActivity.this, R.anim.shake));
                if (tu_traseu_noapte_button.isChecked()) {
                    routeSettings.setUseNightLines(true);
                    routeSettings.setUseDayLines(false);
                    if (tu_traseu_zi_button.isChecked()) {
                        tu_traseu_zi_button.setChecked(false);
                    }
                } else {
                    routeSettings.setUseNightLines(false);
                    routeSettings.setUseDayLines(true);
                    if (!tu_traseu_zi_button.isChecked()) {
                        tu_traseu_zi_button.setChecked(true);
                    }
                }
            }
        });

        // The toggle's checked state, already flipped by the click, becomes the bus flag in
        // routeSettings; the toast text follows computingSettings' language, "ro" giving Romanian
        // and anything else English.
        tu_bus_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                tu_bus_button.startAnimation(AnimationUtils.loadAnimation(
                        MainMapActivity.this, R.anim.shake));
                if (tu_bus_button.isChecked()) {
                    String text;
                    if (computingSettings.getCurrentLang().equals("ro")) {
                        text = "Autobuz selectat";
                    } else {
                        text = "Bus selected";
                    }
                    Toast.makeText(MainMapActivity.this, text, 2000).show();
                    routeSettings.setUseBus(true);
                } else {
                    String text;
                    if (computingSettings.getCurrentLang().equals("ro")) {
                        text = "Autobuz deselectat";
                    } else {
                        text = "Bus unselected";
                    }
                    Toast.makeText(MainMapActivity.this, text, 2000).show();
                    routeSettings.setUseBus(false);
                }
            }
        });

        // Same pattern as the bus toggle, for the tram flag.
        tu_tram_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                tu_tram_button.startAnimation(AnimationUtils.loadAnimation(MainMapActivity.this,
                        R.anim.shake));
                if (tu_tram_button.isChecked()) {
                    String text;
                    if (computingSettings.getCurrentLang().equals("ro")) {
                        text = "Tramvai selectat";
                    } else {
                        text = "Tram selected";
                    }
                    Toast.makeText(MainMapActivity.this, text, 2000).show();
                    routeSettings.setUseTram(true);
                } else {
                    String text;
                    if (computingSettings.getCurrentLang().equals("ro")) {
                        text = "Tramvai deselectat";
                    } else {
                        text = "Tram unselected";
                    }
                    Toast.makeText(MainMapActivity.this, text, 2000).show();
                    routeSettings.setUseTram(false);
                }
            }
        });

        // Same pattern as the bus toggle, for the metro flag.
        tu_metro_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                tu_metro_button.startAnimation(AnimationUtils.loadAnimation(
                        MainMapActivity.this, R.anim.shake));
                if (tu_metro_button.isChecked()) {
                    String text;
                    if (computingSettings.getCurrentLang().equals("ro")) {
                        text = "Metrou selectat";
                    } else {
                        text = "Metro selected";
                    }
                    Toast.makeText(MainMapActivity.this, text, 2000).show();
                    routeSettings.setUseMetro(true);
                } else {
                    String text;
                    if (computingSettings.getCurrentLang().equals("ro")) {
                        text = "Metrou deselectat";
                    } else {
                        text = "Metro unselected";
                    }
                    Toast.makeText(MainMapActivity.this, text, 2000).show();
                    routeSettings.setUseMetro(false);
                }
            }
        });

        // Toggles departure-pick mode. Turning it on shows a hint and turns arrival-pick mode off,
        // so the two modes never hold together; turning it off only clears the flag. The point
        // itself is stored later by setStartButtonPressed.
        tu_plecare_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                tu_plecare_button.startAnimation(AnimationUtils.loadAnimation(
                        MainMapActivity.this, R.anim.shake));

                if (isSettingStart) {
                    isSettingStart = false;
                } else {
                    Toast.makeText(MainMapActivity.this,
                            getText(R.string.toast_on_choose_start_clicked_text), 4000).show();
                    isSettingStart = true;
                    if (isSettingStop) {
                        isSettingStop = false;
                    }
                }
                // Opens or closes the search panel, depending on whether it is visible right now.
                tu_search_panel_button.performClick();
            }
        });

        // Mirror of the departure handler for arrival-pick mode.
        tu_sosire_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                tu_sosire_button.startAnimation(AnimationUtils.loadAnimation(
                        MainMapActivity.this, R.anim.shake));
                if (isSettingStop) {
                    isSettingStop = false;
                } else {
                    isSettingStop = true;
                    Toast.makeText(MainMapActivity.this,
                            getText(R.string.toast_on_choose_stop_clicked_text), 4000).show();
                    if (isSettingStart) {
                        isSettingStart = false;
                    }
                }
                tu_search_panel_button.performClick();
            }
        });

        // Runs the compute step, which only shows a toast when points are missing or too close,
        // and then toggles the panel.
        tu_compute_route_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                tu_compute_route_button.startAnimation(AnimationUtils.loadAnimation(
                        MainMapActivity.this, R.anim.shake));
                computeRouteButtonPressed();
                tu_search_panel_button.performClick();
            }
        });
    }

    /**
     * Registers this activity for GPS updates and an anonymous listener for a coarse provider. GPS
     * locations always replace currentLocationPoint; the coarse listener fills it only while it is
     * still null, giving a rough position before the first GPS location.
     */
    private void initGps() {
        // The first registration sits in its own try so a failure here is logged and the block
        // below is still attempted.
        try{
            lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 500, this);
        }catch(Exception e){
            Log.d(AppConst.LOG_TAG,"gps lock error " + e);
        }
        // The second GPS request, at most every 100 ms or 500 m, shares a try with the coarse
        // setup, so if it throws the coarse listener below is not registered.
        try {

            lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 500, this);
            lowLm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // getBestProvider with coarse criteria and enabledOnly false may return a provider
            // that is switched off; updates are then requested with zero time and distance,
            // meaning as often as that provider delivers.
            lowLocationProvider = lowLm.getProvider(lowLm.getBestProvider(LocationsManager
                    .createCoarseCriteria(), false));
            lowLm.requestLocationUpdates(lowLocationProvider.getName(), 0, 0,
                    lowLocationListener = new LocationListener() {

                        public void onStatusChanged(String s, int i, Bundle bundle) {
                        }

                        public void onProviderEnabled(String s) {
                        }

                        public void onProviderDisabled(String s) {
                        }

                        public void onLocationChanged(Location location) {
                            // Only the first coarse location before any GPS location is used; once
                            // currentLocationPoint is set, this listener ignores further updates.
                            if (currentLocationPoint == null) {
                                Log.d(AppConst.LOG_TAG, "trying to load location from wifi/cell ");
                                double lat = location.getLatitude();
                                double lng = location.getLongitude();

                                // Degrees become integer microdegrees by multiplying by 1E6 and
                                // casting, which truncates toward zero: 12.3456789 becomes
                                // 12345678.
                                currentLocationPoint = new GeoPoint((int) (lat * 1E6),
                                        (int) (lng * 1E6));
                            }
                        }
                    });
        } catch (Exception e) {
            Log.d(AppConst.LOG_TAG, "gps lock error " + e);
        }
    }

    /**
     * Second stage of start-up, run only from the MSG_DONE_LOADING_SETTINGS handler case. It sets
     * the per-city default centre, enables all three transport types, installs a single
     * MapOverlay, creates the lists and the SiteManager and starts station loading, prepares the
     * panel animations and listeners, and schedules MSG_CENTER_MAP one second later to move the
     * map to the default centre.
     */
    private void initializeAll() {

        // City 1 gets its own fixed default centre; every other city value uses the second one.
        if (computingSettings.getCurrentCity() == 1) {
            currentCenterPoint = new GeoPoint(44427850, 26104300);
            currentBeginningMovePoint = new GeoPoint(44427850, 26104300);
        } else {
            currentCenterPoint = new GeoPoint(47157272,
                    27590361);
            currentBeginningMovePoint = new GeoPoint(47157272, 27590361);
        }

        myComputeToast = Toast.makeText(this, getText(R.string.toast_on_compute_clicked_text), 2000);

        // Bus, tram and metro start enabled in routeSettings each time this runs.
        routeSettings.setUseBus(true);
        routeSettings.setUseTram(true);
        routeSettings.setUseMetro(true);

        mainButtonsLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mainButtonsLayout.weight = 1;

        // Initializes map manager
        mapOverlay = new MapOverlay(MainMapActivity.this, this);
        List<Overlay> listOfOverlays = mapView.getOverlays();
        // Clearing first guarantees the overlay list holds exactly one MapOverlay, even if this
        // method runs again.
        listOfOverlays.clear();
        listOfOverlays.add(mapOverlay);

        stationsList = new ArrayList<Station>();

        routesList = new ArrayList<Route>();
        routesInfo = new ResultedRoutesInfo();

        // Station loading starts here; the handler cases MSG_DONE_LOADING_STATIONS and
        // MSG_DONE_LOADING_STATIONS_ERRORS dismiss genericDialog, which is still the loading
        // dialog from onCreate unless another progress dialog was shown since.
        siteManager = new SiteManager(this);
        siteManager.loadStations();

        placeUnderLogoLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        placeUnderLogoLayout.addRule(RelativeLayout.BELOW, R.id.tu_topBar);
        placeUnderPanelLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        placeUnderPanelLayout.addRule(RelativeLayout.BELOW, R.id.tu_linearLayout1);

        panelInAnimation = AnimationUtils.loadAnimation(this, R.anim.move_up_to_center);
        panelOutAnimation = AnimationUtils.loadAnimation(this, R.anim.move_center_to_up);

        mainSearchLayout = (LinearLayout) findViewById(R.id.tu_linearLayout1);
        mainSearchLayoutShadowImageView = (ImageView) findViewById(R.id.tu_horizontal_shadow_image_view);
        mainBottomLayoutShadowImageView = (ImageView) findViewById(R.id.tu_horizontal_shadow_image_view1);

        // The panel toggle decides from mainSearchLayout's current visibility, not from its own
        // checked state, so a performClick from anywhere flips the panel.
        ToggleButton mainSearchButton = (ToggleButton) findViewById(R.id.tu_btn_panel);
        mainSearchButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mainSearchLayout.getVisibility() == View.VISIBLE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(tu_search_edit_text.getWindowToken(), 0);

                    // Closing: the shadow disappears at once, the slide-out plays, and the layout
                    // turns INVISIBLE only when the animation ends, so it stays drawn while
                    // sliding.
                    mainSearchLayoutShadowImageView.setVisibility(View.INVISIBLE);
                    mainSearchLayout.startAnimation(panelOutAnimation);

                    // The listener is set after startAnimation in the same call; the animation
                    // only advances on later frames, so the listener is in place before
                    // onAnimationEnd can fire.
                    panelOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation arg0) {
                        }

                        public void onAnimationRepeat(Animation arg0) {
                        }

                        public void onAnimationEnd(Animation arg0) {
                            mainSearchLayout.setVisibility(View.INVISIBLE);
                        }
                    });
                } else {
                    // Opening: the layout must be VISIBLE before the slide-in starts, or the
                    // animation would not be seen; the shadow returns only after it ends.
                    mainSearchLayout.setVisibility(View.VISIBLE);
                    mainSearchLayout.startAnimation(panelInAnimation);
                    panelInAnimation.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation arg0) {
                        }

                        public void onAnimationRepeat(Animation arg0) {
                        }

                        public void onAnimationEnd(Animation arg0) {
                            mainSearchLayoutShadowImageView.setVisibility(View.VISIBLE);
                        }
                    });
                }

            }
        });
        initializeViewEdits();
        setButtonsClickListeners();

        // Assigned after setButtonsClickListeners, which works because the search listener reads
        // this field when clicked, not when attached; errors from hiding the keyboard are ignored.
        tu_search_edit_text = (EditText) findViewById(R.id.tu_search_text);
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(tu_search_edit_text.getWindowToken(), 0);
        } catch (Exception e) {
        }

        mapView.invalidate();
        // MSG_CENTER_MAP animates to currentCenterPoint at zoom 15 one second from now.
        myHandler.sendEmptyMessageDelayed(MSG_CENTER_MAP, 1000);
    }

    private void initializeViewEdits() {
    }

    /**
     * Each branch sets the panel's visibility next to a performClick on the panel toggle, whose
     * listener chooses show or hide from mainSearchLayout's visibility at the moment of the click.
     * In the false branch the click comes after the layout was made INVISIBLE, in the true branch
     * before it is made VISIBLE.
     */
    private void setSearchVisible(boolean status) {
        if (!status) {
            mainSearchLayout.setVisibility(View.INVISIBLE);
            mainSearchLayoutShadowImageView.setVisibility(View.INVISIBLE);
            tu_search_panel_button.performClick();
        } else {
            tu_search_panel_button.performClick();
            mainSearchLayout.setVisibility(View.VISIBLE);
            mainSearchLayoutShadowImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With a known position, centres on it at zoom 15, tells the overlay to show the position and
     * closes the search panel if open; with no location yet, only a toast appears.
     */
    private void gpsButtonPressed() {
        if (currentLocationPoint != null) {
            zoom2Location(currentLocationPoint);
            mapOverlay.isGpsLocationShown = true;
            if (mainSearchLayout.getVisibility() == View.VISIBLE) {
                tu_search_panel_button.performClick();
            }
        } else {
            Toast.makeText(this, R.string.alerta_gps_string, 2000).show();
        }
    }

    /**
     * Geocodes the text and uses only the first match, converted to microdegrees, as both the new
     * centre and the searched point; MapOverlay.isShowingSearchResult is raised only on success.
     * No match and a geocoder error both arrive as null and show the no-result dialog.
     */
    private void focusButtonPressed(String text) {
        List<Address> locationAddress = searchLocation(text);
        if (locationAddress != null && locationAddress.size() > 0) {
            currentCenterPoint = new GeoPoint(
                    (int) (locationAddress.get(0).getLatitude() * 1E6),
                    (int) (locationAddress.get(0).getLongitude() * 1E6));
            currentSearchedPoint = new GeoPoint(
                    (int) (locationAddress.get(0).getLatitude() * 1E6),
                    (int) (locationAddress.get(0).getLongitude() * 1E6));
            zoom2Location(currentCenterPoint);
            MapOverlay.isShowingSearchResult = true;
            Toast.makeText(this, getText(R.string.toast_on_search_result_text), 4000).show();
        } else {
            Log.d(AppConst.LOG_TAG, "address not found");
            showDialog(DIALOG_NO_RESULT_FOUND);
        }
    }

    /**
     * Stores a copy of currentCenterPoint as the departure, enables compute once the arrival is
     * also set, and centres the map slightly north of the point at zoom 15.
     */
    public void setStartButtonPressed() {
        startPoint = new GeoPoint(currentCenterPoint.getLatitudeE6(),
                currentCenterPoint.getLongitudeE6());
        startSet = true;
        if (stopSet) {
            tu_compute_route_button.setEnabled(true);
        }
        zoom2LocationLow(startPoint);
        mapView.invalidate();
    }

    /**
     * Arrival counterpart of setStartButtonPressed; whichever of the two runs second enables the
     * compute button.
     */
    public void setStopButtonPressed() {
        stopPoint = new GeoPoint(currentCenterPoint.getLatitudeE6(), currentCenterPoint
                .getLongitudeE6());
        stopSet = true;
        if (startSet) {
            tu_compute_route_button.setEnabled(true);
        }
        zoom2LocationLow(stopPoint);
        mapView.invalidate();
    }

    /**
     * Returns the screen to its no-route state: clears selection, point and result flags, hides
     * and rewinds the route pager, empties routesList and replaces routesInfo, then redraws and
     * lets the overlay forget its points. The compute button is disabled by the menu handler that
     * calls this.
     */
    private void resetRouteButtonPressed() {
        selectedRoute = -1;
        startSet = false;
        stopSet = false;
        resultsFound = false;
        computeOrdered = false;
        currentBestRoute = null;
        MapOverlay.isShowingSearchResult = false;
        pager.setVisibility(View.GONE);
        indicator.setVisibility(View.GONE);
        pager.setCurrentItem(0);
        try {
            // Throws while no ViewPager is bound to the indicator, as before the first showRoutes;
            // that case is only logged.
            indicator.setCurrentItem(0);
        } catch (Exception e) {
            Log.d(AppConst.LOG_TAG, "indicator not bound yet");
        }
        routesList.clear();
        routesInfo = new ResultedRoutesInfo();

        mapView.invalidate();
        mapOverlay.resetPoints();
    }

    /**
     * Needs both points. It frames them on the map, hides old results and measures their distance;
     * if they are at least 600 m apart it clears the old routes, runs SiteManager.loadRoutes on a
     * new thread and posts the messages that put up the search dialog. With a point missing only a
     * toast appears.
     */
    private void computeRouteButtonPressed() {
        if (startSet && stopSet) {
            zoomAll(startPoint, stopPoint);
            pager.setCurrentItem(0);
            try {
                indicator.setCurrentItem(0);
            } catch (Exception e) {
                Log.d(AppConst.LOG_TAG, "indicator not bound yet");
            }
            pager.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
            resultsFound = false;
            updateStartStopDistance();
            // Points closer than 600 m in a straight line only get a toast: 550 m apart is
            // refused, 1.2 km proceeds.
            if (distanceStartStop < 600) {
                Toast.makeText(this, getText(R.string.toast_on_start_stop_distance_too_small_text),
                        4000).show();
            } else {
                resultsFound = false;
                computeOrdered = true;
                routesList.clear();
                // Old results are dropped before the worker starts, so nothing from a previous
                // search can be shown as this search's result.
                selectedRoute = -1;
                Thread searchingThread = new Thread(new Runnable() {

                    public void run() {
                        // Coordinates travel as decimal-degree strings built through float
                        // division; a float keeps about seven significant digits, so a microdegree
                        // value such as 45123456 may lose its last digit on the way.
                        siteManager.loadRoutes("" + startPoint.getLatitudeE6() / 1e6f, "" + startPoint.getLongitudeE6() / 1e6f, "" + stopPoint.getLatitudeE6() / 1e6f, "" + stopPoint.getLongitudeE6() / 1e6f, routeSettings, computingSettings);
                    }

                });
                searchingThread.start();
                // MSG_JUST_STARTED_SEARCHING replaces genericDialog with a cancelable search
                // progress dialog. Cancelling it sets isInterrupted, which makes this search's
                // MSG_DONE_SEARCHING be ignored; its error message clears the flag instead.
                getHandler().sendEmptyMessage(MSG_JUST_STARTED_SEARCHING);
                getHandler().sendEmptyMessage(MSG_SEARCHING);
            }// else distance OK
        } else {
            Toast.makeText(this, R.string.alerta_not_main_points_string, 4000).show();
        }// no main points set
    }

    /**
     * Asks the platform Geocoder for at most five matches in the default locale set by loadLang.
     * An empty result and an IOException both come back as null, so callers only check for null; a
     * non-null result is never empty.
     */
    private List<Address> searchLocation(String searchText) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses;
        try {
            addresses = geocoder.getFromLocationName(searchText, 5);
            if (addresses.size() == 0) {
                Log.d(AppConst.LOG_TAG, "address not found");
                addresses = null;
            }
        } catch (IOException e) {
            addresses = null;
            e.printStackTrace();
            Log.d(AppConst.LOG_TAG, "error " + e);
        }
        return addresses;
    }

    /**
     * Animates to the point and sets zoom level 15, the level used for single-point views
     * throughout this class.
     */
    public void zoom2Location(GeoPoint targetPoint) {
        mapController.animateTo(targetPoint);
        mapController.setZoom(15);
        mapView.invalidate();
    }

    /**
     * Centres 10000 microdegrees, 0.01 degree, north of the target, so the target is drawn below
     * the middle of the screen. Example: a target latitude of 45000000 centres the map on 45010000
     * with the longitude unchanged.
     */
    public void zoom2LocationLow(GeoPoint targetPoint) {
        int coef = 10000;
        GeoPoint targetPointLow = new GeoPoint(targetPoint.getLatitudeE6() + coef, targetPoint.getLongitudeE6());
        mapController.animateTo(targetPointLow);
        mapController.setZoom(15);
        mapView.invalidate();
    }

    /**
     * Same as zoom2Location but with the caller's zoom level.
     */
    public void zoom2Location(GeoPoint targetPoint, int targetZoom) {
        mapController.animateTo(targetPoint);
        mapController.setZoom(targetZoom);
        mapView.invalidate();
    }

    /**
     * Pans only, keeping the current zoom.
     */
    public void zoom2LocationWithoutZoomChange(GeoPoint targetPoint) {
        mapController.animateTo(targetPoint);
        mapView.invalidate();
    }

    /**
     * Frames a route: finds the bounding box of its elements' string coordinates and pads it by 20
     * percent of the latitude span to the south, 10 percent to the north and 5 percent of the
     * longitude span on each side. Example: latitudes 45.00 to 45.10 give a span of 100000 and a
     * box from 44980000 to 45110000. Null or empty input leaves the map as it is.
     */
    private void zoomAll(ArrayList<RouteElement> points) {
        if (points == null || points.size() == 0) {
            return;
        }
        // The first element seeds all four bounds; each string is parsed as a float, so the bounds
        // carry float precision.
        int latMax = (int) (1E6 * Float.parseFloat(points.get(0).getLatitude()));
        int latMin = (int) (1E6 * Float.parseFloat(points.get(0).getLatitude()));
        int longMax = (int) (1E6 * Float.parseFloat(points.get(0).getLongitude()));
        int longMin = (int) (1E6 * Float.parseFloat(points.get(0).getLongitude()));

        for (RouteElement routeElement : points) {
            if (((int) (1E6 * Float.parseFloat(routeElement.getLatitude()))) < latMin) {
                latMin = (int) (1E6 * Float.parseFloat(routeElement.getLatitude()));
            }
            if (((int) (1E6 * Float.parseFloat(routeElement.getLatitude()))) > latMax) {
                latMax = (int) (1E6 * Float.parseFloat(routeElement.getLatitude()));
            }
            if (((int) (1E6 * Float.parseFloat(routeElement.getLongitude()))) < longMin) {
                longMin = (int) (1E6 * Float.parseFloat(routeElement.getLongitude()));
            }
            if (((int) (1E6 * Float.parseFloat(routeElement.getLongitude()))) > longMax) {
                longMax = (int) (1E6 * Float.parseFloat(routeElement.getLongitude()));
            }
        }

        int latDiff = latMax - latMin;
        int longDiff = longMax - longMin;

        zoomAll(new GeoPoint(latMin - (int) (latDiff * 0.2), longMin - (int) (longDiff * 0.05)), new GeoPoint(latMax + (int) (latDiff * 0.1), longMax + (int) (longDiff * 0.05)));

    }

    /**
     * Zooms to the rectangle spanned by two points and centres on its middle; either point may be
     * the larger one. Example: latitudes 45100000 and 45000000 give difference1 = 100000 > 0, so
     * latSpan = 100000 and centerLat = 45000000 + 50000 = 45050000. Equal coordinates give a span
     * of 0.
     */
    private void zoomAll(GeoPoint firstPoint, GeoPoint secondPoint) {
        int difference1 = firstPoint.getLatitudeE6() - secondPoint.getLatitudeE6();
        int difference2 = secondPoint.getLatitudeE6() - firstPoint.getLatitudeE6();
        int latSpan, longSpan, centerLat, centerLong;

        if (difference1 > 0) {
            latSpan = difference1;
            centerLat = secondPoint.getLatitudeE6() + latSpan / 2;
        } else {
            latSpan = difference2;
            centerLat = firstPoint.getLatitudeE6() + latSpan / 2;
        }
        difference1 = firstPoint.getLongitudeE6() - secondPoint.getLongitudeE6();
        difference2 = secondPoint.getLongitudeE6() - firstPoint.getLongitudeE6();

        if (difference1 > 0) {
            longSpan = difference1;
            centerLong = secondPoint.getLongitudeE6() + longSpan / 2;
        } else {
            longSpan = difference2;
            centerLong = firstPoint.getLongitudeE6() + longSpan / 2;
        }
        // zoomToSpan picks the zoom level, then setCenter moves to the middle without changing it.
        mapController.zoomToSpan(latSpan, longSpan);
        mapController.setCenter(new GeoPoint(centerLat, centerLong));
    }

    /**
     * Converts both points back to degrees and stores their straight-line distance in metres in
     * distanceStartStop; it reads startPoint and stopPoint, so both must be set first.
     */
    private void updateStartStopDistance() {
        startLocation = new Location("start");
        startLocation.setLatitude(startPoint.getLatitudeE6() / 1e6);
        startLocation.setLongitude(startPoint.getLongitudeE6() / 1e6);
        stopLocation = new Location("stop");
        stopLocation.setLatitude(stopPoint.getLatitudeE6() / 1e6);
        stopLocation.setLongitude(stopPoint.getLongitudeE6() / 1e6);

        distanceStartStop = stopLocation.distanceTo(startLocation);

    }

    /**
     * Builds each managed dialog the first time its id is shown; Android then keeps and reuses it,
     * and onPrepareDialog refreshes the parts that depend on current state. DIALOG_FAVS,
     * DIALOG_STATION_INFO, DIALOG_STATION_INFO1 and unknown ids return null.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Final so the button listeners can capture it; each case assigns it at most once.
        final Dialog currentDialog;
        switch (id) {
            // Full-screen ticket dialog whose texts come from local HTML assets in the current
            // language; its button sends a background GET request and opens the messaging app with
            // a prefilled text.
            case DIALOG_BUY_TICKET:
                dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                dialog.setContentView(R.layout.buy_ticket_layout);
                Button buyTicketButton = (Button) dialog.findViewById(R.id.tu_send_sms_ticket_button);

                WebView textWebView = (WebView) dialog.findViewById(R.id.tu_buy_ticket_webView);
                WebView headWebView = (WebView) dialog.findViewById(R.id.tu_buy_ticket_head_webView);
                // Any language other than "ro" gets the English page.
                if (currentLang.equalsIgnoreCase("ro")) {
                    textWebView.loadUrl("file:///android_asset/html.html");
                } else {
                    textWebView.loadUrl("file:///android_asset/html_en.html");
                }
                // Transparent background so the translucent dialog theme shows through the web
                // views.
                textWebView.setBackgroundColor(Color.TRANSPARENT);
                if (currentLang.equalsIgnoreCase("ro")) {
                    headWebView.loadUrl("file:///android_asset/header_ro.html");
                } else {
                    headWebView.loadUrl("file:///android_asset/header_en.html");
                }
                headWebView.setBackgroundColor(Color.TRANSPARENT);
                buyTicketButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // The request runs off the UI thread, where network calls throw.
                        new Thread(new Runnable() {
                            public void run() {
                                HttpClient httpclient = new DefaultHttpClient();
                                // Prepare a request object. The flag goes in the query: client
                                // params below are never sent.
                                HttpGet httpget = new HttpGet("http://www.transit-tickets.example/tickets.php?android=true");
                                HttpParams params = new BasicHttpParams();
                                params.setParameter("android", "true");
                                httpget.setParams(params);

                                // Execute the request
                                HttpResponse response;
                                try {
                                    // Only the status line is logged; any failure is logged and
                                    // dropped, and the messaging app below opens regardless.
                                    response = httpclient.execute(httpget);

                                    // Examine the response status
                                    Log.i(AppConst.LOG_TAG, response.getStatusLine().toString());

                                } catch (Exception e) {
                                    Log.d(AppConst.LOG_TAG, "could not notify sms ticket buy " + e);
                                }
                            }
                        }).start();

                        // ACTION_VIEW on an sms: address opens the messaging app with the body
                        // prefilled through sms_body; the message is sent only if the user sends
                        // it there.
                        final Intent intent =
                                new Intent(Intent.ACTION_VIEW, Uri.parse("sms:7456"));
                        intent.putExtra("sms_body", "A");
                        startActivity(intent);
                    }
                });
                break;
            // Non-cancelable, and its only button finishes the activity.
            case DIALOG_NO_STATIONS:
                AlertDialog.Builder builderNoStations = new AlertDialog.Builder(this);
                builderNoStations.setMessage(getText(R.string.alerta_no_stations_text))
                        .setCancelable(false).setTitle(getText(R.string.alerta_no_stations_title))
                        .setIcon(R.drawable.alert_error32).setPositiveButton(
                                getText(R.string.alerta_no_stations_button_text),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        MainMapActivity.this.finish();
                                    }
                                });
                dialog = builderNoStations.create();
                break;
            // Same shape as the no-stations dialog: confirming finishes the activity.
            case DIALOG_NO_SITE:
                AlertDialog.Builder builderNoSite = new AlertDialog.Builder(this);
                builderNoSite.setMessage(R.string.alerta_no_site_string).setCancelable(false)
                        .setTitle(getText(R.string.alerta_no_site_title)).setIcon(
                                R.drawable.alert_error32).setPositiveButton(
                                getText(R.string.alerta_no_site_button_text),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        MainMapActivity.this.finish();
                                    }
                                });
                dialog = builderNoSite.create();
                break;
            // Unlike the two dialogs above, its button only closes the dialog and the activity
            // keeps running.
            case DIALOG_NO_INTERNET:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.alerta_no_internet_string).setCancelable(false)
                        .setTitle(getText(R.string.alerta_no_internet_title)).setIcon(
                                R.drawable.alert_error32).setPositiveButton(
                                getText(R.string.alerta_no_internet_button_text),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                dialog = builder.create();
                break;

            // Plain info dialog; the placeholder page loaded here is replaced by onPrepareDialog's
            // route summary before every showing.
            case DIALOG_INFO:
                dialog = new Dialog(this);
                infoDialog = dialog;
                dialog.setContentView(R.layout.infolayout);
                dialog.setTitle(getText(R.string.dialog_info_route_title));
                WebView infoText = (WebView) dialog.findViewById(R.id.InfoText);
                String message;
                message = "<font color='white'><u>text in white";
                infoText.loadData(message, "text/html", "utf8");
                Button okButton = (Button) dialog.findViewById(R.id.InfoOkButton);
                currentDialog = dialog;
                okButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        currentDialog.dismiss();
                    }
                });
                Button smsButton = (Button) dialog.findViewById(R.id.InfoSmsButton);
                smsButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // Both checks are needed: resultsFound can be true with no route selected,
                        // and the contact result handler reads routesList.get(selectedRoute),
                        // which fails on -1. The picked contact arrives in onActivityResult under
                        // PICK_CONTACT.
                        if (resultsFound && (selectedRoute > -1)) {
                            Intent intent0 = new Intent(Intent.ACTION_PICK,
                                    Contacts.People.CONTENT_URI);
                            startActivityForResult(intent0, PICK_CONTACT);
                        } else {
                            Toast
                                    .makeText(
                                            MainMapActivity.this,
                                            getText(R.string.toast_try_sending_sms_when_no_route_text),
                                            4000).show();
                        }
                    }
                });
                Button mailButton = (Button) dialog.findViewById(R.id.InfoMailButton);
                mailButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // Sends the selected route's plain-text description through any app that
                        // handles ACTION_SEND, picked from a system chooser, with the subject from
                        // resources.
                        if (resultsFound && (selectedRoute > -1)) {
                            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                            emailIntent.setType("plain/text");
                            String aEmailList[] = new String[1];
                            aEmailList[0] = "to@email.com";
                            emailIntent
                                    .putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
                            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                                    getText(R.string.email_subject_text));
                            String aEmailBody = routesList.get(selectedRoute).getFullInfoPlain();
                            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, aEmailBody);
                            startActivity(Intent.createChooser(emailIntent,
                                    getText(R.string.chooser_on_send_mail_text)));
                        } else {
                            Toast
                                    .makeText(
                                            MainMapActivity.this,
                                            getText(R.string.toast_try_sending_mail_when_no_route_text),
                                            4000).show();
                        }
                    }
                });
                break;
            // Full-screen route info with the same OK, SMS and mail buttons as DIALOG_INFO; its
            // texts are filled by onPrepareDialog from the selected route.
            case DIALOG_INFO1:
                dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                infoDialog = dialog;
                dialog.setContentView(R.layout.route_info_layout_2);
                Button okButton1 = (Button) dialog.findViewById(R.id.InfoOkButton);
                currentDialog = dialog;
                okButton1.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        currentDialog.dismiss();
                    }
                });
                Button smsButton1 = (Button) dialog.findViewById(R.id.InfoSmsButton);
                smsButton1.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        if (resultsFound && (selectedRoute > -1)) {
                            Intent intent0 = new Intent(Intent.ACTION_PICK,
                                    Contacts.People.CONTENT_URI);
                            startActivityForResult(intent0, PICK_CONTACT);
                        } else {
                            Toast
                                    .makeText(
                                            MainMapActivity.this,
                                            getText(R.string.toast_try_sending_sms_when_no_route_text),
                                            4000).show();
                        }
                    }
                });
                Button mailButton1 = (Button) dialog.findViewById(R.id.InfoMailButton);
                mailButton1.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        if (resultsFound && (selectedRoute > -1)) {
                            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                            emailIntent.setType("plain/text");
                            String aEmailList[] = new String[1];
                            aEmailList[0] = "to@email.com";
                            emailIntent
                                    .putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
                            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                                    getText(R.string.email_subject_text));
                            String aEmailBody = routesList.get(selectedRoute).getFullInfoPlain();
                            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, aEmailBody);
                            startActivity(Intent.createChooser(emailIntent,
                                    getText(R.string.chooser_on_send_mail_text)));
                        } else {
                            Toast
                                    .makeText(
                                            MainMapActivity.this,
                                            getText(R.string.toast_try_sending_mail_when_no_route_text),
                                            4000).show();
                        }
                    }
                });
                break;
            // Same buttons again; onPrepareDialog fills this one with the selected route's steps
            // as a list, one row per step.
            case DIALOG_INFO2:
                dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                infoDialog = dialog;
                dialog.setContentView(R.layout.route_info_layout_3);
                Button okButton2 = (Button) dialog.findViewById(R.id.InfoOkButton);
                currentDialog = dialog;
                okButton2.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        currentDialog.dismiss();
                    }
                });
                Button smsButton2 = (Button) dialog.findViewById(R.id.InfoSmsButton);
                smsButton2.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        if (resultsFound && (selectedRoute > -1)) {
                            Intent intent0 = new Intent(Intent.ACTION_PICK,
                                    Contacts.People.CONTENT_URI);
                            startActivityForResult(intent0, PICK_CONTACT);
                        } else {
                            Toast
                                    .makeText(
                                            MainMapActivity.this,
                                            getText(R.string.toast_try_sending_sms_when_no_route_text),
                                            4000).show();
                        }
                    }
                });
                Button mailButton2 = (Button) dialog.findViewById(R.id.InfoMailButton);
                mailButton2.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        if (resultsFound && (selectedRoute > -1)) {
                            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                            emailIntent.setType("plain/text");
                            String aEmailList[] = new String[1];
                            aEmailList[0] = "to@email.com";
                            emailIntent
                                    .putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
                            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                                    getText(R.string.email_subject_text));
                            String aEmailBody = routesList.get(selectedRoute).getFullInfoPlain();
                            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, aEmailBody);
                            startActivity(Intent.createChooser(emailIntent,
                                    getText(R.string.chooser_on_send_mail_text)));
                        } else {
                            Toast
                                    .makeText(
                                            MainMapActivity.this,
                                            getText(R.string.toast_try_sending_mail_when_no_route_text),
                                            4000).show();
                        }
                    }
                });
                break;

            // Offers help as the second choice; that button closes this dialog and opens
            // DIALOG_HELP.
            case DIALOG_NO_RESULT_FOUND:
                dialog = new AlertDialog.Builder(this)
                        .setMessage(getText(R.string.no_results_found))
                        .setCancelable(false)
                        .setPositiveButton(getText(R.string.no_results_found_ok_button),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                        .setNegativeButton(getText(R.string.no_results_found_help_button),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        showDialog(DIALOG_HELP);
                                    }
                                }).create();
                break;
            // Shows the no-internet texts but, unlike DIALOG_NO_INTERNET, finishes the activity
            // when confirmed.
            case DIALOG_ERROR:
                AlertDialog.Builder builderError = new AlertDialog.Builder(this);
                builderError.setMessage(R.string.alerta_no_internet_string).setCancelable(false)
                        .setTitle(getText(R.string.alerta_no_internet_title)).setIcon(
                                R.drawable.alert_error32).setPositiveButton(
                                getText(R.string.alerta_no_internet_button_text),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        MainMapActivity.this.finish();
                                    }
                                });
                dialog = builderError.create();
                break;
            // The page is chosen by language here and again in onPrepareDialog, so a later
            // language change still shows the matching help.
            case DIALOG_HELP:
                dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                dialog.setContentView(R.layout.help_view);
                WebView helpText = (WebView) dialog.findViewById(R.id.help_view);
                helpText.setBackgroundColor(Color.TRANSPARENT);
                if (computingSettings.getCurrentLang().equalsIgnoreCase("ro")) {
                    helpText.loadUrl("file:///android_asset/Help.htm");
                } else {
                    helpText.loadUrl("file:///android_asset/Help_en.htm");
                }
                break;

            case DIALOG_FAVS:
                break;

            // Names a new favourite at the current centre. Save always opens the favourites screen
            // for a result: with a name the bundle carries adding, name and the centre in
            // microdegrees; with an empty name a toast appears and the bundle stays empty.
            case DIALOG_NEW_POINT:
                dialog = new Dialog(this);
                dialog.setContentView(R.layout.name_dialog);
                final Button saveButton = (Button) dialog.findViewById(R.id.save_button);
                Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
                final EditText nameText = (EditText) dialog.findViewById(R.id.point_name_edit);
                dialog.setTitle(getText(R.string.dialog_new_favorite_point_text));
                currentDialog = dialog;
                saveButton.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        try {
                            if (!nameText.getText().toString().equalsIgnoreCase("")) {
                                bundle.putString("adding", "true");
                                bundle.putString("name", nameText.getText().toString());
                                bundle.putInt("latitude", currentCenterPoint.getLatitudeE6());
                                bundle.putInt("longitude", currentCenterPoint.getLongitudeE6());
                            } else {
                                Toast.makeText(MainMapActivity.this, getText(R.string.toast_on_new_favorite_point_name_error), 4000).show();
                            }

                        } catch (Exception e) {
                            Log.d(AppConst.LOG_TAG, "Couldn't create new Fav point - " + e);
                            Toast.makeText(MainMapActivity.this, getText(R.string.toast_on_new_favorite_point_error), 4000).show();
                        } finally {
                            // In finally, so the favourites screen opens even after an error; its
                            // answer returns under FAV_POINT_RETURN.
                            final Intent intent = new Intent(MainMapActivity.this, FavsActivity.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, FAV_POINT_RETURN);
                        }
                        currentDialog.dismiss();
                    }
                });
                cancelButton.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        currentDialog.dismiss();
                    }
                });
                break;

            // The list adapter is given routesList itself; onPrepareDialog builds a fresh adapter
            // over it before every showing.
            case DIALOG_ROUTES:
                dialog = new Dialog(this);
                routesDialog = dialog;
                dialog.setContentView(R.layout.routes_dialog);
                dialog.setTitle(getText(R.string.dialog_routes_title));
                routesListView = (ListView) dialog.findViewById(R.id.tu_routes_list_view);
                routesListAdapter = new RoutesListSimpleAdapter(this, R.layout.routes_row,
                        routesList);
                routesListView.setAdapter(routesListAdapter);
                break;

            // Donation page in the current language, reloaded on every showing by onPrepareDialog.
            case DIALOG_DONATE:
                dialog = new Dialog(this);
                dialog.setContentView(R.layout.donate_view);
                dialog.setTitle(getText(R.string.dialog_donate_title));
                WebView donateText = (WebView) dialog.findViewById(R.id.donate_view);
                if (computingSettings.getCurrentLang().equalsIgnoreCase("ro")) {
                    donateText.loadUrl("file:///android_asset/Donate.htm");
                } else {
                    donateText.loadUrl("file:///android_asset/Donate_en.htm");
                }
                Button donateBackButton = (Button) dialog.findViewById(R.id.donate_back_button);
                currentDialog = dialog;
                donateBackButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        currentDialog.dismiss();
                    }
                });
                break;

            case DIALOG_STATION_INFO:
                break;

            case DIALOG_STATION_INFO1:
                break;

            // Details of the station last picked on the map: onCreateDialog wires the buttons
            // once, onPrepareDialog fills texts, preview and lines each time. The buttons use
            // currentCenterPoint as the chosen point.
            case DIALOG_STATION_INFO2:
                dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                dialog.setContentView(R.layout.station_info);

                TextView infoTitleText = (TextView) dialog
                        .findViewById(R.id.tu_station_name_TextView);
                infoTitleText.setText(mapOverlay.stationTitleString);
                final Dialog currentD = dialog;
                infoTitleText.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        currentD.dismiss();
                    }
                });
                Button setDeparturePoint = (Button) dialog
                        .findViewById(R.id.tu_station_lines_set_start_Button);
                Button setArrivalPoint = (Button) dialog
                        .findViewById(R.id.tu_station_lines_set_stop_Button);
                setDeparturePoint.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // Stores the departure, leaves pick mode, closes the dialog and reopens
                        // the search panel if it is hidden, posting the panel toggle through the
                        // handler.
                        setStartButtonPressed();
                        isSettingStart = false;
                        currentD.dismiss();
                        if (MainMapActivity.this.mainSearchLayout.getVisibility() == LinearLayout.INVISIBLE) {
                            getHandler().sendEmptyMessage(MSG_SHOW_MAIN_SEARCH);
                        }
                    }
                });
                setArrivalPoint.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        setStopButtonPressed();
                        isSettingStop = false;
                        currentD.dismiss();
                        if (MainMapActivity.this.mainSearchLayout.getVisibility() == LinearLayout.INVISIBLE) {
                            getHandler().sendEmptyMessage(MSG_SHOW_MAIN_SEARCH);
                        }
                    }
                });

                break;

            // Asks before finishing; the cancel button only closes the dialog.
            case DIALOG_REALLY_EXIT:
                dialog = new AlertDialog.Builder(this).setMessage(
                        getText(R.string.dialog_really_exit_text)).setCancelable(false)
                        .setPositiveButton(getText(R.string.dialog_really_exit_ok_button_text),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        MainMapActivity.this.finish();
                                    }
                                }).setNegativeButton(
                                getText(R.string.dialog_really_exit_cancel_button_text),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }).create();
                break;

            default:
                dialog = null;
        }
        return dialog;
    }

    /**
     * Refreshes a reused dialog before each showing with the current route, language or station
     * data. Cases that read routesList.get(selectedRoute) need selectedRoute to index routesList
     * at the time they are shown.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        String message;
        switch (id) {
            case DIALOG_INFO:
                WebView infoText = (WebView) dialog.findViewById(R.id.InfoText);
                // Position text for the dialog; with no location yet it is the error text from
                // resources.
                if (currentLocationPoint == null) {
                    gpsText = getText(R.string.dialog_info_route_gps_error_text).toString();
                } else {
                    gpsText = currentLocationPoint.toString();
                }
                // With a selected route, builds HTML with its info line, straight-line distance,
                // route distance, duration and full steps; otherwise a single paragraph with the
                // no-route text. The distance uses two decimals in the default locale: 1234.5 m
                // becomes "1.23" in English and "1,23" with the Romanian locale.
                if (resultsFound && (selectedRoute != -1)) {
                    routeText = routesList.get(selectedRoute).getFullInfo();
                    message = "<p><b>"
                            + getText(R.string.dialog_info_route_current_route_info_section1_text)
                            + "</b>"
                            + "<br>"
                            + routesList.get(selectedRoute).getInfo()
                            + "</p><p><b>"
                            + getText(R.string.dialog_info_route_current_route_info_section2_text)
                            + "</b>"
                            + "<br>"
                            + getText(R.string.dialog_info_route_current_route_info_section3_text)
                            + String.format("%.2f", (float) (distanceStartStop / 1000))
                            + " km<br>"
                            + getText(R.string.dialog_info_route_current_route_info_section4_text)
                            + routesList.get(selectedRoute).getDistance()
                            + "</p><p><b>"
                            + getText(R.string.dialog_info_route_current_route_info_section5_text)
                            + "</b>"
                            + "<br>"
                            + routesList.get(selectedRoute).getDuration()
                            + "<p><b>"
                            + getText(R.string.dialog_info_route_current_route_info_section6_text)
                            + "</b>" + routeText + "</p>";
                } else {
                    routeText = getText(R.string.dialog_info_route_no_route_error_text).toString();
                    message = "<p>" + routeText + "</p>";
                }
                // Loaded with a null base URL and an explicit utf-8 encoding.
                infoText.loadDataWithBaseURL(null, message, "text/html", "utf-8", null);
                break;

            case DIALOG_HELP:
                WebView helpText = (WebView) dialog.findViewById(R.id.help_view);
                if (computingSettings.getCurrentLang().equalsIgnoreCase("ro")) {
                    helpText.loadUrl("file:///android_asset/Help.htm");
                } else {
                    helpText.loadUrl("file:///android_asset/Help_en.htm");
                }
                break;

            case DIALOG_FAVS:
                break;

            case DIALOG_DONATE:
                WebView donateText = (WebView) dialog.findViewById(R.id.donate_view);
                if (computingSettings.getCurrentLang().equalsIgnoreCase("ro")) {
                    donateText.loadUrl("file:///android_asset/Donate.htm");
                } else {
                    donateText.loadUrl("file:///android_asset/Donate_en.htm");
                }
                break;

            // Clears the name field so a reused dialog does not show the previous favourite's
            // name.
            case DIALOG_NEW_POINT:
                final EditText nameText = (EditText) dialog.findViewById(R.id.point_name_edit);
                nameText.setText("");
                break;

            // A fresh adapter each time, so the list reflects routesList as it is now.
            case DIALOG_ROUTES:
                routesListView = (ListView) dialog.findViewById(R.id.tu_routes_list_view);

                routesListAdapter = new RoutesListSimpleAdapter(this, R.layout.routes_row,
                        routesList);
                routesListView.setAdapter(routesListAdapter);
                break;

            // Fills the full-screen info dialog from the selected route; the full description is
            // HTML whose step markers are turned into local image tags that Html.fromHtml resolves
            // through ForHtmlLocalImageGetter.
            case DIALOG_INFO1:
                TextView info_title = (TextView) dialog
                        .findViewById(R.id.info_pivot_route_info1_textView);
                TextView info_duration = (TextView) dialog
                        .findViewById(R.id.info_pivot_route_info_time_textView);
                TextView info_distance = (TextView) dialog
                        .findViewById(R.id.info_pivot_route_info_distance_textView);
                TextView info_full = (TextView) dialog
                        .findViewById(R.id.info_pivot_route_info_details_textView);

                info_title.setText(routesList.get(selectedRoute).getInfo());
                info_duration.setText(routesList.get(selectedRoute).getDuration());
                info_distance.setText(routesList.get(selectedRoute).getDistance());
                String textFull = routesList.get(selectedRoute).getFullInfo();
                // Each step's opening div becomes a line break plus a short image path: w for
                // walking, b for bus, t for tram, m for metro. These four paths are what the
                // details adapters look for.
                textFull = textFull.replaceAll("<div class=\"indicatie indic_walk\">", "<br><img src=\"/img/w.png\"/>");
                textFull = textFull.replaceAll("<div class=\"indicatie indic_bus\">", "<br><img src=\"/img/b.png\"/>");
                textFull = textFull.replaceAll("<div class=\"indicatie indic_tram\">", "<br><img src=\"/img/t.png\"/>");
                textFull = textFull.replaceAll("<div class=\"indicatie indic_metro\">", "<br><img src=\"/img/m.png\"/>");
                info_full.setText(Html.fromHtml(textFull, new ForHtmlLocalImageGetter(this), null));
                break;

            // Turns the selected route's steps into a list, one row per step, with the same
            // marker-to-image rewriting as DIALOG_INFO1.
            case DIALOG_INFO2:

                TextView infoTitle = (TextView) dialog
                        .findViewById(R.id.info_pivot_route_info1_textView);
                TextView infoDuration = (TextView) dialog
                        .findViewById(R.id.info_pivot_route_info_time_textView);
                TextView infoDistance = (TextView) dialog
                        .findViewById(R.id.info_pivot_route_info_distance_textView);
                ListView info_full_list = (ListView) dialog
                        .findViewById(R.id.info_pivot_route_info_listview);

                infoTitle.setText(routesList.get(selectedRoute).getInfo());
                infoDuration.setText(routesList.get(selectedRoute).getDuration());
                infoDistance.setText(routesList.get(selectedRoute).getDistance());

                String textFullAlt = routesList.get(selectedRoute).getFullInfo();
                textFullAlt = textFullAlt.replaceAll("<div class=\"indicatie indic_walk\">", "<br><img src=\"/img/w.png\"/>");
                textFullAlt = textFullAlt.replaceAll("<div class=\"indicatie indic_bus\">", "<br><img src=\"/img/b.png\"/>");
                textFullAlt = textFullAlt.replaceAll("<div class=\"indicatie indic_tram\">", "<br><img src=\"/img/t.png\"/>");
                textFullAlt = textFullAlt.replaceAll("<div class=\"indicatie indic_metro\">", "<br><img src=\"/img/m.png\"/>");
                // Splitting on <br> puts the text before the first step marker in element 0, which
                // is dropped. Example: "Head", then a walk marker with "Walk 200 m", then a bus
                // marker with "Bus 5" splits into three parts, and only the walk and bus rows
                // remain. A description with no <br> leaves an empty list.
                List<String> list = new LinkedList<String>(Arrays.asList(textFullAlt.split("<br>")));
                list.remove(0);
                DetailsListSimpleAdapter adapter = new DetailsListSimpleAdapter(this,
                        R.layout.info_detail_row, list);
                info_full_list.setAdapter(adapter);
                // A transparent 20-pixel divider spaces the rows without drawing a line.
                info_full_list.setDivider(getResources().getDrawable(R.drawable.transperent_color));
                info_full_list.setDividerHeight(20);
                info_full_list.setVerticalFadingEdgeEnabled(false);
                break;

            case DIALOG_STATION_INFO:
                break;
            case DIALOG_STATION_INFO1:
                break;
            // Fills the station dialog: name, a static map image around currentCenterPoint, a type
            // icon and one row per line serving the station, taken from MapOverlay's station info
            // HTML.
            case DIALOG_STATION_INFO2:

                TextView infoTitleText = (TextView) dialog
                        .findViewById(R.id.tu_station_name_TextView);
                infoTitleText.setText(mapOverlay.stationTitleString);

                WebView wv = (WebView) dialog.findViewById(R.id.tu_station_webView);
                // URL for the public static-map image service: 100 by 100 at scale 2 and zoom 15,
                // centred on currentCenterPoint in decimal degrees.
                String staticMapUrl = "http://maps.googleapis.com/maps/api/staticmap?center="
                        + (float) (currentCenterPoint.getLatitudeE6() / 1e6) + ","
                        + (float) (currentCenterPoint.getLongitudeE6() / 1e6)
                        + "&zoom=15&size=100x100&sensor=false&scale=2";
                wv
                        .loadData(
                                "<img src=\""
                                        + staticMapUrl
                                        + "\" style=\"margin: -10px 0 0 -10px;\" width=\"100\" height=\"100\">",
                                "text/html", "utf8");
                wv.setFocusable(false);
                wv.getSettings().setSupportZoom(false);
                wv.getSettings().setBuiltInZoomControls(false);
                // Returning true for ACTION_MOVE consumes drags so the preview does not scroll;
                // every other event goes on to the web view.
                wv.setOnTouchListener(new OnTouchListener() {

                    public boolean onTouch(View v, MotionEvent event) {
                        return event.getAction() == MotionEvent.ACTION_MOVE;
                    }
                });

                ImageView iv = (ImageView) dialog.findViewById(R.id.tu_station_imageView);
                // Type letters a, m, t and x choose the bus, metro, tram or mixed icon; any other
                // type leaves whatever background the reused view already has.
                if (mapOverlay.currentInfoLocation.getType().equalsIgnoreCase("a")) {
                    iv.setBackgroundResource(R.drawable.tu_bus);
                } else if (mapOverlay.currentInfoLocation.getType().equalsIgnoreCase("m")) {
                    iv.setBackgroundResource(R.drawable.tu_metro);
                } else if (mapOverlay.currentInfoLocation.getType().equalsIgnoreCase("t")) {
                    iv.setBackgroundResource(R.drawable.tu_tram);
                } else if (mapOverlay.currentInfoLocation.getType().equalsIgnoreCase("x")) {
                    iv.setBackgroundResource(R.drawable.tu_mixt);
                }

                ListView linesListView = (ListView) dialog
                        .findViewById(R.id.tu_station_lines_ListView);
                List<String> stationLines;

                String stationText = MapOverlay.stationInfoString;
                // The three long station image tags are shortened to the same short paths the
                // route details use, so StationDetailsListSimpleAdapter can match them.
                stationText = stationText
                        .replaceAll(
                                "<img src=\"/img/autobuz.png\" alt=\"statie metrou\" align=\"absmiddle\" width=\"15\" height=\"22\" />",
                                "<img src=\"/img/b.png\"/>");
                stationText = stationText
                        .replaceAll(
                                "<img src=\"/img/tramvai.png\" alt=\"statie metrou\" align=\"absmiddle\" width=\"15\" height=\"22\" />",
                                "<img src=\"/img/t.png\"/>");
                stationText = stationText
                        .replaceAll(
                                "<img src=\"/img/metrou.png\" alt=\"statie metrou\" align=\"absmiddle\" width=\"15\" height=\"22\" />",
                                "<img src=\"/img/m.png\"/>");
                stationText = stationText.replaceAll("&nbsp;", "");
                // Each pair of <br> becomes one, but a run of three becomes two, so splitting can
                // still produce empty rows; the station adapter sets no text for them.
                stationText = stationText.replaceAll("<br><br>", "<br>");
                stationLines = new LinkedList<String>(Arrays.asList(stationText.split("<br>")));
                StationDetailsListSimpleAdapter stationAdapter = new StationDetailsListSimpleAdapter(
                        this, R.layout.info_detail_station_row, stationLines);

                linesListView.setAdapter(stationAdapter);
                linesListView.setDivider(getResources().getDrawable(R.drawable.transperent_color));
                linesListView.setDividerHeight(20);
                linesListView.setVerticalFadingEdgeEnabled(false);

                break;

            case DIALOG_REALLY_EXIT:
                break;

            default:

        }
    }

    /**
     * Handles the two result-returning screens: a chosen favourite recentres the map, and a picked
     * contact opens the messaging app with the selected route's plain-text description.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case FAV_POINT_RETURN:
                if (resultCode == Activity.RESULT_OK) {
                    // Missing extras fall back to the current centre's own coordinates, so an
                    // answer with only one coordinate changes only that one.
                    currentCenterPoint = new GeoPoint(data.getIntExtra("latitude", currentCenterPoint
                            .getLatitudeE6()), data.getIntExtra("longitude", currentCenterPoint
                                    .getLongitudeE6()));
                    zoom2Location(currentCenterPoint);
                }
                break;
            case PICK_CONTACT:
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    // managedQuery leaves the cursor's lifetime to the activity; only the first
                    // row is read.
                    Cursor c = managedQuery(contactData, null, null, null, null);
                    if (c.moveToFirst()) {
                        String number = c.getString(c
                                .getColumnIndexOrThrow(android.provider.Contacts.People.NUMBER));
                        final Uri smsUri = Uri.parse("sms:5554");
                        Intent intent;
                        intent = new Intent(android.content.Intent.ACTION_VIEW, smsUri);
                        intent.putExtra("sms_body", routesList.get(selectedRoute)
                                .getFullInfoPlain());
                        // The recipient is added only when the contact has a number; otherwise the
                        // composer opens without one.
                        if (number != null) {
                            intent.putExtra("address", number);
                        }
                        intent.setType("vnd.android-dir/mms-sms");
                        startActivity(intent);
                    }

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // A cancelled contact pick still opens the composer with the route text,
                    // without a contact's number.
                    final Uri smsUri = Uri.parse("smsto:5554");
                    Intent intent;
                    intent = new Intent(android.content.Intent.ACTION_VIEW, smsUri);
                    intent.putExtra("sms_body", routesList.get(selectedRoute).getFullInfoPlain());
                    intent.setType("vnd.android-dir/mms-sms");
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Adds the three items only while isSettingChanged is set and then clears it;
     * onPrepareOptionsMenu rebuilds the menu before every display, so what the user sees comes
     * from there.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isSettingChanged) {
            menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.menu_reset_title).setIcon(
                    R.drawable.ic_menu_delete);
            menu.add(Menu.NONE, MENU_HELP, Menu.NONE, R.string.menu_help_title).setIcon(
                    R.drawable.ic_menu_help);
            menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, R.string.menu_settings_title).setIcon(
                    R.drawable.ic_menu_preferences);
            isSettingChanged = false;
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Clears and re-adds reset, help and settings each time the menu opens, so items never
     * accumulate.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.menu_reset_title).setIcon(
                R.drawable.ic_menu_delete);
        menu.add(Menu.NONE, MENU_HELP, Menu.NONE, R.string.menu_help_title).setIcon(
                R.drawable.ic_menu_help);
        menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, R.string.menu_settings_title).setIcon(
                R.drawable.ic_menu_preferences);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Builds one title and one PivotRouteInfo per route in routesList order, attaches a new
     * ViewPagerAdapter, binds the indicator and shows page 0 with selectedRoute 0. Titles and
     * pages are filled before the adapter is created. Example: three routes in English give the
     * titles Route 1, Route 2 and Route 3.
     */
    private void showRoutes() {
        int size = routesList.size();

        // ViewPagerAdapter.titles is static, so only the most recent result set's titles exist at
        // a time.
        ViewPagerAdapter.titles = new String[size];
        currentRouteInfoPivot = new PivotRouteInfo[size];
        for (int i = 0; i < size; i++) {
            if (currentLang.equalsIgnoreCase("ro")) {
                ViewPagerAdapter.titles[i] = "Traseul " + (i + 1);
            } else {
                ViewPagerAdapter.titles[i] = "Route " + (i + 1);
            }
            currentRouteInfoPivot[i] = new PivotRouteInfo(this, routesList.get(i));
        }

        ViewPagerAdapter adapter = new ViewPagerAdapter(this);
        pager.setAdapter(adapter);
        // Binding the indicator here is what makes its setCurrentItem calls stop throwing.
        indicator.setViewPager(pager);
        pager.setCurrentItem(0);
        try {
            indicator.setCurrentItem(0);
        } catch (Exception e) {
            Log.d(AppConst.LOG_TAG, "indicator not bound yet");
        }
        // The first route becomes the selected one, matching page 0.
        selectedRoute = 0;
        pager.setVisibility(View.VISIBLE);
        // Pages up to six positions from the current one stay created, so with seven or fewer
        // routes every page stays alive while swiping.
        pager.setOffscreenPageLimit(6);
        indicator.setVisibility(View.VISIBLE);
        pager.invalidate();
        indicator.invalidate();
    }

    /**
     * Dispatches menu choices; every path returns true, so no choice is passed on.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Info and list need a finished search with a selected route; otherwise a toast
            // explains.
            case MENU_ROUTE_INFO:
                if (resultsFound && (selectedRoute != -1)) {
                    showDialog(DIALOG_INFO2);
                } else {
                    Toast.makeText(this, getText(R.string.toast_on_menu_info_error_text), 4000)
                            .show();
                }
                break;
            case MENU_LIST:
                if (resultsFound && (selectedRoute != -1)) {
                    showRoutes();
                } else {
                    Toast.makeText(this, getText(R.string.toast_on_menu_routes_error_text), 4000)
                            .show();
                }
                break;
            // Reset re-enables both point buttons and disables compute until both points are
            // chosen again.
            case MENU_DELETE:
                tu_plecare_button.setEnabled(true);
                tu_sosire_button.setEnabled(true);
                tu_compute_route_button.setEnabled(false);
                resetRouteButtonPressed();
                break;
            case MENU_HELP:
                showDialog(DIALOG_HELP);
                break;
            case MENU_DONATE:
                showDialog(DIALOG_DONATE);
                break;
            default:
                // Reached for MENU_SETTINGS and any other id; opens the settings screen by its
                // action string.
                startActivity(new Intent("com.cyvinor.transport.transporturban.SettingsActivity"));
        }
        return true;
    }

    /**
     * MapActivity asks this of every subclass; this one always answers false.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * Codes handled by myHandler. They are public so any code holding this activity can post them
     * through getHandler; each code's effect is in handleMessage.
     */
    public static final int MSG_DONE_DOWNLOADING_SETTINGS = 7799;
    public static final int MSG_NO_INTERNET = 7800;
    public static final int MSG_NO_SITE = 7801;
    public static final int MSG_DONE_LOADING_SETTINGS = 7802;

    public static final int MSG_FOUND_CURRENT_LOCATION = 7810;

    public static final int MSG_SHOW_LOADING_DIALOG = 7818;
    public static final int MSG_HIDE_LOADING_DIALOG = 7819;

    public static final int MSG_JUST_STARTED_SEARCHING = 7804;
    public static final int MSG_SEARCHING = 7805;
    public static final int MSG_DONE_SEARCHING = 7806;
    public static final int MSG_ROUTE_NOT_FOUND = 7807;
    public static final int MSG_DONE_SEARCHING_AS_CLIENT_INTERRUPTED = 7809;
    public static final int MSG_ROUTE_NOT_FOUND_ERROR = 7811;

    public static final int MSG_DONE_LOADING_STATIONS = 7815;
    public static final int MSG_DONE_LOADING_STATIONS_ERRORS = 7816;

    public static final int MSG_CENTER_MAP = 7803;

    public static final int MSG_SHOW_DIALOG_INFO = 7808;
    public static final int MSG_SHOW_DIALOG_STATION_INFO = 7817;
    public static final int MSG_CLOSE_ROUTES_DIALOG = 7812;

    public static final int MSG_CHANGE_PAGER_POSITION = 7814;

    public static final int MSG_SHOW_MAIN_SEARCH = 7820;

    /**
     * Created in initializeAll, where it starts loading stations; the compute worker thread calls
     * its loadRoutes.
     */
    SiteManager siteManager;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there;
     * worker threads change the UI only by posting these codes.
     */
    private Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Shows a permission-refused progress dialog, which this four-argument show makes
                // non-cancelable, and finishes the activity five seconds later.
                case MSG_DONE_DOWNLOADING_SETTINGS:
                    genericDialog = ProgressDialog.show(MainMapActivity.this,
                            "Stop",
                            "You don't have the permision to run this application. Please contact the software provider!",
                            true);
                    postDelayed(new Runnable() {

                        public void run() {
                            MainMapActivity.this.finish();
                        }
                    }, 5000);
                    break;
                case MSG_NO_INTERNET:
                    showDialog(DIALOG_NO_INTERNET);
                    break;
                case MSG_NO_SITE:
                    showDialog(DIALOG_NO_SITE);
                    break;
                case MSG_DONE_SEARCHING_AS_CLIENT_INTERRUPTED:
                    Log.d(AppConst.LOG_TAG, "MSG_DONE_SEARCHING_AS_CLIENT_INTERRUPTED received");
                    break;
                case MSG_FOUND_CURRENT_LOCATION:
                    Log.d(AppConst.LOG_TAG, "MSG_FOUND_CURRENT_LOCATION received");
                    break;
                // A finished search clears both pick modes and closes the search dialog.
                // resultsFound becomes true even with zero routes; selectedRoute then stays -1, so
                // the info and list actions still refuse.
                case MSG_DONE_SEARCHING:
                    Log.d(AppConst.LOG_TAG, "MSG_DONE_SEARCHING received");
                    // One cancelled search swallows its own done message (an error message clears
                    // the flag instead), so later searches are shown normally.
                    if (isInterrupted) {
                        isInterrupted = false;
                        break;
                    }
                    resultsFound = true;
                    isSettingStart = false;
                    isSettingStop = false;
                    genericDialog.dismiss();
                    if (routesList.size() == 0) {
                        showDialog(DIALOG_NO_RESULT_FOUND);
                    } else {
                        Toast
                                .makeText(MainMapActivity.this,
                                        getText(R.string.toast_on_routes_found_text), 4000).show();
                        // Frames the first route and builds the pager, which also selects route 0.
                        zoomAll(routesList.get(0).getElements());
                        showRoutes();
                    }
                    mapView.invalidate();
                    break;
                case MSG_SHOW_DIALOG_INFO:
                    Log.d(AppConst.LOG_TAG, "MSG_SHOW_DIALOG_INFO received");
                    showDialog(DIALOG_INFO2);
                    break;
                // The four-argument show is followed by setCancelable(true), so back can cancel
                // this search dialog.
                case MSG_JUST_STARTED_SEARCHING:
                    Log.d(AppConst.LOG_TAG, "MSG_JUST_STARTED_SEARCHING received");
                    genericDialog = ProgressDialog.show(MainMapActivity.this,
                            getText(R.string.progress_dialog_on_MSG_JUST_STARTED_SEARCHING_title),
                            getText(R.string.progress_dialog_on_MSG_JUST_STARTED_SEARCHING_text),
                            true);
                    genericDialog.setCancelable(true);
                    genericDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        public void onCancel(DialogInterface arg0) {
                            isInterrupted = true;
                            Toast.makeText(MainMapActivity.this,
                                    getText(R.string.toast_on_search_canceled_text), 4000).show();
                        }
                    });
                    break;
                case MSG_ROUTE_NOT_FOUND:
                    Log.d(AppConst.LOG_TAG, "MSG_ROUTE_NOT_FOUND received");
                    // A search that ends here or in MSG_ROUTE_NOT_FOUND_ERROR, cancelled or not,
                    // clears its cancel flag, as MSG_DONE_SEARCHING does.
                    isInterrupted = false;
                    genericDialog.dismiss();
                    Toast.makeText(MainMapActivity.this, "Nu au fost gasite trasee", 4000).show();
                    break;
                case MSG_ROUTE_NOT_FOUND_ERROR:
                    Log.d(AppConst.LOG_TAG, "MSG_ROUTE_NOT_FOUND_ERROR received");
                    isInterrupted = false;
                    genericDialog.dismiss();
                    Toast.makeText(MainMapActivity.this,
                            getText(R.string.toast_on_MSG_ROUTE_NOT_FOUND_ERROR_text), 4000).show();
                    break;
                case MSG_SEARCHING:
                    Log.d(AppConst.LOG_TAG, "MSG_SEARCHING received");
                    break;
                // routesDialog exists by then: only rows of the routes dialog send this code.
                case MSG_CLOSE_ROUTES_DIALOG:
                    routesDialog.dismiss();
                    break;
                // Second start-up stage: the rest of the screen is built only now.
                case MSG_DONE_LOADING_SETTINGS:
                    Log.d(AppConst.LOG_TAG, "done loading settings");
                    initializeAll();
                    break;
                // Posted with a delay from initializeAll; animates to currentCenterPoint at zoom
                // 15.
                case MSG_CENTER_MAP:
                    Log.d(AppConst.LOG_TAG, "MSG_CENTER_MAP received");
                    zoom2Location(currentCenterPoint);
                    mapView.invalidate();
                    break;
                // Cancelling this loading dialog only sets isInterrupted and shows a toast; the
                // activity stays open.
                case MSG_SHOW_LOADING_DIALOG:
                    Log.d(AppConst.LOG_TAG, "MSG_SHOW_LOADING_DIALOG received");
                    genericDialog = ProgressDialog.show(MainMapActivity.this,
                            getText(R.string.progress_dialog_loading_title),
                            getText(R.string.progress_dialog_loading_text), true);
                    genericDialog.setCancelable(true);
                    genericDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        public void onCancel(DialogInterface arg0) {
                            isInterrupted = true;
                            Toast.makeText(MainMapActivity.this,
                                    getText(R.string.toast_on_loading_failed_text), 4000).show();
                        }
                    });
                    break;
                case MSG_HIDE_LOADING_DIALOG:
                    Log.d(AppConst.LOG_TAG, "MSG_HIDE_LOADING_DIALOG received");
                    genericDialog.dismiss();
                    break;
                // Syncs selectedRoute with the visible page. Only a real change resets the
                // overlay's points and frames the new route, and the bounds check skips framing
                // when the page index is past the end of routesList; the map is redrawn either
                // way.
                case MSG_CHANGE_PAGER_POSITION:
                    if (selectedRoute != pager.getCurrentItem()) {
                        selectedRoute = pager.getCurrentItem();
                        mapOverlay.resetPoints();
                        if (routesList != null && routesList.size() > selectedRoute) {
                            zoomAll(routesList.get(selectedRoute).getElements());
                        }
                    }
                    mapView.invalidate();
                    break;
                case MSG_SHOW_MAIN_SEARCH:
                    tu_search_panel_button.performClick();
                    break;
                // Station loading succeeded: the overlay may start its station updater, and the
                // loading dialog closes.
                case MSG_DONE_LOADING_STATIONS:
                    Log.d(AppConst.LOG_TAG, "MSG_DONE_LOADING_STATIONS");
                    mapOverlay.isStationsUpdaterThreadToBeStarted = true;
                    genericDialog.dismiss();
                    break;
                // Station loading failed: the loading dialog closes and the no-stations dialog
                // finishes the activity when confirmed.
                case MSG_DONE_LOADING_STATIONS_ERRORS:
                    Log.d(AppConst.LOG_TAG, "MSG_DONE_LOADING_STATIONS_ERRORS");
                    genericDialog.dismiss();
                    showDialog(DIALOG_NO_STATIONS);
                    break;
                case MSG_SHOW_DIALOG_STATION_INFO:
                    showDialog(DIALOG_STATION_INFO2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The handler through which worker threads and other classes post the MSG codes.
     */
    public Handler getHandler() {
        return myHandler;
    }

    /**
     * GPS callback: every non-null location replaces currentLocationPoint, converted to
     * microdegrees by truncation.
     */
    public void onLocationChanged(Location location) {
        if (location != null) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();

            currentLocationPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
        }
    }

    /**
     * The provider and status callbacks do nothing; positions are read only through
     * onLocationChanged.
     */
    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Repeats onPause's removal of both listeners; the exception is caught so super.onDestroy
     * always runs.
     */
    @Override
    protected void onDestroy() {
        try {
            if (lm != null) {
                lm.removeUpdates(this);
            }
            if (lowLm != null) {
                lowLm.removeUpdates(lowLocationListener);
            }
        } catch (Exception e) {
            Log.d(AppConst.LOG_TAG, "Error onDestroy - " + e);
        }

        super.onDestroy();
    }

    /**
     * Keys other than back and home get the default handling, whose result is returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back and home both ask for confirmation before exiting
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog(DIALOG_REALLY_EXIT);
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            showDialog(DIALOG_REALLY_EXIT);
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Every touch, key or trackball event asks the overlay's station updater to run; before
     * initializeAll there is no overlay and nothing happens.
     */
    @Override
    public void onUserInteraction() {
        try {
            if (mapOverlay != null) {
                mapOverlay.isStationsUpdaterThreadShouldRun = true;
            }
        } catch (Exception e) {
        }
        super.onUserInteraction();
    }

    /**
     * Page shown in the route pager for one route: its summary, duration and distance, cycled by a
     * ViewFlipper with fade animations, plus an info button for the full details. Its context must
     * be a MainMapActivity, since the constructor casts to it.
     */
    class PivotRouteInfo extends RelativeLayout {

        Animation myFadeInAnimation1, myFadeInAnimation2, myFadeOutAnimation1, myFadeOutAnimation2;
        TextView info, time, distance;
        ImageView timeView, distanceView;
        Route currentRoute;
        Button infoButton;
        /**
         * Same activity as the enclosing instance, kept as the typed context.
         */
        MainMapActivity mainContext;

        public PivotRouteInfo(Context context, Route route) {
            super(context);

            mainContext = ((MainMapActivity) context);
            currentRoute = route;

            // inflate view from pivot_route_info_row
            addView(mainContext.getLayoutInflater().inflate(
                    R.layout.pivot_route_info_row, null), new LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT));
            // get resource handlers

            info = (TextView) findViewById(R.id.pivot_route_info1_textView);
            time = (TextView) findViewById(R.id.pivot_route_info_time_textView);
            distance = (TextView) findViewById(R.id.pivot_route_info_distance_textView);
            timeView = (ImageView) findViewById(R.id.pivot_time_imageView);
            distanceView = (ImageView) findViewById(R.id.pivot_distance_imageView);
            infoButton = (Button) findViewById(R.id.pivot_info_button);
            info.setText(currentRoute.getInfo());
            time.setText(currentRoute.getDuration());
            distance.setText(currentRoute.getDistance());
            // The flipper starts cycling its children as soon as the page is built.
            ViewFlipper mFlipper = ((ViewFlipper) findViewById(R.id.flipper));
            mFlipper.startFlipping();
            mFlipper.setInAnimation(AnimationUtils.loadAnimation(mainContext, R.anim.fade_in));
            mFlipper.setOutAnimation(AnimationUtils.loadAnimation(mainContext, R.anim.fade_out));
            // Opens DIALOG_INFO2, which shows the route at selectedRoute rather than this page's
            // currentRoute; the two agree once selectedRoute has been synced with the pager.
            infoButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    infoButton.startAnimation(AnimationUtils.loadAnimation(MainMapActivity.this,
                            R.anim.shake));
                    showDialog(DIALOG_INFO2);
                }
            });

        }

        /**
         * Shows only the summary line and fades it in.
         */
        private void setView1() {
            info.setVisibility(View.VISIBLE);

            time.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
            distance.setVisibility(View.GONE);
            distanceView.setVisibility(View.GONE);

            info.startAnimation(myFadeInAnimation1);
        }

        /**
         * Plays the fade-out on the summary line.
         */
        private void fadeView1() {
            info.startAnimation(myFadeOutAnimation1);
        }

        /**
         * Plays the fade-out on the four time and distance views.
         */
        private void fadeView2() {
            time.startAnimation(myFadeOutAnimation1);
            timeView.startAnimation(myFadeOutAnimation1);
            distance.startAnimation(myFadeOutAnimation1);
            distanceView.startAnimation(myFadeOutAnimation1);
        }

        /**
         * Shows time and distance with their icons, hides the summary and fades the four views in.
         */
        private void setView2() {
            info.setVisibility(View.GONE);

            time.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.VISIBLE);
            distance.setVisibility(View.VISIBLE);
            distanceView.setVisibility(View.VISIBLE);

            time.startAnimation(myFadeInAnimation1);
            timeView.startAnimation(myFadeInAnimation1);
            distance.startAnimation(myFadeInAnimation1);
            distanceView.startAnimation(myFadeInAnimation1);
        }
    }

    /**
     * Web view with the three standard constructors, so it can also be inflated from a layout,
     * plus a way to scroll to the middle of its content.
     */
    class WebStationView extends WebView {

        public WebStationView(Context context) {
            super(context);
        }

        public WebStationView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public WebStationView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        /**
         * Scrolls so the visible area sits in the middle of the content. Example: a horizontal
         * range of 300 and a width of 100 give scrollX (300 - 100) / 2 = 100.
         */
        public void centerMap() {
            int scrollX = (computeHorizontalScrollRange() - getWidth()) / 2;
            int scrollY = (computeVerticalScrollRange() - getHeight()) / 2;
            scrollTo(scrollX, scrollY);
        }
    }

    /**
     * Rows of the routes dialog: number, summary, and duration with distance for each route; a tap
     * selects that route, opens its details and closes the list.
     */
    class RoutesListSimpleAdapter extends ArrayAdapter<Route> implements OnClickListener {

        private List<Route> routeList;
        private MainMapActivity context;

        public RoutesListSimpleAdapter(MainMapActivity context, int textViewResourceId,
                List<Route> items) {
            super(context, textViewResourceId, items);
            this.context = context;
            this.routeList = items;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return ((routeList != null) ? routeList.size() : 0);
        }

        /**
         * Positions double as ids.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Recycled rows are reused; only a missing one is inflated.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.routes_row, null);
            }// if convertView is null

            // The position goes in the tag for onClick and is reset on every bind, since the view
            // may be recycled from another position.
            v.setTag(position);
            v.setOnClickListener(this);

            // Reads context.routesList rather than the list given to the constructor; both are the
            // same object whenever this activity builds the adapter.
            Route route = context.routesList.get(position);

            if (route != null) {
                TextView numberView = (TextView) v.findViewById(R.id.tu_routes_row_no);
                if (numberView != null) {
                    numberView.setTextColor(Color.BLACK);
                    // Numbers are shown from 1: position 0 reads 1.
                    numberView.setText("" + (position + 1));
                }

                TextView info1View = (TextView) v.findViewById(R.id.tu_routes_row_info1);
                if (info1View != null) {
                    info1View.setTextColor(Color.DKGRAY);
                    info1View.setText(route.getInfo());
                }

                TextView info2View = (TextView) v.findViewById(R.id.tu_routes_row_info2);
                if (info2View != null) {
                    info2View.setTextColor(Color.DKGRAY);
                    info2View.setText(getText(R.string.row_in_routes_list_duration_text) + " "
                            + route.getDuration() + " "
                            + getText(R.string.row_in_routes_list_distance_text) + " "
                            + route.getDistance());
                }

            }

            return v;
        }

        /**
         * Selects the tapped route, shows DIALOG_INFO2 for it and resets the overlay's points; the
         * list closes through MSG_CLOSE_ROUTES_DIALOG, which the handler processes after this
         * click returns.
         */
        public void onClick(View v) {
            Log.v(AppConst.LOG_TAG, "Row button clicked " + v.getTag());
            // The tag holds the boxed int set in getView, so the cast holds for rows made by this
            // adapter.
            selectedRoute = (Integer) v.getTag();
            showDialog(DIALOG_INFO2);
            getHandler().sendEmptyMessage(MSG_CLOSE_ROUTES_DIALOG);
            mapOverlay.resetPoints();
        }
    }

    /**
     * Rows of the route-step list in DIALOG_INFO2: each string starts with a short image tag; the
     * text after it is shown as HTML, and the tag chooses the icon.
     */
    class DetailsListSimpleAdapter extends ArrayAdapter<String> {

        private List<String> stringsList;
        private MainMapActivity context;

        public DetailsListSimpleAdapter(MainMapActivity context, int textViewResourceId,
                List<String> items) {
            super(context, textViewResourceId, items);
            this.context = context;
            this.stringsList = items;
        }

        @Override
        public int getCount() {
            return ((stringsList != null) ? stringsList.size() : 0);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.info_detail_row, null);
            }// if convertView is null

            v.setTag(position);

            String current = stringsList.get(position);

            if (current != null) {
                TextView rowText = (TextView) v.findViewById(R.id.tu_info_detail_row_text);
                if (rowText != null) {
                    // Each row comes from splitting on "<br>" after the step markers were turned
                    // into "<img src=\"/img/w.png\"/>"-style tags, and each such tag is exactly 23
                    // characters long. substring(23) therefore skips the tag and keeps the step
                    // text. Rows of 24 characters or fewer show no text.
                    if (current.length() > 24) {
                        rowText.setText(Html.fromHtml(current.substring(23)));
                    } else {
                        rowText.setText("");
                    }
                }

                // A row matching none of the four image names keeps the background of the recycled
                // view.
                ImageView rowImage = (ImageView) v.findViewById(R.id.tu_info_detail_row_image);
                if (rowImage != null) {
                    // parse current to see what kind of image to display
                    if (current.contains("w.png")) {
                        rowImage.setBackgroundResource(R.drawable.mers);
                    } else if (current.contains("b.png")) {
                        rowImage.setBackgroundResource(R.drawable.autobuz);
                    } else if (current.contains("m.png")) {
                        rowImage.setBackgroundResource(R.drawable.metrou);
                    } else if (current.contains("t.png")) {
                        rowImage.setBackgroundResource(R.drawable.tramvai);
                    }
                }
            }

            return v;
        }
    }

    /**
     * Rows of the station dialog's line list: the text after the first short image tag is shown as
     * HTML, and the tag picks the row's icon and title.
     */
    class StationDetailsListSimpleAdapter extends ArrayAdapter<String> {

        private List<String> stringsList;
        private MainMapActivity context;

        public StationDetailsListSimpleAdapter(MainMapActivity context, int textViewResourceId,
                List<String> items) {
            super(context, textViewResourceId, items);
            this.context = context;
            this.stringsList = items;
        }

        @Override
        public int getCount() {
            return ((stringsList != null) ? stringsList.size() : 0);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.info_detail_station_row, null);
            }// if convertView is null

            v.setTag(position);

            String current = stringsList.get(position);

            if (current != null) {
                TextView rowText = (TextView) v.findViewById(R.id.tu_info_detail_row_text);
                if (rowText != null) {
                    if (current.length() > 0) {
                        // indexOf finds the first .png"/> and adding 7 skips exactly those seven
                        // characters. Without such a tag indexOf gives -1 and substring(6) drops
                        // the first six characters; an empty row sets no text, keeping whatever
                        // the recycled view showed.
                        rowText.setText(Html.fromHtml(current.substring(current.indexOf(".png\"/>") + 7)));
                    }
                }

                ImageView rowImage = (ImageView) v.findViewById(R.id.tu_info_detail_row_image);

                TextView rowTitle = (TextView) v.findViewById(R.id.tu_info_detail_row_title);
                // A missing title view is only logged.
                if (rowTitle == null) {
                    Log.d("TU", "no title view");
                }
                if (rowImage != null) {
                    // parse current to see what kind of image to display
                    if (current.contains("w.png")) {
                        rowImage.setBackgroundResource(R.drawable.mers);

                        rowTitle.setText(getText(R.string.a_bus_text).toString());
                    } else if (current.contains("b.png")) {
                        rowImage.setBackgroundResource(R.drawable.autobuz);
                        rowTitle.setText(getText(R.string.a_bus_text).toString());
                    } else if (current.contains("m.png")) {
                        rowImage.setBackgroundResource(R.drawable.metrou);
                        rowTitle.setText(getText(R.string.a_metro_text).toString());
                    } else if (current.contains("t.png")) {
                        rowImage.setBackgroundResource(R.drawable.tramvai);
                        rowTitle.setText(getText(R.string.a_tramvai_text).toString());
                    } else if (current.contains("r.png")) {
                        rowImage.setBackgroundResource(R.drawable.autobuz);
                        rowTitle.setText(getText(R.string.a_troley_text).toString());
                    }
                }
            }

            return v;
        }
    }

    /**
     * Click on the pager or indicator: syncs selectedRoute with the visible page at once and, on a
     * change, resets the overlay's points and redraws; unlike MSG_CHANGE_PAGER_POSITION it does
     * not reframe the map.
     */
    public void onClick(View arg0) {
        if (selectedRoute != pager.getCurrentItem()) {
            selectedRoute = pager.getCurrentItem();
            mapOverlay.resetPoints();
            mapView.invalidate();
        }
    }

    /**
     * Every touch event on the pager or indicator posts MSG_CHANGE_PAGER_POSITION, read one second
     * later. A gesture posts many of these, but only the first one handled after the page changes
     * finds selectedRoute different and reframes the map. Returning false leaves the event to the
     * pager, so swiping still works.
     */
    public boolean onTouch(View v, MotionEvent event) {
        myHandler.sendEmptyMessageDelayed(MSG_CHANGE_PAGER_POSITION, 1000);
        return false;
    }
}
