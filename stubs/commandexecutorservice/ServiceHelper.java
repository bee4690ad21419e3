/*
 * Stand-in for the in-house command executor library (package commandexecutorservice) that the
 * app was built against and that cannot be had here. Own code, written from the app's callers.
 */
package commandexecutorservice;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The app's side of the executor. getRequest turns a command class name and its parameters into a
 * request Intent (action = class name, extras = parameters), gives it an id, keeps it pending and
 * starts CommandExecutorService with it. Every result reaches every listener on the Handler's
 * thread as (requestId, request Intent, resultCode, resultData, nestedRequestId); resultCode is 0
 * success, -1 error, -2 cancelled; nestedRequestId is the id of the command started after a
 * success (the request's NESTED_COMMAND_CLASS extra), or -1.
 */
public class ServiceHelper {

    public interface OnServiceResultListener {
        void onServiceResult(long requestId, Intent requestIntent, int resultCode, Bundle resultData, long nestedRequestId);
    }

    /** Request id inside the request Intent; left out when requests are compared. */
    static final String EXTRA_REQUEST_ID = "commandexecutorservice.extra.REQUEST_ID";

    /* The commands write the nested-command keys with a fixed prefix; they are found by suffix. */
    private static final String NESTED_CLASS = ".extra.NESTED_COMMAND_CLASS";
    private static final String NESTED_EXTRAS = ".extra.NESTED_COMMAND_EXTRAS";
    private static final String NESTED_CANCEL_SAME = ".extra.NESTED_COMMAND_CANCEL_THE_SAME_REQUEST";

    private static final long NO_REQUEST = -1;

    private static final AtomicLong NEXT_REQUEST_ID = new AtomicLong(1);
    /** Which helper a pending request belongs to, so the service can report back to it. */
    private static final Map<Long, ServiceHelper> OWNERS = new ConcurrentHashMap<>();

    private final Context context;
    private final Handler handler;
    private final Object lock = new Object();
    private final Map<Long, Intent> pending = new LinkedHashMap<>();
    private final Map<Long, Command> running = new HashMap<>();
    private final List<OnServiceResultListener> listeners = new CopyOnWriteArrayList<>();

    public ServiceHelper(Context context, Handler handler) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.handler = handler;
    }

    public void addListener(OnServiceResultListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnServiceResultListener listener) {
        listeners.remove(listener);
    }

    /**
     * Same as getRequest(cls, base parameters, false, true).
     */
    public long getRequest(String commandClassName) {
        return getRequest(commandClassName, Command.prepareParameters(), false, true);
    }

    /**
     * Same as getRequest(cls, params, false, true): an identical pending request is reused.
     */
    public long getRequest(String commandClassName, Bundle params) {
        return getRequest(commandClassName, params, false, true);
    }

    public long getRequest(String commandClassName, boolean cancelTheSameRequest, boolean reuseTheSameRequest) {
        return getRequest(commandClassName, Command.prepareParameters(), cancelTheSameRequest, reuseTheSameRequest);
    }

    /**
     * Starts a command and returns its request id. When a pending request has the same class and
     * parameters: with reuseTheSameRequest its id is returned and nothing new starts; otherwise,
     * with cancelTheSameRequest it is cancelled first. With both false the command always runs.
     *
     * @throws IllegalStateException when the service cannot be started (e.g. from the background)
     */
    public long getRequest(String commandClassName, Bundle params, boolean cancelTheSameRequest, boolean reuseTheSameRequest) {
        Intent intent = prepareIntent(commandClassName, params, 0L, CommandExecutorService.class);
        long requestId;
        synchronized (lock) {
            List<Long> same = findSame(intent);
            if (!same.isEmpty() && reuseTheSameRequest) {
                return same.get(0);
            }
            if (cancelTheSameRequest) {
                for (Long id : same) {
                    cancelLocked(id);
                }
            }
            requestId = addPendingLocked(intent);
        }
        ComponentName started;
        try {
            started = context.startService(intent);
        } catch (RuntimeException e) {
            dropPending(requestId);
            throw e;
        }
        if (started == null) {
            dropPending(requestId);
            throw new IllegalStateException("CommandExecutorService is not declared in the manifest");
        }
        return requestId;
    }

    /**
     * The request Intent for a command, as getRequest builds it. A requestId of 0 adds no id.
     */
    public Intent prepareIntent(String commandClassName, Bundle params, long requestId, Class<? extends Service> service) {
        Intent intent = new Intent(context, service);
        intent.setAction(commandClassName);
        if (params != null) {
            intent.putExtras(params);
        }
        if (requestId != 0) {
            intent.putExtra(EXTRA_REQUEST_ID, requestId);
        }
        return intent;
    }

    public boolean isPending(long requestId) {
        synchronized (lock) {
            return pending.containsKey(requestId);
        }
    }

    /**
     * The Intent of a pending request, or null when it is not pending.
     */
    public Intent getIntent(long requestId) {
        synchronized (lock) {
            return pending.get(requestId);
        }
    }

    /**
     * The id of a pending request with the same command class and parameters, or null.
     */
    public Long getPendingRequestWithTheSameParameters(Intent intent) {
        synchronized (lock) {
            List<Long> same = findSame(intent);
            return same.isEmpty() ? null : same.get(0);
        }
    }

    public Collection<Long> getPendingRequestsWithTheSameAction(String commandClassName) {
        List<Long> ids = new ArrayList<>();
        synchronized (lock) {
            for (Map.Entry<Long, Intent> entry : pending.entrySet()) {
                if (commandClassName != null && commandClassName.equals(entry.getValue().getAction())) {
                    ids.add(entry.getKey());
                }
            }
        }
        return ids;
    }

    /**
     * Cancels a pending request. One that has not started yet ends at once with -2; a running one
     * is marked cancelled and its thread interrupted, and ends with the result it then posts.
     */
    public void cancelRequest(long requestId) {
        synchronized (lock) {
            cancelLocked(requestId);
        }
    }

    /* ---------------- used by CommandExecutorService ---------------- */

    static ServiceHelper ownerOf(long requestId) {
        return OWNERS.get(requestId);
    }

    Context getContext() {
        return context;
    }

    /**
     * Called on the worker thread before doWork. False when the request is no longer pending
     * (cancelled before it started).
     */
    boolean begin(long requestId, Command command) {
        synchronized (lock) {
            if (!pending.containsKey(requestId)) {
                return false;
            }
            running.put(requestId, command);
            return true;
        }
    }

    /**
     * Ends a request with its result: it leaves the pending list, the nested command (if any and
     * the result is a success) is registered and started, and the listeners are told.
     */
    void finish(long requestId, int resultCode, Bundle resultData) {
        Intent intent;
        Intent nestedIntent = null;
        long nestedRequestId = NO_REQUEST;
        synchronized (lock) {
            intent = pending.remove(requestId);
            Command command = running.remove(requestId);
            OWNERS.remove(requestId);
            if (intent == null) {
                return;
            }
            boolean cancelled = command != null && command.isCancelled();
            Bundle extras = intent.getExtras();
            Object nestedClass = extras == null ? null : findBySuffix(extras, NESTED_CLASS);
            if (resultCode == 0 && !cancelled && nestedClass instanceof String && !((String) nestedClass).isEmpty()) {
                Object nestedExtras = findBySuffix(extras, NESTED_EXTRAS);
                nestedIntent = prepareIntent((String) nestedClass,
                        nestedExtras instanceof Bundle ? (Bundle) nestedExtras : Command.prepareParameters(),
                        0L, CommandExecutorService.class);
                if (Boolean.TRUE.equals(findBySuffix(extras, NESTED_CANCEL_SAME))) {
                    for (Long id : findSame(nestedIntent)) {
                        cancelLocked(id);
                    }
                }
                nestedRequestId = addPendingLocked(nestedIntent);
            }
        }
        deliver(requestId, intent, resultCode, resultData, nestedRequestId);
        if (nestedIntent != null) {
            CommandExecutorService.execute(context, this, nestedRequestId, nestedIntent);
        }
    }

    /* ---------------- internals ---------------- */

    private long addPendingLocked(Intent intent) {
        long requestId = NEXT_REQUEST_ID.getAndIncrement();
        intent.putExtra(EXTRA_REQUEST_ID, requestId);
        pending.put(requestId, intent);
        OWNERS.put(requestId, this);
        return requestId;
    }

    private void dropPending(long requestId) {
        synchronized (lock) {
            pending.remove(requestId);
            OWNERS.remove(requestId);
        }
    }

    private void cancelLocked(long requestId) {
        Intent intent = pending.get(requestId);
        if (intent == null) {
            return;
        }
        Command command = running.get(requestId);
        if (command != null) {
            command.cancel();
        } else {
            pending.remove(requestId);
            OWNERS.remove(requestId);
            deliver(requestId, intent, -2, null, NO_REQUEST);
        }
    }

    private void deliver(final long requestId, final Intent intent, final int resultCode, final Bundle resultData,
                         final long nestedRequestId) {
        handler.post(() -> {
            for (OnServiceResultListener listener : listeners) {
                listener.onServiceResult(requestId, intent, resultCode, resultData, nestedRequestId);
            }
        });
    }

    private List<Long> findSame(Intent intent) {
        List<Long> ids = new ArrayList<>();
        if (intent == null) {
            return ids;
        }
        Bundle extras = intent.getExtras();
        for (Map.Entry<Long, Intent> entry : pending.entrySet()) {
            Intent other = entry.getValue();
            Command command = running.get(entry.getKey());
            if (command != null && command.isCancelled()) {
                // cancelled and only finishing: neither reused nor cancelled again
                continue;
            }
            if (intent.getAction() != null && intent.getAction().equals(other.getAction())
                    && bundlesEqual(extras, other.getExtras())) {
                ids.add(entry.getKey());
            }
        }
        return ids;
    }

    private static Object findBySuffix(Bundle extras, String suffix) {
        for (String key : extras.keySet()) {
            if (key.endsWith(suffix)) {
                return extras.get(key);
            }
        }
        return null;
    }

    private static Set<String> keysOf(Bundle bundle) {
        Set<String> keys = new HashSet<>();
        if (bundle != null) {
            keys.addAll(bundle.keySet());
        }
        keys.remove(EXTRA_REQUEST_ID);
        return keys;
    }

    private static boolean bundlesEqual(Bundle a, Bundle b) {
        Set<String> keys = keysOf(a);
        if (!keys.equals(keysOf(b))) {
            return false;
        }
        for (String key : keys) {
            if (!valuesEqual(a.get(key), b.get(key))) {
                return false;
            }
        }
        return true;
    }

    private static boolean valuesEqual(Object x, Object y) {
        if (x == y) {
            return true;
        }
        if (x == null || y == null) {
            return false;
        }
        if (x instanceof Bundle && y instanceof Bundle) {
            return bundlesEqual((Bundle) x, (Bundle) y);
        }
        if (x.getClass().isArray() && y.getClass().isArray()) {
            return Arrays.deepEquals(new Object[]{x}, new Object[]{y});
        }
        return x.equals(y);
    }
}
