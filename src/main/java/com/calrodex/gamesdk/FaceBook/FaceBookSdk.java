/*
 * Keeps the activity given to init and builds a new app events logger from it for each logged
 * event, so events logged before init are silently dropped. When the release flag is false, init
 * also turns on SDK debug mode and app-event logging output.
 */
package com.calrodex.gamesdk.FaceBook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

public class FaceBookSdk {
    private static Activity currentActivity;

    public static void init(Activity activity, boolean isReleaseFackBook) {
        currentActivity = activity;
        if (!isReleaseFackBook){
            FacebookSdk.setIsDebugEnabled(true);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }
    }

    public static void logEvent(String eventName) {
        if (currentActivity == null) return;

        AppEventsLogger logger = AppEventsLogger.newLogger(currentActivity);
        logger.logEvent(eventName);
    }

    public static void logEvent(String eventName, Bundle bundle) {
        if (currentActivity == null) return;

        AppEventsLogger logger = AppEventsLogger.newLogger(currentActivity);
        // The bundle carries the event's parameters alongside its name.
        logger.logEvent(eventName, bundle);
    }
}
