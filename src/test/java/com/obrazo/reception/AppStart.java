package com.obrazo.reception;

import android.app.Activity;
import android.view.View;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way its host does: the stand-in server on a free local port, then, under
 * Robolectric, the real Application and the launcher activity of the manifest, with the app's
 * server setting pointed at that server. Prints the texts of the screen shown and saves a PNG of it
 * in target/screens. Given -Dapp.user and -Dapp.password (and -Dapp.phone for the app's phone-number
 * prompt), it types them into the login form, presses the login button, waits for the app's own
 * command chain, and prints and saves the screen reached. Run it as the README says:
 * {@code mvn -q test -Dtest=AppStart [-Dapp.user=anna -Dapp.password=anna123 -Dapp.phone=0701234567]}
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private Host host;
    private int shots;

    @Before
    public void startHost() throws Exception {
        host = new Host();
    }

    @After
    public void stopHost() {
        host.stop();
    }

    @Test
    public void start() throws Exception {
        Activity screen = host.launch();
        host.run(2_000);
        show(screen);
        String user = System.getProperty("app.user");
        if (user == null) {
            return;
        }
        Activity reached = host.login(screen, user, System.getProperty("app.password", ""),
                System.getProperty("app.phone"));
        if (reached == null) {
            show(screen);
        }
        while (reached != null) {
            host.run(5_000);
            show(reached);
            // a first login asks for the respondent groups: keep the ones shown and save them
            View save = reached.findViewById(R.id.buttonSave);
            if (save == null || !save.isShown()) {
                break;
            }
            save.performClick();
            reached = host.next(20_000);
        }
    }

    private void show(Activity activity) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : Host.texts(activity)) {
            System.out.println("  " + text);
        }
        File png = new File("target/screens", (++shots) + "-" + activity.getClass().getSimpleName() + ".png");
        Host.save(activity, png);
        System.out.println("  (saved " + png + ")");
    }
}
