/*
 * Shows a progress dialog with animated dots while a BeaconController scans aggressively for
 * beacons. The first callback that carries a Beacon stops scanning, builds a serial number from
 * its three ids and sends a ReportLocationCommand through the shared ServiceHelper. The dialog
 * closes when that request's result arrives. Location permission is requested on attach, and its
 * result either starts scanning or sets a flag that onResume turns into a denied message or a
 * retry prompt. requestId survives recreation through the saved state and decides whether a
 * restarted dialog scans again or waits for the report.
 */
package com.obrazo.reception.ui.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.obrazo.reception.R;
import com.obrazo.reception.beacon.BeaconController;
import com.obrazo.reception.beacon.BeaconInfo;
import com.obrazo.reception.command.ReportLocationCommand;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.log.ObrazoLogger;

import commandexecutorservice.ServiceHelper;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.altbeacon.beacon.Beacon;

public class ScanningBeaconDialogFragment extends BaseDialogFragment implements BeaconController.OnBeaconChange,
        ServiceHelper.OnServiceResultListener, MessageDialogFragment.OnMessageDialogListener {

    private static final int ANIMATION_START_DELAY = 0;
    /**
     * Timer period in milliseconds, so the dots change four times a second.
     */
    private static final int ANIMATION_PERIOD = 250;
    /**
     * Also used, as the string "11", for the tag of the retry-prompt message dialog, so that
     * dialog can be found again after recreation.
     */
    private static final int REQUEST_CODE_ASK_LOCATION_PERMISSIONS = 11;

    private Timer timer;
    private TimerTask timerTask;
    private AlertDialog dialog;
    private TextView textView;
    private String text;

    private ServiceHelper serviceHelper;
    /**
     * Holds -1 while no location report is in flight, and the ServiceHelper request id otherwise.
     */
    private long requestId = -1L;
    private ObrazoLogger LOG = ObrazoLogger.getLogger(getClass());
    private BeaconController beaconController;
    /**
     * Main-thread handler for the button-label updates, and onStop clears its queue.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private static final String REPORT_LOCATION_REQUEST_ID = "REPORT_LOCATION_REQUEST_ID";
    /**
     * These two flags are set by onRequestPermissionsResult and cleared once onResume has shown
     * the matching dialog.
     */
    private boolean needShowPermissionDeniedDialog;
    private boolean needShowYouNeedPermissionDialog;

    public static ScanningBeaconDialogFragment newInstance() {
        return new ScanningBeaconDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.trace("onCreate");
        setCancelable(true);
        serviceHelper = ObrazoCore.getInstance().getServiceHelper();
        if (savedInstanceState != null) {
            requestId = savedInstanceState.getLong(REPORT_LOCATION_REQUEST_ID, -1);
            // A restored id whose request is no longer pending is dropped, so the dialog scans
            // again when it starts and does not wait for a result that has already passed.
            if (requestId != -1 && !serviceHelper.isPending(requestId)) requestId = -1;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A new controller is created on each attach, so this fragment is the only listener on it.
        beaconController = new BeaconController(context);
        beaconController.addListener(this);
        // The permission result only sets flags; the follow-up message dialogs are shown from the
        // next onResume.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_ASK_LOCATION_PERMISSIONS);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG.trace("onDestroy");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LOG.trace("onResume");
        serviceHelper.addListener(this);
        int permissionStatus = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (requestId != -1 && !serviceHelper.isPending(requestId)) {
            // The report ended while stopped, unheard; the dialog closes as onServiceResult does.
            requestId = -1;
            dismiss();
        } else if (requestId == -1 && permissionStatus == PackageManager.PERMISSION_GRANTED) {
            beaconController.startScan(BeaconController.TIME_SCAN_INTERVAL_AGRESSIVE, BeaconController.TIME_SCAN_AGRESSIVE);
        } else if (requestId != -1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(android.R.string.ok);
                }
            });
        }
        // Reconnects this fragment to a retry prompt that survived recreation, because the
        // prompt's listener reference was cleared in onStop.
        Fragment fragment = getParentFragmentManager().findFragmentByTag(String.valueOf(REQUEST_CODE_ASK_LOCATION_PERMISSIONS));
        if (fragment != null) {
            ((MessageDialogFragment) fragment).setMessageDialogListener(this);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        LOG.trace("onStop");
        // Detaches from the prompt so it cannot call back into a stopped fragment. The scan,
        // service listener and queued posts are stopped in the same way, and onStart starts them
        // again.
        Fragment fragment = getParentFragmentManager().findFragmentByTag(String.valueOf(REQUEST_CODE_ASK_LOCATION_PERMISSIONS));
        if (fragment != null) {
            ((MessageDialogFragment) fragment).setMessageDialogListener(null);
        }
        beaconController.stopScan();
        serviceHelper.removeListener(this);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        LOG.trace("onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        LOG.trace("onResume");
        // The denied message gets no listener because it only informs; the retry prompt below is
        // wired to this fragment so its buttons reach onMessageDialogPositive or
        // onMessageDialogNegative.
        if (needShowPermissionDeniedDialog) {
            MessageDialogFragment fragment  = MessageDialogFragment.newInstance(MessageDialogFragment.class.getName(),
                    getString(R.string.location_permission_denied), false);
            fragment.setCancelable(false);
            fragment.show(getParentFragmentManager(), MessageDialogFragment.class.getName());
            needShowPermissionDeniedDialog = false;
        }
        if (needShowYouNeedPermissionDialog) {
            MessageDialogFragment fragment  = MessageDialogFragment.newInstance(String.valueOf(REQUEST_CODE_ASK_LOCATION_PERMISSIONS),
                    getString(R.string.you_need_access_to_location), true);
            fragment.setMessageDialogListener(this);
            fragment.setCancelable(false);
            fragment.show(getParentFragmentManager(), String.valueOf(REQUEST_CODE_ASK_LOCATION_PERMISSIONS));
            needShowYouNeedPermissionDialog = false;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LOG.trace("onCreateDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppTheme_AlertDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.dialog_scannig_beacon, null);
        textView = viewGroup.findViewById(R.id.message);
        // The text and button label follow requestId, so a dialog recreated during a report shows
        // the reporting text with OK instead of the scanning text with Cancel.
        text = requestId == -1 ? getString(R.string.scanning_beacon) : getString(R.string.reporting_location);
        textView.setText(text);
        builder.setView(viewGroup);
        String cancel = requestId == -1 ? getString(android.R.string.cancel) : getString(android.R.string.ok);
        // The listener only logs, and the button closes the dialog through AlertDialog's default
        // dismissal on button clicks.
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LOG.trace("cancel button click");
            }
        } );
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        // A new timer starts with every dialog creation and is cancelled only in onDestroy.
        timer = new Timer();
        timerTask = new ProgressAnimationTimerTask();
        timer.schedule(timerTask, ANIMATION_START_DELAY, ANIMATION_PERIOD);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        LOG.trace("onCancel");
        super.onCancel(dialog);
    }
    /**
     * Runs on the Timer's background thread and posts each frame to the TextView, so the text is
     * changed on the UI thread.
     */
    private class ProgressAnimationTimerTask extends TimerTask {
        private static final int POSITIVE_INCREMENT = 1;
        private static final int NEGATIVE_INCREMENT = -1;
        private static final int NUMBER_DOTS_INCLUDE_EMPTY = 4;
        /**
         * Maps a dot count to a format string: key 0 is the bare text, and key n is the text
         * followed by n dots.
         */
        private final HashMap<Integer, String> animationStrings = new HashMap<>();
        private int index = 0;
        private int step = POSITIVE_INCREMENT;
        // Grows and shrinks the trailing dots back and forth
        private Runnable textViewUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                // The index runs 0,1,2,3 and then back 2,1,0,1,… so the text shows 0 to 3 trailing
                // dots, growing and shrinking.
                textView.setText(String.format(animationStrings.get(index % NUMBER_DOTS_INCLUDE_EMPTY), text));
                index += step;
                // When the index reaches 4 while rising, it turns to falling at 2, so 3 is not
                // shown twice in a row.
                if (index == NUMBER_DOTS_INCLUDE_EMPTY && step > 0) {
                    step = NEGATIVE_INCREMENT;
                    index = NUMBER_DOTS_INCLUDE_EMPTY - 2;
                }
                else if (index < 0 && step < 0) {
                    step = POSITIVE_INCREMENT;
                    index = POSITIVE_INCREMENT;
                }
            }
        };

        public ProgressAnimationTimerTask() {
            animationStrings.put(0, "%s");
            for (int i = 0; i < NUMBER_DOTS_INCLUDE_EMPTY; i++) {
                // A char array of length n holds n NUL characters, and replacing each NUL with a
                // dot gives exactly n dots.
                animationStrings.put(i + 1, "%s" + new String(new char[i + 1]).replace("\0", "."));
            }
        }

        @Override
        public void run() {
            // textView is first set in onCreateDialog, so ticks before then are skipped.
            if (textView != null)
                textView.post(textViewUpdateRunnable);
        }
    };

    @Override
    public void onClosestBeaconChange(BeaconInfo beaconInfo) {
        LOG.trace("onStopBeaconScanning, beaconInfo:" + beaconInfo);
        Log.d(getClass().getSimpleName(), "onStopBeaconScanning, beaconInfo:" + beaconInfo);
        Beacon beacon = beaconInfo.getBeacon();
        // Callbacks without a Beacon are ignored, and scanning keeps going.
        if (beacon != null) {
            // Unregistering and stopping here means only the first beacon found starts a report.
            beaconController.removeListener(this);
            beaconController.stopScan();
            // The serial number is the first id in upper case, then the second and third ids,
            // joined by underscores.
            String serialNumber = beacon.getId1().toString().toUpperCase() + "_" + beacon.getId2() + "_" + beacon.getId3();
            // The returned id is what onServiceResult compares against to recognise this report's
            // result.
            requestId = serviceHelper.getRequest(ReportLocationCommand.class.getName(), ReportLocationCommand.prepareParameters(serialNumber));
            text = getString(R.string.reporting_location);
            // The UI updates are posted to the main thread, so they work no matter which thread
            // delivers the beacon callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(android.R.string.ok);
                }
            });
            textView.post(new Runnable() {
                @Override
                public void run() {
                    textView.setText(text);
                }
            });
        }
    }

    @Override
    public void onStopBeaconScanning() {
        LOG.trace("onStopBeaconScanning");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated fragment can tell whether it should wait for the report or scan
        // again.
        outState.putLong(REPORT_LOCATION_REQUEST_ID, requestId);
    }

    @Override
    public void onServiceResult(long requestId, Intent request, int resultCode, Bundle resultData, long nestedRequestId) {
        // Only this fragment's own request closes the dialog, and any result code closes it.
        if (this.requestId == requestId) {
            this.requestId = -1;
            dismiss();
        }
    }

    @Override
    public void onMessageDialogNegative(String tag) {
        // Refusing the retry prompt shows the denied message and closes the scanning dialog, since
        // scanning cannot start without the permission.
        if (TextUtils.equals(tag, String.valueOf(REQUEST_CODE_ASK_LOCATION_PERMISSIONS))) {
            MessageDialogFragment fragment  = MessageDialogFragment.newInstance(MessageDialogFragment.class.getName(),
                    getString(R.string.location_permission_denied), false);
            fragment.setCancelable(false);
            fragment.show(getParentFragmentManager(), MessageDialogFragment.class.getName());
            dismiss();
        }
    }

    @Override
    public void onMessageDialogPositive(String tag) {
        if (TextUtils.equals(tag, String.valueOf(REQUEST_CODE_ASK_LOCATION_PERMISSIONS))) {
            // Asks again; the answer returns through onRequestPermissionsResult with the same
            // request code.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_ASK_LOCATION_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty permissions array means the request was interrupted, so nothing is decided and
        // no flag is set.
        if (permissions.length == 0)
            return;
        switch (requestCode) {
            case REQUEST_CODE_ASK_LOCATION_PERMISSIONS:
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // When permission is granted while a report is already pending, scanning is
                    // not started again.
                    if (requestId == -1) {
                        beaconController.startScan(BeaconController.TIME_SCAN_INTERVAL_AGRESSIVE, BeaconController.TIME_SCAN_AGRESSIVE);
                    }
                } else if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    needShowPermissionDeniedDialog = true;
                } else {
                    needShowYouNeedPermissionDialog = true;
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
