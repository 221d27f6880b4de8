/*
 * Lists SMS ticket options with a title and description in the language chosen at construction,
 * plus price and validity. Rows are inflated once and recycled through a Holder in the view tag.
 */
package com.talnotix.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talnotix.entities.SMSOption;
import com.cyvinor.transport.transporturban.R;

import java.util.ArrayList;

public class TicketsAdapter extends ArrayAdapter<SMSOption> {

	private Context context;
	private ArrayList<SMSOption> data = new ArrayList<>();
	/**
	 * Fixed at construction; only "ro" and "en" select a translation in getView.
	 */
	private String lang = "";

	public TicketsAdapter(Context context, String lang, ArrayList<SMSOption> data) {
		super(context, R.layout.select_ticket_item, data);
		this.context = context;
		this.lang = lang;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		View row = convertView;

		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(R.layout.select_ticket_item, parent, false);

			holder = new Holder();

			holder.ticketName = (TextView) row.findViewById(R.id.tvTicketName);
			holder.ticketDescript = (TextView) row.findViewById(R.id.tvTicketDetails);
			holder.ticketPrice = (TextView) row.findViewById(R.id.tvTicketPrice);
			holder.ticketTime = (TextView) row.findViewById(R.id.tvTicketTime);

			row.setTag(holder);
		} else {
			holder = (Holder) row.getTag();
		}

		SMSOption ticket = data.get(position);

		// For any other value, including the default "", neither name nor description is set, so a
		// new row shows the layout's text and a recycled row keeps the previous ticket's text.
		if (lang.equals("ro")) {
			holder.ticketName.setText(ticket.title.ro);
			holder.ticketDescript.setText(ticket.description.ro);
		} else {
			if (lang.equals("en")) {
				holder.ticketName.setText(ticket.title.en);
				holder.ticketDescript.setText(ticket.description.en);
			}
		}

		// Price and validity are shown as given, with no formatting.
		holder.ticketPrice.setText(ticket.price);
		holder.ticketTime.setText(ticket.validity);

		return row;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	class Holder {
		TextView ticketName;
		TextView ticketPrice;
		TextView ticketDescript;
		TextView ticketTime;
	}
}
