package com.cyvinor.transport.transporturban.utils;

import android.util.Log;

import com.cyvinor.transport.transporturban.MainMapActivity;

/**
 * Checks that the device is online and the site answers, then starts
 * SettingsLoader; otherwise notifies the main handler.
 */
public class Loader extends Thread{
	

	private static final String LOG_TAG = "BestRoute - "+Loader.class.getSimpleName();
	
	static MainMapActivity mainContext;
	
	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public Loader(MainMapActivity context){
		mainContext = context;		
	}
	
	public void run() {
		Log.d(LOG_TAG,"Started Loader");

		if (InternetManager.isOnline(mainContext)){
			Log.d(LOG_TAG,"isOnline");
			if(InternetManager.checkConnection()){
				
				Log.d(LOG_TAG,"has connection");
				SettingsLoader sl = new SettingsLoader(mainContext);
				sl.start();
			}else{
				Log.d(LOG_TAG,"doesn't have connection");
				mainContext.getHandler().sendEmptyMessage(MainMapActivity.MSG_NO_SITE);
				
			}
		}else{
			Log.d(LOG_TAG,"isNOTOnline");
			mainContext.getHandler().sendEmptyMessage(MainMapActivity.MSG_NO_INTERNET);
		}
	}
	
	
	
	

}
