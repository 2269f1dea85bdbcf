/*
 * Sends analytics events through the shared Amplitude instance. Most public methods put their
 * properties into a JSONObject and hand it to sendEvent, which adds a timestamp and the app
 * version, logs the event, then sets a timestamp user property. appInForeGround, appInBackground
 * and trackScreenView log directly instead, so their events carry no timestamp or version. A
 * failure while building properties is only printed, and the event is still sent.
 */
package com.alritor.analytics;

import android.content.Context;

import com.amplitude.api.Amplitude;
import com.alritor.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AmplitudeTracking {

    public static void appLaunch(Context context) {
        JSONObject jsonObject = new JSONObject();
        sendEvent(context,"App Launch", jsonObject);
    }


    public static void appInForeGround(Context context) {
        JSONObject jsonObject = new JSONObject();
        Amplitude.getInstance().logEvent("App in Foreground", jsonObject);
    }

    public static void appInBackground(Context context) {
        JSONObject jsonObject = new JSONObject();
        Amplitude.getInstance().logEvent("App in Background", jsonObject);
    }

    /**
     * Mutates the caller's object in place. The first put sits in its own try so that a failure
     * there still lets the version be added. The broad catch means an exception from
     * Utils.getAppVersion still lets the event go out without the version. The event is logged
     * before the user properties are set. The two timestamps come from separate clock reads, so
     * they can differ by a millisecond.
     */
    private static void sendEvent(Context context,String eventName, JSONObject jsonObject) {
        JSONObject userPropertyObject = new JSONObject();
        try {
            // Milliseconds since the epoch, stored as a decimal string rather than a JSON number.
            jsonObject.put("timeStamp", String.valueOf(System.currentTimeMillis()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            userPropertyObject.put("timeStamp", String.valueOf(System.currentTimeMillis()));
            jsonObject.put("App Version", Utils.getAppVersion(context));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Amplitude.getInstance().logEvent(eventName, jsonObject);
        Amplitude.getInstance().setUserProperties(userPropertyObject);
    }

    public static void sideBarMenuClick(Context context , String menuItem) {
        JSONObject jsonObject = new JSONObject();
        try {
            // On Android, put with a null value removes the key, so a null menuItem yields an
            // event with no "Sidebar item" property.
            jsonObject.put("Sidebar item", menuItem);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(context,"Sidebar item click" ,jsonObject);
    }

    public static void fileMenuClick(Context context , String menuItem) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Menu item", menuItem);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(context,"File menu click" ,jsonObject);
    }

    public static void fileItemClick(Context context , String fileName, String fileType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("FileName", fileName);
            jsonObject.put("FileType", fileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(context,"File click" ,jsonObject);
    }

    public static void promoImpression(Context context, String promopackage) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Promo package", promopackage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(context,"Promo Impression" ,jsonObject);
    }

    public static void promoClick(Context context, String promopackage) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Promo package", promopackage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(context,"Promo Click" ,jsonObject);
    }

    /**
     * No properties are attached; the event name carries the screen. For example, AppFreezer
     * passes "App Freezer", which logs "Screen View: App Freezer".
     */
    public static void trackScreenView(Context mContext, String eventName){
        Amplitude.getInstance().logEvent("Screen View: " + eventName);
    }

}
