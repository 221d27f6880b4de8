/*
 * Holds shared map paddings, zoom levels and fallback coordinates as static fields that other
 * classes read directly.
 */
package com.talnotix.maps;

import com.google.android.gms.maps.model.LatLng;

public class MapConstants
{
  /**
   * This field is not final, but TOOLBAR_SIZE and MAP_TOP_PADDING_LINES_MODE_ENABLED are computed
   * from it once, at class load. Its value of 36 gives them 56 and 136.
   */
  public static int TOOLBAR_SIZE_IN_DP               = 48 - 12;
  public static int TOOLBAR_SIZE               = TOOLBAR_SIZE_IN_DP + 20;
  public static final int MAP_TOP_PADDING_PANEL_COLLAPSED        = 210;
  /**
   * Takes the collapsed-panel value of 210.
   */
  public static final int MAP_TOP_PADDING_DEFAULT                = MAP_TOP_PADDING_PANEL_COLLAPSED;
  public static final int MAP_BOTTOM_PADDING_DEFAULT             = 0;
  public static final int MAP_TOP_PADDING_LINES_MODE_ENABLED     = 100 + TOOLBAR_SIZE_IN_DP;
  public static final int MAP_BOTTOM_PADDING_LINES_MODE_ENABLED  = 0;
  public static final int MAP_TOP_PADDING_PANEL_EXPANDED         = 233;
  public static final int MAP_BOTTOM_PADDING_PANEL_EXPANDED      = 90;
  public static final int MAP_TOP_PADDING_PANEL_COLLAPSED_LINE_MODE = 130;
  public static final int MAP_BOTTOM_PADDING_PANEL_COLLAPSED     = 0;
  public static final LatLng INITIAL_LOCATION = new LatLng(44.4332, 26.0913);
  public static final int DEFAULT_ZOOM_LEVEL = 12;
  public static final int MY_LOCATION_ZOOM_LEVEL = 16;
  public static final double DEFAULT_LAT = 44.4327;
  public static final double DEFAULT_LNG = 26.1038;
}
