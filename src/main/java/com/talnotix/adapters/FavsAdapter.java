/*
 * Lists favourite stations with their name, an estimated distance from the current location and a
 * toggle that keeps SessionManager's favourites in step. Rows are recycled through a Holder kept
 * in the view tag. The distance uses MapUtils.distFrom on the shared
 * TransportUrbanActivity.currentLocation and is written only when that location is set.
 */
package com.talnotix.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talnotix.entities.Station;
import com.talnotix.managers.SessionManager;
import com.talnotix.maps.MapUtils;
import com.talnotix.transporturban.TransportUrbanActivity;
import com.cyvinor.transport.transporturban.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class FavsAdapter extends ArrayAdapter<Station> {
	Context context;
	ArrayList<Station> data = new ArrayList<Station>();

	public FavsAdapter(Context context, ArrayList<Station> data) {
		super(context, R.layout.fav_stations_item, data);
		this.context = context;
		this.data = data;
	}

	/**
	 * Counts the list given to the constructor, the same list the superclass reads in getItem.
	 */
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		Holder holder;

		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(R.layout.fav_stations_item, parent, false);

			holder = new Holder();
			holder.stationName = (TextView) row.findViewById(R.id.tvStationName);
			holder.stationDistance = (TextView) row.findViewById(R.id.tvStationDistance);
			holder.fav = (ToggleButton) row.findViewById(R.id.toggleStationFav);

			row.setTag(holder);
		} else {
			holder = (Holder) row.getTag();
		}

		final Station station = getItem(position);

		holder.stationName.setText(station.name);

		if (TransportUrbanActivity.currentLocation != null) {
			// The station's coordinates are strings parsed with Double.valueOf; the distFrom
			// result is scaled by 1000 and then by 1.2, so 0.5 becomes 500 and then 600, shown as
			// "600 m".
			double distance = MapUtils.distFrom(TransportUrbanActivity.currentLocation.latitude,
					TransportUrbanActivity.currentLocation.longitude,
					Double.valueOf(station.latitude), Double.valueOf(station.longitude)) * 1000;
			distance = distance * 1.2;
			if (distance < 1000) {
				holder.stationDistance.setText(String.format(context.getString(R.string.stations_distance), (int) distance, "m"));
			} else {
				// Reached only at 1000 or more, so the value here is at least 1; for example, 2.0
				// from distFrom gives 2000, then 2400, then 2.4.
				Double distanceKM = distance / 1000;
				// "#.00" always prints two decimals, so 2.4 is shown as "2.40 km".
				DecimalFormat df = new DecimalFormat("#.00");
				holder.stationDistance.setText(String.format(context.getString(R.string.stations_distance), df.format(distanceKM), "km"));
			}
		}


		// The listener is replaced on every bind, so the toggle on a recycled row acts on the
		// station it now shows. Both branches check the current favourite state first, so a
		// repeated event neither adds nor removes twice.
		holder.fav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked && !SessionManager.isFav(station.id)) {
					SessionManager.addToFav(station.id);
				} else {
					if (!isChecked && SessionManager.isFav(station.id)) {
						SessionManager.removeFromFav(station.id);
					}
				}
			}
		});
		// Set after the listener, which changes nothing when the state matches the favourites.
		holder.fav.setChecked(SessionManager.isFav(station.id));

		return row;
	}

	private class Holder {
		TextView stationName;
		TextView stationDistance;
		ToggleButton fav;
	}

}
