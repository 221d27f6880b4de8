/*
 * Draws the transport layer over a Google map and turns map touches into app actions. Each draw
 * pass shows the GPS marker, then either the selected route or the stations near the view, then
 * the search flag and the start and stop pins on top. A background StationsUpdaterThread fills
 * onScreenStations with stations inside the visible bounds. It shares boolean flags with draw and
 * onTouchEvent, and nothing is drawn until isStationsUpdaterThreadToBeStarted is set and a draw
 * pass starts the thread. A tap sets the start or stop point, or picks a station and loads its
 * info on another thread before asking MainMapActivity's handler to show the dialog.
 */
package com.cyvinor.transport.transporturban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.cyvinor.transport.transporturban.dataholders.AppConst;
import com.cyvinor.transport.transporturban.dataholders.Route;
import com.cyvinor.transport.transporturban.dataholders.RouteElement;
import com.cyvinor.transport.transporturban.dataholders.Station;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapOverlay extends Overlay {

    /**
     * Scratch view bounds. Both drawStations and the updater thread overwrite them for every
     * station they test.
     */
    GeoPoint center;
    int latSpan;
    int longSpan;
    GeoPoint p;
    StationsUpdaterThread stationsUpdaterThread;
    /**
     * Static, so it holds one value shared by all overlay instances. draw shows the search flag
     * only while it is true and a searched point exists.
     */
    public static boolean isShowingSearchResult;
    Context currentContext;
    MainMapActivity mainMapActivity;
    /**
     * Static text of the last station info load. The info thread resets it to "" before each load,
     * then cuts the title and body out of it.
     */
    public static String stationInfoString;

    /**
     * Set once, by the first draw pass that finds isStationsUpdaterThreadToBeStarted true. It
     * guards stationsUpdaterThread.start(), since a Thread can be started only once.
     */
    boolean isStationsUpdaterThreadStarted;
    /**
     * True while the updater thread rewrites onScreenStations. drawOnScreenStations draws nothing
     * during that time.
     */
    boolean isStationsUpdaterThreadChanging;
    /**
     * Public switch that other code sets. No station is ever drawn until it is true and a draw
     * pass follows.
     */
    public boolean isStationsUpdaterThreadToBeStarted;
    /**
     * Checked before each loop turn of the updater thread. Once true, the thread finishes its
     * current turn and ends.
     */
    boolean isStationsUpdaterThreadToBeStopped;
    /**
     * Requests one updater pass. The thread clears it when the pass begins; touch handling and the
     * first start set it again.
     */
    boolean isStationsUpdaterThreadShouldRun;

    /**
     * Written by the updater thread and read on the UI thread. The copy-on-write list lets draw
     * iterate over a snapshot while entries are replaced.
     */
    CopyOnWriteArrayList<Station> onScreenStations;
    /**
     * Holds one entry per element of the current route, in the same order as routeStationsPoints,
     * with null for stops whose id matches no station.
     */
    CopyOnWriteArrayList<Station> onRouteStations;

    /**
     * Filled by setRoutePoints(Route). Each Point here is the same object that goes into
     * routeStationsPoints, so updateRoutePoints reprojects these too.
     */
    public ArrayList<Point> displayedStationsPoints;
    public ArrayList<GeoPoint> displayedStationsGeoPoints;
    public ArrayList<Point> displayedChangeStationsPoints;
    public ArrayList<GeoPoint> displayedChangeStationsGeoPoints;
    public ArrayList<Point> onScreenStationsPoints;
    public ArrayList<GeoPoint> onScreenStationsGeoPoints;


    Paint walkPaint;
    Paint changePaint;
    Paint stationPaint;
    Paint routePaint;
    Paint secRoutePaint;
    Paint textPaint;
    private boolean isDisplayingRoute;

    ArrayList<Point> routeStationsPoints; // points to be drawn on the screen
    ArrayList<GeoPoint> routeStationsGeoPoints; // geopoints to set according to new points
    /**
     * Reused scratch points. Each draw pass overwrites them with the pixel positions of the start
     * and stop geo points.
     */
    Point screenPtsStart;
    Point screenPtsStop;
    Bitmap pozaStart;
    Bitmap pozaStop;
    Bitmap pozaStatieBus;
    Bitmap pozaStatieTram;
    Bitmap pozaStatieMetro;
    Bitmap pozaStatieMixt;
    Bitmap pozaStatieChange;
    Bitmap pozaStatieNormal;
    Bitmap pozaCurrentTouch;
    Bitmap pozaRezultatCautare;

    /**
     * The station picked by the last matching tap. The info thread reads its id after the tap
     * handler has returned.
     */
    public Station currentInfoLocation;
    public String stationTitleString;
    public boolean isStationInfoMetro;
    public boolean isStationInfoTram;
    public boolean isStationInfoBus;
    /**
     * Set false when a start or stop point is set by tapping. While true, draw centers
     * pozaCurrentTouch on the current location.
     */
    public boolean isGpsLocationShown;

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // The GPS marker is drawn first and the start and stop pins last, so later drawings cover
        // earlier ones where they overlap.
        super.draw(canvas, mapView, shadow);
        // The thread starts on the first draw after the request. It begins with a pass because the
        // should-run flag is set along with it.
        if (isStationsUpdaterThreadToBeStarted && !isStationsUpdaterThreadStarted) {
            isStationsUpdaterThreadStarted=true;
            isStationsUpdaterThreadShouldRun = true;
            stationsUpdaterThread.start();

        }
        if (isGpsLocationShown && mainMapActivity.currentLocationPoint != null) {
            Point screenPoint = new Point();
            // A copy of the current location is projected, so the shared point is only read here.
            GeoPoint geoPoint = new GeoPoint(
                    mainMapActivity.currentLocationPoint.getLatitudeE6(), mainMapActivity.currentLocationPoint.getLongitudeE6());
            mapView.getProjection().toPixels(geoPoint, screenPoint);
            canvas.drawBitmap(
                    pozaCurrentTouch,
                    screenPoint.x - pozaCurrentTouch.getWidth() / 2,
                    screenPoint.y - pozaCurrentTouch.getWidth() / 2
                    , null
                    );
        }
        // A route is drawn only when selectedRoute is a valid index into routesList. Otherwise the
        // nearby stations are drawn instead, and isDisplayingRoute tells onTouchEvent which list a
        // tap should search.
        if (mainMapActivity.resultsFound && mainMapActivity.selectedRoute != -1 && mainMapActivity.routesList != null && mainMapActivity.routesList.size()>mainMapActivity.selectedRoute) {
            drawRoute(canvas, mapView, mainMapActivity.routesList.get(mainMapActivity.selectedRoute));
            isDisplayingRoute=true;
        }
        else {
            drawOnScreenStations(canvas, mapView);
            isDisplayingRoute=false;
        }
        // The flag's left edge sits a third of its width left of the point, and its bottom edge is
        // on the point.
        if (isShowingSearchResult && mainMapActivity.currentSearchedPoint != null) {
            Point screenPoint = new Point();
            GeoPoint geoPoint = new GeoPoint(
                    mainMapActivity.currentSearchedPoint.getLatitudeE6(), mainMapActivity.currentSearchedPoint.getLongitudeE6());
            mapView.getProjection().toPixels(geoPoint, screenPoint);
            canvas.drawBitmap(
                    pozaRezultatCautare,
                    screenPoint.x - pozaRezultatCautare.getWidth() / 3,
                    screenPoint.y - pozaRezultatCautare.getHeight()
                    , null
                    );
        }
        // The start and stop pins use the same anchor as the search flag: x minus a third of the
        // width, y minus the full height.
        if (mainMapActivity.startSet) {
            mapView.getProjection().toPixels(mainMapActivity.startPoint, screenPtsStart);
            canvas.drawBitmap(pozaStart, screenPtsStart.x - pozaStart.getWidth() / 3, screenPtsStart.y - pozaStart.getHeight(), null);
        }
        if (mainMapActivity.stopSet) {
            mapView.getProjection().toPixels(mainMapActivity.stopPoint, screenPtsStop);
            canvas.drawBitmap(pozaStop, screenPtsStop.x - pozaStop.getWidth() / 3, screenPtsStop.y - pozaStop.getHeight(), null);
        }
    }

    private void drawOnScreenStations(Canvas canvas, MapView mapView) {
        // Stations are drawn only when the activity shows stations, the updater has started, and
        // no pass is rewriting the list.
        if (!(mainMapActivity.showStations && isStationsUpdaterThreadStarted && !isStationsUpdaterThreadChanging))
            return;
        // At zoom 12 or below, nothing is drawn even when stations are known.
        if (mainMapActivity.mapView.getZoomLevel() > 12 && onScreenStations != null  && onScreenStations.size()>0) {
            Point screenPoint = new Point();
            for (Station currentStation : onScreenStations) {
                // The latitude and longitude strings are scaled to microdegrees. For example,
                // "44.4268" becomes 44426800; a string that does not parse throws and ends the
                // draw pass.
                GeoPoint geoPoint = new GeoPoint(
                        (int) (Double.parseDouble(currentStation.getLatitude()) * 1E06),
                        (int) (Double.parseDouble(currentStation.getLongitude()) * 1E06)
                );
                mapView.getProjection().toPixels(geoPoint, screenPoint);
                // Type codes other than "a", "t", "m" and "x" get no icon.
                if (currentStation.getType().equals("a"))
                    canvas.drawBitmap(pozaStatieBus, screenPoint.x - pozaStatieBus.getWidth() / 2,
                            screenPoint.y - pozaStatieBus.getWidth() / 2, null);
                else if (currentStation.getType().equals("t"))
                    canvas.drawBitmap(pozaStatieTram, screenPoint.x - pozaStatieBus.getWidth() / 2,
                            screenPoint.y - pozaStatieBus.getWidth() / 2, null);
                else if (currentStation.getType().equals("m"))
                    canvas.drawBitmap(pozaStatieMetro, screenPoint.x - pozaStatieBus.getWidth() / 2,
                            screenPoint.y - pozaStatieBus.getWidth() / 2, null);
                else if (currentStation.getType().equals("x"))
                    canvas.drawBitmap(pozaStatieMixt, screenPoint.x - pozaStatieBus.getWidth() / 2,
                            screenPoint.y - pozaStatieBus.getWidth() / 2, null);
            }
        }
    }

    private void drawOnRouteStations(Canvas canvas, MapView mapView) {

        // Draws the icon for each route station at its own station coordinates. Null entries from
        // unmatched ids are skipped.
        if (mainMapActivity.mapView.getZoomLevel() > 12 && onRouteStations != null && onRouteStations.size()>0){
            Point screenPoint = new Point();
            for (Station currentStation : onRouteStations) {
                if (currentStation == null) {
                    continue;
                }
                GeoPoint geoPoint = new GeoPoint(
                        (int) (Double.parseDouble(currentStation.getLatitude()) * 1E06),
                        (int) (Double.parseDouble(currentStation.getLongitude()) * 1E06)
                );
                mapView.getProjection().toPixels(geoPoint, screenPoint);
                if (currentStation.getType().equals("a")) {
                    canvas.drawBitmap(pozaStatieBus, screenPoint.x - pozaStatieBus.getWidth() / 2,
                            screenPoint.y - pozaStatieBus.getWidth() / 2, null);
                } else if (currentStation.getType().equals("t"))
                    canvas.drawBitmap(pozaStatieTram, screenPoint.x - pozaStatieTram.getWidth() / 2,
                            screenPoint.y - pozaStatieTram.getWidth() / 2, null);
                else if (currentStation.getType().equals("m"))
                    canvas.drawBitmap(pozaStatieMetro, screenPoint.x - pozaStatieMetro.getWidth() / 2,
                            screenPoint.y - pozaStatieMetro.getWidth() / 2, null);
                else if (currentStation.getType().equals("x"))
                    canvas.drawBitmap(pozaStatieMixt, screenPoint.x - pozaStatieMixt.getWidth() / 2,
                            screenPoint.y - pozaStatieMixt.getWidth() / 2, null);
            }
        }

    }

    private void drawStations(Canvas canvas, MapView mapView) {
        // Scans the whole stationsList and tests each station against the current view bounds.
        // Only stations strictly inside the box are drawn.
        if (mainMapActivity.mapView.getZoomLevel() > 12) {
            Point screenPoint = new Point();
            for (Station currentStation : mainMapActivity.stationsList) {
                GeoPoint geoPoint = new GeoPoint(
                        (int) (Double.parseDouble(currentStation.getLatitude()) * 1E06),
                        (int) (Double.parseDouble(currentStation.getLongitude()) * 1E06)
                );
                // The center and spans are read again for each station, so the box follows the
                // view as it is when that station is tested.
                center = mapView.getMapCenter();
                latSpan = mapView.getLatitudeSpan();
                longSpan = mapView.getLongitudeSpan();
                // The box reaches half a span on each side of the center. For example, center
                // latitude 44430000 with a span of 20000 accepts latitudes from 44420001 to
                // 44439999.
                if (geoPoint.getLatitudeE6() > center.getLatitudeE6() - latSpan / 2
                        && geoPoint.getLatitudeE6() < center.getLatitudeE6() + latSpan / 2
                        && geoPoint.getLongitudeE6() > center.getLongitudeE6() - longSpan / 2
                        && geoPoint.getLongitudeE6() < center.getLongitudeE6() + longSpan / 2) {
                    mapView.getProjection().toPixels(geoPoint, screenPoint);
                    // The icon is offset a fixed 16 pixels on each axis, whatever its real size.
                    canvas.drawBitmap(pozaStatieBus, screenPoint.x - 16, screenPoint.y - 16, null);

                }
            }
        }

    }

    private void drawRoute(Canvas canvas, MapView mapView, Route route) {
        // Route points are built only when the cache is empty. resetPoints empties it, so the next
        // draw rebuilds it from the route given.
        if (routeStationsGeoPoints.size() == 0) {
            setRoutePoints(route, mapView);
        }
        // Geo points are fixed, but their pixel positions change with every pan and zoom, so they
        // are projected again on each pass.
        updateRoutePoints(mapView);
        ArrayList<RouteElement> elements = route.getElements();
        // Draws segment i from point i to point i+1. A route of n points gives n-1 segments, and a
        // single point gives none.
        for (int i = 0; i < routeStationsPoints.size() - 1; i++) {
            // Each segment takes the color of the element it ends at. Segment 0 uses element 1's
            // color, so element 0's color is never used for a line. Color.parseColor throws on a
            // color string it cannot parse.
            secRoutePaint.setColor(Color.parseColor(mainMapActivity.routesList.get(mainMapActivity.selectedRoute).getElements().get(i + 1).getColor()));
            canvas.drawLine(
                    routeStationsPoints.get(i).x, routeStationsPoints.get(i).y,
                    routeStationsPoints.get(i + 1).x, routeStationsPoints.get(i + 1).y,
                    secRoutePaint);
        }
        // Index i walks onRouteStations, elements and routeStationsPoints together.
        // setRoutePoints(Route) adds one entry to each per element, so the lists line up.
        if (mainMapActivity.mapView.getZoomLevel() > 12 && onRouteStations != null && onRouteStations.size()>0) {
            for (int i = 0; i < onRouteStations.size(); i++) {
                Station currentStation = onRouteStations.get(i);

                // A ring is drawn at the route point, then the type icon at the station's own
                // coordinates. If the two differ, the icon can sit apart from its ring.
                if (elements.get(i).isChangePoint()) {
                    canvas.drawBitmap(pozaStatieChange,
                            routeStationsPoints.get(i).x - pozaStatieChange.getWidth() / 2,
                            routeStationsPoints.get(i).y - pozaStatieChange.getWidth() / 2,
                            null);
                } else {
                    canvas.drawBitmap(pozaStatieNormal,
                            routeStationsPoints.get(i).x - pozaStatieNormal.getWidth() / 2,
                            routeStationsPoints.get(i).y - pozaStatieNormal.getWidth() / 2,
                            null);
                }
                // A stop whose id matches no station gets no station icon.
                if (currentStation == null) {
                    continue;
                }
                Point screenPoint = new Point();
                // The icon uses the coordinates from stationsList, not the coordinates stored in
                // the route element.
                GeoPoint geoPoint = new GeoPoint(
                        (int) (Double.parseDouble(currentStation.getLatitude()) * 1E06),
                        (int) (Double.parseDouble(currentStation.getLongitude()) * 1E06)
                );
                mapView.getProjection().toPixels(geoPoint, screenPoint);

                if (currentStation.getType().equals("a")) {
                    canvas.drawBitmap(pozaStatieBus, screenPoint.x - pozaStatieBus.getWidth() / 2,
                            screenPoint.y - pozaStatieBus.getWidth() / 2, null);
                } else if (currentStation.getType().equals("t"))
                    canvas.drawBitmap(pozaStatieTram, screenPoint.x - pozaStatieTram.getWidth() / 2,
                            screenPoint.y - pozaStatieTram.getWidth() / 2, null);
                else if (currentStation.getType().equals("m"))
                    canvas.drawBitmap(pozaStatieMetro, screenPoint.x - pozaStatieMetro.getWidth() / 2,
                            screenPoint.y - pozaStatieMetro.getWidth() / 2, null);
                else if (currentStation.getType().equals("x"))
                    canvas.drawBitmap(pozaStatieMixt, screenPoint.x - pozaStatieMixt.getWidth() / 2,
                            screenPoint.y - pozaStatieMixt.getWidth() / 2, null);

            }
        } else {
            // At zoom 12 or below, route stops become plain circles: a radius-6 circle in
            // changePaint at change points and a radius-5 circle in stationPaint elsewhere.
            if (onRouteStations != null && onRouteStations.size()>0) {

                for (int i = 0; i < onRouteStations.size(); i++) {
                    if (elements.get(i).isChangePoint()) {
                        canvas.drawCircle(routeStationsPoints.get(i).x, routeStationsPoints.get(i).y, 6, changePaint);
                    } else {
                        canvas.drawCircle(routeStationsPoints.get(i).x, routeStationsPoints.get(i).y, 5, stationPaint);
                    }
                }
            }
        }

        // Dashed walk lines join the start pin to the first route point and the stop pin to the
        // last. The route must have at least one point, or get(0) throws.
        mapView.getProjection().toPixels(mainMapActivity.startPoint, screenPtsStart);
        mapView.getProjection().toPixels(mainMapActivity.stopPoint, screenPtsStop);
        canvas.drawLine(
                screenPtsStart.x, screenPtsStart.y,
                routeStationsPoints.get(0).x, routeStationsPoints.get(0).y,
                walkPaint);
        canvas.drawLine(
                screenPtsStop.x, screenPtsStop.y,
                routeStationsPoints.get(routeStationsPoints.size() - 1).x, routeStationsPoints.get(routeStationsPoints.size() - 1).y,
                walkPaint);
    }

    /**
     * Builds its points from comma-separated station names the first time. Each later pass draws
     * the reprojected points as one routePaint polyline.
     */
    private void drawRoute(Canvas canvas, MapView mapView, String route) {
        if (routeStationsGeoPoints.size() == 0) {
            setRoutePoints(route, mapView);
        }
        updateRoutePoints(mapView);
        // Names that match no station were dropped when the points were built, so each segment
        // joins two found stations that are next to each other in the list.
        for (int i = 0; i < routeStationsPoints.size() - 1; i++) {
            canvas.drawLine(
                    routeStationsPoints.get(i).x, routeStationsPoints.get(i).y,
                    routeStationsPoints.get(i + 1).x, routeStationsPoints.get(i + 1).y,
                    routePaint);
        }
    }

    public MapOverlay(Context parent, MainMapActivity mainMapActivity) {
        currentContext = parent;
        this.mainMapActivity = mainMapActivity;
        isStationInfoMetro = false;
        isStationInfoTram = false;
        isStationInfoBus = false;
        isGpsLocationShown = false;
        stationInfoString = "";
        // Default title used before any station info has loaded.
        stationTitleString = mainMapActivity.getText(R.string.map_overlay_station_dialog_not_found_text).toString();

        // Created here but started only from draw, once the start flag is set.
        stationsUpdaterThread = new StationsUpdaterThread();

        isStationsUpdaterThreadStarted = false;
        isStationsUpdaterThreadChanging = false;
        isStationsUpdaterThreadToBeStarted = false;
        isStationsUpdaterThreadToBeStopped = false;
        isStationsUpdaterThreadShouldRun = false;
        onScreenStations = new CopyOnWriteArrayList<Station>();
        onRouteStations = new CopyOnWriteArrayList<Station> ();
        displayedStationsPoints = new ArrayList<Point>();
        displayedStationsGeoPoints = new ArrayList<GeoPoint>();
        displayedChangeStationsPoints = new ArrayList<Point>();
        displayedChangeStationsGeoPoints = new ArrayList<GeoPoint>();
        onScreenStationsPoints = new ArrayList<Point>();
        onScreenStationsGeoPoints = new ArrayList<GeoPoint>();

// Create a new Paint
        walkPaint = new Paint();
        walkPaint.setColor(Color.BLACK);
        walkPaint.setStrokeWidth(4);

        // Dash pattern of 10 pixels drawn and 5 skipped, with a phase of 1.
        float[] intervals = new float[]{10.0f, 5.0f};
        float phase = 1;
        DashPathEffect dashPathEffect = new DashPathEffect(intervals, phase);
        walkPaint.setPathEffect(dashPathEffect);
        changePaint = new Paint();
        changePaint.setColor(Color.parseColor("#E13535"));
        // The stroke widths of changePaint and stationPaint scale with
        // MainMapActivity.displayRatio. The circles themselves use fixed radii of 6 and 5.
        changePaint.setStrokeWidth(10*MainMapActivity.displayRatio);

        stationPaint = new Paint();
        stationPaint.setColor(Color.BLACK);
        stationPaint.setStrokeWidth(8*MainMapActivity.displayRatio);
        routePaint = new Paint();
        routePaint.setColor(Color.BLUE);
        // The width grows at half the rate of displayRatio, on a base of 6. A ratio of 1 gives 6,
        // and a ratio of 3 gives (1+1)*6 = 12.
        routePaint.setStrokeWidth((1+(MainMapActivity.displayRatio-1)/2)*6);

        secRoutePaint = new Paint();
        secRoutePaint.setColor(Color.BLUE);
        secRoutePaint.setStrokeWidth((1+(MainMapActivity.displayRatio-1)/2)*6);

        textPaint = new Paint();
        textPaint.setColor(Color.BLUE);
        textPaint.setTextSize(12);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));

        routeStationsPoints = new ArrayList<Point>();
        routeStationsGeoPoints = new ArrayList<GeoPoint>();

        screenPtsStart = new Point();
        screenPtsStop = new Point();
        // All bitmaps are decoded once here and reused on every draw pass.
        pozaStart = BitmapFactory.decodeResource(currentContext.getResources(), R.drawable.tu_pin_plecare);
        pozaStop = BitmapFactory.decodeResource(currentContext.getResources(), R.drawable.tu_pin_sosire);
        pozaStatieBus = BitmapFactory.decodeResource(currentContext.getResources(), R.drawable.tu_bus);
        pozaStatieTram = BitmapFactory.decodeResource(currentContext.getResources(), R.drawable.tu_tram);
        pozaStatieMetro = BitmapFactory.decodeResource(currentContext.getResources(), R.drawable.tu_metro);
        pozaStatieMixt = BitmapFactory.decodeResource(currentContext.getResources(), R.drawable.tu_mixt);
        pozaStatieChange = BitmapFactory.decodeResource(currentContext.getResources(), R.drawable.tu_selected_g_sch);
        pozaStatieNormal = BitmapFactory.decodeResource(currentContext.getResources(), R.drawable.tu_selected_g);
        pozaCurrentTouch = BitmapFactory.decodeResource(currentContext.getResources(), R.drawable.yellow_dot);
        pozaRezultatCautare = BitmapFactory.decodeResource(currentContext.getResources(), R.drawable.blue_flag);
    }

    /**
     * Returns the first station whose name exactly equals the given string, using a case-sensitive
     * equals. Returns null when no name matches.
     */
    private Station getStation(String statieRuta) {
        for (Station stat : mainMapActivity.stationsList) {
            if (stat.getName().equals(statieRuta)) {
                return stat;
            }
        }
        return null;
    }

    /**
     * Splits the route on commas with no trimming, so a name with surrounding spaces will not
     * match.
     */
    private void setRoutePoints(String route, MapView mapView) {
        String[] stationsNames = route.split(",");
        Station temp = new Station();
        GeoPoint tempGeoPoint = new GeoPoint(0, 0);
        Point tempPoint = new Point();
        // Each found station adds one geo point and one pixel point, so routeStationsGeoPoints and
        // routeStationsPoints keep the same size.
        for (String statieName : stationsNames) {
            temp = getStation(statieName);
            if (temp != null) {
                tempGeoPoint = new GeoPoint(
                        (int) (Double.parseDouble(temp.getLatitude()) * 1E06),
                        (int) (Double.parseDouble(temp.getLongitude()) * 1E06));
                routeStationsGeoPoints.add(tempGeoPoint);

                tempPoint = new Point();
                mapView.getProjection().toPixels(tempGeoPoint, tempPoint);
                routeStationsPoints.add(tempPoint);
            }
        }
        // Asks for a redraw so the new points appear.
        mainMapActivity.mapView.invalidate();
    }

    private void setRoutePoints(Route route, MapView mapView) {
        GeoPoint tempGeoPoint = new GeoPoint(0, 0);
        Point tempPoint = new Point();
        RouteElement temp = new RouteElement();
        // Only onRouteStations is cleared here. The point lists are expected to be empty already,
        // which is what drawRoute checks before calling.
        onRouteStations.clear();
        for (int i = 0; i < route.getElements().size(); i++) {
            temp = route.getElements().get(i);

            // Uses the element's own coordinates, so the route line follows the route data even
            // when its id matches no station.
            tempGeoPoint = new GeoPoint(
                    (int) (Double.parseDouble(temp.getLatitude()) * 1E06),
                    (int) (Double.parseDouble(temp.getLongitude()) * 1E06));
            routeStationsGeoPoints.add(tempGeoPoint);

            tempPoint = new Point();
            // The same Point is added to routeStationsPoints and to one of the displayed lists, so
            // later reprojection moves both.
            mapView.getProjection().toPixels(tempGeoPoint, tempPoint);
            routeStationsPoints.add(tempPoint);
            // Adds null when no station has this id; drawing and taps skip such stops.
            onRouteStations.add(getStationById(temp.getId()));
            if (temp.isChangePoint()) {
                displayedChangeStationsGeoPoints.add(tempGeoPoint);
                displayedChangeStationsPoints.add(tempPoint);
            } else {
                displayedStationsGeoPoints.add(tempGeoPoint);
                displayedStationsPoints.add(tempPoint);
            }
        }
    }

    /**
     * Linear scan that returns the first station with an equal id, or null.
     */
    private Station getStationById(int id) {
        for (Station s : mainMapActivity.stationsList) {
            if (s.getId() == id) {
                return s;
            }
        }
        return null;
    }

    /**
     * Reprojects each cached geo point into the Point at the same index. This needs
     * routeStationsPoints to be at least as long as routeStationsGeoPoints.
     */
    private void updateRoutePoints(MapView mapView) {
        for (int i = 0; i < routeStationsGeoPoints.size(); i++) {
            mapView.getProjection().toPixels(routeStationsGeoPoints.get(i), routeStationsPoints.get(i));
        }
    }

    /**
     * Throws IndexOutOfBoundsException when no route points are built.
     */
    public GeoPoint getStartRoute() {
        return routeStationsGeoPoints.get(0);
    }
    /**
     * Last built route point, which is the end of the route. Throws when the list is empty.
     */
    public GeoPoint getStopRoute() {
        return routeStationsGeoPoints.get(routeStationsGeoPoints.size() - 1);
    }
    /**
     * Clearing routeStationsGeoPoints makes the next drawRoute rebuild the route. The invalidate
     * call triggers that draw.
     */
    public void resetPoints() {
        if (routeStationsGeoPoints != null) {
            routeStationsGeoPoints.clear();
        }
        if (routeStationsPoints != null) {
            routeStationsPoints.clear();
        }
        if (displayedChangeStationsPoints != null) {
            displayedChangeStationsPoints.clear();
        }
        if (displayedStationsPoints != null) {
            displayedStationsPoints.clear();
        }
        mainMapActivity.mapView.invalidate();
    }

    /**
     * Both branches return the default Overlay result, so this method changes nothing. Station
     * picking happens in onTouchEvent.
     */
    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        // when map is clicked
        if (mainMapActivity.mapView.getZoomLevel() >= 15 &&
                !mainMapActivity.isSettingStart && !mainMapActivity.isSettingStop) {
            return super.onTap(p, mapView);
        }
        return super.onTap(p, mapView);
    }

    /**
     * Counts "&nbsp;&nbsp;&nbsp;" separators as split length minus one. Because split drops
     * trailing empty strings, a separator at the very end is not counted.
     */
    private String formatStationInfo(String stationInfo){
        // For example, "A&nbsp;&nbsp;&nbsp;B&nbsp;&nbsp;&nbsp;C" splits into 3 parts, so noOfLines
        // is 2 and the text is returned unchanged.
        int noOfLines = stationInfo.split("&nbsp;&nbsp;&nbsp;").length - 1;
        String[] tempString;
        // Counts other than 1, 2 and 3, such as 0 or 4, fall through with the text unchanged.
        switch (noOfLines){
            case 1:
                stationInfo = "<br><br>" + stationInfo;
                break;
            case 2: //already formatted - do nothing
                break;
            case 3: //needs formatting
                // This case needs at least three "<br>"-separated parts, or indexing tempString[2]
                // throws.
                tempString = stationInfo.split("<br>");
                // Joins the first two parts on one line when their lengths minus 108 each sum to
                // under 40. Parts of 120 and 125 characters give 12 + 17 = 29, so they are joined.
                if ((tempString[0].length() - 108) + (tempString[1].length() - 108) < 40){
                    stationInfo = tempString[0] + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                            tempString[1] + "<br>" + tempString[2];
                }else if(((tempString[1].length() - 108) + (tempString[2].length() - 108)) < 40){

                    stationInfo = tempString[0] + "<br>" +
                            tempString[1] + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp" + tempString[2];
                }
                else{stationInfo = tempString[0] + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
                        tempString[1] + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp" + tempString[2];
                }

                break;
        }
        return stationInfo;
    }

    /**
     * Every path returns false, so the event is not consumed and the map still gets it for panning
     * and zooming.
     */
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {


        // A new gesture records where it began and clears the moved flag, which ACTION_MOVE and
        // ACTION_UP read.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mainMapActivity.firstTouched = true;
            GeoPoint p = mapView.getProjection().fromPixels(
                    (int) event.getX(),
                    (int) event.getY());
            mainMapActivity.currentBeginningMovePoint = p;
            mainMapActivity.currentCenterPoint = p;
            mainMapActivity.isEventMoved = false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            mainMapActivity.firstTouched = true;
            GeoPoint p = mapView.getProjection().fromPixels(
                    (int) event.getX(),
                    (int) event.getY());
            // Latitude and longitude are grouped into 500-microdegree steps. A drag counts as a
            // move only when both steps change, so a purely north–south drag is not marked as
            // moved.
            if ((p.getLatitudeE6() / 500 != mainMapActivity.currentBeginningMovePoint.getLatitudeE6() / 500) &&
                    (p.getLongitudeE6() / 500 != mainMapActivity.currentBeginningMovePoint.getLongitudeE6() / 500)) {
                mainMapActivity.isEventMoved = true;
            }

            mainMapActivity.currentCenterPoint = p;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A gesture with no counted move is a tap, which is handled by one of the branches
            // below.
            if (!mainMapActivity.isEventMoved) {
                GeoPoint p = mapView.getProjection().fromPixels(
                        (int) event.getX(),
                        (int) event.getY());

                // A tap that sets the start or stop point is used up here. It leaves setting mode,
                // hides the GPS marker and sends MSG_SHOW_MAIN_SEARCH.
                if (mainMapActivity.isSettingStart) {
                    mainMapActivity.currentCenterPoint = p;
                    mainMapActivity.setStartButtonPressed();
                    mainMapActivity.isSettingStart = false;
                    // MSG_SHOW_MAIN_SEARCH toggles the search panel back once the point is set.
                    mainMapActivity.getHandler().sendEmptyMessage(MainMapActivity.MSG_SHOW_MAIN_SEARCH);
                    isGpsLocationShown=false;
                } else if (mainMapActivity.isSettingStop) {
                    mainMapActivity.currentCenterPoint = p;
                    mainMapActivity.setStopButtonPressed();
                    mainMapActivity.isSettingStop = false;
                    mainMapActivity.getHandler().sendEmptyMessage(MainMapActivity.MSG_SHOW_MAIN_SEARCH);
                    isGpsLocationShown=false;
                } else if (mainMapActivity.mapView.getZoomLevel() >= 15 &&
                        !mainMapActivity.isSettingStart && !mainMapActivity.isSettingStop) {
                    // check on diff of 1/1000 degree
                    CopyOnWriteArrayList<Station> targetList;
                    // Taps search the route's stations while a route is shown and the nearby
                    // stations otherwise. This matches what the last draw pass put on screen.
                    if (isDisplayingRoute)
                        targetList = onRouteStations;
                    else
                        targetList = onScreenStations;

                    // Null route entries from unmatched ids are skipped, and the first station
                    // that matches wins.
                    for (int i = 0; i < targetList.size(); i++) {
                        Station currentLocation = targetList.get(i);
                        if (currentLocation == null) {
                            continue;
                        }
                        GeoPoint geoPoint = new GeoPoint(
                                (int) (Float.parseFloat(currentLocation.getLatitude()) * 1E06),
                                (int) (Float.parseFloat(currentLocation.getLongitude()) * 1E06));
                        // Integer division puts both points into 1000-microdegree cells, and they
                        // match only when they share a cell. Points 0.0002 degrees apart can miss
                        // if a cell edge falls between them: 44426999 and 44427001 give 44426 and
                        // 44427.
                        if ((((geoPoint.getLatitudeE6() / 1000) == (p.getLatitudeE6() / 1000))
                                && ((geoPoint.getLongitudeE6() / 1000) == (p.getLongitudeE6() / 1000)))) {

                            mainMapActivity.zoom2LocationWithoutZoomChange(geoPoint);
                            isStationsUpdaterThreadShouldRun = true;
                            currentInfoLocation = currentLocation;

                            // load the station info in a different thread
                            Thread t = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        isStationInfoBus = false;
                                        isStationInfoTram = false;
                                        isStationInfoMetro = false;
                                        // A failed load leaves these, not the last station's.
                                        stationTitleString = mainMapActivity.getText(R.string.map_overlay_station_dialog_not_found_text).toString();
                                        stationInfoString = "";
                                        mainMapActivity.siteManager.loadStationInfo(currentInfoLocation.getId());
                                        Log.d("TU", "stationInfoString -" + stationInfoString);
                                        // The title is the text between "<h2>" and "</h2>". If
                                        // either tag is missing, indexOf returns -1, substring
                                        // throws, and the catch keeps the defaults.
                                        stationTitleString = stationInfoString.substring(
                                                stationInfoString.indexOf("<h2>")+4,
                                                stationInfoString.indexOf("</h2>"));
                                        // The body starts 9 characters after the start of "</h2>",
                                        // which skips that 5-character tag and the 4 characters
                                        // after it.
                                        stationInfoString = stationInfoString.substring(
                                                stationInfoString.indexOf("</h2>")+9);
                                        // replaceAll treats "<p>" as a regex, but it has no
                                        // special characters, so each literal "<p>" becomes
                                        // "<br>".
                                        stationInfoString = stationInfoString.replaceAll(
                                                "<p>","<br>");
                                        Log.d(AppConst.LOG_TAG, "stationInfoString -" + stationInfoString);
                                    } catch (Exception e) {
                                        Log.d(AppConst.LOG_TAG, "could not download station info " + e);
                                    }
                                    // MSG_SHOW_DIALOG_STATION_INFO shows the station dialog even after a
                                    // failed load, with the not-found title and no lines, unless
                                    // isInterrupted is set. In that case the flag is consumed and
                                    // reset.
                                    if (!mainMapActivity.isInterrupted)
                                        mainMapActivity.getHandler().sendEmptyMessage(MainMapActivity.MSG_SHOW_DIALOG_STATION_INFO);
                                    else
                                        mainMapActivity.isInterrupted = false;
                                }
                            });

                            t.start();
                            break;
                        }
                    }
                    // A tap at zoom 15 or more returns here, whether or not a station matched.
                    // Taps at lower zoom fall through to the final return.
                    return false;
                }
            } else if (mainMapActivity.isEventMoved)
                isStationsUpdaterThreadShouldRun = true;
        } // end ACTION_UP
        // Reached for ACTION_DOWN, ACTION_MOVE, setting taps, low-zoom taps and the ends of drags.
        // A drag end also requests an updater pass, so the station list follows the new view.
        return false;
    } // end onTouchEvent

    /**
     * Polls every 500 ms. When a pass is requested, it rebuilds the front of onScreenStations from
     * stationsList in list order.
     */
    class StationsUpdaterThread extends Thread {
        /**
         * The check runs before each station is added and breaks only once noOfStations exceeds
         * 50. After the 51st match it is 51, so one pass keeps at most 51 stations.
         */
        private static final int MAX_STATIONS_ON_SCREEN = 50;
        int noOfStations;

        public StationsUpdaterThread() {
        }

        public void run() {
            // The stop flag is read only between turns, so stopping can take up to one sleep plus
            // one pass.
            while (!isStationsUpdaterThreadToBeStopped) {
                try {
                    if (isStationsUpdaterThreadShouldRun) {
                        // Cleared before the pass, so a request made during the pass (touch
                        // handling sets it again) gets a pass of its own.
                        isStationsUpdaterThreadShouldRun = false;
                        isStationsUpdaterThreadChanging = true;
                        noOfStations = 0;
                        // Entries are overwritten by index from 0, so the first noOfStations
                        // entries hold this pass's matches.
                        for (Station currentStation : mainMapActivity.stationsList) {
                            // Once more than MAX_STATIONS_ON_SCREEN matches are found, the scan
                            // stops, so stations later in stationsList are not shown.
                            if (noOfStations > MAX_STATIONS_ON_SCREEN) {
                                break;
                            }
                            GeoPoint geoPoint = new GeoPoint(
                                    (int) (Double.parseDouble(currentStation.getLatitude()) * 1E06),
                                    (int) (Double.parseDouble(currentStation.getLongitude()) * 1E06)
                            );
                            center = mainMapActivity.mapView.getMapCenter();
                            latSpan = mainMapActivity.mapView.getLatitudeSpan();
                            longSpan = mainMapActivity.mapView.getLongitudeSpan();
                            // Uses the same strict half-span box as drawStations, read from the
                            // live map view on this thread.
                            if (geoPoint.getLatitudeE6() > center.getLatitudeE6() - latSpan / 2
                                    && geoPoint.getLatitudeE6() < center.getLatitudeE6() + latSpan / 2
                                    && geoPoint.getLongitudeE6() > center.getLongitudeE6() - longSpan / 2
                                    && geoPoint.getLongitudeE6() < center.getLongitudeE6() + longSpan / 2) {
                                // Replaces an existing slot when there is one and appends
                                // otherwise. The list's own size is never reduced here.
                                synchronized (onScreenStations) {
                                    if (onScreenStations.size() > noOfStations) {
                                        onScreenStations.set(noOfStations, currentStation);
                                    } else
                                        onScreenStations.add(currentStation);
                                }
                                noOfStations++;
                            }
                        }
                        isStationsUpdaterThreadChanging = false;
                        // MSG_CHANGE_PAGER_POSITION signals that the on-screen station list is
                        // ready; the map is redrawn with it.
                        mainMapActivity.getHandler().sendEmptyMessage(MainMapActivity.MSG_CHANGE_PAGER_POSITION);
                    }
                    // Sleeps whether or not a pass ran. An interrupt is printed and the loop goes
                    // on.
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
