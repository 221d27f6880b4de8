/*
 * Runs the main map screen, which switches among view modes held in boolean flags: nearby
 * stations, a planned route between two search boxes, a browsable list of transit lines, and the
 * trips of one chosen line. Camera moves drive the shared state. The first successful metadata
 * request fills the static routers map, the router nearest the map center becomes currentRouter,
 * and station markers are fetched again for the visible bounds. Route and line requests run
 * through asynchronous tasks whose callbacks fill itineraries or linesTrip and then rebuild a view
 * pager inside a sliding panel. enableDisplayRouteMode, enableLinesMode and enableViewLineMode
 * first turn off the modes they conflict with, and onBackPressed reads the flags to step back one
 * state.
 */
package com.talnotix.transporturban;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.util.Pair;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talnotix.adapters.ItineraryViewPagerAdapter;
import com.talnotix.adapters.LinesAdapter;
import com.talnotix.adapters.LinesViewPagerAdapter;
import com.talnotix.adapters.SuggestionsAdapter;
import com.talnotix.adapters.SuggestionsAdapter.LocationType;
import com.talnotix.components.Dialogs;
import com.talnotix.components.SearchBox;
import com.talnotix.components.TUSlidingUpPanelLayout;
import com.talnotix.entities.Agency;
import com.talnotix.entities.LineData;
import com.talnotix.entities.LineTrip;
import com.talnotix.entities.Router;
import com.talnotix.entities.SMS;
import com.talnotix.entities.Station;
import com.talnotix.entities.Suggestion;
import com.talnotix.managers.SessionManager;
import com.talnotix.managers.SuggestionManager;
import com.talnotix.maps.MapConstants;
import com.talnotix.maps.MapStateListener;
import com.talnotix.maps.MapUtils;
import com.talnotix.maps.TouchableMapFragment;
import com.talnotix.net.ConnectionChangeReceiver;
import com.talnotix.net.GetItinerariesTask;
import com.talnotix.net.GetLinesTask;
import com.talnotix.net.GetLinesTripTask;
import com.talnotix.net.GetMetadataTask;
import com.talnotix.net.GetStationsTask;
import com.talnotix.net.GetSuggestionsTask;
import com.talnotix.tucore.BaseActivity;
import com.talnotix.tucore.Interfaces.OnCompleteListener;
import com.talnotix.tucore.entities.Itinerary;
import com.talnotix.tucore.entities.Link;
import com.talnotix.tucore.entities.Stop;
import com.talnotix.tucore.utils.Constants;
import com.talnotix.tucore.utils.ExpandCollapseAnimation;
import com.talnotix.tucore.utils.GPSLocation;
import com.talnotix.tucore.utils.Log;
import com.talnotix.utils.AccountUtils;
import com.talnotix.utils.AnalyticsUtils;
import com.talnotix.utils.SystemUtils;
import com.talnotix.utils.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.cyvinor.transport.transporturban.R;
import com.parse.ParseAnalytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TransportUrbanActivity extends BaseActivity {
	/**
	 * Bundle key for consumedIntent. onSaveInstanceState writes it and onCreate reads it back, so
	 * a destination carried by the launching intent is not planned a second time after the
	 * activity is recreated.
	 */
	private final String SAVED_INSTANCE_STATE_CONSUMED_INTENT = "SAVED_INSTANCE_STATE_CONSUMED_INTENT";
	/**
	 * Set true just before onOpenWithDestinationLocation runs. The location callback checks it
	 * together with the launched-from-history flag, so each intent is acted on at most once.
	 */
	boolean consumedIntent;

	//tools
	Context context;
	/**
	 * Assigned near the end of onCreate, after setupUI has attached listeners that send through
	 * it. Those listeners read it only when they fire, so by then it is set.
	 */
	public Tracker t;

	//location
	public  static boolean metadataMissing=true;

	//layout
	public SearchBox searchCurrent = null;

	//API
	private GPSLocation myLocation;
	
	//request params
	public  String timeType = "1"; //plecare
	/**
	 * Walking distance sent with each route request. It starts as "2"; after the walk slider is
	 * released it becomes Double.toString(walkKm), for example "1.5" or "2.0".
	 */
	public  String maxWalk = "2";
	/**
	 * Comma-style list of excluded agency ids, edited through Utils.addToStringList and
	 * Utils.removeFromStringList by the agency checkboxes. setAgenciesForCurrentCity empties it
	 * whenever the city changes.
	 */
	public  String bannedAgencies = ""; //empty
	/**
	 * Updated on every slider move as (progress + 1) * 0.5. It is copied into maxWalk only when
	 * the finger is lifted.
	 */
	public double walkKm = 2;
	/**
	 * Set by refreshRouteWithNewTime as hour and minute joined by a colon with no zero padding, so
	 * 8:05 becomes "8:5". Until then it is null and is put into the request params as null.
	 */
	public String time;
	/**
	 * Built the same way as time, as day.month.year with a 1-based month and no padding, so day 3
	 * of month index 6 gives "3.7." followed by the year.
	 */
	public String date;
	/**
	 * Created in setupUI. refreshRouteWithNewTime formats this calendar's time for the label when
	 * the chosen time is not the current minute.
	 */
	public Calendar cal;
	public List<Pair> params;

	//others 
    public  static HashMap<String, Router> routers;
	/**
	 * Refreshed from getSMSData when the tickets drawer item is chosen, immediately before
	 * TicketsActivity is started.
	 */
	public static SMS smsData;
	/**
	 * Points at the last created instance of this activity; onCreate assigns it.
	 */
	public  static Context staticContext;
	public static String phoneNr;


	//
	public String currentRouter = "bucuresti";
	/**
	 * Display name of the router whose key is in currentRouter. setProfileForCurrentCity sets it
	 * from routers and shows it lowercased in the drawer header. enableSearchMode also puts it in
	 * the search title.
	 */
	public String currentCity="Bucuresti";
	/**
	 * Router key chosen when metadata first loads. isMyCity compares the router nearest the map
	 * center against it to decide whether "my location" still belongs to the city on screen.
	 */
	public String locationRouter;

	//click state
	public DrawerLayout mDrawerLayout;
	/**
	 * Sliding panel that hosts the itinerary and line-trip pager. Its listener adjusts map
	 * padding, fades the search panels and moves the toolbar as the panel opens and closes.
	 */
	public TUSlidingUpPanelLayout mLayout;
	public ImageView cityImage;

	private ImageView bReverseRoute;
	private RadioGroup rgRouteType;

	private EditText etPlecare;
	private EditText etSosire;
	public SearchBox searchA;
	public SearchBox searchB;

	private ImageView errorLoadingPointA;
	private ImageView errorLoadingPointB;
	
	private View headerView;
	public TextView tvLanguage;
	public TextView tvCurrentCity;

	public TextView tvErrorTitle;
	public TextView tvErrorContent;

	private RadioButton tabPublic;
	private RadioButton tabBike;
	private RadioButton tabTaxi;

	private CoordinatorLayout contentFrame;
	private CoordinatorLayout fabContainer;
	private View layoutTabs;
	private CirclePageIndicator viewPagerIndicator;
	private RelativeLayout routeOverviewLoading;
	private LinearLayout routeOverviewError;
	private LinearLayout searchLinesPanel;
	private RelativeLayout searchRoutesPanel;
	private LinearLayout layoutAgencies;
	private LinearLayout agContainer;
	private LinearLayout layoutAdvancedSettings;
	private LinearLayout layoutRouteSettings;
	private LinearLayout layoutModeSearch;
	private LinearLayout layoutSearchRoutes;
	private LinearLayout layoutSearchLines;
	private ListView listSuggestions;
	private ExpandableListView expandableListLines;
	private RelativeLayout loadingLines;
	private RelativeLayout layoutSlider;
	public TextView tvTimeType;
	public TextView tvOraPlecarii;

	private ToggleButton bRouteSettings;

	private EditText etSearchLines;

	private ItineraryViewPagerAdapter pagerAdapter;
	private LinesViewPagerAdapter linesViewPagerApdater;

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener viewPagerListener;
	private static final String TAG = "TransportUrbanActivity";
	// Data
	private ArrayList<Station> stations;
	/**
	 * Result of the latest route request, indexed by currentPage. clearCurrentRoute replaces it
	 * with an empty list, and getCurrentItinerary returns null while it is empty.
	 */
	private ArrayList<Itinerary> itineraries;
	private ArrayList<Suggestion> suggestions;
	/**
	 * Trips of the selected line, indexed by currentPage while line-view mode is on.
	 * disableViewLineMode resets it to an empty list.
	 */
	private ArrayList<LineTrip> linesTrip;
	/**
	 * Groups of lines shown in the expandable list, each with its own lines list. enableLinesMode
	 * empties it before the request and fills it from the response.
	 */
	private ArrayList<LineData> linesV2;
	/**
	 * When non-empty, child clicks in the lines list index into this list instead of linesV2.
	 * setLinesAdapter resets it to empty each time the adapter is rebuilt.
	 */
	private ArrayList<LineData> searchedLinesV2;
	/**
	 * Agencies of the current router, taken from routers by setAgenciesForCurrentCity and passed
	 * to LinesAdapter.
	 */
	private ArrayList<Agency> agencies;
	public SuggestionManager suggestionManager;
	private SuggestionsAdapter suggestionsAdapter;
	private LinesAdapter linesAdapter;
	

	// Loading views of the search boxes
	private View loadingPointA;
	private View loadingPointB;

	
	// Overview content page
	private int currentPage;

	// Map
	public MapUtils mapUtils;
	private MapStateListener mapListener;

	// Navigation drawer
	private NavigationView navigationView;
	private Menu navigationMenu;

	// Toolbar
	private AppBarLayout appBarLayout;
	private Toolbar toolbar;
	private ActionBarDrawerToggle mDrawerToggle;

	// ViewModes
	public boolean modeDisplayStations = true;
	/**
	 * This flag and the ones below record the screen state that onBackPressed, the camera listener
	 * and the panel listener read. modeSearch and modeLines can be true while a display mode is
	 * also on. clearCurrentRoute sets modeDisplayStations back to true whenever a route is
	 * cleared.
	 */
	public boolean modeSearch = false;
	public boolean modeDisplayRoute = false;
	public boolean modeLines = false;
	public boolean modeViewLine = false;

	/**
	 * Stays true until a metadata request succeeds. While it is true, every camera change sends
	 * another metadata request, so a failed request is retried on the next camera move.
	 */
	public boolean getMetadata=true;
	// FAB
	private FloatingActionButton fab;
	/**
	 * True between MapStateListener's touch and release callbacks. While it is true the camera
	 * listener skips station fetches, so a drag does not send a request for every intermediate
	 * viewport.
	 */
	boolean mapTouch=false;
	/**
	 * Set false when a route or line view shows the panel and true in onPanelHidden.
	 * onPanelCollapsed skips re-fitting the camera and moving the toolbar while it is true.
	 */
	boolean pannelHidden=true;
	/**
	 * The route type radio group sets this to "1" for rbRapida and "2" for rbDirecta. It is sent
	 * as the routeType request param.
	 */
	public String routeType="1"; //rapida
	/**
	 * Requested number of alternative routes, sent as the numRoutes param. Nothing in this
	 * activity changes it.
	 */
	public String numRoutes="3";
	/**
	 * These flags are set when any itinerary in the latest result starts with a BIKE or TAXI leg.
	 * They decide which quick tabs above the pager are visible.
	 */
	boolean is_bike=false;
	/**
	 * Recomputed by updateItineraryViewPager for each route result. disableSearchMode also reads
	 * it, together with is_bike, to decide whether the quick tabs come back.
	 */
	boolean is_taxi=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base class is set up before the layout is inflated and before any view lookups.
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()");

		setContentView(R.layout.activity_transport_urban2);

        // On recreation the saved flag is restored before setupLocation runs, so its callback sees
        // whether the destination intent was already handled.
        if (savedInstanceState != null) {
            consumedIntent = savedInstanceState.getBoolean(SAVED_INSTANCE_STATE_CONSUMED_INTENT);
        }

		// context and staticContext both point at this activity. The listeners built in setupUI
		// use context for dialogs, toasts and intents.
		context=this;
		staticContext=this;

		// Sets a static flag on ConnectionChangeReceiver to mark the app as launched.
		ConnectionChangeReceiver.appIsLaunched=true;
		
		// The open counter is updated first and then read. The rate dialog appears only when the
		// value read back equals exactly 5, so every other count skips it.
		SessionManager.setAppOpened();
        if(SessionManager.getAppOpened()==5){
            Dialogs.showRateAppDialog(this);
        }
        
        // If the Play Services check fails, none of the map or UI setup runs here. Request code
        // 1001 in onActivityResult repeats these steps once services are recovered.
        if (SystemUtils.checkPlayServices(context)) {
			// The order matters. setupToolbar creates the toolbar that the drawer toggle in
			// setupUI is built with. setupMap creates mapUtils, which the location callback and
			// the UI listeners use. setupMapCameraEvents comes last because its listener reads
			// views and search boxes that setupUI binds. onActivityResult repeats this sequence
			// for request code 1001.
			setupToolbar();
			setupMap();
			setupLocation(this);
			setupUI();
			setupMapCameraEvents();
        }

        // Runs whether or not the Play Services check passed.
        Log.d(TAG, "initLocation - location null");
        Dialogs.showDialogEnableLocation(this);

        // Parse Analytics
		ParseAnalytics.trackAppOpened(getIntent());

        // Google analytics
		t = ((TransportUrbanApplication)getApplication()).getTracker(TransportUrbanApplication.TrackerName.APP_TRACKER);
		// The screen name is set on the tracker before the app-view hit is sent, so the hit is
		// recorded under that name.
		t.setScreenName(getString(R.string.screen_main));
		t.send(new HitBuilders.AppViewBuilder().build());
	}

    /**
     * Plans a route to the destination carried in the launching intent. The origin comes from
     * fromLat and fromLng when a "from" extra is present, and from currentLocation otherwise. A
     * missing coordinate extra reads as 0. It is called only from the location callback after a
     * non-null fix, so currentLocation is already set when the fallback is taken.
     */
    private void onOpenWithDestinationLocation() {
        LatLng from;
        if (getIntent().hasExtra("from")) {
            from = new LatLng(getIntent().getDoubleExtra("fromLat", 0), getIntent().getDoubleExtra("fromLng", 0));
        } else {
            from = currentLocation;
        }
        final LatLng to = new LatLng(getIntent().getDoubleExtra("toLat", 0), getIntent().getDoubleExtra("toLng", 0));
        Log.d(TAG, "from: " + from + "to: " + to);
        // Any coordinate exactly 0 counts as absent. For example, an intent with toLat but no
        // toLng gives to = (toLat, 0), and nothing is planned or drawn.
        if (from.latitude != 0 && from.longitude != 0 && to.latitude != 0 && to.longitude != 0) {
            searchA.setLocation(from);
            searchB.setLocation(to);
            // Point A's marker is removed first because the same location callback may already
            // have placed it at the current location through searchBoxSetMyLocation.
            mapUtils.removeMarkerPointA();
            mapUtils.addMarkerPointA(from, false, false);
            mapUtils.addMarkerPointB(to, false, false);
            mapUtils.reverseGeocode(1, from);
            mapUtils.reverseGeocode(2, to);
            // from is assigned in two branches, so it is copied into a final local that the
            // anonymous Runnable is allowed to capture.
            final LatLng origin = from;

            // Wait for the reverse geocoding before searching the route
            Runnable routeRunnable = new Runnable() {
                public void run() {
                    // One second after posting, the route is requested only if both boxes report
                    // isGeo. If either box is not ready yet, the runnable does nothing and nothing
                    // is scheduled again.
                    if (searchA.isGeo() && searchB.isGeo()) {
                        enableDisplayRouteMode(origin, to);
                    }
                }
            };
            Handler handler = new Handler();
            handler.postDelayed(routeRunnable, 1000);

        }
    }

    /**
     * Binds every view, creates the two search boxes and attaches all listeners. mapUtils and
     * toolbar must already exist when it runs; the tracker t is read only later, when a listener
     * fires.
     */
    private void setupUI() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // One listener serves both pager adapters. onPageSelected stores the page in currentPage,
        // which getCurrentItinerary and getCurrentLineTrip index with, and then redraws the map
        // for the active mode.
        viewPagerListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                if (modeDisplayRoute) {
                    displayCurrentRouteOnMap();

                    // The checked quick tab follows the first leg's mode so that swiping keeps the
                    // tabs in step with the page. An itinerary with no legs leaves the checked tab
                    // unchanged.
                    if (getCurrentItinerary().legs.size() > 0) {
                        if (getCurrentItinerary().legs.get(0).mode.equals("BIKE")) {
                            tabBike.setChecked(true);
                        } else if (getCurrentItinerary().legs.get(0).mode.equals("TAXI")) {
                            tabTaxi.setChecked(true);
                        } else {
                            tabPublic.setChecked(true);
                        }
                    }

                    // Analytics
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory(getString(R.string.route_categoryId))
                            .setAction(getString(R.string.route_action_swipe))
                            .build());
                } else if (modeViewLine) {
                    // In line-view mode the selected trip is redrawn on top of the others and its
                    // stop markers are replaced.
                    displayLinesTripOnMap();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };

        mLayout = (TUSlidingUpPanelLayout) findViewById(R.id.sliding_layout);

        if (mLayout != null) {
            mLayout.hidePanel();
        }

        mLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @SuppressLint("NewApi")
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // With maxPanelHeight fixed at 0, the two steps below reduce to panelAlpha = 255 -
                // slideOffset * 255, truncated. A slideOffset of 0.4 gives pixelsFromMax -102 and
                // panelAlpha 153, so the search panel is shown at 0.6 opacity. A collapsed panel
                // (0) leaves it opaque and a fully expanded one (1) makes it transparent.
                final int maxPanelHeight = 0;
                int pixelsFromMax = (int) (maxPanelHeight - slideOffset * 255);
                int panelAlpha = 255 - (-pixelsFromMax);

                // Only one panel fades. The routes panel fades in route mode, and the lines panel
                // fades in line-view mode. If both flags were set at once, neither branch would
                // run.
                if (modeDisplayRoute && !modeViewLine) {
                    searchRoutesPanel.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        searchRoutesPanel.setAlpha(panelAlpha / 255f);
                    }
                }

                if (modeViewLine && !modeDisplayRoute) {
                    searchLinesPanel.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        searchLinesPanel.setAlpha(panelAlpha / 255f);
                    }
                }

                // Animate small tabs
                layoutTabs.setY(layoutSlider.getY() - layoutTabs.getLayoutParams().height);
            }

            @Override
            public void onPanelExpanded(View panel) {
                Log.i(TAG, "onPanelExpanded");
                // The expanded panel covers more of the map, so both paddings switch to the
                // expanded constants, converted from dp to pixels, before the camera is fitted.
                mapUtils.getMap().setPadding(0, (int) Utils.convertDpToPixel(MapConstants.MAP_TOP_PADDING_PANEL_EXPANDED, context), 0, (int) Utils.convertDpToPixel(MapConstants.MAP_BOTTOM_PADDING_PANEL_EXPANDED, context));
                // If route details displayed
                if (modeDisplayRoute) {
                    // Route labels are removed before boundToRoute moves the camera. The camera
                    // listener then calls displayRouteLabels again for the new view.
                    if (getCurrentItinerary() != null) {
                        mapUtils.removeMarkersLabel();
                        mapUtils.boundToRoute(getCurrentItinerary().legs);
                    }

                    // The toolbar and routes panel slide up by the toolbar height, and the panel
                    // is then hidden so the expanded details have the whole screen.
                    animateToolbar(appBarLayout, searchRoutesPanel, true);
                    searchRoutesPanel.setVisibility(View.GONE);

                    // Analytics
                    AnalyticsUtils.sendNewEvent(t, getString(R.string.route_categoryId), getString(R.string.route_action_slideup_details));
                }

                if (modeViewLine) {
                    // Some trips carry no geometry, so the camera is fitted only when an encoded
                    // polyline exists. It is decoded with PolyUtil.
                    if (getCurrentLineTrip() != null && getCurrentLineTrip().geometry != null) {
                        mapUtils.boundToSegment(PolyUtil.decode(getCurrentLineTrip().geometry));
                    }
                    searchLinesPanel.setVisibility(View.GONE);
                    // Analytics
                    AnalyticsUtils.sendNewEvent(t, getString(R.string.lines_categoryId), getString(R.string.lines_action_viewlinestations));

                    animateToolbar(appBarLayout, searchLinesPanel, true);
                }
            }

            @Override
            public void onPanelCollapsed(View panel) {
                Log.i(TAG, "onPanelCollapsed");
                // Collapsed paddings are the default here. Line-view mode replaces only the top
                // value with its own constant.
                int topPadding = MapConstants.MAP_TOP_PADDING_PANEL_COLLAPSED;
                int bottomPadding = MapConstants.MAP_BOTTOM_PADDING_PANEL_COLLAPSED;

                if (modeViewLine) {
                    topPadding = MapConstants.MAP_TOP_PADDING_PANEL_COLLAPSED_LINE_MODE;
                }

                mapUtils.getMap().setPadding(0, (int) Utils.convertDpToPixel(topPadding, context), 0, (int) Utils.convertDpToPixel(bottomPadding, context));

                // Re-fitting the camera and lowering the toolbar are skipped while pannelHidden is
                // true, which onPanelHidden sets.
                if (!pannelHidden) {
                    // If route details displayed
                    if (modeDisplayRoute && getCurrentItinerary() != null) {
                        animateToolbar(appBarLayout, searchRoutesPanel, false);
                        mapUtils.removeMarkersLabel();
                        mapUtils.boundToRoute(getCurrentItinerary().legs);
                    }

                    if (modeViewLine && getCurrentLineTrip() != null && getCurrentLineTrip().geometry != null) {
                        animateToolbar(appBarLayout, searchLinesPanel, false);
                        mapUtils.boundToSegment(PolyUtil.decode(getCurrentLineTrip().geometry));
                    }
                }
            }

            @Override
            public void onPanelAnchored(View panel) {
            }


            @Override
            public void onPanelHidden(View panel) {
                // Records that the panel is hidden and slides the toolbar and both search panels
                // back to their resting position.
                pannelHidden=true;
                animateToolbar(appBarLayout, searchRoutesPanel, false);
                animateToolbar(appBarLayout, searchLinesPanel, false);
            }
        });

        tabPublic = (RadioButton) findViewById(R.id.tabPublic);
        tabPublic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The public tab always jumps to page 0.
                viewPager.setCurrentItem(0);
            }
        });

        tabBike = (RadioButton) findViewById(R.id.tabBike);
        tabBike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each itinerary whose first leg is BIKE triggers setCurrentItem in turn, so the
                // last match wins. First-leg modes [WALK, BIKE, BIKE] end on index 2. The taxi tab
                // below works the same way for TAXI.
                int index = 0;
                for (Itinerary i : itineraries) {
                    if (i.legs.get(0).mode.equals("BIKE")) {
                        viewPager.setCurrentItem(index);
                    }
                    index++;
                }
            }
        });

        tabTaxi = (RadioButton) findViewById(R.id.tabTaxi);
        tabTaxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = 0;
                for (Itinerary i : itineraries) {
                    if (i.legs.get(0).mode.equals("TAXI")) {
                        viewPager.setCurrentItem(index);
                    }
                    index++;
                }
            }
        });

        contentFrame = (CoordinatorLayout) findViewById(R.id.content_frame);
        viewPagerIndicator = (CirclePageIndicator) findViewById(R.id.viewPagerIndicator);
        routeOverviewLoading = (RelativeLayout) findViewById(R.id.RouteOverviewLoading);
        routeOverviewError = (LinearLayout) findViewById(R.id.RouteOverviewError);
        searchLinesPanel = (LinearLayout) findViewById(R.id.searchLinesPanel);

        searchRoutesPanel = (RelativeLayout) findViewById(com.talnotix.tutaxiintegration.R.id.searchRoutesPanel);

        layoutRouteSettings = (LinearLayout) findViewById(R.id.layoutSettings);
        layoutAdvancedSettings = (LinearLayout) findViewById(R.id.layoutAdvancedSettings);
        layoutAgencies = (LinearLayout) findViewById(R.id.layoutAgencies);
        agContainer = (LinearLayout) findViewById(R.id.agContainer);
        layoutModeSearch = (LinearLayout) findViewById(R.id.searchLayout);
        layoutSearchRoutes = (LinearLayout) findViewById(R.id.layoutSearchRoutes);
        layoutSearchLines = (LinearLayout) findViewById(R.id.layoutSearchLines);

        tvErrorTitle = (TextView) findViewById(R.id.tvErrorTitle);
        tvErrorContent = (TextView) findViewById(R.id.tvErrorContent);

        loadingLines = (RelativeLayout) findViewById(R.id.loadingLines);
        loadingPointA = findViewById(R.id.loadingPointA);
        loadingPointB = findViewById(R.id.loadingPointB);
        errorLoadingPointA = (ImageView) findViewById(R.id.ivPointAError);
        errorLoadingPointB = (ImageView) findViewById(com.talnotix.tutaxiintegration.R.id.ivPointBError);

        // Drawer
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        // The drawer header is the first header view of the navigation view. The city image,
        // language and city labels are looked up inside it rather than in the activity layout.
        headerView = navigationView.getHeaderView(0);
        cityImage = (ImageView) headerView.findViewById(R.id.ivCityImage);
        tvTimeType = (TextView) findViewById(R.id.tvTimeType);
        // Returning true consumes any touch that reaches the navigation view itself, so it does
        // not pass through to the views beneath the drawer.
        navigationView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        layoutSlider = (RelativeLayout) findViewById(R.id.layoutSlider);
        layoutTabs = findViewById(R.id.layoutItTabs);

        tvLanguage = (TextView) headerView.findViewById(R.id.tvLanguage);
        // Any stored language other than "en" is shown as "ro".
        if (SessionManager.getLanguage().equals("ro")) {
            tvLanguage.setText("ro");
        } else if (SessionManager.getLanguage().equals("en")) {
            tvLanguage.setText("en");
        } else {
            tvLanguage.setText("ro");
        }

        tvLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialogs.showDialogSelectLanguage(context);
                // Analytics
                t.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.miscell_categoryId))
                        .setAction(getString(R.string.miscell_action_change_lang))
                        .build());

            }
        });


        tvCurrentCity = (TextView) headerView.findViewById(R.id.tvCity);
        tvCurrentCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The city picker needs routers, which stays null until metadata loads. Before
                // that, a toast asks the user to try again, and the analytics event is sent in
                // both cases.
                if (routers == null) {
                    Toast.makeText(context, getString(R.string.w_try_again), Toast.LENGTH_SHORT).show();
                } else {
                    Dialogs.showDialogSelectCity(context, routers);
                }

                // Analytics
                t.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.miscell_categoryId))
                        .setAction(getString(R.string.miscell_action_change_city))
                        .build());
            }
        });


        etPlecare = (EditText) findViewById(R.id.etPlecare);
        etSosire = (EditText) findViewById(R.id.etSosire);
        // Each SearchBox wraps its edit text with its own loading and error indicators. Their
        // location, locationType and editText fields are read and written directly throughout this
        // class.
        searchA = new SearchBox(context, etPlecare, loadingPointA, errorLoadingPointA);
        searchB = new SearchBox(context, etSosire, loadingPointB, errorLoadingPointB);

        // Set each search box to toggle by itself
        searchA.setOpposite(searchB);
        searchB.setOpposite(searchA);

        listSuggestions = (ListView) findViewById(R.id.listSuggestions);
        listSuggestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // suggestions is the same list the current adapter was built from in
                // setSuggestionsList, so the tapped row's position indexes it directly.
                Suggestion s = suggestions.get(position);
                // Check if station is close enough to the current router
                if (routers != null && !currentRouter.trim().equals("")) {
                    // A type 3 suggestion is accepted only when MapUtils.distFrom puts it under 20
                    // from the current router's center. Other types go straight into the box, and
                    // so does any tap made before routers is loaded or while currentRouter is
                    // blank.
                    if (s.type == 3) {
                        // Router coordinates are held as strings and parsed with Double.valueOf,
                        // so a router entry missing from routers or holding an unparsable value
                        // fails here.
                        if (MapUtils.distFrom(s.location.latitude, s.location.longitude, Double.valueOf(routers.get(currentRouter).lat), Double.valueOf(routers.get(currentRouter).lng)) < 20) {
                            searchCurrent.update(s);
                        } else {
                            Toast.makeText(context, getString(R.string.w_station), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Is address
                        searchCurrent.update(s);
                    }
                } else {
                    // Routers have not been initialized yet
                    searchCurrent.update(s);
                }

                // Analytics
                AnalyticsUtils.sendNewEvent(t,getString(R.string.searchroute_categoryId), getString(R.string.searchroute_action_tap_suggest));
            }
        });


        etSearchLines = (EditText) findViewById(R.id.etSearchLines);
        etSearchLines.setSelectAllOnFocus(true);
        etSearchLines.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // linesAdapter is null until setLinesAdapter runs after the lines response. Typing
                // before then throws, and the exception is caught and only printed.
                try {
                    linesAdapter.filterData(s.toString());
                    // Groups are counted after filterData, so they reflect the filtered data.
                    // Non-blank text expands every remaining group, and blank text (including text
                    // cleared by disableLinesMode) collapses them all.
                    if (!s.toString().trim().isEmpty()) {
                        for (int i = 0; i < linesAdapter.getGroupCount(); i++) {
                            expandableListLines.expandGroup(i);
                        }
                    } else {
                        for (int i = 0; i < linesAdapter.getGroupCount(); i++) {
                            expandableListLines.collapseGroup(i);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etSearchLines.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus reopens the lines list if it was collapsed and hides the panel and
                // quick tabs, so the list is not covered by the trip pager.
                if (hasFocus) {
                    // When editText gets focus, use expand animation to show results
                    if (layoutModeSearch.getVisibility() == View.GONE) {
                        ExpandCollapseAnimation.expand(layoutModeSearch);
                    }
                    // Lines mode is enabled so that hardware back button returns to this state, from view line
                    modeLines = true;

                    mLayout.hidePanel();
                    layoutTabs.setVisibility(View.GONE);
                }
            }
        });
        //lines
        expandableListLines = (ExpandableListView) findViewById(R.id.expandableListLines);
        expandableListLines.setGroupIndicator(null);
        expandableListLines.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning false lets the list handle the group click itself, so groups expand
                // and collapse as usual.
                return false;
            }
        });
        expandableListLines.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                String lineShortName;
                String lineID;
                // A non-empty searchedLinesV2 takes priority. Otherwise the click indexes linesV2,
                // using the group and child positions of the displayed adapter.
                if (searchedLinesV2 != null && searchedLinesV2.size() > 0) {
                    //search mode
                    lineShortName = searchedLinesV2.get(groupPosition).lines.get(childPosition).short_name;
                    lineID = searchedLinesV2.get(groupPosition).lines.get(childPosition).id;
                } else {
                    //normal mode
                    lineShortName = linesV2.get(groupPosition).lines.get(childPosition).short_name;
                    lineID = linesV2.get(groupPosition).lines.get(childPosition).id;
                }
                // modeLines is cleared before the line view opens, so onBackPressed takes the
                // branch where only modeViewLine is set and leaves lines mode entirely.
                modeLines = false;
                enableViewLineMode(lineShortName, lineID);

                // Returning true marks the child click as handled.
                return true;
            }
        });
        //time
        cal = Calendar.getInstance();
        // Label showing the departure time chosen through refreshRouteWithNewTime.
        tvOraPlecarii = (TextView) findViewById(R.id.tvOraPlecarii);
        bRouteSettings = (ToggleButton) findViewById(R.id.searchSettings);
        bRouteSettings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The wrap-content height of layoutAdvancedSettings is measured first because the
                // expand or collapse animation needs a target height. Both directions are built
                // with a duration argument of 200.
                ExpandCollapseAnimation.setHeightForWrapContent(TransportUrbanActivity.this, layoutAdvancedSettings);
                ExpandCollapseAnimation animation;
                if (isChecked) {
                    animation = new ExpandCollapseAnimation(layoutAdvancedSettings, 200, ExpandCollapseAnimation.EXPAND);

                    // Analytics
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory(getString(R.string.searchroute_categoryId))
                            .setAction(getString(R.string.searchroute_action_search_adv))
                            .build());
                } else {
                    animation = new ExpandCollapseAnimation(layoutAdvancedSettings, 200, ExpandCollapseAnimation.COLLAPSE);
                }
                layoutAdvancedSettings.startAnimation(animation);
            }
        });
        // The time row may be absent from the layout, so its click listener is attached only when
        // the view exists.
        LinearLayout layoutRouteTime = (LinearLayout) findViewById(R.id.layoutRouteTime);
        if (layoutRouteTime != null) {
            layoutRouteTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialogs.showDialogSelectTime(context);

                    // Analytics
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory(getString(R.string.searchroute_categoryId))
                            .setAction(getString(R.string.searchroute_action_search_time))
                            .build());
                }
            });
        }

        bReverseRoute = (ImageView) findViewById(R.id.bReverseRoute);
        bReverseRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reversing only happens when both boxes hold geocoded points. Text, location and
                // locationType are swapped in three separate steps, then both markers are redrawn
                // at the swapped points and the route is requested again.
                if (searchA.isGeo() && searchB.isGeo()) {
                    searchA.setAutocomplete(true);
                    searchB.setAutocomplete(true);

                    // Switch autocomplete text
                    String tempText = searchA.editText.getText().toString();
                    // The swapped texts are set directly; the setAutocomplete(true) calls above
                    // are made before this.
                    searchA.editText.setText(searchB.editText.getText().toString());
                    searchB.editText.setText(tempText);

                    // Switch LatLng locations
                    LatLng temp = searchA.location;
                    searchA.setLocation(searchB.location);
                    searchB.setLocation(temp);

                    // Switch location types
                    int tempType = searchA.locationType;
                    searchA.locationType = searchB.locationType;
                    searchB.locationType = tempType;

                    // Move markers
                    // Delete pA and pB, and add then to reflect the new locations LatLng variables
                    mapUtils.removeMarkerPointA();
                    mapUtils.removeMarkerPointB();

                    // Both markers were removed above, so each is added fresh at its box's new
                    // location without moving the camera.
                    mapUtils.addMarkerPointA(searchA.location, false, false);
                    mapUtils.addMarkerPointB(searchB.location, false, false);

                    // The reversed pair is planned straight away through enableDisplayRouteMode,
                    // which also clears the previous route.
                    enableDisplayRouteMode(searchA.location, searchB.location);
                }
            }
        });

        // Both views are final so the anonymous seek bar listener can update the label.
        final TextView tvWalkKm = (TextView) findViewById(R.id.tvWalkKm);
        final SeekBar sbWalkKm = (SeekBar) findViewById(R.id.sbWalk);
        if (sbWalkKm != null) {
            sbWalkKm.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // maxWalk is taken from walkKm only on release, and the route is requested
                    // again only if both points are set. Dragging therefore sends no requests.
                    maxWalk = Double.toString(walkKm);
                    if (searchA.isGeo() && searchB.isGeo()) {
                        enableDisplayRouteMode(searchA.location, searchB.location);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress 0 maps to 0.5 and each step adds 0.5. Progress 3 gives 2.0, shown
                    // as "2" because the fraction is zero. Progress 2 gives 1.5, shown as "1.5".
                    walkKm = (progress + 1) * 0.5;
                    if ((walkKm - (int) walkKm) == 0) {
                        tvWalkKm.setText("" + (int) walkKm);
                    } else {
                        tvWalkKm.setText("" + walkKm);
                    }
                }
            });
        }

        rgRouteType = (RadioGroup) findViewById(R.id.rgCalatorie);
        rgRouteType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Any other checked id leaves routeType unchanged. The route is still requested
                // again when both points are geocoded.
                if (checkedId == R.id.rbRapida) {
                    routeType = "1";
                } else if (checkedId == R.id.rbDirecta) {
                    routeType = "2";
                }

                if (searchA.isGeo() && searchB.isGeo()) {
                    enableDisplayRouteMode(searchA.location, searchB.location);
                }
            }
        });

        // Set the action bar toggle to behave as drawer toggle
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle is tied to the toolbar created in setupToolbar and uses app_name for both
        // accessibility strings.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                com.talnotix.tucore.R.string.app_name, com.talnotix.tucore.R.string.app_name) {
            /**
             * Called when a drawer has settled in a completely closed state.
             */
            @SuppressLint("NewApi")
            public void onDrawerClosed(View view) {
                // Rebuilds the options menu on versions that support invalidateOptionsMenu, then
                // brings the FAB back once the drawer has fully closed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    invalidateOptionsMenu();
                }
                fab.show();
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            @SuppressLint("NewApi")
            public void onDrawerOpened(View drawerView) {
                // Opening the drawer also rebuilds the options menu. The menu coach mark runs only
                // while SessionManager still reports it as unseen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    invalidateOptionsMenu();
                }
                // Start coachmark if set as shown
                if (SessionManager.isCoachMenu()) {
                    // startCoachMarkActivity clears the menu coach flag right after starting it,
                    // so it appears once.
                    startCoachMarkActivity("menu");
                }
            }

            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Passing 0 instead of slideOffset keeps the toggle icon from animating while the
                // drawer moves.
                super.onDrawerSlide(drawerView, 0);
                // On versions before HONEYCOMB the drawer view is moved in front of its siblings
                // and a layout pass is requested.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    mDrawerLayout.bringChildToFront(drawerView);
                    mDrawerLayout.requestLayout();
                }
                // The FAB is hidden while the drawer is partly or fully open and shown again when
                // it is fully closed.
                if (slideOffset != 0) {
                    fab.hide();
                } else {
                    fab.show();
                }
            }
        };
        // When search or lines mode disables the drawer indicator, the toolbar shows an up button
        // instead, and this listener routes that click to onBackPressed.
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to onBackPressed, so the up button walks the same mode chain as the
                // hardware back key.
                TransportUrbanActivity.this.onBackPressed();
            }
        });
        // The toggle also acts as the drawer listener, so its open, close and slide overrides
        // above receive the drawer events.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        navigationMenu = navigationView.getMenu();
        // Items that open another screen close the drawer first. The lines item instead calls
        // enableLinesMode, which locks the drawer closed.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Handle navigation view item clicks here.
                switch (item.getItemId()) {
                    // Menu trasee - show searchbox
                    case R.id.drawer_trails:
                        // The search layout is shown and the panel and tabs are hidden before
                        // enableLinesMode starts loading lines.
                        layoutModeSearch.setVisibility(View.VISIBLE);
                        mLayout.hidePanel();
                        layoutTabs.setVisibility(View.GONE);
                        enableLinesMode();
                        break;
                    case R.id.drawer_favorite:
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                        Intent fav = new Intent(context, FavoriteActivity.class);
                        startActivity(fav);
                        break;

                    case R.id.drawer_help:
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                        Intent help = new Intent(context, HelpActivity.class);
                        startActivity(help);
                        break;

                    case R.id.drawer_feedback:
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                        Intent feedback = new Intent(context, FeedbackActivity.class);
                        startActivity(feedback);
                        break;

                    case R.id.drawer_tickets:
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                        // getSMSData also recomputes currentRouter from the map center. It returns
                        // null before metadata loads or when no router matches, and the result is
                        // kept in the static smsData field.
                        smsData = getSMSData();
                        if (smsData == null) {
                            Toast.makeText(context, getString(R.string.w_try_again), Toast.LENGTH_SHORT).show();
                        } else {
                            // A number of -1 is treated as a router without ticket SMS here, the
                            // same value checkIfRouterHasPayment tests before adding the drawer
                            // menu.
                            if (smsData.number == -1) {
                                Toast.makeText(context, getString(R.string.w_no_sms), Toast.LENGTH_SHORT).show();
                            } else {
                                Intent i = new Intent(context, TicketsActivity.class);
                                startActivity(i);
                            }
                        }
                        break;

                    case R.id.drawer_settings:
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                        Intent about = new Intent(context, AboutActivity.class);
                        startActivity(about);
                        break;
                }
                // Returning false means the chosen item is not shown as selected in the drawer.
                return false;
            }
        });

        fab = (FloatingActionButton) findViewById(R.id.location_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Map utils location enabled ?" + MapUtils.checkLocationEnabled(TransportUrbanActivity.this));
                // Recentering needs both enabled location services and a fix. With services on but
                // no fix yet, the tap does nothing. With services off, the enable-location dialog
                // appears.
                if (MapUtils.checkLocationEnabled(TransportUrbanActivity.this)) {
                    if (currentLocation != null) {
                        mapUtils.setCenter(currentLocation, MapConstants.MY_LOCATION_ZOOM_LEVEL);
                    }
                } else {
                    Dialogs.showDialogEnableLocation(TransportUrbanActivity.this);
                }
            }
        });
        fabContainer = (CoordinatorLayout) findViewById(R.id.fab_container);
    }

    /* Determine stations from current viewport and display result.*/
    private void getStations() {
        // The query is built from the visible bounds' north and south latitudes, east and west
        // longitudes, the router key and the zoom level. The values are appended as plain text
        // without encoding.
        String URL = "http://www.city-transit.example/api/stops-get.php";
        URL += "?n=" + mapUtils.getCurrentBounds().northeast.latitude;
        URL += "&s=" + mapUtils.getCurrentBounds().southwest.latitude;
        URL += "&e=" + mapUtils.getCurrentBounds().northeast.longitude;
        URL += "&w=" + mapUtils.getCurrentBounds().southwest.longitude;
        URL += "&router=" + currentRouter;
        URL += "&zoom=" + mapUtils.getCurrentZoom();

        // On success the response replaces stations and is drawn through displayStations. On
        // failure stations is left unchanged and only the markers are removed.
        new GetStationsTask(URL, new OnCompleteListener() {
            @Override
            public void onComplete(boolean status, Object result) {
                if (status) {
                    stations = (ArrayList) result;
                    displayStations();
                } else {
                    // Remove markers from outdated viewport
                    mapUtils.removeMarkersStation(false);
                }
            }
        });
    }

    /* Show stations mode */
    @SuppressLint("NewApi")
    public void enableDisplayStationsMode() {
        // onPanelSlide may have faded the routes panel, so it is restored to full opacity before
        // being shown again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            searchRoutesPanel.setAlpha(1f);
        }

        searchRoutesPanel.setVisibility(View.VISIBLE);

        mLayout.hidePanel();
        layoutTabs.setVisibility(View.GONE);
        mapUtils.getMap().setPadding(0, (int) Utils.convertDpToPixel(MapConstants.MAP_TOP_PADDING_DEFAULT, context), 0, (int) Utils.convertDpToPixel(MapConstants.MAP_BOTTOM_PADDING_DEFAULT, context));

        // Point A is reset to "my location" only while the map shows the user's own city.
        if (isMyCity()) {
            // Set "My Location" as Point A and move map to my location
            searchBoxSetMyLocation(searchA, 1, true, true);
        }

        // Redraws from the cached stations list. A fresh fetch follows on the next camera change,
        // because the flag below turns station mode back on.
        displayStations();
        modeDisplayStations = true;
    }

    /* Display markers on the map for each station in range. */
    private void displayStations() {
        // Remove old markers before adding new ones
        mapUtils.removeMarkersStation(true);
        if (stations != null) {
            // Add each marker to the viewport
            for (Station station : stations) {
                // Station coordinates and ids arrive as strings. Double.valueOf and
                // Integer.valueOf parse them, so a malformed value throws.
                LatLng point = new LatLng(Double.valueOf(station.latitude), Double.valueOf(station.longitude));
                mapUtils.addMarkerStation(point, station.type, Integer.valueOf(station.id));
            }
        }
    }

    /* Exit the stations mode */
    public void disableDisplayStationsMode() {
        modeDisplayStations = false;
        // Stops the camera listener from fetching stations and removes their markers.
        mapUtils.removeMarkersStation(false);
    }

    /* Show route mode */
    public void enableDisplayRouteMode(LatLng pointA, LatLng pointB) {
        // clearCurrentRoute runs first and sets modeDisplayStations back to true, so the check
        // below removes station markers on every call.
        clearCurrentRoute();

        // If station mode is enabled then remove those
        if (modeDisplayStations) {
            // Station markers would otherwise stay on the map beneath the new route.
            disableDisplayStationsMode();
        }

        // If search mode is enabled then remove search mode
        if (modeSearch) {
            disableSearchMode();
        }

        if (modeLines) {
            disableLinesMode();
        }

        if (modeViewLine) {
            disableViewLineMode();
        }

        // Hide the FAB
        fabSetVisibility(fabContainer, View.GONE);

        // Show detailed view
        mapUtils.getMap().setPadding(0, (int) Utils.convertDpToPixel(MapConstants.MAP_TOP_PADDING_DEFAULT, context), 0, (int) Utils.convertDpToPixel(MapConstants.MAP_BOTTOM_PADDING_DEFAULT, context));
        // Marks the panel as visible before it is shown, so a later collapse re-fits the camera
        // and toolbar.
        pannelHidden=false;
        // The panel shows a loading state until the request's callback switches it to content or
        // to the no-data message.
        overviewLoading();
        mLayout.showPanel();
        // Quick tabs are INVISIBLE rather than GONE while loading, so they keep their space.
        // updateItineraryViewPager decides their final visibility.
        layoutTabs.setVisibility(View.INVISIBLE);

        // Set before the request is sent, so camera changes during loading take the route branch
        // and stop fetching stations.
        modeDisplayRoute = true;
        // Eight request params. time and date stay null until a time has been chosen, and
        // bannedAgencies is empty until an agency checkbox is cleared.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("router", currentRouter);
        params.put("time", time);
        params.put("date", date);
        params.put("timeType", timeType);
        params.put("maxWalk", maxWalk);
        params.put("routeType", routeType);
        params.put("numRoutes", numRoutes);
        params.put("bannedAgencies", bannedAgencies);

        // The callback replaces itineraries on success and sends an analytics event for both
        // outcomes.
        new GetItinerariesTask(context, pointA, pointB, params, new OnCompleteListener() {
            @Override
            public void onComplete(boolean status, Object result) {
                if (status) {
                    // A fresh list replaces the previous result before the pager reads it, so
                    // stale pages are not mixed in.
                    itineraries = (ArrayList<Itinerary>) result;
                    updateItineraryViewPager();

                    // Analytics
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory(getString(R.string.route_categoryId))
                            .setAction(getString(R.string.route_action_display))
                            .build());

                } else {
                    // A failed request swaps the loading view for the no-route message and tips.
                    overviewNoData();
                    // Analytics
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory(getString(R.string.route_categoryId))
                            .setAction(getString(R.string.route_action_noroute))
                            .build());
                }
            }
        });

    }

    /**
     * Leaves route mode. Point A becomes "my location" when the user is in the city on screen and
     * is cleared otherwise, and point B is always cleared. It does not hide the panel;
     * onBackPressed hides it afterwards.
     */
    public void disableDisplayRouteMode() {
        // Reset point A to my location if in my city, otherwise clear it; clear point B
        if (currentLocation != null && isMyCity()) {
            // The trailing true, true arguments center the map on the point and animate the move.
            searchBoxSetMyLocation(searchA, 1, true, true);
        } else {
            searchBoxClear(searchA, 1);
        }

        // Point B is always cleared, and the FAB container is shown again.
        searchBoxClear(searchB, 2);
        fabSetVisibility(fabContainer, View.VISIBLE);

        // Dropping the adapter makes the next route result build a new one and attach it to the
        // pager, instead of only resetting its data.
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }

        // Also removes polylines, stop markers and labels, and sets the flags back to station
        // mode.
        clearCurrentRoute();
    }

    /* Clear all polylines, markers, and prepare for a new route search */
    private void clearCurrentRoute() {
        // Clear itineraries and remove points
        itineraries = new ArrayList<Itinerary>();

        // Removes every drawn polyline together with stop and label markers. Point A and B markers
        // are not touched here.
        mapUtils.clearAllPolylines();
        mapUtils.removeMarkersStops();
        mapUtils.removeMarkersLabel();

        // Leaves the flags in station mode, which enableDisplayRouteMode relies on right after
        // calling this.
        modeDisplayRoute = false;
        modeDisplayStations = true;
    }

    /* Display CURRENT route to the map (Separated from clearCurrentRoute) */
    private void displayCurrentRouteOnMap() {
        // Clear all polylines before redrawing
        mapUtils.clearAllPolylines();
        // Bound camera to current route
        mapUtils.boundToRoute(getCurrentItinerary().legs);

        // Display additional routes if any
        if (itineraries.size() > 0) {
            // Alternatives are drawn first in the default color, and the current page is drawn
            // last so it sits on top. With three itineraries and currentPage 1, pages 0 and 2 are
            // drawn grey-toned first, then page 1 in its own color.
            for (int i = 0; i < itineraries.size(); i++) {
                // If the route is different that the current one
                if (i != currentPage) {
                    Itinerary additionalRoute = itineraries.get(i);
                    if (additionalRoute.legs.size() > 0) {

                        // Loop each leg and display the additional route but without markers
                        for (Link link : additionalRoute.legs) {
                            // Alternatives use displayRouteOverview, which takes a single color
                            // and no markers.
                            mapUtils.displayRouteOverview(link.geometry, this.getResources().getColor(com.talnotix.tutaxiintegration.R.color.polyline_default_color));
                        }

                    }
                }
            }

            // Display current route last to be on top
            Itinerary currentRoute = getCurrentItinerary();
            if (currentRoute.legs.size() > 0) {
                for (Link link : currentRoute.legs) {
                    // routeColor is stored without the leading hash, so one is prefixed before
                    // parsing. A value of "FF0000" is parsed as "#FF0000", and the second color
                    // passed is that color run through Utils.shadeColor with factor 0.7.
                    mapUtils.displayRoute(link.geometry, Color.parseColor("#" + link.routeColor), Utils.shadeColor(Color.parseColor("#" + link.routeColor), 0.7));
                }
            }

            // Remove and re-add markers to the current landscape
            mapUtils.removeMarkersLabel();
            // Stop markers are rebuilt for the current itinerary only, after its labels have been
            // removed.
            mapUtils.displayRouteStops(getCurrentItinerary());
        }
    }

    /**
     * Line-view counterpart of displayCurrentRouteOnMap. Other trips are drawn in the default
     * color and the current trip in its own color on top. Stop markers are rebuilt from the
     * current trip, and any trip without geometry is skipped for drawing.
     */
    private void displayLinesTripOnMap() {
        // Clear all polylines before redrawing
        mapUtils.clearAllPolylines();

        // Bound camera to current route
        if (getCurrentLineTrip().geometry != null) {
            // The camera is fitted to the decoded polyline of the current trip before anything is
            // drawn.
            mapUtils.boundToSegment(PolyUtil.decode(getCurrentLineTrip().geometry));
        }

        // Display additional routes if any
        if (linesTrip.size() > 0) {
            // The loop runs only while trips exist. The current trip, chosen by currentPage, is
            // skipped here and drawn last.
            for (int i = 0; i < linesTrip.size(); i++) {
                // If the route is different that the current one
                if (i != currentPage) {
                    LineTrip additionalLine = linesTrip.get(i);
                    if (additionalLine.geometry != null) {
                        // Display the additional route but without markers
                        mapUtils.displayRouteOverview(additionalLine.geometry, this.getResources().getColor(com.talnotix.tutaxiintegration.R.color.polyline_default_color));
                    }
                }
            }

            // Display current route last to be on top
            LineTrip currentLine = getCurrentLineTrip();
            // As with routes, the trip color lacks a hash and gets one before Color.parseColor,
            // and the second color is the shaded variant.
            if (currentLine.geometry != null) {
                mapUtils.displayRoute(currentLine.geometry, Color.parseColor("#" + currentLine.color), Utils.shadeColor(Color.parseColor("#" + currentLine.color), 0.7));
            }

            // Remove and re-add markers to the current landscape
            mapUtils.removeMarkersStops();
            // Each stop's string coordinates are parsed into a LatLng, and the stop's name and id
            // are passed with the marker.
            for (Stop stop : getCurrentLineTrip().stops) {
                mapUtils.addMarkerStop(new LatLng(Double.valueOf(stop.latitude), Double.valueOf(stop.longitude)), stop.name, stop.id);
            }

        }
    }

    /* Show the route settings layout and hide the settings button */
    public void enableSearchMode() {
        // Show the search interface if hidden
        mLayout.hidePanel();
        // Hides the panel, quick tabs and FAB so the expanded search layout has the screen.
        layoutTabs.setVisibility(View.GONE);
        // The FAB container is hidden for as long as search mode is on.
        fabSetVisibility(fabContainer, View.GONE);

        // The routes form is shown and the settings row hidden, the reverse of disableSearchMode.
        ExpandCollapseAnimation.expand(layoutModeSearch);
        layoutSearchRoutes.setVisibility(View.VISIBLE);
        layoutRouteSettings.setVisibility(View.GONE);
        // Locking the drawer closed and disabling the indicator turns the toolbar button into an
        // up button, which the toggle's navigation listener maps to onBackPressed.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        // Update toolbar
        updateToolbar(getString(R.string.sl_title) + " " + currentCity, 255);

        // onBackPressed checks modeSearch first, so back leaves search before any other mode.
        modeSearch = true;
        t.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.searchroute_categoryId))
                .setAction(getString(R.string.searchroute_action_enablesearch))
                .build());
    }

    /* Hide the search layout and show the settings button */
    private void disableSearchMode() {
        // The keyboard is dismissed before the search layout collapses.
        hideKeyboard();
        ExpandCollapseAnimation.collapse(layoutModeSearch);
        layoutSearchRoutes.setVisibility(View.GONE);
        layoutRouteSettings.setVisibility(View.VISIBLE);
        // Unlocks the drawer and restores the indicator, undoing enableSearchMode.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        // Update toolbar
        updateToolbar(getString(com.talnotix.tucore.R.string.app_name), 200);

        modeSearch = false;
        // Leaving search returns to what was beneath it. With a route shown, the panel comes back,
        // and the quick tabs return only if the last result had a bike or taxi itinerary.
        // Otherwise the FAB returns.
        if (modeDisplayRoute) {
            mLayout.showPanel();
            // Show it if it was hidden and the result has bike or taxi tabs
            if (is_bike || is_taxi) {
                // is_bike and is_taxi come from the last updateItineraryViewPager call.
                layoutTabs.setVisibility(View.VISIBLE);
            }
        } else {
            // Without a displayed route the FAB is the only control restored.
            fabSetVisibility(fabContainer, View.VISIBLE);
        }

        // Clear focus from any EditTexts if they were selected
        etPlecare.clearFocus();
        // Focus is cleared from both boxes so that their focus handling does not reopen the search
        // immediately.
        etSosire.clearFocus();
    }

    /* Lines mode */
    @SuppressLint("NewApi")
    public void enableLinesMode() {
        // Hides the FAB, leaves station and route modes, and clears point A before switching the
        // screen to the lines list and starting the lines request.
        fabSetVisibility(fabContainer, View.GONE);

        // Disable display mode
        if (modeDisplayStations) {
            // Removes station markers before the lines list takes over.
            disableDisplayStationsMode();
        }

        if (modeDisplayRoute) {
            // disableDisplayRouteMode calls clearCurrentRoute, which sets modeDisplayStations back
            // to true.
            disableDisplayRouteMode();
        }

        // Remove marker Point A as it was used for drawing and trip planning purposes
        mapUtils.removeMarkerPointA();
        // Point A's location is nulled, so its isGeo checks fail until a new point is chosen.
        searchA.location = null;

        // Swaps the routes panel for the lines panel and shows it at full opacity.
        layoutSearchLines.setVisibility(View.VISIBLE);
        searchRoutesPanel.setVisibility(View.GONE);
        searchLinesPanel.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            searchLinesPanel.setAlpha(1f);
        }
        // The drawer is locked closed while lines mode is on; disableLinesMode unlocks it.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerToggle.setDrawerIndicatorEnabled(false);

        toolbar.setTitle(getString(R.string.lines_title));
        updateToolbar(getString(R.string.lines_title), 0);

        // An empty list stands in until the response arrives. The adapter is built only in the
        // callback.
        linesV2 = new ArrayList<LineData>();
        modeLines = true;

        // The loading view stays visible until the lines callback runs.
        loadingLines.setVisibility(View.VISIBLE);

        // Lines are requested for the current router.
        new GetLinesTask(currentRouter, new OnCompleteListener() {
            @Override
            public void onComplete(boolean status, Object result) {
                // The loading view is hidden and the list shown whatever the outcome.
                loadingLines.setVisibility(View.GONE);
                expandableListLines.setVisibility(View.VISIBLE);
                if (status) {
                    // On success the response replaces linesV2; on failure linesV2 stays empty.
                    linesV2 = (ArrayList<LineData>) result;
                    // Analytics
                    AnalyticsUtils.sendNewEvent(t,
                            getString(R.string.lines_categoryId),
                            getString(R.string.lines_action_displaylines));
                } else {
                    // On failure only a retry toast is shown.
                    Toast.makeText(context, getString(R.string.w_try_again), Toast.LENGTH_SHORT).show();
                }

                // The adapter is built in both cases, so after a failure the list shows the empty
                // linesV2.
                setLinesAdapter();
            }
        });
    }

    private void setLinesAdapter() {
        // The adapter needs agencies, set by setAgenciesForCurrentCity when the router changes or
        // metadata loads.
        linesAdapter = new LinesAdapter(context, linesV2, agencies);
        expandableListLines.setAdapter(linesAdapter);
        // Resets the search-results list that child clicks prefer, so clicks index the fresh
        // adapter's data.
        searchedLinesV2 = new ArrayList<LineData>();
    }

    public void disableLinesMode() {
        // Undoes enableLinesMode: the keyboard is hidden, the FAB returns and the lines views are
        // hidden.
        hideKeyboard();
        fabSetVisibility(fabContainer, View.VISIBLE);

        // A 200 ms fade-out with an accelerating curve is attached to the search layout before it
        // is set to GONE.
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(200);
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeOut);
        layoutModeSearch.setAnimation(animation);
        layoutModeSearch.setVisibility(View.GONE);
        layoutSearchLines.setVisibility(View.GONE);
        expandableListLines.setVisibility(View.GONE);
        searchLinesPanel.setVisibility(View.GONE);

        // The routes panel returns in place of the lines panel.
        searchRoutesPanel.setVisibility(View.VISIBLE);
        // Clearing the text fires the text watcher with an empty string, which resets the filter
        // and collapses every group.
        etSearchLines.setText("");

        // The drawer is unlocked and its indicator restored.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        updateToolbar(getString(com.talnotix.tucore.R.string.app_name), 200);

        // Clearing modeLines lets onBackPressed fall through to its other branches.
        modeLines = false;
    }

    /* Lines mode */
    public void enableViewLineMode(String lineShortName, String lineID) {
        // Clearing any previously viewed line first removes its polylines and stop markers and
        // drops the lines pager adapter, so updateLinesViewPager builds a new one.
        disableViewLineMode();

        if (modeDisplayStations) {
            // Station markers are removed so only the line's geometry is shown.
            disableDisplayStationsMode();
        }

        if (modeDisplayRoute) {
            // An active route is cleared so that its polylines do not mix with the line's.
            disableDisplayRouteMode();
        }

        // Setting the text also runs the filter watcher, so the list is filtered to the chosen
        // short name.
        etSearchLines.setText(lineShortName);
        // Focus is cleared so the box does not reopen the list.
        etSearchLines.clearFocus();
        // The keyboard is hidden before the search layout collapses.
        hideKeyboard();

        // Animate search box away
        ExpandCollapseAnimation.collapse(layoutModeSearch);

        // Show detailed view
        mapUtils.getMap().setPadding(0, (int) Utils.convertDpToPixel(MapConstants.MAP_TOP_PADDING_LINES_MODE_ENABLED, context),
                0, (int) Utils.convertDpToPixel(MapConstants.MAP_BOTTOM_PADDING_LINES_MODE_ENABLED, context));
        // pannelHidden is set false both before and after the panel is shown; onPanelCollapsed
        // reads it.
        pannelHidden=false;
        overviewLoading();
        mLayout.showPanel();
        // Set before the request goes out, so the slide and camera listeners use line-view
        // behavior while trips load.
        modeViewLine = true;

        pannelHidden = false;

        // Trips are requested by router and line id. A failure shows the network error view rather
        // than the no-route message.
        new GetLinesTripTask(context, "http://www.city-transit.example/api/lines-trips-get.php", currentRouter, lineID, new OnCompleteListener() {
            @Override
            public void onComplete(boolean status, Object result) {
                if (status) {
                    // The response replaces linesTrip, and updateLinesViewPager shows it.
                    linesTrip = (ArrayList<LineTrip>) result;
                    updateLinesViewPager();
                    // Analytics
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory(getString(R.string.lines_categoryId))
                            .setAction(getString(R.string.lines_action_viewline))
                            .build());
                } else {
                    // A failed trips request shows the connection error view in the panel.
                    overviewNetworkError();
                }
            }
        });
    }

    public void disableViewLineMode() {
        // Polylines and stop markers belong to the viewed line and are removed before its data is
        // dropped.
        mapUtils.clearAllPolylines();
        mapUtils.removeMarkersStops();
        // An empty list makes getCurrentLineTrip return null until new trips arrive.
        linesTrip = new ArrayList<LineTrip>();
        // A null adapter makes updateLinesViewPager create and attach a fresh one.
        linesViewPagerApdater = null;

        modeViewLine = false;
    }

    /* Get suggestions based on query string */
    public void getSuggestions(String input) {
        // Fetches suggestions for the given input. Saved history is appended after the API
        // results, but only when a SuggestionManager already exists and its history is non-empty.
        // A failed request changes nothing.
        new GetSuggestionsTask(input, currentRouter, SessionManager.getLanguage(), new OnCompleteListener() {
            @Override
            public void onComplete(boolean status, Object object) {
                if (status) {
                    ArrayList<Suggestion> result = (ArrayList<Suggestion>) object;
                    // History is added after the API results, so it is listed below them.
                    if (suggestionManager != null && suggestionManager.getSuggestionHistory().size() != 0) {
                        Log.d(TAG, "suggestion manager not null");
                        result.addAll(suggestionManager.getSuggestionHistory());
                    }
                    Log.d(TAG, "after null verification");
                    // setSuggestionsList then filters "my location" entries and rebuilds the
                    // adapter.
                    setSuggestionsList(result);
                }
            }
        });
    }

    /**
     * Like getSuggestions, but history is appended only for blank input, and the SuggestionManager
     * is created when it is still null. A failed request clears the shown list.
     */
    public void updateSuggestions(final String input) {
        new GetSuggestionsTask(input, currentRouter, SessionManager.getLanguage(), new OnCompleteListener() {
            @Override
            public void onComplete(boolean status, Object object) {
                if (status) {
                    ArrayList<Suggestion> result = (ArrayList<Suggestion>) object;
                    // Blank input shows the API results followed by the full saved history.
                    if (input.trim().equals("")) {
                        if (suggestionManager == null) {
                            // The manager is created here when metadata has not created it yet.
                            suggestionManager = new SuggestionManager(TransportUrbanActivity.this);
                        }
                        result.addAll(suggestionManager.getSuggestionHistory());
                    }
                    // setSuggestionsList filters the results and rebuilds the adapter.
                    setSuggestionsList(result);
                } else {
                    // clear adapter
                    if (suggestionsAdapter != null) {
                        // The current list is emptied when the request fails.
                        suggestionsAdapter.clear();
                    }
                }
            }
        });
    }

    private void setSuggestionsList(ArrayList<Suggestion> result) {
        // Keeps the incoming order. "My location" entries are kept only while isMyCity holds, and
        // everything else is kept.
        suggestions = new ArrayList<Suggestion>();
        for (Suggestion s : result) {
            if (s.type != LocationType.TYPE_MY_LOCATION) {
                // suggestion is not my loc it's either a station or address
                suggestions.add(s);
                Log.d(TAG, "Mylocation is first element");
            } else {
                if (isMyCity()) {
                    // isMyCity is true before metadata loads, so "my location" is shown then too.
                    suggestions.add(s);
                }
            }
        }
        // A new adapter is built on each update, and suggestions, which the click handler indexes,
        // is replaced with it.
        suggestionsAdapter = new SuggestionsAdapter(context, R.layout.suggestions_item, suggestions);
        listSuggestions.setAdapter(suggestionsAdapter);
    }

    /* Fetch and set metadata */
    private void getMetadata() {
        // On success, routers is stored, a SuggestionManager is created if missing, and the
        // nearest router becomes both currentRouter and locationRouter. A found router then sets
        // up the city profile, agencies, stations and ticket menu. Only success clears the flags
        // that trigger the request.
        new GetMetadataTask(Constants.URL_GET_METADATA, new OnCompleteListener() {
            @Override
            public void onComplete(boolean status, Object result) {
                if (status) {
                    routers = (HashMap<String, Router>) result;
                    if (suggestionManager == null) {
                        suggestionManager = new SuggestionManager(TransportUrbanActivity.this);
                    }
                    // Determine current router
                    currentRouter = getCurrentRouter();
                    // locationRouter is set only here, and because getMetadata turns false on
                    // success this runs once per successful load.
                    locationRouter = currentRouter;
                    // Set up the city if a router has been found
                    if (!currentRouter.equals("")) {
                        // City profile and agencies need routers and currentRouter, which were
                        // just set.
                        setProfileForCurrentCity();
                        setAgenciesForCurrentCity();
                        // Determine which stations are to be displayed and display them
                        getStations();
                        // Reads the router's SMS data to decide whether the ticket menu is added.
                        checkIfRouterHasPayment();
                    }
                    // Both flags are cleared only after a successful response.
                    getMetadata = false;
                    metadataMissing=false;
                }

            };
        });
    }

    /* Check router SMS number to determine if ticket menu should be added */
    private void checkIfRouterHasPayment() {
        // The router must be in routers. A number other than -1 re-inflates the drawer menu from
        // drawer_menu after clearing the current one.
        SMS sms = routers.get(currentRouter).sms;
        if (sms.number != -1) {
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.drawer_menu);
        }
    }

    /* Get current router based on map center */
    private String getCurrentRouter() {
        // Returns the routers key whose center is nearest the map center by geoDistance. routers
        // must be non-empty, because the starting bound is taken from the first entry and next()
        // throws on an empty map.
        LatLng mapCenter = mapUtils.getCenter();
        // The bound starts at the first entry's own distance, so that entry meets it when the loop
        // reaches it. With distances A 5, B 3 and C 8 visited in that order, A is taken at 5, B
        // replaces it at 3 and C fails, giving B.
        double maxDistance = MapUtils.geoDistance(Double.valueOf((routers.entrySet().iterator().next().getValue()).lat), Double.valueOf((routers.entrySet().iterator().next().getValue()).lng), mapCenter.latitude, mapCenter.longitude);
        String city = "";
        for (String key : routers.keySet()) {
            LatLng cityCenter = new LatLng(Double.valueOf(routers.get(key).lat), Double.valueOf(routers.get(key).lng));
            double newDistance = MapUtils.geoDistance(cityCenter.latitude, cityCenter.longitude, mapCenter.latitude, mapCenter.longitude);
            // The comparison uses <=, so on a tie the key visited later wins.
            if (newDistance <= maxDistance) {
                maxDistance = newDistance;
                city = key;
            }
        }
        return city;
    }

    /* Check if router is close to the current location. If not, warn the user */
    public void checkIfRouterIsClose() {
        // currentLocation must be non-null; the camera listener checks it before calling.
        Router selectedRouter = routers.get(currentRouter);
        Log.d(TAG, "selected router: " + currentRouter);
        LatLng cityCenter = new LatLng(Double.valueOf(selectedRouter.lat), Double.valueOf(selectedRouter.lng));
        double distance = MapUtils.geoDistance(cityCenter.latitude, cityCenter.longitude, currentLocation.latitude, currentLocation.longitude);
        // Determine if current distance is more than 20 away
        if (distance > 20) {
            // Prompt user that results might not correspond to his/her current location
            final Snackbar snackbar = Snackbar.make(fabContainer, R.string.w_city, Snackbar.LENGTH_INDEFINITE);
            // The indefinite snackbar stays until its button is pressed. Dismissing it also
            // returns the FAB to its resting offset, since the snackbar in the same coordinator
            // layout moves the FAB.
            snackbar.setAction(R.string.d_time_button_ok, new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    snackbar.dismiss();
                    fab.setTranslationY(0);
                }
            });
            // A snackbar that has just been created has not been shown yet, so this check passes.
            if (!snackbar.isShown()) {
                snackbar.show();
            }
        }
    }

    /* Set list of agencies for current city */
    public void setAgenciesForCurrentCity() {
        // Ensure that the banned agencies string is empty
        bannedAgencies = "";
        agencies = routers.get(currentRouter).agencies;

        // A city with zero or one agency has nothing to exclude, so the agency section is hidden.
        if (agencies.size() <= 1) {
            layoutAgencies.setVisibility(View.GONE);
        } else {
            // Old checkboxes are removed first, so switching cities does not add a second set.
            agContainer.removeAllViews();
            for (final Agency agency : agencies) {
                // One checkbox is added per agency, full width.
                CheckBox cb = new CheckBox(context);
                cb.setText(agency.name);
                // Every box starts checked, matching the empty bannedAgencies set above. Checking
                // happens before the listener is attached, so it does not trigger a route request.
                cb.setChecked(true);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                cb.setLayoutParams(params);

                agContainer.addView(cb);

                // Each listener captures its own agency, so each box edits only its agency id.
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking removes the id from the banned list and clearing adds it.
                        // Either change plans the route again when both points are set.
                        if (isChecked) {
                            bannedAgencies = Utils.removeFromStringList(bannedAgencies, agency.id);
                        } else {
                            bannedAgencies = Utils.addToStringList(bannedAgencies, agency.id);
                        }
                        if (searchA.isGeo() && searchB.isGeo()) {
                            enableDisplayRouteMode(searchA.location, searchB.location);
                        }
                        Log.d(TAG, "agencies: " + bannedAgencies);
                    }
                });
            }
            layoutAgencies.setVisibility(View.VISIBLE);
        }
    }

    /* Set current city data */
    public void setProfileForCurrentCity() {
        // Set city in drawer
        currentCity = routers.get(currentRouter).name;
        tvCurrentCity.setText(currentCity.toLowerCase());
        // The drawer image is a drawable named exactly like the router key. A missing one makes
        // getIdentifier return 0, getDrawable throws, and the error is logged while the previous
        // image stays.
        try {
            Drawable drawable = getResources().getDrawable(getResources().getIdentifier(currentRouter, "drawable", getPackageName()));
            cityImage.setImageDrawable(drawable);
        } catch (Exception e) {
            Log.e(TAG, "No image for " + currentRouter + " found");
        }

        // Update Point A text if Display Stations mode is enabled (also check if the location is in the current city)
        if (modeDisplayStations && isMyCity()) {
            // In station mode, point A follows the city: "my location" without moving the camera
            // when in the user's city, and cleared otherwise.
            searchBoxSetMyLocation(searchA, 1, false, false);
        } else if (modeDisplayStations && !isMyCity()) {
            searchBoxClear(searchA, 1);
        }
    }

    /* Check if current city is located */
    public boolean isMyCity() {
        // Logs locationRouter, the router found when metadata first loaded.
        Log.d("isMyCity", "city: "+locationRouter);
        // Returns true while routers or locationRouter are unknown, so callers treat the user as
        // local until metadata arrives.
        if (routers == null || routers.size() <= 0 || locationRouter == null)
            return true;

        // True only when the router nearest the map center is the one found at metadata load.
        if (getCurrentRouter().equals(locationRouter)) {
            return true;
        } else {
            return false;
        }
    }

    /* Get the SMS data for current router stored in memory. */
    public SMS getSMSData() {
        // Returns null before metadata loads or when no router matches.
        if (routers != null) {
            // Also updates currentRouter from the map center as a side effect.
            currentRouter = getCurrentRouter();
            // The router's SMS data is returned only for a non-blank key.
            if (!currentRouter.equals("")) {
                return routers.get(currentRouter).sms;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public void refreshRouteWithNewTime(TimePicker timer, DatePicker daten) {
        // Time and date are built without zero padding, so 8:05 on day 3 of month index 6 gives
        // "8:5" and "3.7." followed by the year. The current time is formatted the same way below
        // so the two can be compared as strings.
        time = timer.getCurrentHour() + ":" + timer.getCurrentMinute();
        date = daten.getDayOfMonth() + "." + (daten.getMonth() + 1) + "." + (daten.getYear());
        // The "now" values are built in the same unpadded format so the string comparison below
        // can succeed.
        String timeNow;
        String dateNow;
        Calendar now = Calendar.getInstance();
        timeNow = now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE);
        dateNow = now.get(Calendar.DAY_OF_MONTH) + "." + (now.get(Calendar.MONTH) + 1) + "." + (now.get(Calendar.YEAR));

        // The route is requested again when both locations are set, without the isGeo check the
        // other listeners use.
        if (searchA.location != null && searchB.location != null) {
            enableDisplayRouteMode(searchA.location, searchB.location);
        }

        // The comparison has minute resolution, so a time within the current minute shows the
        // "now" label.
        if (time.equals(timeNow) && date.equals(dateNow)) {
            tvOraPlecarii.setText(getString(R.string.sp_routetime_now));
        } else {
            // Otherwise cal's time is shown as HH:mm dd.MM.yyyy using US locale digits.
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "HH:mm dd.MM.yyyy", Locale.US);
            String displayTime = sdf.format(new Date(cal.getTimeInMillis()));
            tvOraPlecarii.setText(displayTime);
        }

    }

    /**
     * Google map initialization
     */
    protected void setupMap() {
        // Builds MapUtils on the map fragment, sizes the fragment and adds the touch listener.
        // mapUtils is used right after this, so the fragment must be in the layout.
        Log.d(TAG, "setupMap()");
        // The map comes from a TouchableMapFragment declared in the layout.
        TouchableMapFragment mapFragment = (TouchableMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            // The map instance is wrapped in MapUtils, and mapUtils.setupMap prepares it.
            mapUtils = new MapUtils(mapFragment.getMap(), this);
            mapUtils.setupMap();
        }

        // Fixes quick render of map with wrong heigth
        setMapFragmentHeight();
        // Only the top padding is set here; bottom padding is added once a mode needs it.
        mapUtils.getMap().setPadding(0, (int) Utils.convertDpToPixel(MapConstants.MAP_TOP_PADDING_DEFAULT, context), 0, 0);

        // Used to listen for map changes
        new MapStateListener(mapUtils.getMap(), mapFragment, this) {
            // The FAB hides while a finger is on the map and returns on release. mapTouch is set
            // in the same callbacks.
            @Override
            public void onMapTouched() {
                Log.d(TAG, "onMapTouched");
                // The camera listener reads mapTouch to skip station fetches during a drag.
                mapTouch=true;

                // Hide FAB
                fab.hide();
            }

            @Override
            public void onMapReleased() {
                Log.d(TAG, "onMapReleased");
                mapTouch=false;
                // Show FAB
                fab.show();
            }

            @Override
            public void onMapUnsettled() {
            }

            @Override
            public void onMapSettled() {
            }
        };
    }

    private void setupMapCameraEvents() {
        // Each camera change runs three steps in order: a metadata request while getMetadata is
        // still true, router change detection, and then the mode-specific work.
        mapUtils.getMap().setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onCameraChange(CameraPosition pos) {
                // Check if metadata is need to be requested
                if (getMetadata) {
                    // Repeats on every camera change until one request succeeds.
                    getMetadata();
                }
                // Determine current router
                boolean routerChanged = false;
                // With routers loaded, currentRouter is compared with the router nearest the new
                // center.
                if (routers != null && routers.size() > 0) {
                    // Store current router for a later comparison
                    if (!currentRouter.equals(getCurrentRouter())) {
                        // The change is detected before currentRouter is overwritten, since the
                        // comparison needs the old key.
                        routerChanged = true;
                    }

                    // currentRouter is recomputed from the new map center.
                    currentRouter = getCurrentRouter();
                    // City setup reruns only when the router actually changed. It rebuilds the
                    // profile and agency checkboxes, which also empties bannedAgencies.
                    if (!currentRouter.equals("") && routerChanged) {
                        // If a router has been found then update the city profile and agencies
                        setProfileForCurrentCity();
                        setAgenciesForCurrentCity();
                        if (currentLocation != null) {
                            // The distance warning needs a location fix.
                            checkIfRouterIsClose();
                        }
                    }
                }

                // Stations are refetched only while station mode is on and no finger is on the
                // map. Otherwise route labels are redrawn or the coach mark is shown.
                if (modeDisplayStations && !mapTouch) {
                    getStations();
                } else if (modeDisplayRoute && getCurrentItinerary() != null) {
                    // Remove old markers before adding new ones
                    mapUtils.removeMarkersStation(true);
                    // Station markers are removed and route labels are redrawn for the current
                    // itinerary at the new view.
                    mapUtils.displayRouteLabels(getCurrentItinerary());
                    // Display coach if it's the first time
                    if (SessionManager.isCoachRoutes()) {
                        // The routes coach mark shows at most once, since startCoachMarkActivity
                        // clears its flag.
                        startCoachMarkActivity("routes");
                    }
                } else if (modeViewLine && getCurrentLineTrip() != null) {
                    // Display coach if it's the first time
                    if (SessionManager.isCoachRoutes()) {
                        // Line-view mode shows the same routes coach mark under the same flag.
                        startCoachMarkActivity("routes");
                    }
                }
            }

        });
    }

    private void startCoachMarkActivity(String cmType) {
        // The menu coach mark starts without a result. The routes coach mark uses request code
        // 1003, so onActivityResult can animate the panel when it returns OK. Each flag is cleared
        // right after the start.
        if (cmType.equalsIgnoreCase("menu")) {
            Intent intent = new Intent(this, CoachMarkActivity.class);
            intent.putExtra("cm_type", cmType);
            startActivity(intent);
            SessionManager.setNoCoachMenu();
        } else if (cmType.equalsIgnoreCase("routes")) {
            Intent intent = new Intent(this, CoachMarkActivity.class);
            intent.putExtra("cm_type", cmType);
            // Coach mark request code
            startActivityForResult(intent, 1003);
            // Clearing the routes flag here keeps both the route and line-view branches from
            // starting it again.
            SessionManager.setNoCoachRoutes();
        }
    }

    /* Category : search properties */
    private void searchBoxClear(SearchBox searchBox, int who) {
        // Delete search box
        searchBox.setAutocomplete(true);
        // Empties the box's text, location and type. who == 1 removes point A's marker and any
        // other value removes point B's.
        searchBox.editText.setText("");
        searchBox.location = null;
        searchBox.locationType = 0;
        if (who == 1) {
            mapUtils.removeMarkerPointA();
        } else {
            mapUtils.removeMarkerPointB();
        }
    }

    private void searchBoxSetMyLocation(SearchBox searchBox, int who, boolean center, boolean anim) {
        // Without a fix this does nothing. With one, the box takes "my location" text, location
        // and type, and the matching marker is replaced. center and anim are passed on to
        // addMarkerPoint.
        if (currentLocation != null) {
            // Set "My Location" as the point and move map to my location
            searchBox.setAutocomplete(true);
            searchBox.editText.setText(getString(R.string.current_location));
            searchBox.location = currentLocation;
            searchBox.locationType = LocationType.TYPE_MY_LOCATION;

            if (who == 1) {
                // The old marker is removed before the new one is added at the current location.
                mapUtils.removeMarkerPointA();
                mapUtils.addMarkerPointA(currentLocation, center, anim);
            } else {
                mapUtils.removeMarkerPointB();
                mapUtils.addMarkerPointB(currentLocation, center, anim);
            }
        }
    }

    /**
     * Sets up GPSLocation to fetch location data
     */
    public void setupLocation(final Activity ctx) {
        // GPSLocation is created only once per activity instance. Connecting and disconnecting are
        // driven by onResume, onPause and onDestroy.
        Log.d(TAG, "initLocation()");

        if (myLocation == null) {
            // Instantiate location API
            myLocation = new GPSLocation(ctx, new GPSLocation.LocationResult() {
                // Each fix updates currentLocation. The first fix also fills an empty point A and,
                // once per intent, plans a route to a destination passed in the intent. A null fix
                // centers the map on the default coordinates.
                @Override
                public void gotLocation(Location location) {
                    boolean launchedFromHistory = false;
                    if (location != null) {
                        Log.d(TAG, "have location " + location.getLatitude() + ", " + location.getLongitude());
                        // currentLocation is updated on each fix.
                        currentLocation = new LatLng(location.getLatitude(), location.getLongitude());


                        // Point A is filled only while empty, so a point the user chose is not
                        // overwritten by later fixes.
                        if (searchA != null && searchA.location == null) {
                            mapUtils.getMap().setPadding(0, (int) Utils.convertDpToPixel(MapConstants.MAP_TOP_PADDING_DEFAULT, context), 0, (int) Utils.convertDpToPixel(MapConstants.MAP_BOTTOM_PADDING_DEFAULT, context));

                            searchBoxSetMyLocation(searchA, 1, true, true);
                        }

                        Intent intent = getIntent();
                        // FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY marks an intent replayed from
                        // recents, and its destination extras are not acted on.
                        if (intent != null && ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0)) {
                            // Activity was brought to front and not created,
                            launchedFromHistory = true;
                        }
                        // The destination is handled at most once, guarded by consumedIntent,
                        // which is saved across recreation.
                        if (!launchedFromHistory && getIntent().hasExtra("toLat") && !consumedIntent) {
                            // Handle the destination from the intent only once
                            consumedIntent = true;
                            // currentLocation is already set at this point, which the origin
                            // fallback needs.
                            onOpenWithDestinationLocation();
                        }

                    } else {
                        // No location: center on Bucharest
                    	LatLng bucuresti = new LatLng(MapConstants.DEFAULT_LAT, MapConstants.DEFAULT_LNG);
                        // With no fix, the map is centered on MapConstants.DEFAULT_LAT and
                        // DEFAULT_LNG at DEFAULT_ZOOM_LEVEL.
                        mapUtils.setCenter(bucuresti, MapConstants.DEFAULT_ZOOM_LEVEL);
                    }
                }
            });
        }

    }

    private void updateItineraryViewPager() {
        // An empty result changes nothing here. For a non-empty one, the tab flags are recomputed
        // from each itinerary's first leg, which must exist.
        if (itineraries.size() > 0) {
            is_bike = false;
            is_taxi = false;
            for (Itinerary itinerary : itineraries) {
                String mode = itinerary.legs.get(0).mode;
                if (mode.equals("BIKE")) {
                    is_bike = true;
                }
                if (mode.equals("TAXI")) {
                    is_taxi = true;
                }
            }

            // No bike or taxi itinerary hides the tabs. Otherwise only the tabs with a matching
            // itinerary stay visible. A result with bike but no taxi hides the taxi tab, and one
            // with taxi but no bike hides the bike tab.
            if (!is_bike && !is_taxi) {
                layoutTabs.setVisibility(View.GONE);
            } else {
                layoutTabs.setVisibility(View.VISIBLE);
                tabBike.setVisibility(View.VISIBLE);
                tabTaxi.setVisibility(View.VISIBLE);
                if (!is_bike) {
                    tabBike.setVisibility(View.GONE);
                } else {
                    if (!is_taxi) {
                        tabTaxi.setVisibility(View.GONE);
                    }
                }
            }

            // If the panel is already expanded, the routes panel stays hidden and the expanded
            // paddings are kept for the new result.
            if (mLayout.isPanelExpanded()) {
                searchRoutesPanel.setVisibility(View.GONE);
                mapUtils.getMap().setPadding(0, (int) Utils.convertDpToPixel(MapConstants.MAP_TOP_PADDING_PANEL_EXPANDED, context), 0, (int) Utils.convertDpToPixel(MapConstants.MAP_BOTTOM_PADDING_PANEL_EXPANDED, context));
            }

            // Built the adapter if it's not instantiated
            if (pagerAdapter == null) {
                // The first result builds the adapter and binds the indicator, which relays page
                // changes to viewPagerListener. Later results reuse the adapter with setData.
                pagerAdapter = new ItineraryViewPagerAdapter(getSupportFragmentManager(), itineraries, mapUtils);
                viewPager.setAdapter(pagerAdapter);
                viewPagerIndicator.setViewPager(viewPager, 0);
                viewPagerIndicator.setOnPageChangeListener(viewPagerListener);
            } else {
                // Simply reset data
                pagerAdapter.setData(itineraries);
            }

            // setCurrentItem does not report a page that is already selected, so onPageSelected(0)
            // is called directly. This sets currentPage to 0 and draws the first itinerary.
            viewPager.setCurrentItem(0);
            viewPagerListener.onPageSelected(0);
            // Switches the panel from loading to the pager.
            overviewContent();

        }
    }

    private void updateLinesViewPager() {
        // Same flow as updateItineraryViewPager without the tab logic. An empty trip list leaves
        // the loading view in place.
        if (linesTrip.size() > 0) {
            if (mLayout.isPanelExpanded()) {
                mapUtils.getMap().setPadding(0, (int) Utils.convertDpToPixel(MapConstants.MAP_TOP_PADDING_PANEL_EXPANDED, context), 0, (int) Utils.convertDpToPixel(MapConstants.MAP_BOTTOM_PADDING_PANEL_EXPANDED, context));
            }

            // Built the adapter if it's not instantiated
            if (linesViewPagerApdater == null) {
                // The lines adapter replaces whatever adapter the pager held, and the indicator is
                // rebound to it.
                linesViewPagerApdater = new LinesViewPagerAdapter(getSupportFragmentManager(), linesTrip, mapUtils);
                viewPager.setAdapter(linesViewPagerApdater);
                viewPagerIndicator.setViewPager(viewPager, 0);
                viewPagerIndicator.setOnPageChangeListener(viewPagerListener);
            } else {
                // Simply reset data
                linesViewPagerApdater.setData(linesTrip);
            }

            // As for itineraries, page 0 is selected and onPageSelected is called directly, so
            // currentPage is reset and the first trip is drawn.
            viewPager.setCurrentItem(0);
            viewPagerListener.onPageSelected(0);
            overviewContent();

        }
    }

    /**
     * Sets up the actionbar toolbar
     */
    private void setupToolbar() {
        // Action bar
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        // The toolbar becomes the support action bar. Home, up and the home button are enabled so
        // the drawer toggle and onOptionsItemSelected receive taps on it.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    /**
     * Updates toolbar title
     */
    private void updateToolbar(String newTitle, int alphaValue) {
        // Only the toolbar title is changed here.
        toolbar.setTitle(newTitle);
    }

    /* Check if itineraries have been set and return itinerary mapped to current page */
    public Itinerary getCurrentItinerary() {
        // Returns null for a missing or empty list. Otherwise currentPage picks the item, and
        // updateItineraryViewPager resets it to 0 for each new result.
        if (itineraries == null || itineraries.size() == 0) {
            // No itineraries set
            return null;
        } else {
            return itineraries.get(currentPage);
        }
    }

    /* Check if line trips have been set and return line trip mapped to current page */
    public LineTrip getCurrentLineTrip() {
        // Returns null for a missing or empty list. Otherwise currentPage picks the item, and
        // updateLinesViewPager resets it to 0 for each new trip list.
        if (linesTrip == null || linesTrip.size() == 0) {
            // No line trips set
            return null;
        } else {
            return linesTrip.get(currentPage);
        }
    }

    /**
     * The map container is forced to height 0, and on a later layout pass it is sized to the
     * wrapper's measured height. layoutModeSearch's height is set to the same value.
     */
    private void setMapFragmentHeight() {
        final RelativeLayout mapWrapper = (RelativeLayout) findViewById(R.id.layoutMapWrapper);
        // fragmentContainer originally has 0 as height to prevent early loading of map fragment (before the actual height of it's parents is known/set)
        final RelativeLayout fragmentMap = (RelativeLayout) findViewById(R.id.layoutWrapper);
        // params is the container's existing layout params object, changed in place and set back.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragmentMap.getLayoutParams();
        Log.d(TAG, "fragmentMap height: " + fragmentMap.getLayoutParams().height);
        Log.d(TAG, "map wrapper height: " + mapWrapper.getLayoutParams().height);

        // A height of 0 keeps the map from rendering before the wrapper's real size is known.
        params.height = 0;
        fragmentMap.setLayoutParams(params);

        // The listener stays registered and runs on every layout pass.
        ViewTreeObserver vto = mapWrapper.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.d(TAG, "(in vto)fragmentMap height: " + fragmentMap.getLayoutParams().height + " " + fragmentMap.getHeight());
                Log.d(TAG, "(in vto)map wrapper height: " + mapWrapper.getLayoutParams().height);

                // The resize happens only while the container is still 0 high, so after the first
                // resize later passes do nothing.
                if (fragmentMap.getHeight() == 0) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragmentMap.getLayoutParams();
                    params.height = mapWrapper.getHeight();
                    fragmentMap.setLayoutParams(params);
                    // The search layout gets the wrapper's height by assigning its layout params
                    // height directly.
                    layoutModeSearch.getLayoutParams().height = mapWrapper.getHeight();

                    Log.d(TAG, "fragmentMap new height: " + fragmentMap.getLayoutParams().height + " " + fragmentMap.getHeight());
                }
            }
        });
    }

    /**
     * Steps back one mode per press. Search closes first. In a route or a line view, an expanded
     * panel collapses before the mode is left. Lines mode returns to stations. With no mode
     * active, the activity handles back as usual. A press while the panel is dragging is ignored.
     */
    @Override
    public void onBackPressed() {
        // Ignore back button press while pannel is collapsing
        if (mLayout.getPanelState() != com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.DRAGGING) {
            // Search mode is checked before any display mode, so back closes search before leaving
            // any route or line view.
            if (modeSearch) {
                disableSearchMode();
            } else if (modeDisplayRoute) {
                // In a route, the first back collapses an expanded panel. The next one leaves
                // route mode, returns to stations and hides the panel.
                if (mLayout != null && mLayout.isPanelExpanded()) {
                    mLayout.collapsePanel();
                } else {
                    disableDisplayRouteMode();
                    enableDisplayStationsMode();
                    mLayout.hidePanel();
                    if (mLayout.isPanelAnchored() || mLayout.isPanelExpanded()) {
                        Log.d(TAG, "Pannel is still visible ");
                    }
                }
            } else if (modeLines && !modeViewLine) {
                // The lines list alone returns to stations.
                disableLinesMode();
                enableDisplayStationsMode();
            } else if (!modeLines && modeViewLine) {
                // A line view reached from the list, with modeLines cleared by the child click,
                // collapses the panel first and then leaves lines entirely.
                if (mLayout != null && mLayout.isPanelExpanded()) {
                    mLayout.collapsePanel();
                } else {
                    disableLinesMode();
                    disableViewLineMode();
                    enableDisplayStationsMode();
                }
            } else if (modeLines && modeViewLine) {
                // Both flags are set when the lines search box regains focus during a line view.
                // Back then closes the list and shows the panel again, keeping the viewed line.
                if (mLayout != null && mLayout.isPanelExpanded()) {
                    mLayout.collapsePanel();
                } else {
                    hideKeyboard();
                    ExpandCollapseAnimation.collapse(layoutModeSearch);
                    mLayout.showPanel();
                    etSearchLines.clearFocus();
                    // Clearing modeLines means the next back takes the line-view-only branch.
                    modeLines = false;
                }
            } else {
                // Back reaches the default handling only when no mode flag matched.
                super.onBackPressed();
            }
        }
    }

    private void hideKeyboard() {
        // The keyboard is hidden through the window tokens of the two route boxes.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etPlecare.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(etSosire.getWindowToken(), 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so analytics tracks when this screen is
        // visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the visibility span that onStart opened.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (myLocation != null) {
            // The location client is disconnected whenever the activity leaves the foreground and
            // reconnected in onResume.
            myLocation.disconnect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (myLocation != null) {
            // onResume follows onCreate, so the client built in setupLocation is first connected
            // here.
            myLocation.connect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (myLocation != null) {
            // Disconnects the location client once more when the activity is destroyed.
            myLocation.disconnect();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 and 1002 rerun setup and close the activity if it fails. 1003 animates the panel
        // after the routes coach mark. Any other code goes to the base class.
        switch (requestCode) {
            // Recover play services
            case 1001:
                // 1001 is handled as Play Services recovery. It repeats onCreate's setup steps,
                // and any other result closes the activity.
                if (resultCode == RESULT_OK) {
                    // A successful Play Services recovery runs the same setup sequence as
                    // onCreate, in the same order.
                    setupToolbar();
                    setupMap();
                    setupLocation(this);
                    setupUI();
                    setupMapCameraEvents();
                } else {
                    // Play services could not be recovered
                    Toast.makeText(this, getString(R.string.w_play_services), Toast.LENGTH_SHORT).show();
                    // Without Play Services the map cannot be set up, so the activity closes after
                    // the toast.
                    finish();
                }
                break;

            // Pick account
            case 1002:
                // An account pick runs the setup again without setupToolbar.
                if (resultCode == RESULT_OK) {
                    // The picked account name is saved through AccountUtils.
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    AccountUtils.setAccountName(this, accountName);
                    // Set up the UI and the location API
                    setupMap();
                    // setupMap ran just above, so mapUtils exists for the location callback.
                    setupLocation(this);
                    setupUI();
                    setupMapCameraEvents();
                } else if (resultCode == RESULT_CANCELED) {
                    // Cancelling the account pick closes the activity. Other result codes do
                    // neither.
                    Toast.makeText(this, getString(R.string.w_google_account), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;

            // Coach mark
            case 1003:
                // Returning OK from the routes coach mark animates the sliding panel.
                if (resultCode == RESULT_OK) {
                    // animatePanel plays the panel's own animation.
                    mLayout.animatePanel();
                }
                break;

            default:
                // Unhandled request codes go to the base class.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves whether the destination intent was already used, so a recreated activity does not
        // plan it again.
        outState.putBoolean(SAVED_INSTANCE_STATE_CONSUMED_INTENT, consumedIntent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Nothing is restored here; onCreate reads consumedIntent from the bundle instead.
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The toggle is null if setupUI never ran because the Play Services check failed.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if(mDrawerToggle!=null)
            mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The drawer toggle receives the configuration change after the base class.
        Log.d(TAG, "config changed");
        super.onConfigurationChanged(newConfig);

        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The drawer toggle gets the item first. When its indicator is disabled in search or lines
        // modes, the home item falls through and is handled as back.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                // Toolbar home acts like the back key, so it also steps back through the modes.
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;

        }
        return handled;
    }

    // UI states
    private void overviewLoading() {
        // These four methods switch the panel among loading, content, no-route and no-connection
        // states. Each one hides the others' views before showing its own.
        routeOverviewError.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        viewPagerIndicator.setVisibility(View.GONE);
        routeOverviewLoading.setVisibility(View.VISIBLE);
    }

    private void overviewContent() {
        // Shows the pager and its indicator and hides the loading and error views.
        routeOverviewLoading.setVisibility(View.GONE);
        routeOverviewError.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        viewPagerIndicator.setVisibility(View.VISIBLE);
    }

    private void overviewNoData() {
        // Same layout as the network error view, with the no-route texts.
        routeOverviewLoading.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        viewPagerIndicator.setVisibility(View.GONE);

        tvErrorTitle.setText(getString(R.string.w_no_route));
        tvErrorContent.setText(getString(R.string.w_no_routes_tips));

        routeOverviewError.setVisibility(View.VISIBLE);
    }

    public void overviewNetworkError() {
        // Only the error title and tips differ from the no-route view.
        routeOverviewLoading.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        viewPagerIndicator.setVisibility(View.GONE);

        tvErrorTitle.setText(getString(R.string.w_noconnection));
        tvErrorContent.setText(getString(R.string.w_noconnection_tips));

        routeOverviewError.setVisibility(View.VISIBLE);
    }

    private void fabSetVisibility(CoordinatorLayout fabContainer, int visibility) {
        // Sets the visibility of the container passed in rather than the FAB itself.
        fabContainer.setVisibility(visibility);
    }

    private void animateToolbar(AppBarLayout appBarLayout, @Nullable View panelToAnimate, boolean toolbarUp) {
        // toolbarUp moves the toolbar, and the optional panel, up by the toolbar height converted
        // from dp to pixels. Otherwise both return to 0. Both use an accelerating curve with
        // factor 2.
        float animationValue;
        if (toolbarUp) {
            // The negative value moves the views up by one toolbar height.
            animationValue = -Utils.convertDpToPixel(MapConstants.TOOLBAR_SIZE, this);
        } else {
            animationValue = 0;
        }
        // Views are moved only on ICE_CREAM_SANDWICH and later; on older versions nothing moves.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The toolbar and panel are animated separately, with the same translation and curve.
            appBarLayout.animate().translationY(animationValue).setInterpolator(new AccelerateInterpolator(2f)).start();

            if (panelToAnimate != null) {
                panelToAnimate.animate().translationY(animationValue).setInterpolator(new AccelerateInterpolator(2f)).start();
            }
        }
    }




}
