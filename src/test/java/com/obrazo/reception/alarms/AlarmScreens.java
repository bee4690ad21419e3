package com.obrazo.reception.alarms;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.obrazo.reception.Host;
import com.obrazo.reception.R;
import com.obrazo.reception.ui.activity.MainActivity;

import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Shared steps of the alarm tests: the way to the alarm list, its rows, and the server's word. */
final class AlarmScreens {
    private AlarmScreens() {
    }

    /** Logs anna in and saves her group on the group screen; returns the main screen. */
    static Activity loginToList(Host host) {
        return loginToList(host, "anna", "anna123", "0701234567");
    }

    /**
     * Logs in (the last argument answers the app's phone or two-factor prompt), ticks Ward A on
     * the group screen, saves, and returns the main screen with its alarms loaded.
     */
    static Activity loginToList(Host host, String user, String password, String prompt) {
        Activity groups = host.login(host.launch(), user, password, prompt);
        host.run(1_000);
        ListView list = groups.findViewById(R.id.groupsListView);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().contains("Ward A")) {
                list.setItemChecked(i, true);
            }
        }
        groups.findViewById(R.id.buttonSave).performClick();
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            Activity next = host.next(500);
            if (next instanceof MainActivity) {
                host.run(2_000);
                return next;
            }
        }
        throw new AssertionError("no alarm list after saving the groups");
    }

    /** The names on the rows of the n-th alarm list shown (0: the first tab). */
    static List<String> names(Activity activity, int n) {
        List<String> names = new ArrayList<>();
        RecyclerView list = lists(activity).get(n);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.textViewAlarmName);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    static List<RecyclerView> lists(Activity activity) {
        List<RecyclerView> lists = new ArrayList<>();
        for (RecyclerView view : Host.views(activity.getWindow().getDecorView(), RecyclerView.class)) {
            if (view.getId() == R.id.itemsRecyclerView) {
                lists.add(view);
            }
        }
        return lists;
    }

    /** Opens the alarm whose row in the first list shows the given name; returns its screen. */
    static Activity open(Host host, Activity activity, String name) {
        return open(host, activity, name, 0);
    }

    /** Opens the alarm whose row in the n-th list shows the given name; returns its screen. */
    static Activity open(Host host, Activity activity, String name, int n) {
        RecyclerView list = lists(activity).get(n);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.textViewAlarmName);
            if (text != null && name.equals(text.getText().toString())) {
                row.findViewById(R.id.layoutItemAlarm).performClick();
                Activity screen = host.next(10_000);
                host.run(2_000);
                return screen;
            }
        }
        throw new AssertionError("no row " + name + " in " + names(activity, n));
    }

    /** Presses the action button of the alarm detail row with the given label. */
    static void pressRow(Host host, Activity screen, String label) {
        RecyclerView details = screen.findViewById(R.id.alarmDetailsRecyclerView);
        for (int position = 0; position < details.getAdapter().getItemCount(); position++) {
            details.scrollToPosition(position);
            host.run(100);
            for (int i = 0; i < details.getChildCount(); i++) {
                View row = details.getChildAt(i);
                if (label.equals(((TextView) row.findViewById(R.id.textViewLabel)).getText().toString())) {
                    row.findViewById(R.id.imageButtonAction).performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no detail row " + label);
    }

    /** Presses the button with the given text on the screen. */
    static void press(Activity screen, String text) {
        for (TextView view : Host.views(screen.getWindow().getDecorView(), TextView.class)) {
            if (view.isShown() && text.equals(view.getText().toString())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text + " in " + Host.texts(screen));
    }

    /** Types into the latest input dialog and presses its positive button. */
    static void answerDialog(String input) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Host.views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(input);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Calls the stand-in server as another client would (form fields, URL-encoded). */
    static String api(Host host, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(host.server.url() + "/ApiV1/").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Bo's session on the server, as his own phone would open it. */
    static String boToken(Host host) throws Exception {
        return api(host, "method=logintoken&userid=bo&password=bo123&devicetoken=4711").replaceAll("(?s).*<token>(.*)</token>.*", "$1");
    }

    /** The alarm as the server now sends it to anna's session (her token from the app). */
    static String alarmOnServer(Host host, String alarmId) throws Exception {
        String token = com.obrazo.reception.core.ObrazoCore.getInstance().getUserSettings().getAuthToken();
        return api(host, "method=alarmformated&alarmid=" + alarmId + "&authtoken=" + token);
    }
}
