/*
 * Binds each City to a select_city_item row that shows its name and four badge views driven by the
 * city's boolean flags. getView inflates a row only when the list has none to recycle. It caches
 * the row's views in a Holder stored as the row's tag, then rebinds every field so a reused row
 * shows the current city.
 */
package com.talnotix.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talnotix.entities.City;
import com.cyvinor.transport.transporturban.R;

import java.util.ArrayList;

public class CitiesAdapter extends ArrayAdapter<City> {

	private Context context;
	private ArrayList<City> data = new ArrayList<>();

	/**
	 * The context must be an Activity, because getView casts it to get a layout inflater; the same
	 * list is handed to the superclass and read by getView.
	 */
	public CitiesAdapter(Context context, ArrayList<City> data) {
		super(context, R.layout.select_city_item, data);
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		View row = convertView;

		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(R.layout.select_city_item, parent, false);

			holder = new Holder();
			holder.cityName = (TextView) row.findViewById(R.id.tvCityName);
			holder.isLive = (TextView) row.findViewById(R.id.tvIsLive);
			holder.hasSMS = (TextView) row.findViewById(R.id.tvHasSMS);
			holder.hasBike = (TextView) row.findViewById(R.id.tvHasBike);
			holder.hasTaxi = (TextView) row.findViewById(R.id.tvHasTaxi);

			row.setTag(holder);
		} else {
			holder = (Holder) row.getTag();
		}

		// Reads the city by position from the list given to the constructor, so that list and the
		// superclass count must stay in step.
		City city = data.get(position);
		holder.cityName.setText(city.name);

		// Each flag sets VISIBLE or GONE in both branches because a recycled row keeps the
		// visibility left by the city it showed before; GONE also frees the badge's space.
		if (city.isLive) {
			holder.isLive.setVisibility(View.VISIBLE);
		} else {
			holder.isLive.setVisibility(View.GONE);
		}
		if (city.hasSMSPayment) {
			holder.hasSMS.setVisibility(View.VISIBLE);
		} else {
			holder.hasSMS.setVisibility(View.GONE);
		}
		if (city.hasTaxiAvailable) {
			holder.hasTaxi.setVisibility(View.VISIBLE);
		} else {
			holder.hasTaxi.setVisibility(View.GONE);
		}
		if (city.hasBikeAvailable) {
			holder.hasBike.setVisibility(View.VISIBLE);
		} else {
			holder.hasBike.setVisibility(View.GONE);
		}
		return row;
	}

	class Holder {
		TextView cityName;
		TextView isLive;
		TextView hasSMS;
		TextView hasBike;
		TextView hasTaxi;
	}
}
