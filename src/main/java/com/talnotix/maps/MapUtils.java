/*
 * Wraps a GoogleMap for the transit activity: it configures the map, installs its listeners, and
 * keeps its own lists of the markers and polylines it adds so they can be removed in groups. Each
 * marker's snippet ("A", "B", "station_marker", "stop_marker" or empty) tags its role, and the
 * listeners branch on it, while marker ids map to stop or station ids. A click on a station or
 * stop marker starts a fetch whose result lands in the static stationDetails, which the info
 * window content reads and the info window click requires before opening the details screen. Long
 * presses and drags set the route endpoints A and B in the activity's search boxes,
 * reverse-geocode them, and start route display once both exist. Geometry helpers decode encoded
 * polylines, measure them with a haversine distance and place evenly spaced route labels along
 * them.
 */
package com.talnotix.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnotix.entities.StationDetails;
import com.talnotix.entities.Suggestion;
import com.talnotix.managers.SuggestionManager;
import com.talnotix.net.GetStationDetailsTask;
import com.talnotix.transporturban.StationDetailsActivity;
import com.talnotix.transporturban.TransportUrbanActivity;
import com.talnotix.tucore.Interfaces.OnCompleteListener;
import com.talnotix.tucore.entities.Itinerary;
import com.talnotix.tucore.entities.Link;
import com.talnotix.tucore.utils.Log;
import com.talnotix.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.cyvinor.transport.transporturban.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MapUtils {
	private static final String TAG = "MapUtils";
	private TransportUrbanActivity main;

	/**
	 * Each list is filled by its add method and emptied by the matching remove method, which also
	 * takes the markers off the map.
	 */
	public ArrayList<Marker> markersLabels = new ArrayList<>();
	public ArrayList<Marker> markersStops = new ArrayList<>();
	public ArrayList<Marker> markersStations = new ArrayList<>();

	/**
	 * Static, so it is shared by every instance; it is nulled on each station or stop marker click
	 * and set when the details task succeeds.
	 */
	public static StationDetails stationDetails;

	/**
	 * The draggable endpoint markers, with snippets "A" and "B"; null while not on the map.
	 */
	public Marker markerPointA;
	public Marker markerPointB;

	/**
	 * Keys are Marker.getId() values and values are the stop or station ids given to addMarkerStop
	 * and addMarkerStation; marker and info window clicks look them up.
	 */
	HashMap<String, Integer> stopsIds = new HashMap<>();
	HashMap<String, Integer> stationsIds = new HashMap<>();

	/**
	 * Route lines and the wider outlines drawn under them; clearAllPolylines removes them from the
	 * map.
	 */
	ArrayList<Polyline> polylines = new ArrayList<Polyline>();
	ArrayList<Polyline> borders = new ArrayList<Polyline>();

	/**
	 * initialLoc is static and seeds the camera in setupMap; the constructor puts the default back
	 * if it has become null.
	 */
	static boolean gpsGotLocation = false;
	static LatLng initialLoc = MapConstants.INITIAL_LOCATION;

	public GoogleMap map;

	public Context context;

	/**
	 * Last marker whose info window was clicked, recorded just before the details screen may
	 * start.
	 */
	public Marker clickedMarker;

	/**
	 * Map helper bound to the given map and activity
	 * 
	 * @param map
	 *            The map
	 * @param activity
	 *            The Activity
	 */
	public MapUtils( GoogleMap map, Context activity ) {
		this.map = map;
		this.context = activity;
		// The context must be a TransportUrbanActivity or this cast throws ClassCastException;
		// main supplies the search boxes, mode flags and tracker.
		main = ( TransportUrbanActivity ) activity;
		if ( initialLoc == null ) {
			initialLoc = MapConstants.INITIAL_LOCATION;
		}
	}

	/**
	 * Map functions
	 */

	public void setupMap() {
		Log.d( TAG, "setUpMap()" );

		LatLng center = initialLoc;

		map.setMapType( GoogleMap.MAP_TYPE_NORMAL );
		map.getUiSettings().setZoomControlsEnabled( false );
		map.setMyLocationEnabled( true );
		map.getUiSettings().setMyLocationButtonEnabled( false );
		map.getUiSettings().setTiltGesturesEnabled( true );
		map.getUiSettings().setRotateGesturesEnabled( true );
		map.getUiSettings().setMapToolbarEnabled( false );

		map.animateCamera( CameraUpdateFactory.zoomTo( 17.0f ) );
		setCenter( center, true );

		// Each setter replaces whatever listener the map already had, so calling setupMap twice
		// leaves only one set.
		setupMapEvents();
	}

	/**
	 * The map listeners
	 */

	private void setupMapEvents() {
		// Marker click
		map.setOnMarkerClickListener( new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick( Marker marker ) {
				// Returning true consumes the click, so the map neither opens an info window nor
				// moves the camera; false keeps that default.
				return performMarkerClick( marker );
			}
		} );

		// Marker drag
		map.setOnMarkerDragListener( new GoogleMap.OnMarkerDragListener() {

			@Override
			public void onMarkerDragStart( Marker marker ) {}

			@Override
			public void onMarkerDragEnd( Marker marker ) {
				LatLng point = marker.getPosition();

				// The snippet must be non-null here; only the A and B markers are draggable. Type
				// 1 targets search box A and 2 targets box B.
				if ( marker.getSnippet().equals( "A" ) ) {
					reverseGeocode( 1, point );
					main.searchA.location = point;
				} else if ( marker.getSnippet().equals( "B" ) ) {
					reverseGeocode( 2, point );
					main.searchB.location = point;
				}

				// Route display is restarted after every drag once both endpoints are known.
				if ( main.searchA.location != null && main.searchB.location != null ) {
					main.enableDisplayRouteMode( main.searchA.location, main.searchB.location );
				}
			}

			@Override
			public void onMarkerDrag( Marker marker ) {}
		} );

		// InfoWindow Adapter
		map.setInfoWindowAdapter( new GoogleMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow( Marker marker ) {
				// Null here keeps the default window frame and makes the map call getInfoContents
				// for the body.
				return null;
			}

			@Override
			public View getInfoContents( Marker marker ) {
				View v = null;
				// Markers of other kinds get null, so the map falls back to its default title and
				// snippet content.
				if ( marker.getSnippet() != null && ( marker.getSnippet().equals( "station_marker" ) || marker.getSnippet().equals( "stop_marker" ) ) ) {
					v = LayoutInflater.from( context ).inflate( R.layout.infowindow_station, null );

					LinearLayout layoutLoading = ( LinearLayout ) v.findViewById( R.id.infoWindowLoading );
					LinearLayout layoutContent = ( LinearLayout ) v.findViewById( R.id.infoWindowContent );

					TextView stationName = ( TextView ) v.findViewById( R.id.tvStationName );
					TextView stationLive = ( TextView ) v.findViewById( R.id.tvLiveFlag );
					// Until the details arrive, the layout stays in its inflated loading state;
					// performMarkerClick redraws the window when data comes in.
					if ( stationDetails != null ) {
						// Fill data
						stationName.setText( stationDetails.name );

						// If has live information
						if ( stationDetails.live ) {
							// The view is inflated fresh on every call, so the flag only ever
							// needs to be shown.
							stationLive.setVisibility( View.VISIBLE );
						}

						// Show data, hide loading
						layoutContent.setVisibility( View.VISIBLE );
						layoutLoading.setVisibility( View.GONE );
					}
				}
				return v;
			}
		} );

		// InfoWindow click
		map.setOnInfoWindowClickListener( new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick( Marker marker ) {
				if ( marker.getSnippet() != null && ( marker.getSnippet().equals( "station_marker" ) || marker.getSnippet().equals( "stop_marker" ) ) ) {
					Intent i = new Intent( context, StationDetailsActivity.class );
					// Station mode resolves the id through stationsIds, route or line mode through
					// stopsIds; if no mode is set, no station_id extra is added.
					if ( main.modeDisplayStations ) {
						i.putExtra( "station_id", stationsIds.get( marker.getId() ) );
					} else if ( main.modeDisplayRoute || main.modeViewLine ) {
						i.putExtra( "station_id", stopsIds.get( marker.getId() ) );
					}

					if ( TransportUrbanActivity.currentLocation != null ) {
						// distFrom returns kilometres as a float.
						double distance = distFrom( TransportUrbanActivity.currentLocation.latitude, TransportUrbanActivity.currentLocation.longitude, marker.getPosition().latitude, marker.getPosition().longitude );
						i.putExtra( "distance", distance );
					}
					i.putExtra( "location", marker.getPosition() );

					clickedMarker = marker;

					// The screen opens only after the details fetch has succeeded; before that the
					// click just records clickedMarker.
					if ( stationDetails != null ) {
						context.startActivity( i );
					}
				}
			}
		} );

		// Map long click
		map.setOnMapLongClickListener( new GoogleMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick( LatLng point ) {
				boolean displayRoute = false;

				// The condition reduces to A being empty: a press fills A whenever A is empty,
				// fills B only when A is set and B empty, and does nothing when both are set.
				if ( ( main.searchA.location == null && main.searchB.location == null ) || ( main.searchA.location == null && main.searchB.location != null ) ) {
					// Set point A
					removeMarkerPointA();
					addMarkerPointA( point, false, false );
					reverseGeocode( 1, point );
					main.searchA.location = point;
					displayRoute = true;
				} else if ( main.searchA.location != null && main.searchB.location == null ) {
					// Set point B
					removeMarkerPointB();
					addMarkerPointB( point, false, false );
					reverseGeocode( 2, point );
					main.searchB.location = point;
					displayRoute = true;
				}

				// displayRoute is true only when this press completed the pair, so a press with
				// both points already set redraws nothing.
				if ( main.searchA.location != null && main.searchB.location != null ) {
					// If user has placed markers A and B manually
					if ( displayRoute ) {
						// Disable displaying lines if active
						if ( main.modeViewLine ) {
							// Line viewing mode is switched off before route mode starts.
							main.disableLinesMode();
						}

						// Display route between point A and B
						main.enableDisplayRouteMode( main.searchA.location, main.searchB.location );
					}
				}
			}
		} );
	}

	/**
	 * For station and stop markers, clears stationDetails, starts an asynchronous details fetch
	 * for the mapped id and sends an analytics event. Returns true only for the A and B markers,
	 * so they open no info window and the camera stays put, while other markers keep the map's
	 * default.
	 */
	public boolean performMarkerClick( Marker marker ) {
		if ( marker.getSnippet().equals( "station_marker" ) || marker.getSnippet().equals( "stop_marker" ) ) {
			// Kept so removeMarkersStation can leave this marker on the map while its info window
			// may be open.
			clickedMarkerStationID = marker.getId();

			// Cleared first so the window opened by this click shows the loading state instead of
			// the previous station's data.
			stationDetails = null;

			// Fetch station information
			HashMap<String, Integer> stations_ids = stationsIds;

			// The marker id must be in the chosen map, since intValue() is called on the lookup
			// result.
			if ( marker.getSnippet().equals( "stop_marker" ) ) {
				stations_ids = stopsIds;
			}

			new GetStationDetailsTask( stations_ids.get( marker.getId() ).intValue(), new OnCompleteListener() {

				@Override
				public void onComplete( boolean status, Object object ) {
					if ( status ) {
						stationDetails = ( StationDetails ) object;

						// If InfoWindow is shown, refresh it
						if ( marker.isInfoWindowShown() ) {
							// Hiding and reshowing makes the map call getInfoContents again, now
							// with stationDetails set.
							marker.hideInfoWindow();
							marker.showInfoWindow();
						}
					} else {
						Log.d( TAG, "Error on task" );
					}
				}
			} );

			// One analytics event is sent through the activity's tracker for each station or stop
			// marker click.
			main.t.send( new HitBuilders.EventBuilder().setCategory( context.getString( R.string.stations_categoryId ) ).setAction( context.getString( R.string.stations_action_infowindow ) ).build() );
		}

		return marker.getSnippet().equals( "A" ) || marker.getSnippet().equals( "B" );
	}

	/**
	 * A searchBoxType of 1 targets search box A and any other value box B. The box shows the
	 * placeholder text and its spinner until the geocoder calls back.
	 */
	public void reverseGeocode( int searchBoxType, LatLng point ) {
		if ( searchBoxType == 1 ) {
			main.searchA.setAutocomplete( true );
			main.searchA.editText.setText( context.getString( R.string.sl_point_on_map ) );
			main.searchA.loading.setVisibility( View.VISIBLE );
		} else {
			main.searchB.setAutocomplete( true );
			main.searchB.editText.setText( context.getString( R.string.sl_point_on_map ) );
			main.searchB.loading.setVisibility( View.VISIBLE );
		}

		// Reverse geocode request
		new ReverseGeocoder( point, new ReverseGeocoder.OnCompleteListener() {

			@Override
			public void onComplete( boolean status, String result, Object object ) {

				Log.d( TAG, "Reverse geocode result: " + result );

				// A non-null result object is treated as a Suggestion and added to history
				// whatever the status; the manager is created on first use.
				if ( object != null ) {
					if ( main.suggestionManager == null ) {
						main.suggestionManager = new SuggestionManager( main );
					}
					main.suggestionManager.addElementToSuggestionHistory( ( Suggestion ) object );
				}

				// The spinner is hidden on success and failure alike; on failure the placeholder
				// text stays in the box.
				if ( searchBoxType == 1 ) {
					main.searchA.loading.setVisibility( View.GONE );
				} else {
					main.searchB.loading.setVisibility( View.GONE );
				}

				if ( status ) {
					if ( searchBoxType == 1 ) {
						main.searchA.setAutocomplete( true );
						main.searchA.editText.setText( result );
					} else {
						main.searchB.setAutocomplete( true );
						main.searchB.editText.setText( result );
					}
				}
			}
		} );
	}

	/**
	 * Markers
	 * */

	public void addMarkerPointA( LatLng point, boolean center, boolean anim ) {
		// Adds a marker only when none exists, so callers remove the old one first. With center
		// set, the camera goes to zoom 15, animated when anim is true and moved instantly when
		// false.
		if ( markerPointA == null ) {
			markerPointA = map.addMarker( new MarkerOptions().position( point ).icon( BitmapDescriptorFactory.fromResource( com.talnotix.tutaxiintegration.R.drawable.marker_green ) ).title( "Point A" ).snippet( "A" ).draggable( true ) );

			if ( center && anim ) {
				setCenter( point, 15.0f );
			} else if ( center && !anim ) {
				setCenterNoAnimation( point, 15.0f );
			}
		}
	}

	public void removeMarkerPointA() {
		if ( markerPointA != null ) {
			markerPointA.remove();
		}

		// Nulling lets the next addMarkerPointA call create a fresh marker.
		markerPointA = null;
	}

	public void addMarkerPointB( LatLng point, boolean center, boolean anim ) {
		// Adds a marker on every call and stores it in markerPointB; the long-press handler
		// removes the previous one first.
		markerPointB = map.addMarker( new MarkerOptions().position( point ).icon( BitmapDescriptorFactory.fromResource( R.drawable.marker_red ) ).title( "Point B" ).snippet( "B" ).draggable( true ) );

		if ( center && anim ) {
			setCenter( point, 15.0f );
		} else if ( center && !anim ) {
			setCenterNoAnimation( point, 15.0f );
		}
	}

	public void removeMarkerPointB() {
		if ( markerPointB != null ) {
			markerPointB.remove();
		}

		markerPointB = null;
	}

	public Marker addMarkerLabel( LatLng point, String title, String labelColor, String textColor ) {
		// The icon is a bitmap rendered from the title and colours and centred on the point; the
		// empty snippet keeps the snippet comparisons in the click handlers from meeting null.
		Marker m = map.addMarker( new MarkerOptions().position( point ).anchor( 0.5f, 0.5f ).snippet( "" ).icon( BitmapDescriptorFactory.fromBitmap( Utils.createLabelBitmapFromView( context, title, labelColor, textColor ) ) ) );
		markersLabels.add( m );

		return m;
	}

	public void removeMarkersLabel() {
		for ( Marker m : markersLabels ) {
			m.remove();
		}

		markersLabels.clear();
	}

	public Marker addMarkerStop( LatLng point, String title, int stop_id ) {
		Marker m = map.addMarker( new MarkerOptions().position( point ).icon( BitmapDescriptorFactory.fromResource( R.drawable.circle ) ).anchor( 0.5f, 0.5f ).title( title ).snippet( "stop_marker" ) );
		// Records the mapping from marker id to stop id that the info window and marker clicks
		// read.
		stopsIds.put( m.getId(), stop_id );
		markersStops.add( m );

		return m;
	}

	public void removeMarkersStops() {
		for ( Marker m : markersStops ) {
			m.remove();
		}

		markersStops.clear();
		// Clearing stopsIds along with the markers keeps the two in step.
		stopsIds.clear();
	}

	String clickedMarkerStationID;

	public Marker addMarkerStation( LatLng point, String type, int station_id ) {
		BitmapDescriptor icon = BitmapDescriptorFactory.fromResource( R.drawable.station_other );

		// Type "0" selects the tram icon and "1" the metro icon; any other type keeps the generic
		// station icon.
		if ( type.equals( "0" ) ) {
			icon = BitmapDescriptorFactory.fromResource( R.drawable.station_tram );
		} else if ( type.equals( "1" ) ) {
			icon = BitmapDescriptorFactory.fromResource( R.drawable.station_metro );
		}

		Marker m = map.addMarker( new MarkerOptions().position( point ).icon( icon ).anchor( 0.5f, 0.5f ).title( "Station" ).snippet( "station_marker" ) );

		stationsIds.put( m.getId(), station_id );
		markersStations.add( m );

		return m;
	}

	/**
	 * Removes station markers except the clicked one. With keepClicked true, the marker whose id
	 * is in clickedMarkerStationID always stays. With keepClicked false it stays only while its
	 * info window is shown; otherwise the id is reset to "", which matches no marker, so every
	 * station marker goes.
	 */
	public void removeMarkersStation( boolean keepClicked ) {
		for ( Iterator<Marker> it = markersStations.iterator(); it.hasNext(); ) {
			Marker m = it.next();
			if ( !keepClicked && m.getId().equals( clickedMarkerStationID ) && !m.isInfoWindowShown() ) {
				clickedMarkerStationID = "";
			}
			if ( !m.getId().equals( clickedMarkerStationID ) ) {
				m.remove();
				it.remove();
			}
		}

		// stationsIds is pruned to the kept marker's entry, so that marker can still resolve its
		// station id when its info window is clicked.
		for ( Iterator<Map.Entry<String, Integer>> it = stationsIds.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry<String, Integer> e = it.next();
			if ( !e.getKey().equals( clickedMarkerStationID ) ) {
				it.remove();
			}
		}
	}

	/**
	 * Routes
	 */

	public void displayRoute( String polylineGeometry, int polylineColor, int borderColor ) {
		// The same geometry is drawn twice: an 8dp outline in borderColor and a 6dp line on top,
		// leaving a 1dp border on each side.
		Polyline border = map.addPolyline( new PolylineOptions().addAll( PolyUtil.decode( polylineGeometry ) ).width( Utils.convertDpToPixel( 8.0f, context ) ).color( borderColor ) );

		Polyline line = map.addPolyline( new PolylineOptions().addAll( PolyUtil.decode( polylineGeometry ) ).width( Utils.convertDpToPixel( 6.0f, context ) ).color( polylineColor ) );

		// z-index 1000 over 999 keeps the line above its outline and above polylines with lower
		// z-indexes.
		line.setZIndex( 1000 );
		border.setZIndex( 999 );

		borders.add( border );
		polylines.add( line );
	}

	public void displayRouteOverview( String polylineGeometry, int polylineColor ) {
		Polyline line = map.addPolyline( new PolylineOptions().addAll( PolyUtil.decode( polylineGeometry ) ).width( 13 ).color( polylineColor ) );

		polylines.add( line );
	}

	@SuppressLint( "UseSparseArrays" )
	public void displayRouteLabels( Itinerary itinerary ) {
		// Clear old labels
		removeMarkersLabel();

		// Meters between labels for each zoom level
		int zoomLevel = Math.round( map.getCameraPosition().zoom );
		// Spacing in metres per rounded zoom level from 12 to 18. Below 12 no labels are drawn and
		// above 18 the zoom is treated as 18, so the lookup always finds a value.
		HashMap<Integer, Integer> metersMap = new HashMap<Integer, Integer>();
		metersMap.put( 12, 4000 );
		metersMap.put( 13, 2800 );
		metersMap.put( 14, 2200 );
		metersMap.put( 15, 1600 );
		metersMap.put( 16, 800 );
		metersMap.put( 17, 400 );
		metersMap.put( 18, 250 );

		if ( zoomLevel >= 12 ) {
			if ( zoomLevel > 18 ) {
				zoomLevel = 18; // avoid too big density
			}

			int meters = metersMap.get( zoomLevel );

			for ( Link segment : itinerary.legs ) {
				// Walking legs get no labels; the others each get a label in their route's
				// colours.
				if ( !segment.mode.equals( "WALK" ) ) {
					List<LatLng> geometry = PolyUtil.decode( segment.geometry );

					double geometryLength = pathLength( geometry ) * 1000;

					// Example at zoom 15 (1600 m): a 5000 m leg gives ceil(3.125) = 4 and spacing
					// 1260 m, so labels land at 1260, 2520 and 3780 m. A 1000 m leg gives 1,
					// raised to 2, spacing 510 m, so one label sits near its middle; the extra 10
					// m keeps a point from falling on the leg's end.
					double noLabels = Math.ceil( geometryLength / meters );

					if ( noLabels == 1 ) {
						noLabels = noLabels + 1;
					}

					List<LatLng> labels = getPointsAtDistance( geometry, ( geometryLength / noLabels ) + 10 );

					for ( LatLng point : labels ) {
						addMarkerLabel( point, segment.route, segment.routeColor, segment.routeTextColor );
					}
				}
			}
		}
	}

	/**
	 * Replaces the stop markers with one at the first and one at the last decoded point of each
	 * non-walking leg, named and keyed by the leg's from and to stops.
	 */
	public void displayRouteStops( Itinerary itinerary ) {
		removeMarkersStops();

		for ( Link segment : itinerary.legs ) {
			if ( !segment.mode.equals( "WALK" ) ) {
				List<LatLng> geometry = PolyUtil.decode( segment.geometry );

				addMarkerStop( geometry.get( 0 ), segment.from.name, segment.from.id );
				addMarkerStop( geometry.get( geometry.size() - 1 ), segment.to.name, segment.to.id );
			}
		}
	}

	/**
	 * Removes each drawn route line and outline from the map.
	 */
	public void clearAllPolylines() {
		if ( polylines.size() > 0 ) {
			for ( Polyline polyline : polylines )
				polyline.remove();
		}
		if ( borders.size() > 0 ) {
			for ( Polyline border : borders )
				border.remove();
		}
	}

	/**
	 * Math calculations
	 */

	public double pathLength( List<LatLng> path ) {
		double distance = 0.0;

		// Check if has more than one point
		if ( path != null && path.size() > 1 ) {
			for ( int i = 1; i < path.size(); i++ ) {
				distance += geoDistance( path.get( i - 1 ).latitude, path.get( i - 1 ).longitude, path.get( i ).latitude, path.get( i ).longitude );
			}

			distance = roundNumber( distance, 2 );
		}

		return distance;
	}

	/**
	 * Haversine great-circle distance in kilometres on a sphere of radius 6371 km, with degrees
	 * turned into radians by dividing by 180 and multiplying by pi.
	 */
	public static double geoDistance( double lat1, double lng1, double lat2, double lng2 ) {
		double R = 6371; // km
		double dLat = ( lat2 - lat1 ) / 180 * Math.PI;
		double dLon = ( lng2 - lng1 ) / 180 * Math.PI;
		double lat1f = lat1 / 180 * Math.PI;
		double lat2f = lat2 / 180 * Math.PI;
		double a = Math.sin( dLat / 2 ) * Math.sin( dLat / 2 ) + Math.sin( dLon / 2 ) * Math.sin( dLon / 2 ) * Math.cos( lat1f ) * Math.cos( lat2f );
		double c = 2 * Math.atan2( Math.sqrt( a ), Math.sqrt( 1 - a ) );
		return R * c;
	}

	/**
	 * The same haversine formula using Math.toRadians, returned as a float in kilometres.
	 */
	public static float distFrom( double lat1, double lng1, double lat2, double lng2 ) {
		double earthRadius = 6371; // kilometers
		double dLat = Math.toRadians( lat2 - lat1 );
		double dLng = Math.toRadians( lng2 - lng1 );
		double a = Math.sin( dLat / 2 ) * Math.sin( dLat / 2 ) + Math.cos( Math.toRadians( lat1 ) ) * Math.cos( Math.toRadians( lat2 ) ) * Math.sin( dLng / 2 ) * Math.sin( dLng / 2 );
		double c = 2 * Math.atan2( Math.sqrt( a ), Math.sqrt( 1 - a ) );
		return ( float ) ( earthRadius * c );
	}

	public double roundNumber( double num, int dec ) {
		// Example: roundNumber(3.14159, 2) rounds 314.159 to 314 and divides by 100, giving 3.14.
		return Math.round( num * Math.pow( 10, dec ) ) / Math.pow( 10, dec );
	}

	/**
	 * Walks the path adding segment lengths in metres and, each time the running total passes the
	 * next multiple of metres, interpolates a point on the current segment. Example: points 0 and
	 * 300 m apart with metres = 100 give points at 100 and 200 m; 300 is not strictly passed, so
	 * no point lands on the end.
	 */
	public List<LatLng> getPointsAtDistance( List<LatLng> path, double metres ) {
		// if smaller than this we fall into infinite loop
		if ( metres <= 0 ) {
			return new ArrayList<LatLng>();
		}

		double dist = 0;
		double oldDist = 0;
		double next = metres;
		List<LatLng> points = new ArrayList<LatLng>();

		for ( int i = 1; i < path.size(); i++ ) {
			oldDist = dist;
			dist += geoDistance( path.get( i ).latitude, path.get( i ).longitude, path.get( i - 1 ).latitude, path.get( i - 1 ).longitude ) * 1000;

			for ( ; dist > next; next = next + metres ) {
				LatLng p1 = path.get( i - 1 );
				LatLng p2 = path.get( i );

				// Fraction of the current segment where the target distance falls, between 0 and
				// 1; interpolation is linear in latitude and longitude.
				double m = ( next - oldDist ) / ( dist - oldDist );

				points.add( new LatLng( p1.latitude + ( p2.latitude - p1.latitude ) * m, p1.longitude + ( p2.longitude - p1.longitude ) * m ) );
			}
		}

		return points;
	}

	/**
	 * Camera functions
	 */

	public void boundToSegment( List<LatLng> segment ) {
		// The segment must hold at least one point, as LatLngBounds.Builder.build throws
		// IllegalStateException when empty.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();

		for ( LatLng point : segment ) {
			builder.include( point );
		}

		LatLngBounds bounds = builder.build();

		// 50 is padding in pixels; newLatLngBounds needs the map to have been laid out.
		map.animateCamera( CameraUpdateFactory.newLatLngBounds( bounds, 50 ) );
	}

	/**
	 * Fits the camera to every decoded point of all the legs, with the same 50 pixel padding and
	 * the same need for at least one point.
	 */
	public void boundToRoute( ArrayList<Link> segments ) {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();

		for ( Link segment : segments ) {
			List<LatLng> geometry = PolyUtil.decode( segment.geometry );

			for ( LatLng point : geometry ) {
				builder.include( point );
			}
		}

		LatLngBounds bounds = builder.build();

		map.animateCamera( CameraUpdateFactory.newLatLngBounds( bounds, 50 ) );
	}

	/**
	 * 
	 * GETTERS
	 * 
	 */

	public GoogleMap getMap() {
		return map;
	}

	public int getCurrentZoom() {
		// The camera zoom is a float; it is rounded to the nearest whole level.
		return Math.round( map.getCameraPosition().zoom );
	}

	public LatLngBounds getCurrentBounds() {
		return map.getProjection().getVisibleRegion().latLngBounds;
	}

	/*
	 * Camera helpers
	 */

	public void setZoom( int zoom ) {
		// Keeps the current centre, resets tilt and bearing to 0 and animates over 1 ms.
		map.animateCamera( CameraUpdateFactory.newCameraPosition( new CameraPosition( getCenter(), zoom, 0, 0 ) ), 1, null );
	}

	public LatLng getCenter() {
		return map.getCameraPosition().target;
	}

	public void setCenter( LatLng latlng, boolean fromGps ) {
		// Goes to zoom 5 with tilt and bearing 0, animated over 1 ms.
		map.animateCamera( CameraUpdateFactory.newCameraPosition( new CameraPosition( latlng, 5.0f, 0, 0 ) ), 1, null );
	}

	public void setCenter( LatLng latlng ) {
		// Fixed zoom 11, default animation duration.
		map.animateCamera( CameraUpdateFactory.newCameraPosition( new CameraPosition( latlng, 11.0f, 0, 0 ) ) );
	}

	public void setCenter( LatLng latlng, float zoom ) {
		map.animateCamera( CameraUpdateFactory.newCameraPosition( new CameraPosition( latlng, zoom, 0, 0 ) ) );

	}

	public void setCenterNoAnimation( LatLng latlng, float zoom ) {
		// Moves at once, with no animation.
		map.moveCamera( CameraUpdateFactory.newLatLngZoom( latlng, zoom ) );
	}

	public static boolean checkLocationEnabled( Context context ) {
		LocationManager manager = ( LocationManager ) context.getSystemService( Context.LOCATION_SERVICE );

		// Returns false only when both the GPS and network providers are disabled.
		if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) && !manager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ) ) {
			return false;
		}

		return true;
	}
}
