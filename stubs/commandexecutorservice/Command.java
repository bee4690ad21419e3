/*
 * Stand-in for the in-house command executor library (package commandexecutorservice) that the
 * app was built against and that cannot be had here. Own code, written from the app's callers.
 */
package commandexecutorservice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of every command. A command is built by CommandExecutorService from the request Intent
 * (action = the command's class name, extras = its parameters), runs doWork on a worker thread
 * and reports once through postResult: 0 success, -1 error, -2 cancelled.
 */
public abstract class Command implements Runnable {

    /*
     * Keys of the command to start after this one succeeds: its class name (String), its
     * parameters (Bundle), and whether a pending identical request is cancelled first (boolean).
     * The executor finds them by their ".extra.NESTED_COMMAND_..." ending, whatever the prefix.
     */
    public static final String EXTRA_NESTED_COMMAND_CLASS = "commandexecutorservice.extra.NESTED_COMMAND_CLASS";
    public static final String EXTRA_NESTED_COMMAND_EXTRAS = "commandexecutorservice.extra.NESTED_COMMAND_EXTRAS";
    public static final String EXTRA_NESTED_COMMAND_CANCEL_THE_SAME_REQUEST = "commandexecutorservice.extra.NESTED_COMMAND_CANCEL_THE_SAME_REQUEST";

    protected final Logger LOG = LoggerFactory.getLogger(getClass());

    private final Context context;
    private final Intent intent;

    private volatile boolean cancelled;
    private volatile Thread worker;
    private volatile boolean resultPosted;
    private volatile ResultSink sink;

    /** Where the executor wants the result; null when the command is run on its own. */
    interface ResultSink {
        void onResult(Command command, int resultCode, Bundle resultData);
    }

    public Command(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    /**
     * The base parameters of a request. Subclasses add their own keys to it.
     */
    public static Bundle prepareParameters() {
        return new Bundle();
    }

    public abstract void doWork();

    /**
     * Runs the command on the calling thread. Without the executor its result goes nowhere.
     */
    @Override
    public void run() {
        doWork();
    }

    public Context getContext() {
        return context;
    }

    public Intent getIntent() {
        return intent;
    }

    /**
     * True once the request was cancelled; long commands check it between steps.
     */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Hands the result to the executor. Only the first result of a run counts; with no executor
     * (run() called directly) nothing happens.
     */
    protected void postResult(int resultCode, Bundle resultData) {
        if (resultPosted) {
            return;
        }
        resultPosted = true;
        ResultSink target = sink;
        if (target != null) {
            target.onResult(this, resultCode, resultData);
        }
    }

    /* ---- used by the executor ---- */

    void attach(ResultSink sink) {
        this.sink = sink;
    }

    boolean isResultPosted() {
        return resultPosted;
    }

    /**
     * Set to the worker thread before doWork and back to null after it; a thread is interrupted
     * only while it is set here.
     */
    synchronized void setWorker(Thread thread) {
        this.worker = thread;
        // a cancel that came before the thread was known still interrupts it
        if (thread != null && cancelled) {
            thread.interrupt();
        }
    }

    /**
     * Marks the command cancelled and interrupts the thread running it.
     */
    synchronized void cancel() {
        cancelled = true;
        if (worker != null) {
            worker.interrupt();
        }
    }
}
