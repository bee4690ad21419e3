/*
 * Logs in, opens an alarm's details through the AlarmScreens helpers, and checks what the detail
 * rows do. One test lists and adds user notes through a dialog. Another checks that the phone and
 * link rows start call and view intents and register the call on the server. The camera row is
 * covered in three cases: its view, a stream that keeps failing, and a camera without a stream
 * path. Robolectric's WebView loads no page, so the tests call the app's WebViewClient themselves
 * for the events the engine would report.
 */
package com.obrazo.reception.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.obrazo.reception.Host;
import com.obrazo.reception.R;
import com.obrazo.reception.model.response.CameraCare;
import com.obrazo.reception.ui.activity.CameraCareActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 14-16: the user notes reached from the details, the other detail rows' actions, and the camera view. */
@RunWith(RobolectricTestRunner.class)
public class AlarmDetailRowsTest {
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void userNotesListAndAdd() {
        Activity alarm = AlarmScreens.open(host, AlarmScreens.loginToList(host), "Elsa Lund");

        // The Notes row shows the notes; the dialog that follows is answered with the new note's
        // text.
        AlarmScreens.pressRow(host, alarm, "Notes");
        host.run(1_000);
        AlarmScreens.answerDialog("Needs glasses");
        // Gives the app time to save the note and show the list again.
        host.run(3_000);

        List<String> texts = Host.texts(alarm);
        // The note that was already there and the one just added must both be shown.
        assertTrue(texts.toString(), texts.contains("Uses a walker."));
        assertTrue(texts.toString(), texts.contains("Needs glasses"));
    }

    @Test
    public void phoneAndLinkRows() throws Exception {
        // Granted up front so the call does not depend on a permission request.
        shadowOf(host.app).grantPermissions(Manifest.permission.CALL_PHONE);
        Activity alarm = AlarmScreens.open(host, AlarmScreens.loginToList(host), "Karl Ek");

        AlarmScreens.pressRow(host, alarm, "Phone");
        host.run(1_000);
        AlarmScreens.pressRow(host, alarm, "Care plan");
        host.run(1_000);

        // Started activities are drained here rather than through host.next, which would try to
        // open them; each is kept as its action and data.
        List<String> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(host.app).getNextStartedActivity()) != null) {
            started.add(intent.getAction() + " " + intent.getData());
        }
        assertTrue(started.toString(), started.contains(Intent.ACTION_CALL + " tel:+15550202"));
        assertTrue(started.toString(), started.contains(Intent.ACTION_VIEW + " " + host.server.url() + "/careplan"));
        // Pressing the phone row must also register the call on the server's alarm.
        assertTrue(AlarmScreens.alarmOnServer(host, "1002").contains("Registered call"));
    }

    /** Job 16: the camera row opens the camera view, whose command and preset reach the server. */
    @Test
    public void cameraViewPlaysTheStreamAndSendsCommandAndPreset() throws Exception {
        Activity alarm = AlarmScreens.open(host, AlarmScreens.loginToList(host), "Elsa Lund");

        AlarmScreens.pressRow(host, alarm, "Camera");
        // The camera row starts its own activity, which host.next opens.
        Activity camera = host.next(10_000);
        assertEquals(CameraCareActivity.class, camera.getClass());
        WebView web = camera.findViewById(R.id.webView);
        // The stream URL is built on the host's server URL.
        assertEquals(host.server.url() + "/camera/5.mjpg", shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView loads no page: report the stream's page as started, as the engine does.
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        // Lets the main thread handle the page start before the texts are read.
        host.run(500);
        List<String> texts = Host.texts(camera);
        // The title, the command button's label and both presets must be shown.
        assertTrue(texts.toString(), texts.containsAll(List.of("Room 12", "camera_light", "preset_bed", "preset_door")));

        // The command button is pressed first, then the move button, which sends the preset.
        AlarmScreens.press(camera, "camera_light");
        host.run(2_000);
        AlarmScreens.press(camera, camera.getString(R.string.camera_care_move_camera));
        host.run(2_000);
        String onServer = AlarmScreens.alarmOnServer(host, "1001");
        // The server's record of the alarm names each camera action and the logged-in user.
        assertTrue(onServer, onServer.contains("Camera command camera_light (Anna Berg)"));
        assertTrue(onServer, onServer.contains("Camera gotopreset preset_bed (Anna Berg)"));
    }

    /** Job 16: a stream that keeps failing is retried as often as the camera allows, then given up. */
    @Test
    public void cameraViewGivesUpAStreamThatKeepsFailing() {
        Activity alarm = AlarmScreens.open(host, AlarmScreens.loginToList(host), "Elsa Lund");
        AlarmScreens.pressRow(host, alarm, "Camera");
        Activity camera = host.next(10_000);
        WebView web = camera.findViewById(R.id.webView);
        // The camera allows 3 retries, each after its 10 s timeout: the fifth failed load is the last.
        for (int i = 0; i < 5; i++) {
            // Each round reports a start and then a 503 failure for the same URL.
            shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
            shadowOf(web).getWebViewClient().onReceivedHttpError(web, null,
                    new WebResourceResponse("text/plain", "UTF-8", 503, "Unavailable", null, null));
            // Moves the main looper's clock past the 10 s timeout, so the next retry fires.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        }
        List<String> texts = Host.texts(camera);
        // After the last retry the view shows the stream error message.
        assertTrue(texts.toString(), texts.contains(camera.getString(R.string.camera_care_mjpeg_error_stream)));
    }

    /** Job 16: a camera without any stream path still opens its view, and closes. */
    @Test
    public void cameraViewWithoutStreamPath() {
        Activity alarm = AlarmScreens.open(host, AlarmScreens.loginToList(host), "Elsa Lund");
        // A CameraCare with only a title and permission has no stream path at all.
        CameraCare cameraCare = new CameraCare();
        cameraCare.setTitle("Room 12");
        cameraCare.setViewingPermitted(true);
        // Started directly, since no detail row offers such a camera.
        CameraCareActivity.startSelf(alarm, cameraCare, "1001", R.style.AppTheme_Alarm);
        Activity camera = host.next(10_000);
        assertTrue(Host.texts(camera).contains("Room 12"));
        // finish() alone only marks the activity; Host destroys finishing activities on its next
        // step, inside run.
        camera.finish();
        host.run(500);
        assertTrue(camera.isDestroyed());
    }
}
