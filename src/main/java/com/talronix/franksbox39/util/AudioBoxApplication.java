package com.talronix.franksbox39.util;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/***
 * Application class of the ghost box.
 * 
 */
public class AudioBoxApplication extends Application {

	/**
	 * Tells whether the screen is large or extra large.
	 * 
	 * @param context Context whose configuration gives the screen size
	 * @return true for a large or extra-large screen
	 */
	public static boolean isTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// Size values rise from small to extra large, so one comparison covers both large and
		// extra-large screens.
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
