/*
 * Shows each suggestion as its name plus an icon chosen from its type code, using the LocationType
 * constants. Rows are recycled through a Holder tag. The caller's layout must contain
 * suggestionIcon and suggestionText.
 */
package com.talnotix.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnotix.entities.Suggestion;
import com.cyvinor.transport.transporturban.R;

import java.util.ArrayList;

public class SuggestionsAdapter extends ArrayAdapter<Suggestion> {

	Context context;
	ArrayList<Suggestion> data = new ArrayList<Suggestion>();
	int layoutResourceId;

	private static class Holder {
		ImageView icon;
		TextView text;
	}

	public SuggestionsAdapter(Context context, int layoutResourceId, ArrayList<Suggestion> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	/**
	 * Counts the list given to the constructor, which is the same list handed to the superclass.
	 */
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		Holder holder = null;

		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new Holder();
			holder.icon = (ImageView) row.findViewById(R.id.suggestionIcon);
			holder.text = (TextView) row.findViewById(R.id.suggestionText);

			row.setTag(holder);
		} else {
			holder = (Holder) row.getTag();
		}

		Suggestion s = data.get(position);
		holder.text.setText(s.name);

		// Types with no case here, including TYPE_POI, leave the icon as this row last had it.
		switch (s.type) {
		case LocationType.TYPE_FAVORITE:
			holder.icon.setImageResource(R.drawable.icon_suggestions_favorite);
			break;

		case LocationType.TYPE_HISTORY:
			holder.icon.setImageResource(R.drawable.icon_recent_search);
			break;

		case LocationType.TYPE_STOP:
			holder.icon.setImageResource(R.drawable.icon_suggestions_stop);
			break;

		case LocationType.TYPE_STREET:
			holder.icon.setImageResource(R.drawable.icon_suggestions_street);
			break;

		case LocationType.TYPE_MY_LOCATION:
			holder.icon.setImageResource(R.drawable.icon_suggestions_location);
			break;
		}

		return row;
	}

	/**
	 * The codes are compared with Suggestion.type in getView. They must stay compile-time
	 * constants to serve as case labels, and must stay distinct, because duplicate case labels do
	 * not compile.
	 */
	public class LocationType {

		public static final int TYPE_FAVORITE = 3;
		public static final int TYPE_HISTORY = 2;
		public static final int TYPE_STREET = 6;
		public static final int TYPE_STOP = 4;
		public static final int TYPE_MY_LOCATION = 1;
		public static final int TYPE_POI = 5;
	}

}
