package com.cyvinor.transport.transporturban.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.util.Log;

import com.cyvinor.transport.transporturban.MainMapActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * This class:
 * - contains helper functions for network access
 * - contains helper functions about loading, saving files to disk etc
 * 
 *
 */
public class InternetManager {
	
	private static final String CHECK_SITE_STRING = "http://transit-site.example/ro/";
	
	private static final String LOG_TAG = InternetManager.class.getPackage().getName()+" - "+InternetManager.class.getSimpleName();
	
	/**
	 * Check if a connection was established
	 * 
	 * @param mainContext
	 * @return
	 */
	public static boolean isOnline(Context mainContext) {// check connectivity
		ConnectivityManager cm = (ConnectivityManager) mainContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		Log.d(LOG_TAG,"internet con manager is "+cm+" ");
		Log.d(LOG_TAG,"con manager has "+cm.getActiveNetworkInfo());
		return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
	}	
	
	/**
	 * Check if site is alive and can send something back
	 * 
	 * @return
	 */
	public static boolean checkConnection(){
		boolean conn=false;
        HttpURLConnection urlCon;
		try {
			URL testURL = new URL(CHECK_SITE_STRING);
			urlCon=(HttpURLConnection) testURL.openConnection();
			urlCon.connect();
			if(urlCon.getResponseCode()==HttpURLConnection.HTTP_OK){
				conn= true;
			}else{
				conn=false;
			}		
		} catch (UnknownHostException e) {
			Log.i("UnknownHostException", "Exception "+e);
		} catch (IOException e) {
			Log.i("IOEx", "Exception "+e);
		}	
		return conn;
	}
	
	/**
	 * Downloads a resourse from an URL and returns its imputstream
	 * 
	 * @param url
	 * @return
	 */
	public static InputStream getFile(String url){
		InputStream file = null;
		 try {
			 file = OpenHttpConnection(url);
		} catch (IOException e) {
			Log.i("IOEx", "Exception "+e);
		}
		 return file;
	}
	
	/**
	 * Not implemented, always returns false
	 * 
	 * @param inputStream
	 * @param targetFile
	 * @return 
	 */
	public static boolean inputStreamToFile(InputStream inputStream, String targetFile){
		return false;
	}
	
	/**
	 * Reads an inputStream into a string, line breaks are dropped
	 * 
	 * @param inputStream
	 * @return
	 */
	public static String inputStreamToString(InputStream inputStream) {
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream), 4096);

        // Create the input string builder
        StringBuilder sb = new StringBuilder();
        String line = null;

        // Iterate over the input and append it to our string builder.
        try {
            try {
                while ( (line = rd.readLine()) != null)
                    sb.append(line);
            } finally {
                rd.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Return our response in the form of a string.
        return sb.toString();
    }
	
	public static InputStream getHttpPostInputStream(String targetUrl,HashMap<String,String> params){
		
 		InputStream is = null;
 		
 		HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(targetUrl);
        try {
	        // Add your data
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(params.size());
	        
	        Set<String> keys = params.keySet();
	        for(String currentKey: keys){
	        	nameValuePairs.add(new BasicNameValuePair(currentKey, params.get(currentKey)));
	        }
	        
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
	        // Execute HTTP Post Request
	        HttpResponse response = httpclient.execute(httppost);
	        is = response.getEntity().getContent();
        }catch(Exception e){
        Log.d("InternetManager.getHttpPostFile","got error "+e);
        }
        return is;
	}

	 
    public static InputStream getHttpGetInputStream(String targetUrl, HashMap<String,String> params) {    	
    	
    	InputStream is=null;
    	
    	try {
    		
    		URL url = new URL(targetUrl); 
    		HttpURLConnection con = (HttpURLConnection) url.openConnection();
    		con.setReadTimeout(10000); /* milliseconds */
    		con.setConnectTimeout(15000); /* milliseconds */
    		con.setRequestMethod("GET");
    		con.setDoInput(true);
    		
    		if(params!=null){
		        Set<String> keys = params.keySet();
		        for(String currentKey: keys){
		        	con.addRequestProperty(currentKey, params.get(currentKey));
		        }
    		}
    		
    		// Starts the query
    		con.connect();
    		
    		is = con.getInputStream();
    		

    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	
    	
    	
    	return is;
    }

    
	
	
	
	
	
	
	/**
	 * Downloads an image and decodes it with the given options
	 *  
	 * @param URL
	 * @param options
	 * @return
	 */
	public static Bitmap LoadImage(String URL, Options options) {
		Bitmap bitmap = null;
		 try {
 			InputStream in = OpenHttpConnection(URL);
 			try{
 				bitmap = BitmapFactory.decodeStream(in, null, options);
	        }catch(Exception e){
	        	  Log.d("InternetManager.LoadImage","got error 2 "+e);
	        }
 			in.close();
		} catch (IOException e1) {
			 Log.d("InternetManager.LoadImage","got error "+e1);
		}catch (Exception e2) {
			 Log.d("InternetManager.LoadImage","got error 2 "+e2);
		}
		return bitmap;				
	}  
		 
	public static Bitmap LoadLocalImage(String fileName){
		
		Bitmap bitmap=null;
        String path;

    	if(isExternalAvailable() && isExternalWritable()){
	        path = Environment.getExternalStorageDirectory().toString()+"/Android/data/"+MainMapActivity.class.getPackage().getName()+"/cache/";
	        Log.d(LOG_TAG,"loading file "+path+fileName);
	        
	        File f = new File(path+fileName);
	        if(f.exists()){       
	        	Log.d(LOG_TAG,"exists");
	            bitmap = BitmapFactory.decodeFile(path+fileName);
	        }
    	}			 
		 
		 return bitmap;
	}
	
	public static boolean isFileAlreadySaved(String fileName){
		String path;
		boolean flag=false;
		
    	if(isExternalAvailable() && isExternalWritable()){		
	        path = Environment.getExternalStorageDirectory().toString()+"/Android/data/"+MainMapActivity.class.getPackage().getName()+"/cache/";	        
	        Log.d(LOG_TAG,"checking file "+fileName+" in "+path);
	        File file = new File(path, fileName);
	        flag = file.exists();
    	}
		
		return flag;
	}
	
	
	public static boolean SaveLocalImage(String fileName,Options options,Bitmap bmp){
		String path;
		
    	if(isExternalAvailable() && isExternalWritable()){		
	        path = Environment.getExternalStorageDirectory().toString()+"/Android/data/"+MainMapActivity.class.getPackage().getName()+"/cache/";
	        
	        // Make sure the directory exists
	        File pathDirectory = new File(path);
	        pathDirectory.mkdirs();

	        Log.d(LOG_TAG,"writing file "+fileName+" in "+path);
	        
	        try {
				File file = new File(path, fileName);
				OutputStream fOut = null;
				fOut = new FileOutputStream(file);
				try {
					bmp.compress(Bitmap.CompressFormat.PNG, 85, fOut);
					fOut.flush();
				} finally {
					fOut.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
        
	        Log.d(LOG_TAG,"writing file done");
	        
	        return true;
    	}else{
    		Log.d(LOG_TAG,"could not write file "+fileName);
    		return false;
    	}
	}    
	
	/**
	 * Method that checks if external storage is available
	 * @return
	 */
	public static boolean isExternalAvailable(){
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();
	
		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    // We can read and write the media
		    mExternalStorageAvailable = true;
		}else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    // We can only read the media
		    mExternalStorageAvailable = true;  
		}else {
		    // Something else is wrong. It may be one of many other states, but all we need
		    //  to know is we can neither read nor write
		    mExternalStorageAvailable = false;
		}

		return mExternalStorageAvailable;
	}

	/**
	 * Method that checks if external storage is writable
	 * @return
	 */
	public static boolean isExternalWritable(){
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    // We can read and write the media
		    mExternalStorageWriteable = true;
		}else{
			mExternalStorageWriteable = false;
		}

		return mExternalStorageWriteable;
	}	
	
	
	
	 private static InputStream OpenHttpConnection(String strURL) throws IOException{
    	 
		 InputStream inputStream = null;
	     URL url = new URL(strURL); 
	     URLConnection conn = url.openConnection();
	    	    		
    	 try{
	    		HttpURLConnection httpConn = (HttpURLConnection)conn;
	    		 
	    		httpConn.setRequestMethod("GET");
	    		httpConn.setReadTimeout(5000); /* milliseconds */
	    		httpConn.setConnectTimeout(5000);
	    		
	    		httpConn.connect();
	    		
	    		if(httpConn.getResponseCode()==HttpURLConnection.HTTP_OK){
	    		 inputStream = httpConn.getInputStream();				
	    		}
    	 }catch(Exception ex){
    		 Log.d("InternetManager.OpenHttpConnection","got error "+ex);
    	 }
    	 
    	 return inputStream;
	 } 
	 
	 
}
