package com.obrazo.reception.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.obrazo.reception.Host;
import com.obrazo.reception.ui.activity.CameraCareActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 14 and 15: the user notes reached from the details, and the other detail rows' actions. */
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

        AlarmScreens.pressRow(host, alarm, "Notes");
        host.run(1_000);
        AlarmScreens.answerDialog("Needs glasses");
        host.run(3_000);

        List<String> texts = Host.texts(alarm);
        assertTrue(texts.toString(), texts.contains("Uses a walker."));
        assertTrue(texts.toString(), texts.contains("Needs glasses"));
    }

    @Test
    public void phoneAndLinkRows() throws Exception {
        shadowOf(host.app).grantPermissions(Manifest.permission.CALL_PHONE);
        Activity alarm = AlarmScreens.open(host, AlarmScreens.loginToList(host), "Karl Ek");

        AlarmScreens.pressRow(host, alarm, "Phone");
        host.run(1_000);
        AlarmScreens.pressRow(host, alarm, "Care plan");
        host.run(1_000);

        List<String> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(host.app).getNextStartedActivity()) != null) {
            started.add(intent.getAction() + " " + intent.getData());
        }
        assertTrue(started.toString(), started.contains(Intent.ACTION_CALL + " tel:+15550202"));
        assertTrue(started.toString(), started.contains(Intent.ACTION_VIEW + " " + host.server.url() + "/careplan"));
        assertTrue(AlarmScreens.alarmOnServer(host, "1002").contains("Registered call"));
    }

    @Test
    public void cameraRowOpensTheCamera() {
        Activity alarm = AlarmScreens.open(host, AlarmScreens.loginToList(host), "Elsa Lund");

        AlarmScreens.pressRow(host, alarm, "Camera");
        Activity camera = host.next(5_000);

        assertEquals(CameraCareActivity.class, camera.getClass());
    }
}
