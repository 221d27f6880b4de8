/*
 * The Google Play services stand-in's own map view, in place of the map that Google's
 * SupportMapFragment draws through the Google Play services app (not on any machine here; see
 * README, "stubs/"). It draws a plain background, the polylines and the markers' icons, shows the
 * info window over its marker, and turns taps, long presses, drags and scrolls into GoogleMap
 * events. It fetches nothing.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Draws straight from GoogleMap's marker and polyline maps on each onDraw, placing everything
 * through a fresh Projection of the current camera. The only state it keeps is the dragged marker,
 * the scroll flag and the info window view. GoogleMap calls refresh after each change. Touches
 * pass through a GestureDetector into GoogleMap: a long press on a marker returns the marker to
 * drag, later moves drag it, and lifting the finger ends the drag.
 */
final class PlainMapView extends FrameLayout {
    private static final int BACKGROUND = 0xffe8e4dc;
    private static final int DEFAULT_MARKER = 0xffea4335;

    private final GoogleMap map;
    private final GestureDetector gestures;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Bitmap defaultIcon;
    private View infoWindow;
    /** The marker being dragged since a long press on it, or null. */
    private Marker dragged;
    private boolean scrolled;

    PlainMapView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        setWillNotDraw(false);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                PlainMapView.this.map.onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                dragged = PlainMapView.this.map.onLongPress(e.getX(), e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                scrolled = true;
                PlainMapView.this.map.onScroll(dx, dy);
                return true;
            }
        });
        map.attach(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        boolean last = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (dragged != null && (last || action == MotionEvent.ACTION_MOVE)) {
            Marker marker = dragged;
            if (last) {
                dragged = null;
            }
            map.onDrag(marker, event.getX(), event.getY(), last);
        } else if (scrolled && last) {
            scrolled = false;
            map.onScrollEnd();
        }
        return true;
    }

    void refresh() {
        requestLayout();
        invalidate();
    }

    /** The topmost marker whose icon holds the point, or null. */
    Marker markerAt(float x, float y) {
        Projection projection = map.getProjection();
        List<Marker> markers = new ArrayList<Marker>(map.markers.keySet());
        for (int i = markers.size() - 1; i >= 0; i--) {
            if (iconRect(markers.get(i), projection).contains((int) x, (int) y)) {
                return markers.get(i);
            }
        }
        return null;
    }

    /**
     * Shows window (Google's info window made by the adapter) or else contents in a plain frame,
     * or else the marker's title and snippet in it. A tap on it is an info-window click.
     */
    void showInfoWindow(View window, View contents, String title, String snippet) {
        if (window == null && contents == null) {
            TextView text = new TextView(getContext());
            text.setTextColor(Color.BLACK);
            text.setText(snippet == null || snippet.isEmpty() ? title : title + "\n" + snippet);
            contents = text;
        }
        // Unlike Google's map, which draws the info window as a still image of the adapter's view,
        // this adds the live view. Intercepting every touch keeps its inner views from taking
        // taps, so any tap on it is one click on the whole window.
        FrameLayout holder = new FrameLayout(getContext()) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                return true;
            }
        };
        View inside = window != null ? window : contents;
        if (window == null) {
            int pad = Math.round(8 * getResources().getDisplayMetrics().density);
            holder.setBackgroundColor(Color.WHITE);
            holder.setPadding(pad, pad, pad, pad);
        }
        if (inside.getParent() != null) {
            ((ViewGroup) inside.getParent()).removeView(inside);
        }
        holder.addView(inside, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        holder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.onInfoWindowClick();
            }
        });
        hideInfoWindow();
        infoWindow = holder;
        addView(holder, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        refresh();
    }

    void hideInfoWindow() {
        if (infoWindow != null) {
            removeView(infoWindow);
            infoWindow = null;
            refresh();
        }
    }

    /** The info window stands on top of its marker's icon, centred. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoWindow != null && map.infoMarker != null) {
            Rect icon = iconRect(map.infoMarker, map.getProjection());
            int width = infoWindow.getMeasuredWidth();
            int height = infoWindow.getMeasuredHeight();
            int x = icon.centerX() - width / 2;
            infoWindow.layout(x, icon.top - height, x + width, icon.top);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only a flat colour, where Google's map draws its map tiles.
        canvas.drawColor(BACKGROUND);
        Projection projection = map.getProjection();

        List<Polyline> lines = new ArrayList<Polyline>(map.polylines.keySet());
        Collections.sort(lines, new Comparator<Polyline>() {
            @Override
            public int compare(Polyline a, Polyline b) {
                return Float.compare(a.getZIndex(), b.getZIndex());
            }
        });
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline line : lines) {
            PolylineOptions options = map.polylines.get(line);
            path.rewind();
            boolean first = true;
            for (LatLng point : options.getPoints()) {
                Point p = projection.toScreenLocation(point);
                if (first) {
                    path.moveTo(p.x, p.y);
                    first = false;
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            paint.setColor(options.getColor());
            paint.setStrokeWidth(options.getWidth());
            canvas.drawPath(path, paint);
        }

        for (Marker marker : map.markers.keySet()) {
            canvas.drawBitmap(icon(marker), null, iconRect(marker, projection), null);
        }
    }

    private Rect iconRect(Marker marker, Projection projection) {
        MarkerOptions options = map.markers.get(marker);
        Bitmap icon = icon(marker);
        Point p = projection.toScreenLocation(marker.getPosition());
        int left = p.x - Math.round(options.getAnchorU() * icon.getWidth());
        int top = p.y - Math.round(options.getAnchorV() * icon.getHeight());
        return new Rect(left, top, left + icon.getWidth(), top + icon.getHeight());
    }

    private Bitmap icon(Marker marker) {
        BitmapDescriptor descriptor = map.markers.get(marker).getIcon();
        Bitmap icon = descriptor != null ? descriptor.getBitmap(getResources()) : null;
        return icon != null ? icon : defaultIcon();
    }

    /** A plain red pin, its point at the bottom centre. */
    private Bitmap defaultIcon() {
        if (defaultIcon == null) {
            float density = getResources().getDisplayMetrics().density;
            int width = Math.round(22 * density);
            int height = Math.round(34 * density);
            defaultIcon = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(defaultIcon);
            Paint pin = new Paint(Paint.ANTI_ALIAS_FLAG);
            pin.setColor(DEFAULT_MARKER);
            canvas.drawCircle(width / 2f, width / 2f, width / 2f, pin);
            Path point = new Path();
            point.moveTo(width * 0.1f, width * 0.7f);
            point.lineTo(width * 0.9f, width * 0.7f);
            point.lineTo(width / 2f, height);
            point.close();
            canvas.drawPath(point, pin);
            pin.setColor(Color.WHITE);
            canvas.drawCircle(width / 2f, width / 2f, width / 6f, pin);
        }
        return defaultIcon;
    }
}
