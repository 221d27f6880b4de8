/*
 * Wraps a single fixed LatLng so it can be handed to the maps clustering utility as a ClusterItem.
 */
package com.talnotix.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MapClusterItem implements ClusterItem
{
  private final LatLng mPosition;

  public MapClusterItem(LatLng position)
  {
    mPosition = position;
  }

  @Override
  public LatLng getPosition()
  {
    return mPosition;
  }
}
