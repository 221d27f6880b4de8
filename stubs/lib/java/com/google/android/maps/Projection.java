package com.google.android.maps;

import android.graphics.Point;

/**
 * Stand-in for Google Maps v1 Projection (not served): Web Mercator over 256-pixel tiles, with
 * the MapView's centre in the middle of its size at its current zoom.
 */
public class Projection {

    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    private double worldSize() {
        return 256.0 * Math.pow(2, mapView.zoom);
    }

    private static double x(int longitudeE6) {
        return longitudeE6 / 1E6 / 360.0 + 0.5;
    }

    private static double y(int latitudeE6) {
        double sin = Math.sin(Math.toRadians(latitudeE6 / 1E6));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public Point toPixels(GeoPoint in, Point out) {
        if (out == null) {
            out = new Point();
        }
        GeoPoint center = mapView.center;
        double world = worldSize();
        out.x = (int) Math.round((x(in.getLongitudeE6()) - x(center.getLongitudeE6())) * world
                + mapView.getWidth() / 2.0);
        out.y = (int) Math.round((y(in.getLatitudeE6()) - y(center.getLatitudeE6())) * world
                + mapView.getHeight() / 2.0);
        return out;
    }

    public GeoPoint fromPixels(int x, int y) {
        GeoPoint center = mapView.center;
        double world = worldSize();
        double px = x(center.getLongitudeE6()) + (x - mapView.getWidth() / 2.0) / world;
        double py = y(center.getLatitudeE6()) + (y - mapView.getHeight() / 2.0) / world;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py))));
        double longitude = (px - 0.5) * 360.0;
        return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
    }
}
