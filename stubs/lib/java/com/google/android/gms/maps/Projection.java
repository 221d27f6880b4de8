/*
 * Stand-in for Google Play services' com.google.android.gms.maps.Projection.
 * play-services-maps is not served at any version, and its map only works through the Google
 * Play services app, which no machine here has (see README, "stubs/").
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Screen pixels <-> LatLng for one camera position, in Web Mercator: the world is a square of
 * 256 * density * 2^zoom pixels, and the camera target sits at the centre of the view less its
 * padding. Tilt and bearing are not drawn.
 */
public final class Projection {
    /** Web Mercator stops short of the poles. */
    static final double MAX_LATITUDE = 85.05112878;

    private final double targetX;
    private final double targetY;
    private final double scale;
    final float centreX;
    final float centreY;
    private final int width;
    private final int height;

    /** padding: left, top, right, bottom in pixels. */
    Projection(CameraPosition camera, int width, int height, int[] padding, float density) {
        this.targetX = worldX(camera.target.longitude);
        this.targetY = worldY(camera.target.latitude);
        this.scale = 256.0 * density * Math.pow(2.0, camera.zoom);
        this.centreX = padding[0] + (width - padding[0] - padding[2]) / 2.0f;
        this.centreY = padding[1] + (height - padding[1] - padding[3]) / 2.0f;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location.longitude) - targetX;
        // The copy of the world nearest the camera.
        if (dx > 0.5) {
            dx -= 1.0;
        } else if (dx < -0.5) {
            dx += 1.0;
        }
        double dy = worldY(location.latitude) - targetY;
        return new Point((int) Math.round(centreX + dx * scale), (int) Math.round(centreY + dy * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    LatLng fromScreen(double screenX, double screenY) {
        double x = targetX + (screenX - centreX) / scale;
        double y = Math.max(0.0, Math.min(1.0, targetY + (screenY - centreY) / scale));
        return new LatLng(latitudeOf(y), x * 360.0 - 180.0);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        return new VisibleRegion(new LatLngBounds(nearLeft, farRight));
    }

    /** Longitude -> 0..1 from west to east. */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude -> 0..1 from north to south. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }

    static double latitudeOf(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * worldY))));
    }
}
