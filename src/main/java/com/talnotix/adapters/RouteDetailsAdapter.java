/*
 * Renders each Link of a route as one row. A transit leg shows its route type, route and
 * destination stop in HTML bold, its duration and a start-time and stop-count line. A walking leg
 * shows only a walk line and its duration. Rows are recycled through a Holder tag; the caller's
 * layout must contain the three text views.
 */
package com.talnotix.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talnotix.tucore.entities.Link;
import com.talnotix.utils.Utils;
import com.cyvinor.transport.transporturban.R;

import java.util.ArrayList;

public class RouteDetailsAdapter extends ArrayAdapter<Link> {

	@SuppressWarnings("unused")
	private static final String TAG = "RouteDetailsAdapter";
	Context context;
	ArrayList<Link> data = new ArrayList<>();
	int layoutResourceId;

	private static class Holder {
		TextView segmentDetails;
		TextView segmentTime;
		TextView segmentModeDetails;
	}

	public RouteDetailsAdapter(Context context, int layoutResourceId, ArrayList<Link> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		Holder holder;

		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new Holder();
			holder.segmentDetails = (TextView) row.findViewById(R.id.tvSegmentDetails);
			holder.segmentTime = (TextView) row.findViewById(R.id.tvSegmentTime);
			holder.segmentModeDetails = (TextView) row.findViewById(R.id.tvSegmentModeDetails);

			row.setTag(holder);
		} else {
			holder = (Holder) row.getTag();
		}

		Link segment = data.get(position);
		// The number of intermediate stops feeds the stop-count text of transit legs.
		int stopCount = segment.intermediateStops.size();

		// Compares with exactly "WALK"; any other mode, for example "BUS", takes the transit
		// branch.
		if (!segment.mode.equals("WALK")) {
			String segmentDetails = Utils.getRouteTypeString(context, Integer.valueOf(segment.routeType)) + " <b>"
			+ segment.route + "</b> " + context.getString(R.string.summ_to) + " <b>" + segment.to.name + "</b>";

			holder.segmentDetails.setText(Html.fromHtml(segmentDetails));
			// Integer division by 60 drops the remainder, so 150 becomes "2 min" and anything
			// under 60 becomes "0 min".
			holder.segmentTime.setText(
					segment.duration / 60 + " min");

			String segmentModeDetails = segment.startTime + ", " + stopCount +
			" ";

			// The singular string is used only for exactly one stop; zero stops use the plural
			// string.
			if (stopCount == 1) {
				segmentModeDetails += context.getString(R.string.summ_stop_1);
			} else {
				segmentModeDetails += context.getString(R.string.summ_stops_n);
			}

			holder.segmentModeDetails.setText(segmentModeDetails);
			// Set visible explicitly because walking rows hide this view and may be recycled for a
			// transit leg.
			holder.segmentModeDetails.setVisibility(View.VISIBLE);
		} else {
			String segmentDetails = context.getString(R.string.summ_walk) + " " + context.getString(R.string.summ_to) +
			" ";

			// The last link in the list is described with the destination string instead of its
			// stop name.
			if (position == data.size() - 1) {
				segmentDetails += context.getString(R.string.summ_destination);
			} else {
				segmentDetails += "<b>" + segment.to.name + "</b>";
			}

			holder.segmentDetails.setText(Html.fromHtml(segmentDetails));
			holder.segmentTime.setText(
					segment.duration / 60 + " min");

			holder.segmentModeDetails.setVisibility(View.GONE);
		}
		return row;
	}
}
