/*
 * Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessaging (firebase-messaging).
 * The push token is made on the device (random, URL-safe) and kept in the app's preferences;
 * when it is first made, it is handed to the app's messaging service (the service that handles
 * com.google.firebase.MESSAGING_EVENT) through onNewToken.
 */
package com.google.firebase.messaging;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.List;

public class FirebaseMessaging {

    private static final String PREFERENCES = "com.google.firebase.messaging";
    private static final String KEY_TOKEN = "token";

    private static FirebaseMessaging instance;

    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    /** The device's push token, made on first use. */
    public Task<String> getToken() {
        String token;
        boolean made = false;
        synchronized (this) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            token = preferences.getString(KEY_TOKEN, null);
            if (token == null) {
                byte[] random = new byte[32];
                new SecureRandom().nextBytes(random);
                token = Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                preferences.edit().putString(KEY_TOKEN, token).apply();
                made = true;
            }
        }
        if (made) {
            sendNewToken(token);
        }
        // The task is complete before it is returned and never fails; Firebase completes it later
        // from its servers and can fail, for example without a network.
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        source.setResult(token);
        return source.getTask();
    }

    private void sendNewToken(String token) {
        Intent query = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
        if (services.isEmpty()) {
            return;
        }
        Intent intent = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
            .setComponent(new ComponentName(context.getPackageName(), services.get(0).serviceInfo.name))
            .putExtra(FirebaseMessagingService.EXTRA_TOKEN, token);
        context.startService(intent);
    }
}
