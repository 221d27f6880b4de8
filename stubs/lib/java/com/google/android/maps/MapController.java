package com.google.android.maps;

/**
 * Stand-in for Google Maps v1 MapController (not served): moves and zooms its MapView at once,
 * without animation.
 */
public class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    public void setCenter(GeoPoint point) {
        mapView.center = point;
        mapView.postInvalidate();
    }

    public int setZoom(int zoomLevel) {
        mapView.zoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoomLevel));
        mapView.postInvalidate();
        return mapView.zoom;
    }

    /** Picks the closest zoom at which both spans still fit in the view. */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        int zoom = MapView.MAX_ZOOM;
        while (zoom > MapView.MIN_ZOOM) {
            setZoom(zoom);
            if (mapView.getLatitudeSpan() >= latSpanE6 && mapView.getLongitudeSpan() >= lonSpanE6) {
                return;
            }
            zoom--;
        }
        setZoom(zoom);
    }
}
