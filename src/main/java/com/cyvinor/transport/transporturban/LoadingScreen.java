/*
 * Builds the splash view that Logo uses as its content: it inflates the loading layout, stretches
 * the splash image to fill the screen, fades it in and out, and schedules the switch to the map.
 * The switch goes through Logo's mainThreadHandler, so this timer and Logo's Back key can both
 * send the same message, and the handler acts only on whichever arrives first.
 */
package com.cyvinor.transport.transporturban;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class LoadingScreen extends RelativeLayout {

	private static final String LOG_TAG = LoadingScreen.class
			.getPackage().getName()
			+ " - "
			+ LoadingScreen.class.getSimpleName();

	ImageView logoIV;
	ImageView presentsIV;
	ImageView fullScreenIV;

	Logo mainContext;
	Animation myFadeInAnimation;
	Animation myFadeInAnimation1;
	Animation myFadeInAnimation2;

	public LoadingScreen(Logo context) {
		super(context);
		mainContext = context;

		// The inflated layout becomes the only child and fills this view, so the findViewById
		// calls below search it and their IDs must exist in loading_activity.
		addView(context.getLayoutInflater().inflate(
				R.layout.loading_activity, null), new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        
        logoIV = (ImageView) findViewById(R.id.LoadingActivity_LogoImageView1); 
        logoIV.setImageResource(R.drawable.splash480);
        presentsIV = (ImageView) findViewById(R.id.LoadingActivity_PresentsImageView);
        fullScreenIV = (ImageView) findViewById(R.id.LoadingActivity_FullScreenImageView);
		
        RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        logoIV.setLayoutParams(relLayoutParams);
        fullScreenIV.setLayoutParams(relLayoutParams);
       
		myFadeInAnimation = AnimationUtils.loadAnimation(context,
				R.anim.fade_in_out);
		myFadeInAnimation1 = AnimationUtils.loadAnimation(context,
				R.anim.fade_in_out);
		myFadeInAnimation2 = AnimationUtils.loadAnimation(context,
				R.anim.fade_in);
		logoIV.startAnimation(myFadeInAnimation);

		myFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				// Once the fade finishes, alpha 0 keeps the logo hidden instead of letting it
				// reappear.
				logoIV.setAlpha(0);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}

		});
		
		// The two delays stack: 2000 ms here plus 1000 ms in the handler, so
		// HANDLER_SHOW_MAIN_VIEW reaches Logo about 3000 ms after this view is built.
		fullScreenIV.postDelayed(new Runnable() {

			public void run() {
				mainContext.mainThreadHandler
						.sendEmptyMessageDelayed(Logo.HANDLER_SHOW_MAIN_VIEW, 1000);
				
			}
		}, 2000);
		
	}
}
