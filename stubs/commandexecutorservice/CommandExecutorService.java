/*
 * Stand-in for the in-house command executor library (package commandexecutorservice) that the
 * app was built against and that cannot be had here. Own code, written from the app's callers.
 */
package commandexecutorservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the requests that ServiceHelper starts it with. For each one it builds the command named
 * by the Intent's action through its (Context, Intent) constructor and runs doWork on a worker
 * thread; several commands run at once (they keep each other apart with their own locks). The
 * service stops itself when no command is left. A nested command is run here directly, without
 * another start of the service.
 *
 * Under Robolectric, startService only records the Intent: a test hands each recorded Intent to
 * the service (Robolectric.buildService(CommandExecutorService.class, intent).create()
 * .startCommand(0, 1)) and then idles the main looper, where the results arrive.
 */
public class CommandExecutorService extends Service {

    /** Turns on the executor's own trace lines (set from the extended-logs setting). */
    public static boolean LOG_ENABLED = false;

    private static final Logger LOG = LoggerFactory.getLogger(CommandExecutorService.class);

    private static final AtomicInteger THREAD_NUMBER = new AtomicInteger();
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "command-" + THREAD_NUMBER.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });
    private static final AtomicInteger ACTIVE = new AtomicInteger();

    private static volatile CommandExecutorService instance;
    private volatile int lastStartId;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        long requestId = intent == null ? 0 : intent.getLongExtra(ServiceHelper.EXTRA_REQUEST_ID, 0);
        ServiceHelper helper = ServiceHelper.ownerOf(requestId);
        // the helper's own Intent is used, so the command sees the extras as they were put
        Intent request = helper == null ? null : helper.getIntent(requestId);
        if (request == null) {
            trace("request " + requestId + " is no longer pending");
            stopWhenIdle();
        } else {
            execute(getApplicationContext(), helper, requestId, request);
        }
        return START_NOT_STICKY;
    }

    /**
     * Queues one request on the worker threads.
     */
    static void execute(final Context context, final ServiceHelper helper, final long requestId, final Intent request) {
        ACTIVE.incrementAndGet();
        WORKERS.execute(() -> {
            try {
                run(context, helper, requestId, request);
            } finally {
                if (ACTIVE.decrementAndGet() == 0) {
                    stopWhenIdle();
                }
            }
        });
    }

    private static void run(Context context, final ServiceHelper helper, final long requestId, Intent request) {
        Command command;
        try {
            Class<?> commandClass = Class.forName(request.getAction(), true, context.getClassLoader());
            command = (Command) commandClass.getConstructor(Context.class, Intent.class).newInstance(context, request);
        } catch (Throwable t) {
            LOG.warn("cannot build command " + request.getAction(), t);
            helper.finish(requestId, -1, null);
            return;
        }
        command.attach((c, resultCode, resultData) -> {
            trace("result " + resultCode + " of " + request.getAction() + " (" + requestId + ")");
            helper.finish(requestId, resultCode, resultData);
        });
        if (!helper.begin(requestId, command)) {
            trace("request " + requestId + " was cancelled before it started");
            return;
        }
        trace("start " + request.getAction() + " (" + requestId + ") on " + Thread.currentThread().getName());
        command.setWorker(Thread.currentThread());
        try {
            command.doWork();
        } catch (Throwable t) {
            LOG.warn("command " + request.getAction() + " failed", t);
            command.postResult(-1, null);
        } finally {
            command.setWorker(null);
            // an interrupt meant for this command must not reach the next one on this thread
            Thread.interrupted();
            // a command that ends without a result still ends its request
            command.postResult(command.isCancelled() ? -2 : 0, null);
        }
    }

    private static void stopWhenIdle() {
        new Handler(Looper.getMainLooper()).post(() -> {
            CommandExecutorService service = instance;
            if (service != null && ACTIVE.get() == 0) {
                service.stopSelf(service.lastStartId);
            }
        });
    }

    private static void trace(String message) {
        if (LOG_ENABLED) {
            LOG.trace(message);
        }
    }
}
