/*
 * Runs on its own thread and fetches a settings XML file from a fixed address. It parses the file
 * into the activity's settingsHolder, then posts one empty message to the activity's handler. The
 * message is 7799 when the parsed settings mark the app as blocked and 7802 otherwise. It is 7801
 * when any step throws.
 */
package com.cyvinor.transport.transporturban.utils;

import android.util.Log;

import com.cyvinor.transport.transporturban.MainMapActivity;
import com.cyvinor.transport.transporturban.xml.SettingsParser;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class SettingsLoader extends Thread{

	private static final String LOG_TAG = "BestRoute - "+SettingsLoader.class.getSimpleName();
	
	/**
	 * This field is static, so building another SettingsLoader replaces the activity that every
	 * running instance reports to.
	 */
	static MainMapActivity mainContext;
	
	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public SettingsLoader(MainMapActivity context){
		mainContext = context;		
	}
	
	 /**
	  * The work runs off the UI thread, so results reach the activity only through the handler
	  * messages.
	  */
	 public void run() {
		 
		 Log.d(LOG_TAG,"Started SettingsLoader");
		 
		try {
	        // Get XML
	        String urlStr= "http://app-vendor.example/best_route_462/best_route_settings.xml";
			URL url = new URL(urlStr);
	        URLConnection conn = url.openConnection();
	        
	        // Get Input Stream
	        InputStream inStream = conn.getInputStream();
	        // Parse XML
	        SettingsParser parser = new SettingsParser(mainContext.settingsHolder,inStream);
	        inStream.close();

	        
	        if(mainContext.settingsHolder.blockedApp){
	        	mainContext.getHandler().sendEmptyMessage(7799);
	        }else{
	        	mainContext.getHandler().sendEmptyMessage(7802);
	        }

	    } catch (Exception e) {
	    	// The settings could not be fetched: the map says the server does not answer.
	    	mainContext.getHandler().sendEmptyMessage(7801);
	    }		 
		 
		 
	 }	 
	
}
