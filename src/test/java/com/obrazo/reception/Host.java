package com.obrazo.reception;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.RuntimeEnvironment;

import com.obrazo.reception.api.ObrazoApiClient;
import com.obrazo.reception.core.ObrazoCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Does under Robolectric what Android does for the app: it runs the services and opens the
 * activities the app starts, and lets the main thread handle what the app's worker threads post.
 * The stand-in server runs in the same JVM, and the app's server setting points at it.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public final StubServer server;
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private int startId;

    public Host() throws Exception {
        server = new StubServer(new File("target/stub-uploads"));
        ObrazoCore.getInstance().getUserSettings().setServerUrl(server.start(0));
        ObrazoApiClient.needRebuildApiClient();
    }

    public void stop() {
        server.stop();
    }

    /** Runs the host for a while: main-thread messages, and the services the app starts. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
            sleep();
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Runs the host until the app starts activities, then opens them as Android stacks them and
     * returns the top one; null if none comes in time.
     */
    public Activity next(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
            Activity top = openStarted();
            if (top != null) {
                return top;
            }
            sleep();
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Opens the activities the app has started, in order; returns the last one (the top), or null. */
    private Activity openStarted() {
        Activity top = null;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) {
                top = open(intent);
            }
        }
        return top;
    }

    /** Opens the launcher activity of the manifest. */
    public Activity launch() {
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Logs in through the login screen as a person does: the user name first, then the password
     * when the app asks for it, then the phone number when the app prompts for it. Returns the
     * activity the app opens, or null when it stays on the login screen (its texts then tell why).
     */
    public Activity login(Activity screen, String user, String password, String phone) {
        ((EditText) screen.findViewById(R.id.editUsername)).setText(user);
        EditText passwordField = screen.findViewById(R.id.editPassword);
        if (passwordField.isShown()) {
            passwordField.setText(password);
        }
        screen.findViewById(R.id.buttonLogin).performClick();
        long end = System.currentTimeMillis() + 20_000;
        do {
            step();
            Activity top = openStarted();
            if (top != null) {
                return top;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                List<EditText> inputs = views(dialog.getWindow().getDecorView(), EditText.class);
                if (inputs.isEmpty() || phone == null) {
                    return null;
                }
                inputs.get(0).setText(phone);
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            } else if (passwordField.isShown() && passwordField.getText().length() == 0) {
                passwordField.setText(password);
                screen.findViewById(R.id.buttonLogin).performClick();
            }
            sleep();
        } while (System.currentTimeMillis() < end);
        return null;
    }

    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) {
        try {
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            activities.add(controller);
            step();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void step() {
        shadowOf(Looper.getMainLooper()).idle();
        // Finished activities are destroyed, as Android does, so they hear no more results.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            if (controller.get().isFinishing()) {
                activities.remove(controller);
                controller.pause().stop().destroy();
            }
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            try {
                Class<? extends Service> type =
                        (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                ServiceController<? extends Service> controller = services.get(type);
                if (controller == null) {
                    controller = Robolectric.buildService(type, intent).create();
                    services.put(type, controller);
                }
                controller.withIntent(intent).startCommand(0, ++startId);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The texts shown on the activity's window and on the latest dialog still showing. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    public static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(views(group.getChildAt(i), type));
            }
        }
        return found;
    }

    /** Draws the activity's window at phone size into a PNG. */
    public static void save(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
