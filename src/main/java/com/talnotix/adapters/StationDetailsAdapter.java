package com.talnotix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.talnotix.entities.StationDetailsItem;
import com.cyvinor.transport.transporturban.R;

import java.util.ArrayList;

/**
 * Station details list: route type headers followed by their lines. Each item draws its own row;
 * headers are not clickable.
 */
public class StationDetailsAdapter extends ArrayAdapter<StationDetailsItem> {

	/**
	 * Row types; an item's getViewType() returns one of these ordinals.
	 */
	public enum RowType {
		LIST_ITEM, HEADER_ITEM
	}

	public StationDetailsAdapter(Context context, ArrayList<StationDetailsItem> items) {
		super(context, 0, items);
	}

	@Override
	public int getViewTypeCount() {
		return RowType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getViewType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The list's own context, so rows are inflated with the screen's theme.
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		return getItem(position).getView(inflater, convertView);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Only line rows can be tapped; the click listener treats every tapped row as a line.
	 */
	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != RowType.HEADER_ITEM.ordinal();
	}
}
