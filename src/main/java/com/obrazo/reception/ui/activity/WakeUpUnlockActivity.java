package com.obrazo.reception.ui.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.obrazo.reception.log.ObrazoLogger;

/**
 * Wakes the display for the automatic display mode: it turns the screen on over the lock screen,
 * asks to dismiss the keyguard and, once shown, closes, uncovering the app's screen below it. It
 * needs nothing of AppCompat, so it is a plain Activity.
 */
public class WakeUpUnlockActivity extends Activity {

	private final ObrazoLogger LOG = ObrazoLogger.getLogger(WakeUpUnlockActivity.class);

	public static void startSelf(Context context) {
		Intent intent = new Intent(context, WakeUpUnlockActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LOG.trace("onCreate");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			setShowWhenLocked(true);
			setTurnScreenOn(true);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			if (keyguardManager != null) {
				keyguardManager.requestDismissKeyguard(this, null);
			}
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Once shown, the screen is on; closing uncovers the app.
		getWindow().getDecorView().post(this::finish);
	}
}
