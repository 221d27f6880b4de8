/*
 * Shows one page of the intro slider. onCreate reads the page index from the fragment arguments,
 * and onCreateView fills that page's title, body text and picture from resources. The class
 * follows the same pattern as HelpFragment and only adds an image view.
 */
package com.talnotix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvinor.transport.transporturban.R;

public class IntroFragment extends Fragment {


    int slider = 0;
    private View fragmentView;
    private TextView title;
    private TextView content;
    private ImageView image;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bundle.getInt returns 0 when the "slider" key is missing, so the first intro page is the
        // default.
        slider = getArguments().getInt("slider");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.intro_fragment,container,false);

        title = (TextView)fragmentView.findViewById(R.id.tvIntroTitle);
        content = (TextView)fragmentView.findViewById(R.id.tvIntroContent);
        image = (ImageView) fragmentView.findViewById(R.id.ivIntroImage);

        // Indexes 0 to 2 each pick a matching title, text and drawable. Any other index leaves all
        // three views as the layout defines them.
        switch (slider){
            case 0:
                title.setText(getString(R.string.intro_title1));
                content.setText(getString(R.string.intro_content1));
                image.setImageResource(R.drawable.intro_1);
                break;
            case 1:
                title.setText(getString(R.string.intro_title2));
                content.setText(getString(R.string.intro_content2));
                image.setImageResource(R.drawable.intro_2);
                break;
            case 2:
                title.setText(getString(R.string.intro_title3));
                content.setText(getString(R.string.intro_content3));
                image.setImageResource(R.drawable.intro_3);
                break;
        }

        return fragmentView;
    }


}
