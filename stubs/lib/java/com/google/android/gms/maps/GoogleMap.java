/*
 * Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap.
 * play-services-maps is not served at any version, and its map only works through the Google
 * Play services app, which no machine here has (see README, "stubs/"). This map fetches nothing:
 * its view (PlainMapView) draws a plain background, the polylines and the markers' icons.
 */
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.internal.MapHost;

import java.util.LinkedHashMap;

/**
 * The map of a SupportMapFragment. Camera moves and animations complete at once: they update
 * getCameraPosition() before returning; the camera-change listener is called after the move,
 * from the main thread's queue, as the real map does.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        /** True when the click is handled; false lets the map centre the marker and open its info window. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    /** Makes the info window: getInfoWindow for the whole window, else getInfoContents for its inside. */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /** Drawing order is insertion order. */
    final LinkedHashMap<Marker, MarkerOptions> markers = new LinkedHashMap<Marker, MarkerOptions>();
    final LinkedHashMap<Polyline, PolylineOptions> polylines = new LinkedHashMap<Polyline, PolylineOptions>();
    /** The marker whose info window is shown, or null. */
    Marker infoMarker;

    private final MapHost host = new Host();
    private final UiSettings uiSettings = new UiSettings();
    /** Left, top, right, bottom in pixels. */
    private final int[] padding = new int[4];
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private int nextMarkerId;
    private PlainMapView view;

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapLongClickListener mapLongClickListener;

    GoogleMap() {
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Only kept: the stand-in draws no location dot. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** The camera target stays at the centre of the view less this padding. */
    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        refresh();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** The projection for the camera as it is now. */
    public Projection getProjection() {
        return new Projection(camera, width(), height(), padding, metrics().density);
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next;
        if (update.position != null) {
            next = update.position;
        } else if (update.bounds != null) {
            next = fit(update.bounds, update.padding);
        } else {
            next = new CameraPosition(update.target != null ? update.target : camera.target,
                    Float.isNaN(update.zoom) ? camera.zoom : update.zoom, camera.tilt, camera.bearing);
        }
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        camera = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        refresh();
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(camera);
                }
            }
        });
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** The animation ends at once, whatever its duration. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(host, "m" + nextMarkerId++, options);
        markers.put(marker, options);
        refresh();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(host);
        polylines.put(polyline, options);
        refresh();
        return polyline;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    /*
     * Called by the map view.
     */

    void attach(PlainMapView mapView) {
        view = mapView;
        infoMarker = null;
    }

    /** A tap: on a marker clicks it, elsewhere closes the info window. */
    void onTap(float x, float y) {
        Marker marker = view.markerAt(x, y);
        if (marker == null) {
            if (infoMarker != null) {
                host.hideInfoWindow(infoMarker);
            }
            return;
        }
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        // Google's default for an unhandled click: open the info window and centre the marker.
        if (markers.containsKey(marker)) {
            host.showInfoWindow(marker);
            moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom));
        }
    }

    /** A long press: on a draggable marker starts dragging it (returned), elsewhere long-clicks the map. */
    Marker onLongPress(float x, float y) {
        Marker marker = view.markerAt(x, y);
        if (marker != null && markers.get(marker).isDraggable()) {
            if (markerDragListener != null) {
                markerDragListener.onMarkerDragStart(marker);
            }
            return marker;
        }
        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(getProjection().fromScreen(x, y));
        }
        return null;
    }

    void onDrag(Marker marker, float x, float y, boolean end) {
        if (!markers.containsKey(marker)) {
            return;
        }
        marker.setPosition(getProjection().fromScreen(x, y));
        if (markerDragListener != null) {
            if (end) {
                markerDragListener.onMarkerDragEnd(marker);
            } else {
                markerDragListener.onMarkerDrag(marker);
            }
        }
    }

    /** A finger scrolling by dx, dy pixels pans the camera; onScrollEnd reports the change. */
    void onScroll(float dx, float dy) {
        Projection projection = getProjection();
        LatLng target = projection.fromScreen(projection.centreX + dx, projection.centreY + dy);
        camera = new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
        refresh();
    }

    void onScrollEnd() {
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    void onInfoWindowClick() {
        if (infoMarker != null && infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(infoMarker);
        }
    }

    /*
     * Helpers
     */

    /** The camera that shows the bounds as large as they fit in the view less the paddings. */
    private CameraPosition fit(LatLngBounds bounds, int boundsPadding) {
        double west = Projection.worldX(bounds.southwest.longitude);
        double spanX = Projection.worldX(bounds.northeast.longitude) - west;
        if (spanX < 0) {
            spanX += 1.0;
        }
        double north = Projection.worldY(bounds.northeast.latitude);
        double spanY = Projection.worldY(bounds.southwest.latitude) - north;
        double worldSize = 256.0 * metrics().density;
        double roomX = Math.max(1, width() - padding[0] - padding[2] - 2 * boundsPadding);
        double roomY = Math.max(1, height() - padding[1] - padding[3] - 2 * boundsPadding);
        double zoom = MAX_ZOOM;
        if (spanX > 0) {
            zoom = Math.min(zoom, Math.log(roomX / (spanX * worldSize)) / Math.log(2));
        }
        if (spanY > 0) {
            zoom = Math.min(zoom, Math.log(roomY / (spanY * worldSize)) / Math.log(2));
        }
        LatLng centre = new LatLng(Projection.latitudeOf(north + spanY / 2), (west + spanX / 2) * 360.0 - 180.0);
        return new CameraPosition(centre, (float) zoom, 0, 0);
    }

    private DisplayMetrics metrics() {
        return (view != null ? view.getResources() : Resources.getSystem()).getDisplayMetrics();
    }

    /** The view's size once laid out, the screen's before. */
    private boolean laidOut() {
        return view != null && view.getWidth() > 0 && view.getHeight() > 0;
    }

    private int width() {
        return laidOut() ? view.getWidth() : metrics().widthPixels;
    }

    private int height() {
        return laidOut() ? view.getHeight() : metrics().heightPixels;
    }

    private void refresh() {
        if (view != null) {
            view.refresh();
        }
    }

    private final class Host implements MapHost {
        @Override
        public void remove(Object shape) {
            if (shape == infoMarker) {
                hideInfoWindow(infoMarker);
            }
            markers.remove(shape);
            polylines.remove(shape);
            refresh();
        }

        @Override
        public void update() {
            refresh();
        }

        /** Like Google's map, a marker without a title has no info window. */
        @Override
        public void showInfoWindow(Marker marker) {
            MarkerOptions options = markers.get(marker);
            if (options == null || options.getTitle() == null) {
                return;
            }
            View window = null;
            View contents = null;
            if (infoWindowAdapter != null) {
                window = infoWindowAdapter.getInfoWindow(marker);
                if (window == null) {
                    contents = infoWindowAdapter.getInfoContents(marker);
                }
            }
            infoMarker = marker;
            if (view != null) {
                view.showInfoWindow(window, contents, options.getTitle(), marker.getSnippet());
            }
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (marker == infoMarker) {
                infoMarker = null;
                if (view != null) {
                    view.hideInfoWindow();
                }
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return marker == infoMarker;
        }
    }
}
