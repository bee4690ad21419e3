/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.ResolvableApiException
 * (play-services-base): a failure that the user can resolve in a system screen, reached through
 * the PendingIntent it carries.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ResolvableApiException extends Exception {

    private final PendingIntent resolution;

    public ResolvableApiException(String message, PendingIntent resolution) {
        super(message);
        this.resolution = resolution;
    }

    /** Starts the resolution screen; its result reaches the activity's onActivityResult. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
    }
}
