package com.alritor.utils;

import android.content.Context;

import com.alritor.analytics.AmplitudeTracking;

/**
 * Keeps track of how many application referenced <b>android.app.Activity</b>
 * objects have been started but not stopped, thus in the active state.
 * This information can then be used to detect when an application goes to the
 * background (no referenced activity on the foreground) <b>or</b> enters the
 * foreground.
 */
 public class ActiveActivitiesTracker {
     private static int sActiveActivities = 0;

 	/**
 	 * Increments the number of started activities and trigger the
 	 * application into foreground event if the number of activities
 	 * is 0 prior to the increment.
 	 * 
 	 * @param c A context passed to the tracking call
 	 */
 	public static void activityStarted(Context c) {
 		if (sActiveActivities == 0) {
 			AmplitudeTracking.appInForeGround(c);
 		}
 		sActiveActivities++;
 	}

 	/**
 	 * Decrements the number of active activities and trigger the
 	 * application into background event if the number of activities
 	 * is back to 0.
 	 * 
 	 * @param c A context passed to the tracking call
 	 */
 	public static void activityStopped(Context c) {
 		sActiveActivities--;
 		if (sActiveActivities == 0) {
 			AmplitudeTracking.appInBackground(c);
 		}
 	}
}
