/*
 * Lists the ticket options of the shared SMS data, with its help text above the list. Tapping an
 * option hands a messaging app a prefilled message to the city's number, so this screen never
 * sends anything itself.
 */
package com.talnotix.transporturban;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvinor.transport.transporturban.R;
import com.talnotix.adapters.TicketsAdapter;
import com.talnotix.entities.SMS;
import com.talnotix.entities.SMSOption;
import com.talnotix.managers.SessionManager;

/**
 * SMS tickets of the current city, from TransportUrbanActivity.smsData. A tap on a ticket opens
 * the SMS app with the city's number and the ticket's keyword filled in.
 */
public class TicketsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The data is read from a static field of TransportUrbanActivity, so that screen must have
        // filled it before this one opens. A null value fails on the next line.
        final SMS smsData = TransportUrbanActivity.smsData;
        setContentView(R.layout.activity_tickets);

        TextView help = (TextView) findViewById(R.id.tvTicketsHelp);
        help.setText(smsData.help);

        ListView list = (ListView) findViewById(R.id.listTickets);
        // The click handler looks items up by position in smsData.options, so the adapter's rows
        // must keep the order of that same list.
        list.setAdapter(new TicketsAdapter(this, SessionManager.getLanguage(), smsData.options));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SMSOption option = smsData.options.get(position);
                // ACTION_SENDTO with an smsto: URI only opens a messaging app with the recipient
                // set and the body taken from the sms_body extra. The user still sends it.
                Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + smsData.number));
                sms.putExtra("sms_body", option.keyword);
                startActivity(sms);
            }
        });
    }
}
