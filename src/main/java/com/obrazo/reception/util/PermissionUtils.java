package com.obrazo.reception.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.obrazo.reception.R;
import com.obrazo.reception.log.ObrazoLogger;
import com.obrazo.reception.ui.dialog.MessageDialogFragment;

/**
 * Permission flows that go through the system settings screens.
 */
public final class PermissionUtils {

	private static final String TAG_DRAW_OVERLAY_DIALOG = PermissionUtils.class.getName() + ".TAG_DRAW_OVERLAY_DIALOG";

	private PermissionUtils() {
	}

	/**
	 * True when the app may draw over other apps (always below Android 6).
	 */
	public static boolean hasDrawOverlayPermission(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.canDrawOverlays(context);
		}
		return true;
	}

	/**
	 * Explains that drawing over other apps is needed; the positive button opens the system screen
	 * that grants it. The explanation is shown once at a time.
	 */
	public static void handleDrawOverlayPermissionDenied(Activity activity) {
		if (!(activity instanceof FragmentActivity)) {
			return;
		}
		FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
		if (fm.findFragmentByTag(TAG_DRAW_OVERLAY_DIALOG) != null || fm.isStateSaved()) {
			return;
		}
		MessageDialogFragment dialog = MessageDialogFragment.newInstance(TAG_DRAW_OVERLAY_DIALOG,
				activity.getString(R.string.draw_overlay_permission_message), true);
		dialog.setMessageDialogListener(new DrawOverlayDialogListener(activity));
		dialog.setCancelable(false);
		dialog.show(fm, TAG_DRAW_OVERLAY_DIALOG);
	}

	/**
	 * Attaches the activity to the explanation dialog, if it is showing; called from onStart.
	 */
	public static void setDrawOverlayPermissionDeniedListener(Activity activity) {
		MessageDialogFragment dialog = findDrawOverlayDialog(activity);
		if (dialog != null) {
			dialog.setMessageDialogListener(new DrawOverlayDialogListener(activity));
		}
	}

	/**
	 * Detaches the activity from the explanation dialog; called from onStop.
	 */
	public static void resetDrawOverlayPermissionDeniedListener(Activity activity) {
		MessageDialogFragment dialog = findDrawOverlayDialog(activity);
		if (dialog != null) {
			dialog.setMessageDialogListener(null);
		}
	}

	/**
	 * Opens the system screen that grants access to the Do Not Disturb setting.
	 */
	public static void accessNotificationPolicy(Activity activity, int requestCode, ObrazoLogger LOG) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				activity.startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS),
						requestCode);
			} catch (ActivityNotFoundException e) {
				LOG.trace("notification policy access settings not found", e);
			}
		}
	}

	/**
	 * True when every permission is granted; otherwise the fragment asks for them under requestCode
	 * and the answer comes to its onRequestPermissionsResult.
	 */
	public static boolean checkPermissions(Fragment fragment, String[] permissions, int requestCode) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
				fragment.requestPermissions(permissions, requestCode);
				return false;
			}
		}
		return true;
	}

	/**
	 * True when the request's results are there and all of them are grants.
	 */
	public static boolean permissionsGranted(int[] grantResults) {
		if (grantResults == null || grantResults.length == 0) {
			return false;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when the system would still explain any of the permissions, i.e. the user has not denied
	 * it for good.
	 */
	public static boolean shouldShowRequestPermissionRationale(Fragment fragment, String[] permissions) {
		for (String permission : permissions) {
			if (fragment.shouldShowRequestPermissionRationale(permission)) {
				return true;
			}
		}
		return false;
	}

	private static MessageDialogFragment findDrawOverlayDialog(Activity activity) {
		if (activity instanceof FragmentActivity) {
			Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager()
					.findFragmentByTag(TAG_DRAW_OVERLAY_DIALOG);
			if (fragment instanceof MessageDialogFragment) {
				return (MessageDialogFragment) fragment;
			}
		}
		return null;
	}

	private static final class DrawOverlayDialogListener implements MessageDialogFragment.OnMessageDialogListener {

		private final Activity activity;

		DrawOverlayDialogListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onMessageDialogPositive(String tag) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				try {
					activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
							Uri.parse("package:" + activity.getPackageName())));
				} catch (ActivityNotFoundException e) {
					ObrazoLogger.getLogger(PermissionUtils.class).trace("overlay permission settings not found", e);
				}
			}
		}

		@Override
		public void onMessageDialogNegative(String tag) {
		}
	}
}
