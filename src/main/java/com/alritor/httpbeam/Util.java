package com.alritor.httpbeam;

import android.content.Context;

/**
 * The application context, set by HttpBeamer when it starts.
 */
public class Util {
	public static Context theContext;
}
