/*
 * Compile-time constants shared by the app: flags naming the store this build targets, store and
 * site addresses used for sharing, and an intent extra key.
 */
package com.calmeno.ghostradar;

public class IConstants {
	
	public static final boolean FROM_OPERA			= false;
	public static final boolean FROM_AMAZON 		= false;
	public static final boolean FROM_SAMSUNG		= false;
	public static final boolean FROM_LG	 			= false;
	/**
	 * Of the five store flags, only this one is true.
	 */
	public static final boolean FROM_GOOGLEPLAY	 	= true;

	public static final String OPERA_URL			= "http://www.handster.com/free_catalog.php?vendor_id=54773";
	public static final String AMAZON_SHAREURL 		= "http://www.amazon.com/gp/mas/dl/android?p=com.appsdev.ghostradar";
	public static final String GOOGLE_SHAREURL 		= "https://play.google.com/store/apps/details?id=com.calmeno.ghostradar";
	public static final String SHAREURL 			= "http://www.studio.example";
	public static final String EXTRA_ALARM_CHECK 	= "EXTRA_ALARM_CHECK";
}
