/*
 * Maps image paths found in HTML to icons bundled with the app, so that Html can show them without
 * fetching anything. getDrawable compares the path with fixed strings, loads the matching resource
 * through the activity's resources, and sizes it to its own width and height; any other path
 * returns null.
 */
package com.cyvinor.transport.transporturban.utils;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;

import com.cyvinor.transport.transporturban.MainMapActivity;
import com.cyvinor.transport.transporturban.R;

public class ForHtmlLocalImageGetter  implements Html.ImageGetter {

	MainMapActivity mainContext;
	
	public ForHtmlLocalImageGetter(MainMapActivity context){
		mainContext = context;
		
	}
	
	@Override
	public Drawable getDrawable(String imageUrl) {
		
		Log.d("TU","#### ###### "+imageUrl);
		
		int id = 0;
		
		// Matches are exact and case-sensitive, and a null imageUrl throws here.
		if(imageUrl.equals("/img/autobuz.png"))
			id = R.drawable.tu_info_autobuz;
		else if(imageUrl.equals("/img/metrou.png"))
			id = R.drawable.tu_info_metrou;
		else if(imageUrl.equals("/img/tramvai.png"))
			id = R.drawable.tu_info_tramvai;
		else if(imageUrl.equals("/img/w.png"))
			id = R.drawable.mers;
		else if(imageUrl.equals("/img/b.png"))
			id = R.drawable.autobuz;
		else if(imageUrl.equals("/img/t.png"))
			id = R.drawable.tramvai;
		else if(imageUrl.equals("/img/m.png"))
			id = R.drawable.metrou;
		else if(imageUrl.equals("/img/r.png"))
			id = R.drawable.autobuz;
		else{
			Log.d("TU","image not found");
			return null;
		}
			
		
		Drawable d = mainContext.getResources().getDrawable(id);
		// A drawable with no bounds set has zero size and would not be drawn inside the text.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		
		return d;
	}

}
