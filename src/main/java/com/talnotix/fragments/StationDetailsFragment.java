/*
 * Shows one transit station's name, distance, live flag and the lines that stop there, grouped by
 * route type. It also lets the user mark the station as a favorite or set it as the start or end
 * of a route on the main map screen. onCreate reads the station id, distance, location and "fav"
 * flag from the arguments. onCreateView inflates the layout and wires the views in setupUI, then
 * fills them through updateUI: at once from the details MapUtils already holds, or, when fav is
 * set, once GetStationDetailsTask reports back. Each row click and route button first checks
 * isStationInCurrentCity, then acts on the main activity and finishes this screen.
 */
package com.talnotix.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talnotix.adapters.StationDetailsAdapter;
import com.talnotix.entities.StationDetails;
import com.talnotix.entities.StationDetailsItem;
import com.talnotix.entities.StationDetailsItemHeader;
import com.talnotix.entities.StationDetailsItemLine;
import com.talnotix.entities.StationLine;
import com.talnotix.managers.SessionManager;
import com.talnotix.maps.MapUtils;
import com.talnotix.net.GetStationDetailsTask;
import com.talnotix.transporturban.FavoriteActivity;
import com.talnotix.transporturban.TransportUrbanActivity;
import com.talnotix.tucore.Interfaces.OnCompleteListener;
import com.talnotix.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.maps.model.LatLng;
import com.cyvinor.transport.transporturban.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

public class StationDetailsFragment extends Fragment {

	private static final String TAG = "StationDetailsFragment";

	private ListView list;
	private TextView stationName;
	private TextView stationDistance;
	private TextView stationLive;
	private RelativeLayout loading;
	private LinearLayout content;

	private Button bPlecare;
	private Button bSosire;

	private ToggleButton stationFav;

	/**
	 * Static mirror of the favorite toggle, set in setupUI and by the toggle listener, so other
	 * classes can read it without a fragment reference.
	 */
	public static boolean stationfav;

	ArrayList<StationDetailsItem> listItems = new ArrayList<StationDetailsItem>();

	Context context;
	TransportUrbanActivity main;
	StationDetails stationDetails;

	double distance;
	LatLng location;
	boolean fav;

	View fragmentView;

	String station_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity().getApplicationContext();
		// Every map, search and mode action goes through this static activity reference;
		// getActivity() is only used to finish the hosting screen.
		main = (TransportUrbanActivity) TransportUrbanActivity.staticContext;
		// Used as the data source only when the screen was not opened from favorites; otherwise it
		// is replaced by the task result.
		stationDetails = MapUtils.stationDetails;
		// Kept as a string because SessionManager stores favorites as a comma-separated string of
		// ids.
		station_id = Integer.toString(getArguments().getInt("station_id"));
		distance = getArguments().getDouble("distance");
		location = getArguments().getParcelable("location");
		fav = getArguments().getBoolean("fav", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		fragmentView = inflater.inflate(R.layout.station_details_fragment, container, false);
		setupUI();
		// Without fav, the details were already loaded by the map, so the UI is filled at once;
		// with fav, the loading view stays up until the listener below receives the details.
		if (!fav) {
			updateUI(stationDetails);
		} else {
			new GetStationDetailsTask(getArguments().getInt("station_id"), new OnCompleteListener() {

				@Override
				public void onComplete(boolean status, Object object) {
					if (status) {
						stationDetails = (StationDetails) object;
						Log.d(TAG, "Station details : " + object.toString());
						updateUI(stationDetails);
					} else {
						Log.d(TAG, "Error on task");
					}
				}
			});
		}
		return fragmentView;
	}

	private void updateUI(StationDetails stationDetails) {
		stationName.setText(stationDetails.name);
		// A distance of 0 is treated as unknown and hides the distance row.
		if (distance != 0) {
			distance = distance * 1000; // if distance in km -> convert to meters
			// Scales the value up by 20% after the conversion, e.g. 0.5 km becomes 500 m, then
			// 600, shown as "600 m".
			distance = distance * 1.2;
			// At 1000 or more the value is shown in km instead, e.g. 1.0 km becomes 1200, then
			// 1.2, shown as "1.20 km".
			if (distance < 1000) {
				stationDistance.setText(String.format(getString(R.string.stations_distance), (int) distance, "m"));
			} else {
				Double newDist = distance / 1000;
				// "#.00" always prints two decimal places.
				DecimalFormat df = new DecimalFormat("#.00");
				stationDistance.setText(String.format(getString(R.string.stations_distance), df.format(newDist), "km"));
			}
		} else {
			stationDistance.setVisibility(View.GONE);
		}

		if (stationDetails.live) {
			stationLive.setVisibility(View.VISIBLE);
		}

		// Each map key is a route type number as text; it becomes one header row followed by a row
		// per line, in the order the adapter will show them.
		for (Map.Entry<String, ArrayList<StationLine>> e : stationDetails.lines.entrySet()) {
			Log.d(TAG, "Possible line: " + e.getValue().toString());
			listItems.add(new StationDetailsItemHeader(Utils.getRouteTypeString(context, Integer.valueOf(e.getKey()))));
			for (StationLine line : e.getValue()) {
				listItems.add(new StationDetailsItemLine(line));
			}
		}

		StationDetailsAdapter adapter = new StationDetailsAdapter(context, listItems);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!isStationInCurrentCity(location)) {
					Toast.makeText(context, getString(R.string.w_station), Toast.LENGTH_SHORT).show();
				} else {
					// Position indexes listItems directly because the adapter was built over the
					// same list, so the row order matches.
					String lineID = ((StationDetailsItemLine) listItems.get(position)).getLine().id;
					String line = ((StationDetailsItemLine) listItems.get(position)).getLine().shortname;
					// Lines mode is turned on first when the map is not already viewing a line,
					// then the chosen line is shown by its short name and id.
					if (!main.modeViewLine) {
						main.enableLinesMode();
					}
					main.modeLines = false;
					main.enableViewLineMode(line, lineID);
					// When opened from favorites, the favorites screen is closed too, so the user
					// returns to the map.
					if (fav) {
						FavoriteActivity.favActivity.finish();
					}
					getActivity().finish();
				}
			}
		});
		// The loading view covers the content until the data is bound.
		loading.setVisibility(View.GONE);
		content.setVisibility(View.VISIBLE);
	}

	private void setupUI() {
		list = (ListView) fragmentView.findViewById(R.id.listStationDetails);
		stationName = (TextView) fragmentView.findViewById(R.id.tvStationName);
		stationDistance = (TextView) fragmentView.findViewById(R.id.tvStationDistance);
		stationLive = (TextView) fragmentView.findViewById(R.id.tvLiveFlag);

		content = (LinearLayout) fragmentView.findViewById(R.id.stationDetailsContent);
		loading = (RelativeLayout) fragmentView.findViewById(R.id.loadingDetails);

		stationFav = (ToggleButton) fragmentView.findViewById(R.id.toggleStationFav);

		// The toggle is set from stored favorites before its listener is attached, so this initial
		// setChecked does not write to the favorites store.
		if (SessionManager.isFav(station_id)) {
			stationFav.setChecked(true);
			stationfav = true;
		} else {
			stationFav.setChecked(false);
			stationfav = false;
		}

		stationFav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// An id of "-1" never enters or leaves the favorites list, though the toggle
					// and analytics event still change.
					if (!station_id.equals("-1")) {
						SessionManager.addToFav(station_id);
						stationfav = true;
					}
				} else {
					if (!station_id.equals("-1")) {
						SessionManager.removeFromFav(station_id);
						stationfav = false;
					}
				}

				// The analytics event is sent on every toggle change, checked or not.
				main.t.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.stations_categoryId))
						.setAction(getString(R.string.stations_action_fav)).build());

			}
		});

		bPlecare = (Button) fragmentView.findViewById(R.id.bSetPlecare);
		bPlecare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isStationInCurrentCity(location)) {
					Toast.makeText(context, getString(R.string.w_station), Toast.LENGTH_SHORT).show();
				} else {
					// Replaces any existing start marker with one at this station.
					main.mapUtils.removeMarkerPointA();
					main.mapUtils.addMarkerPointA(location, true, false);
					main.searchA.location = location;
					main.searchA.setAutocomplete(true);
					main.searchA.editText.setText(stationDetails.name);
					// The marker info window exists only when the screen was opened from the map,
					// not from favorites.
					if (!fav) {
						main.mapUtils.clickedMarker.hideInfoWindow();
					}
					// A route is drawn only once both start and end are set; view-line and lines
					// modes are turned off first if a line is being viewed.
					if ((main.searchA.location != null) && (main.searchB.location != null)) {
						if (main.modeViewLine) {
							main.disableViewLineMode();
							main.disableLinesMode();
						}
						main.enableDisplayRouteMode(main.searchA.location, main.searchB.location);
					}
					if (fav) {
						FavoriteActivity.favActivity.finish();
					}
					getActivity().finish();
				}
			}
		});
		bSosire = (Button) fragmentView.findViewById(R.id.bSetSosisre);
		bSosire.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isStationInCurrentCity(location)) {
					Toast.makeText(context, getString(R.string.w_station), Toast.LENGTH_SHORT).show();
				} else {
					// Mirror of the start button, acting on end point B and its search field.
					main.mapUtils.removeMarkerPointB();
					main.mapUtils.addMarkerPointB(location, true, false);
					main.searchB.location = location;
					main.searchB.setAutocomplete(true);
					main.searchB.editText.setText(stationDetails.name);
					if (!fav) {
						main.mapUtils.clickedMarker.hideInfoWindow();
					}
					if ((main.searchA.location != null) && (main.searchB.location != null)) {
						if (main.modeViewLine) {
							main.disableViewLineMode();
							main.disableLinesMode();
						}
						main.enableDisplayRouteMode(main.searchA.location, main.searchB.location);
					}
					if (fav) {
						FavoriteActivity.favActivity.finish();
					}
					getActivity().finish();
				}
			}
		});
	}


	/**
	 * Returns true when no routers are loaded or no current router is chosen; otherwise it
	 * compares the station's distance from the current router's lat/lng with a limit of 20, in the
	 * units MapUtils.distFrom returns.
	 */
	public boolean isStationInCurrentCity(LatLng location) {
		boolean isStationInCurrentCity = true;
		if (TransportUrbanActivity.routers != null && main.currentRouter != "") {
			// Router coordinates are stored as strings and parsed to doubles here.
			double distFromCurrentCity = MapUtils.distFrom(location.latitude, location.longitude, Double.valueOf(TransportUrbanActivity.routers.get(main.currentRouter).lat),
					Double.valueOf(TransportUrbanActivity.routers.get(main.currentRouter).lng));
			isStationInCurrentCity = distFromCurrentCity < 20;
		}
		return isStationInCurrentCity;
	}
}
