package com.obrazo.reception.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.obrazo.reception.Host;
import com.obrazo.reception.R;
import com.obrazo.reception.api.ObrazoApiClient;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.model.response.AppSetting;
import com.obrazo.reception.ui.activity.MainActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowActivity;

/** Logs in as the app does, hands pushes to the app's messaging service as Firebase does, and reads back. */
public final class Pushes {
    private Pushes() {
    }

    /** Logs anna in through the login screen and saves her respondent groups; returns the main screen. */
    public static Activity login(Host host) {
        Activity screen = host.launch();
        host.run(1_000);
        Activity groups = host.login(screen, "anna", "anna123", "0701234567");
        host.run(2_000);
        groups.findViewById(R.id.buttonSave).performClick();
        Activity main = host.next(10_000);
        host.run(2_000);
        return main;
    }

    /** Accepts the main screen's location disclosure, then allows the system's permission prompt. */
    public static void allowLocation(Host host, Activity main) {
        DialogFragment disclosure = (DialogFragment) ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag(MainActivity.class.getCanonicalName() + ".extras.MESSAGE_DIALOG_ACCESS_LOCATION_PROMINENT_DISCLOSURE");
        ((AlertDialog) disclosure.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(300);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(host.app).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        host.run(1_000);
    }

    /** Delivers a data push whose "message" is the given JSON, as Firebase hands it to the app. */
    public static void push(Host host, String json) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT")
                .setClassName(host.app, SkyresponseFirebaseListenerService.class.getName())
                .putExtra("google.message_id", "m" + System.nanoTime())
                .putExtra("message", json);
        host.app.startService(intent);
        host.run(3_000);
    }

    /** Stores the given app settings (key, value, ...) the way the app stores the server's. */
    public static void settings(String... keyValues) throws Exception {
        ArrayList<AppSetting> list = new ArrayList<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            list.add(ObrazoApiClient.getSerializer().read(AppSetting.class, "<appsetting><key>" + keyValues[i]
                    + "</key><defaultvalue>" + keyValues[i + 1] + "</defaultvalue></appsetting>"));
        }
        ObrazoCore.getInstance().getUserSettings().saveAppSettings(list);
    }

    /** Title|text of each notification showing. */
    public static List<String> notificationTitles(Context context) {
        List<String> titles = new ArrayList<>();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)) + "|"
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return titles;
    }

    /** What the stand-in server answers to an ApiV1 call with the app's token. */
    public static String call(Host host, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(host.server.url() + "/ApiV1").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write((form + "&authtoken=" + ObrazoCore.getInstance().getUserSettings().getAuthToken())
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
