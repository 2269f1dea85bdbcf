// Stand-in for the Crashlytics kit of the Fabric SDK (crash reporting, not served here): a kit
// that Fabric.with takes and that reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
