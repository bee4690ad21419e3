package com.obrazo.reception.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.obrazo.reception.ui.activity.LockScreenActivity;

/**
 * Idle timer of the Room mode: when nothing touches the screen for the timeout, the lock screen
 * is opened. Each touch starts the timeout again.
 */
public class LockHelper {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Activity activity;
	private long timeoutMs;
	private final Runnable lockRunnable = () -> {
		if (activity != null && !activity.isFinishing()) {
			LockScreenActivity.start(activity);
		}
	};

	public LockHelper() {
	}

	public void start(Activity activity, long timeoutMs) {
		this.activity = activity;
		this.timeoutMs = timeoutMs;
		handler.removeCallbacks(lockRunnable);
		handler.postDelayed(lockRunnable, timeoutMs);
	}

	public void stop() {
		handler.removeCallbacks(lockRunnable);
		activity = null;
	}

	/**
	 * Restarts the timeout; does nothing while the timer is stopped.
	 */
	public void touch() {
		if (activity != null) {
			handler.removeCallbacks(lockRunnable);
			handler.postDelayed(lockRunnable, timeoutMs);
		}
	}
}
