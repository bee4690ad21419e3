package com.obrazo.reception.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrazo.reception.Host;
import com.obrazo.reception.R;
import com.obrazo.reception.core.ObrazoCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Job 16: the camera view of an alarm, with the server's commands and presets. */
@RunWith(RobolectricTestRunner.class)
public class CameraCareTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        host.stop();
    }

    /** Logs anna in (all groups) and opens the alarm whose list row shows the name. */
    static Activity alarm(Host host, String name) {
        Activity main = ScreensTest.main(host);
        for (RecyclerView list : Host.views(main.getWindow().getDecorView(), RecyclerView.class)) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                TextView text = row.findViewById(R.id.textViewAlarmName);
                if (list.isShown() && text != null && name.equals(text.getText().toString())) {
                    ScreensTest.drain(host);
                    row.findViewById(R.id.layoutItemAlarm).performClick();
                    Activity screen = host.next(10_000);
                    host.run(2_000);
                    return screen;
                }
            }
        }
        throw new AssertionError("no alarm " + name + " in " + Host.texts(main));
    }

    /** Calls the stand-in server as the app does (form fields) and returns its answer. */
    static String api(Host host, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(host.server.url() + "/ApiV1/").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write((form + "&authtoken=" + ObrazoCore.getInstance().getUserSettings().getAuthToken())
                    .getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void press(Activity screen, String text) {
        for (Button button : Host.views(screen.getWindow().getDecorView(), Button.class)) {
            if (button.isShown() && text.equals(button.getText().toString())) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text + " in " + Host.texts(screen));
    }

    @Test
    public void cameraPlaysTheStreamAndSendsCommandAndPreset() throws Exception {
        Activity alarm = alarm(host, "Elsa Lund");
        RecyclerView details = alarm.findViewById(R.id.alarmDetailsRecyclerView);
        View action = null;
        for (int position = 0; action == null && position < details.getAdapter().getItemCount(); position++) {
            details.scrollToPosition(position);
            host.run(100);
            for (int i = 0; i < details.getChildCount(); i++) {
                View row = details.getChildAt(i);
                if ("Camera".equals(((TextView) row.findViewById(R.id.textViewLabel)).getText().toString())) {
                    action = row.findViewById(R.id.imageButtonAction);
                }
            }
        }
        ScreensTest.drain(host);
        action.performClick();
        Activity camera = host.next(10_000);
        WebView web = camera.findViewById(R.id.webView);
        assertEquals(host.server.url() + "/camera/5.mjpg", shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView loads no page: report the stream's page as started, as the engine does.
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        host.run(500);
        List<String> texts = Host.texts(camera);
        assertTrue(texts.toString(), texts.containsAll(List.of("Room 12", "camera_light", "preset_bed", "preset_door")));

        press(camera, "camera_light");
        host.run(2_000);
        press(camera, camera.getString(R.string.camera_care_move_camera));
        host.run(2_000);
        String log = api(host, "method=alarmformated&alarmid=1001").replaceAll("(?s).*<logview>(.*)</logview>.*", "$1");
        assertTrue(log, log.contains("Camera command camera_light (Anna Berg)"));
        assertTrue(log, log.contains("Camera gotopreset preset_bed (Anna Berg)"));
    }
}
