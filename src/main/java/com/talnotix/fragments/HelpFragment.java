/*
 * Shows one page of the help slider. onCreate reads the page index from the fragment arguments,
 * and onCreateView then fills the title and body text for that page from string resources.
 */
package com.talnotix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvinor.transport.transporturban.R;

public class HelpFragment extends Fragment {


    int slider = 0;
    private View fragmentView;
    private TextView title;
    private TextView content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bundle.getInt returns 0 when the "slider" key is absent, so a fragment created without
        // it shows the first page.
        slider = getArguments().getInt("slider");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.help_fragment,container,false);

        title = (TextView)fragmentView.findViewById(R.id.tvHelpTitle);
        content = (TextView)fragmentView.findViewById(R.id.tvHelpContent);

        // Only indexes 0, 1 and 2 have text; any other value leaves both text views as the layout
        // defines them.
        switch (slider){
            case 0:
                title.setText(getString(R.string.help_s1_title));
                content.setText(getString(R.string.help_s1_content));
                break;
            case 1:
                title.setText(getString(R.string.help_s2_title));
                content.setText(getString(R.string.help_s2_content));
                break;
            case 2:
                title.setText(getString(R.string.help_s3_title));
                content.setText(getString(R.string.help_s3_content));
                break;
        }

        return fragmentView;
    }
}
