package com.obrazo.reception;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Steps of the login screens as a person takes them, shared by the login tests. */
final class LoginFlow {
    private LoginFlow() {
    }

    /** Types the user name and presses Log in, then answers the screen as {@link #follow} does. */
    static Activity signIn(Host host, Activity screen, String user, String password, String phone, String code) {
        ((EditText) screen.findViewById(R.id.editUsername)).setText(user);
        screen.findViewById(R.id.buttonLogin).performClick();
        return follow(host, screen, password, phone, code, false);
    }

    /**
     * Answers what the login screen asks: the password when its field appears (null keeps what the
     * field holds) and Log in, the phone number
     * or the two-factor code in their dialogs. Returns the activity the app opens, or null when
     * the screen stops at a dialog without input, opens its web sign-in (when stopAtWeb), or nothing
     * comes in time.
     */
    static Activity follow(Host host, Activity screen, String password, String phone, String code, boolean stopAtWeb) {
        EditText passwordField = screen.findViewById(R.id.editPassword);
        boolean passwordSent = passwordField.isShown();
        Dialog answered = null;
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            Activity next = host.next(100);
            if (next != null) {
                return next;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing() && dialog != answered) {
                List<EditText> inputs = Host.views(dialog.getWindow().getDecorView(), EditText.class);
                boolean codeDialog = dialogTexts(dialog).contains(screen.getString(R.string.two_factor_authentication_title));
                String value = codeDialog ? code : phone;
                if (inputs.isEmpty() || value == null) {
                    return null;
                }
                inputs.get(0).setText(value);
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                answered = dialog;
            } else if (!passwordSent && passwordField.isShown()) {
                if (password != null) {
                    passwordField.setText(password);
                }
                screen.findViewById(R.id.buttonLogin).performClick();
                passwordSent = true;
            } else if (stopAtWeb && screen.findViewById(R.id.webViewContainer).isShown()) {
                return null;
            }
        }
        return null;
    }

    /** From a first start through login and the group screen's Save to the main screen. */
    static Activity toMain(Host host, String user, String password, String phone) {
        Activity groups = signIn(host, host.launch(), user, password, phone, null);
        settle(host, 1_500);
        groups.findViewById(R.id.buttonSave).performClick();
        Activity main = host.next(10_000);
        host.run(2_000);
        return main;
    }

    /** Runs the host, then drops the activity starts left pending, so the next screen seen is one a later step starts. */
    static void settle(Host host, long millis) {
        host.run(millis);
        while (shadowOf(host.app).getNextStartedActivity() != null) {
            // dropped
        }
    }

    static List<String> dialogTexts(Dialog dialog) {
        List<String> texts = new java.util.ArrayList<>();
        for (TextView view : Host.views(dialog.getWindow().getDecorView(), TextView.class)) {
            if (view.isShown()) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /** Checks or unchecks the row of the group screen's list that shows the given text. */
    static void tick(Activity groups, String description, boolean checked) {
        ListView list = groups.findViewById(R.id.groupsListView);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getAdapter().getView(i, null, list) instanceof TextView
                    && ((TextView) list.getAdapter().getView(i, null, list)).getText().toString().equals(description)
                    && list.isItemChecked(i) != checked) {
                list.performItemClick((View) null, i, list.getItemIdAtPosition(i));
            }
        }
    }

    /** A call to the stand-in server's API, as another client makes it; returns the XML answered. */
    static String api(Host host, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(host.server.url() + "/ApiV1").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        return body.toString(StandardCharsets.UTF_8);
    }
}
