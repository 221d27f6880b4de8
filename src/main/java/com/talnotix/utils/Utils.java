/*
 * Stateless helpers for sizes, colours, comma-separated id lists, route type names and map label
 * bitmaps. The two list helpers go through split and join, so a null or empty list gives an empty
 * string and no stray commas.
 */
package com.talnotix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.cyvinor.transport.transporturban.R;

import java.util.ArrayList;
import java.util.Arrays;

public class Utils {

    public static float convertDpToPixel(float dp, Context context) {
        // density is pixels per dp: 3 dp on a screen of density 2.0 gives 6 pixels.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Scales each channel by factor: below 1 darkens, e.g. 0.7 for a border.
     */
    public static int shadeColor(int color, double factor) {
        // Alpha is kept. A factor of 0.7 turns red 200 into 140; a factor above 1 lightens, capped
        // at 255, so 200 × 1.5 gives 255.
        return Color.argb(Color.alpha(color),
                (int) Math.min(255, Color.red(color) * factor),
                (int) Math.min(255, Color.green(color) * factor),
                (int) Math.min(255, Color.blue(color) * factor));
    }

    /**
     * Adds id to a comma-separated list, once.
     */
    public static String addToStringList(String list, String id) {
        ArrayList<String> items = split(list);
        // contains compares whole strings exactly, so " 5" and "5" count as different ids.
        if (!items.contains(id)) {
            items.add(id);
        }
        return join(items);
    }

    public static String removeFromStringList(String list, String id) {
        ArrayList<String> items = split(list);
        // remove(Object) drops only the first equal item, and an absent id leaves the list
        // unchanged. For example, "3,5,7" without "5" gives "3,7".
        items.remove(id);
        return join(items);
    }

    private static ArrayList<String> split(String list) {
        ArrayList<String> items = new ArrayList<>();
        // A null or empty input gives an empty list rather than one empty item. String.split also
        // drops trailing empty strings, so "3,5," gives [3, 5].
        if (list != null && !list.isEmpty()) {
            items.addAll(Arrays.asList(list.split(",")));
        }
        return items;
    }

    private static String join(ArrayList<String> items) {
        StringBuilder sb = new StringBuilder();
        for (String item : items) {
            // Commas go only between items, so an empty list joins to "".
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(item);
        }
        return sb.toString();
    }

    /**
     * The name of a GTFS route type: 0 tram, 1 metro, 2 train, 3 bus, 11 trolleybus.
     */
    public static String getRouteTypeString(Context context, int routeType) {
        // Every code other than the five listed gets the "other" label.
        switch (routeType) {
            case 0:
                return context.getString(R.string.route_type_tram);
            case 1:
                return context.getString(R.string.route_type_metro);
            case 2:
                return context.getString(R.string.route_type_train);
            case 3:
                return context.getString(R.string.route_type_bus);
            case 11:
                return context.getString(R.string.route_type_trolleybus);
            default:
                return context.getString(R.string.route_type_other);
        }
    }

    /**
     * A route label for the map: text in textColor on a bgColor box; both colours are hex
     * without '#'.
     */
    public static Bitmap createLabelBitmapFromView(Context context, String text, String bgColor, String textColor) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // parseColor throws IllegalArgumentException unless the text after '#' is valid 6- or
        // 8-digit hex.
        label.setTextColor(Color.parseColor("#" + textColor));
        label.setBackgroundColor(Color.parseColor("#" + bgColor));
        int padding = (int) convertDpToPixel(3, context);
        label.setPadding(padding, 0, padding, 0);
        // UNSPECIFIED specs let the label take its natural size with no width limit, so text
        // without line breaks stays on one line.
        label.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The view gets its bounds from layout before drawing; without them it would draw at zero
        // size.
        label.layout(0, 0, label.getMeasuredWidth(), label.getMeasuredHeight());
        // createBitmap throws on a zero width or height, so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, label.getMeasuredWidth()), Math.max(1, label.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        label.draw(new Canvas(bitmap));
        return bitmap;
    }
}
