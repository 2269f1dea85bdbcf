// Stand-in for the Fabric SDK (io.fabric.sdk.android), a crash-reporting service that is not
// served here: it only keeps the kits it is started with, so MyApplication's start runs.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
	private static Object[] kits;

	public static void with(Context context, Object... kits) {
		Fabric.kits = kits;
	}
}
