package com.cyvinor.transport.transporturban;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.cyvinor.transport.transporturban.dataholders.AppConst;

/**
 * Full-screen splash activity. It shows LoadingScreen, then replaces itself with the main map
 * activity.
 */
public class Logo extends Activity {

	private static final String TAG = AppConst.LOG_TAG;

	public static final int HANDLER_SHOW_MAIN_VIEW = 0;

	private boolean _active = true;
	private int _splashTime = 3000;

	public static int screenWidth, screenHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Stored in statics so other classes can read the screen size once this activity has been
		// created.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		
		setContentView(new LoadingScreen(this));
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back skips the splash and goes straight to the main view.
			this.mainThreadHandler
					.sendEmptyMessage(HANDLER_SHOW_MAIN_VIEW);
			_active = false;
			return true;
		}
		// Other keys, such as volume, go on to the system.
		return super.onKeyDown(keyCode, event);
	}

	// -------------------------------------
	// handlerul principal
	// -------------------------------------

	public Handler mainThreadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Any message, whatever its what value, ends up here. Finishing first keeps the splash
			// out of the back stack, so Back from the map does not return to it. Only the first
			// message (Back or the delayed one) starts the map.
			if (isFinishing()) {
				return;
			}
			finish();

			Intent mainIntent = new Intent(
					"com.cyvinor.transport.transporturban.MainMapActivity");
			Logo.this.startActivity(mainIntent);
		}
	};

}
