/*
 * Drives an expandable list in which each group is a LineData (agency and route type) and each
 * child is one of its Lines. Group rows show the agency name looked up in the agencies list, a
 * route type label and a dropdown icon rotated by expansion state. Child rows show the line's name
 * and its short name coloured by its hex colour. filterData rebuilds the shown groups from a copy
 * taken at construction and then notifies the list.
 */
package com.talnotix.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnotix.entities.Agency;
import com.talnotix.entities.Line;
import com.talnotix.entities.LineData;
import com.talnotix.utils.Utils;
import com.cyvinor.transport.transporturban.R;

import java.util.ArrayList;

public class LinesAdapter extends BaseExpandableListAdapter {

	private final String TAG = "LinesAdapter";

	/**
	 * This is the caller's own list, so the clear and add calls in filterData change that list
	 * too.
	 */
	private ArrayList<LineData> lineItems;
	private final ArrayList<Agency> agencies;
	/**
	 * A copy taken once in the constructor; filtering always starts from it, so an empty query
	 * restores every group.
	 */
	private final ArrayList<LineData> originalList;

	private final LayoutInflater inflater;
	private final Context context;

	/**
	 * Initialize the <code>LinesAdapter</code>
	 */
	public LinesAdapter(Context context, ArrayList<LineData> lines, ArrayList<Agency> agencies) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.lineItems = lines;
		this.agencies = agencies;
		this.originalList = new ArrayList<>();
		this.originalList.addAll(lines);
	}

	@Override
	public int getGroupCount() {
		return lineItems.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return lineItems.get(groupPosition).lines.size();
	}

	@Override
	public LineData getGroup(int groupPosition) {
		return lineItems.get(groupPosition);
	}

	@Override
	public Line getChild(int groupPosition, int childPosition) {
		return lineItems.get(groupPosition).lines.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// IDs are plain positions and hasStableIds is false, because filtering removes groups and
		// shifts the positions of the rest.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
		final GroupHolder groupHolder;

		if (view == null) {
			groupHolder = new GroupHolder();

			view = inflater.inflate(R.layout.lines_list_group, null);
			groupHolder.groupTitle = (TextView) view.findViewById(R.id.group_title);
			groupHolder.groupType = (TextView) view.findViewById(R.id.group_type);
			groupHolder.dropdownIcon = (ImageView) view.findViewById(R.id.dropdown);

			view.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) view.getTag();
		}

		// A linear scan in which the last agency with a matching id wins; if no agency matches,
		// the title is left empty.
		String agency = "";
		for (Agency a : agencies) {
			if (getGroup(groupPosition).agency_id.equals(a.id)) {
				agency = a.name;
			}
		}

		groupHolder.groupTitle.setText(agency);
		// The group's type is a string parsed to an int before it is mapped to a label; a
		// non-numeric value makes Integer.valueOf throw NumberFormatException.
		groupHolder.groupType.setText(Utils.getRouteTypeString(context, Integer.valueOf(getGroup(groupPosition).type)));

		// Both states are set explicitly so a recycled group row ends at the right angle: 180
		// degrees when expanded, 0 when collapsed.
		if (isExpanded) {
			groupHolder.dropdownIcon.animate().rotation(180).start();
		} else {
			groupHolder.dropdownIcon.animate().rotation(0).start();
		}
		return view;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		final ChildHolder holder;
		View v = convertView;

		if (v == null) {
			holder = new ChildHolder();
			v = inflater.inflate(R.layout.lines_list_child, null);
			holder.childName = (TextView) v.findViewById(R.id.tvLineName);
			holder.childShortName = (TextView) v.findViewById(R.id.tvLineShortName);
			v.setTag(holder);
		} else {
			holder = (ChildHolder) v.getTag();
		}

		Line line = getChild(groupPosition, childPosition);
		Log.d(TAG, line.toString());
		holder.childName.setText(line.name);
		// The colour is stored without "#", so "FF0000" becomes "#FF0000"; parseColor throws
		// IllegalArgumentException on a value it cannot read.
		holder.childShortName.setTextColor(Color.parseColor("#" + line.color));
		holder.childShortName.setText(line.short_name);
		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class ChildHolder {
		TextView childName;
		TextView childShortName;
	}

	private class GroupHolder {

		TextView groupTitle;
		TextView groupType;
		ImageView dropdownIcon;
	}


	public void filterData(String query) {

		// The query, the name and the short name are all lowercased, so matching ignores case; for
		// example, "7a" matches short name "7A".
		query = query.toLowerCase();
		lineItems.clear();

		if (query.isEmpty()) {
			lineItems.addAll(originalList);
		} else {

			for (LineData lineData : originalList) {
				ArrayList<Line> lineList = lineData.lines;
				ArrayList<Line> newLineList = new ArrayList<>();
				for (Line line : lineList) {
					if (line.name.toLowerCase().contains(query)
					|| line.short_name.toLowerCase().contains(query)) {
						newLineList.add(line);
					}
				}

				// Groups with no matching lines are dropped. Each kept group is a new LineData
				// that holds only the matching lines, so the groups in originalList stay whole.
				if (newLineList.size() > 0) {
					LineData nLineData = new LineData();
					nLineData.agency_id = lineData.agency_id;
					nLineData.type = lineData.type;
					nLineData.lines = newLineList;

					lineItems.add(nLineData);
				}
			}
		}

		notifyDataSetChanged();
	}
}
