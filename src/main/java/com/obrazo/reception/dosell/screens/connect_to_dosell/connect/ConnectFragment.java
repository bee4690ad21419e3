/*
 * Shows the connect-to-Dosell screen, whose button asks the presenter to connect. The screen turns
 * presenter requests into permission checks and dialogs, and sends dialog button presses back to
 * the presenter. Each dialog is shown under a class-qualified tag. The positive callbacks use that
 * tag to tell which dialog was confirmed, and onStart uses it to find dialogs still in the parent
 * FragmentManager and attach this fragment as their listener again, while onStop detaches it. The
 * location helper answers whether GPS or network location is switched off.
 */
package com.obrazo.reception.dosell.screens.connect_to_dosell.connect;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obrazo.reception.R;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.core.mvp.DosellLoadBaseFragment;
import com.obrazo.reception.dosell.screens.connect_to_dosell.connect.di.ConnectFragmentModule;
import com.obrazo.reception.location.LocationHelper;
import com.obrazo.reception.ui.dialog.IconMessageDialogFragment;
import com.obrazo.reception.ui.dialog.MessageDialogFragment;
import com.obrazo.reception.util.PermissionUtils;
import com.obrazo.reception.util.Utils;

public class ConnectFragment extends DosellLoadBaseFragment<ConnectFragmentContract.View, ConnectFragmentViewState, ConnectFragmentContract.Router, ConnectFragmentContract.Presenter<ConnectFragmentViewState>> implements ConnectFragmentContract.View,
        MessageDialogFragment.OnMessageDialogListener {

    /**
     * Each tag is prefixed with the canonical class name, which keeps it apart from other
     * fragments' tags in the shared parent FragmentManager. The same string is also passed into
     * each dialog and compared in the callbacks.
     */
    private static final String DIALOG_ALLOW_LOCATION_SETTINGS_IN_APP = ConnectFragment.class.getCanonicalName() + ".extra" +
            ".DIALOG_ALLOW_LOCATION_SETTINGS_IN_APP";

    private static final String DIALOG_ALLOW_LOCATION_SETTINGS_IN_APP_SETTINGS = ConnectFragment.class.getCanonicalName()
            + ".extra" + ".DIALOG_ALLOW_LOCATION_SETTINGS_IN_APP_SETTINGS";

    private static final String DIALOG_LOCATION_WARNING = ConnectFragment.class.getCanonicalName() + ".extra" +
            ".DIALOG_LOCATION_WARNING";

    /**
     * The three error dialogs use IconMessageDialogFragment, while the location dialogs above use
     * MessageDialogFragment. Each cast in onStart and onStop must match the type shown under that
     * tag.
     */
    private static final String DIALOG_AUTH_ERROR = ConnectFragment.class.getCanonicalName() +
            ".extra.DIALOG_AUTH_ERROR";

    private static final String DIALOG_BATTERY_DEPLETED_ERROR = ConnectFragment.class.getCanonicalName() +
            ".extra.DIALOG_BATTERY_DEPLETED_ERROR";

    private static final String DIALOG_SYSTEM_ERROR = ConnectFragment.class.getCanonicalName() +
            ".extra.DIALOG_SYSTEM_ERROR";

    /**
     * Set in onViewCreated. Its click listener is present only between onStart and onStop.
     */
    private Button buttonConfirmPressingDosell;
    /**
     * Created in onCreate and used only to read the state of the location providers in
     * isLocationEnablingNeeded.
     */
    private LocationHelper locationHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper gets its context from ObrazoCore, not from the fragment's activity.
        locationHelper = new LocationHelper(ObrazoCore.getInstance().getContext(), null, null);
        // Without this call onCreateOptionsMenu is not invoked and the instructions menu item
        // never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connect, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        buttonConfirmPressingDosell = view.findViewById(R.id.buttonConfirmPressingDosell);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop clears the listener of every dialog, and dialogs restored after recreation come
        // back without one. So each dialog still found under its tag is given this fragment again;
        // otherwise its button presses would go nowhere.
        Fragment foundFragmentAllowLocation = getParentFragmentManager().findFragmentByTag(DIALOG_ALLOW_LOCATION_SETTINGS_IN_APP);

        if (foundFragmentAllowLocation != null) {
            ((MessageDialogFragment) foundFragmentAllowLocation).setMessageDialogListener(this);
        }

        Fragment foundFragmentAllowLocationSettings = getParentFragmentManager().findFragmentByTag(DIALOG_ALLOW_LOCATION_SETTINGS_IN_APP_SETTINGS);

        if (foundFragmentAllowLocationSettings != null) {
            ((MessageDialogFragment) foundFragmentAllowLocationSettings).setMessageDialogListener(this);
        }

        Fragment foundFragmentAuthError = getParentFragmentManager().findFragmentByTag(DIALOG_AUTH_ERROR);

        if (foundFragmentAuthError != null) {
            ((IconMessageDialogFragment) foundFragmentAuthError).setListener(this);
        }

        Fragment foundFragmentBatteryDepletedError = getParentFragmentManager().findFragmentByTag(DIALOG_BATTERY_DEPLETED_ERROR);

        if (foundFragmentBatteryDepletedError != null) {
            ((IconMessageDialogFragment) foundFragmentBatteryDepletedError).setListener(this);
        }

        Fragment foundFragmentSystemError = getParentFragmentManager().findFragmentByTag(DIALOG_SYSTEM_ERROR);

        if (foundFragmentSystemError != null) {
            ((IconMessageDialogFragment) foundFragmentSystemError).setListener(this);
        }

        Fragment foundFragmentLocationWarning = getParentFragmentManager().findFragmentByTag(DIALOG_LOCATION_WARNING);
        // A location warning still showing on return is reattached only while GPS or network
        // location is off. Once both are on, the warning is dismissed instead.
        if (foundFragmentLocationWarning != null) {
            if (isLocationEnablingNeeded()) {
                ((MessageDialogFragment) foundFragmentLocationWarning).setMessageDialogListener(this);
            } else {
                ((MessageDialogFragment) foundFragmentLocationWarning).dismiss();
            }
        }

        // The click listener is set here and cleared in onStop, so the button reaches the
        // presenter only while the fragment is started.
        buttonConfirmPressingDosell.setOnClickListener((v) -> presenter.connectToDosell());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors onStart by removing the button listener and all six dialog listeners, so a
        // stopped fragment receives no clicks or dialog callbacks.
        buttonConfirmPressingDosell.setOnClickListener(null);

        Fragment foundFragmentAllowLocation = getParentFragmentManager().findFragmentByTag(DIALOG_ALLOW_LOCATION_SETTINGS_IN_APP);

        if (foundFragmentAllowLocation != null) {
            ((MessageDialogFragment) foundFragmentAllowLocation).setMessageDialogListener(null);
        }

        Fragment foundFragmentAllowLocationSettings = getParentFragmentManager().findFragmentByTag(DIALOG_ALLOW_LOCATION_SETTINGS_IN_APP_SETTINGS);

        if (foundFragmentAllowLocationSettings != null) {
            ((MessageDialogFragment) foundFragmentAllowLocationSettings).setMessageDialogListener(null);
        }

        Fragment foundFragmentLocationWarning = getParentFragmentManager().findFragmentByTag(DIALOG_LOCATION_WARNING);

        if (foundFragmentLocationWarning != null) {
            ((MessageDialogFragment) foundFragmentLocationWarning).setMessageDialogListener(null);
        }

        Fragment foundFragmentAuthError = getParentFragmentManager().findFragmentByTag(DIALOG_AUTH_ERROR);

        if (foundFragmentAuthError != null) {
            ((IconMessageDialogFragment) foundFragmentAuthError).setListener(null);
        }

        Fragment foundFragmentBatteryDepletedError = getParentFragmentManager().findFragmentByTag(DIALOG_BATTERY_DEPLETED_ERROR);

        if (foundFragmentBatteryDepletedError != null) {
            ((IconMessageDialogFragment) foundFragmentBatteryDepletedError).setListener(null);
        }

        Fragment foundFragmentSystemError = getParentFragmentManager().findFragmentByTag(DIALOG_SYSTEM_ERROR);

        if (foundFragmentSystemError != null) {
            ((IconMessageDialogFragment) foundFragmentSystemError).setListener(null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.connect_to_dosell));

        TextView textViewDescription = getView().findViewById(R.id.textViewDescription);
        // Tints the description's drawable with the light green colour resource once the view
        // hierarchy exists.
        Utils.setTextViewDrawableColor(getContext(), textViewDescription, R.color.light_green_btn_color);
    }

    @Override
    protected void initInjections() {
        // Builds a subcomponent from the application component with a new ConnectFragmentModule
        // and injects this fragment's fields from it.
        ObrazoCore.getInstance().getApplicationComponent()
                .plus(new ConnectFragmentModule())
                .inject(this);
    }

    @Override
    protected ConnectFragmentRouter initRouter() {
        // The router is given the host activity, so navigation acts through the activity and not
        // through this fragment.
        return new ConnectFragmentRouter(getActivity());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any non-granted result takes the failure path. A denial counts as permanent when no
        // rationale would be shown any more, and that flag is the same permanentlyDenied value
        // that showPermissionError uses to pick its dialog.
        if (PermissionUtils.permissionsGranted(grantResults)) {
            presenter.handlePermissionSuccess(requestCode);
        } else {
            boolean permanentlyDenied = !PermissionUtils.shouldShowRequestPermissionRationale
                    (this, permissions);
            presenter.handlePermissionFail(requestCode, permanentlyDenied);
        }
    }

    @Override
    public boolean checkPermissions(String[] permissions, int requestCode) {
        // Delegates to PermissionUtils, with this fragment as the requester and the given request
        // code.
        return PermissionUtils.checkPermissions(this, permissions, requestCode);
    }

    @Override
    public void showPermissionError(int requestCode, boolean permanentlyDenied) {
        // Only the location request code shows anything; any other code is ignored. A permanent
        // denial gets the dialog whose positive press leads toward the app settings, while any
        // other denial gets the in-app explanation. Both dialogs are non-cancelable, so the user
        // has to press a button.
        if (requestCode == ConnectFragmentContract.REQUEST_CODE_LOCATION_PERMISSION) {
            if (permanentlyDenied) {
                String dialogTag = DIALOG_ALLOW_LOCATION_SETTINGS_IN_APP_SETTINGS;
                MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(dialogTag, getString(R.string.dosell_location_permission_denied_permanently), true);
                messageDialogFragment.setMessageDialogListener(this);
                messageDialogFragment.setCancelable(false);
                messageDialogFragment.show(getParentFragmentManager(), dialogTag);

            } else {
                String dialogTag = DIALOG_ALLOW_LOCATION_SETTINGS_IN_APP;
                MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(dialogTag, getString(R.string.you_need_access_to_dosell_location), true);
                messageDialogFragment.setMessageDialogListener(this);
                messageDialogFragment.setCancelable(false);
                messageDialogFragment.show(getParentFragmentManager(), dialogTag);
            }
        }
    }

    @Override
    public boolean isLocationEnablingNeeded() {
        // Returns true when either GPS or network location is off, so both must be on for no
        // warning. For example, GPS on and network off still returns true.
        return !locationHelper.isGpsProviderEnabled() || !locationHelper.isNetworkProviderEnabled();
    }

    @Override
    public void showLocationEnablingWarning() {
        String dialogTag = DIALOG_LOCATION_WARNING;
        // Unlike the permission dialogs, this one stays cancelable and takes the app name as its
        // title.
        MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(dialogTag, getString(R.string.app_name), getString(R.string.dosell_need_location_enable_warning), true);
        messageDialogFragment.setMessageDialogListener(this);
        messageDialogFragment.show(getParentFragmentManager(), dialogTag);
    }

    @Override
    public void showAuthError() {
        // The tag lookup stops a repeated error report from stacking a second copy of the same
        // dialog. The battery and system error methods below follow the same pattern.
        if (getParentFragmentManager().findFragmentByTag(DIALOG_AUTH_ERROR) == null) {
            IconMessageDialogFragment dialog = IconMessageDialogFragment.newInstance(DIALOG_AUTH_ERROR, getString(R.string.dialog_title_error), getString(R.string.dosell_auth_error), R.drawable.error_circle);
            dialog.setCancelable(false);
            dialog.setListener(this);
            dialog.show(getParentFragmentManager(), DIALOG_AUTH_ERROR);
        }
    }

    @Override
    public void showBatteryDepletedError(String message) {
        if (getParentFragmentManager().findFragmentByTag(DIALOG_BATTERY_DEPLETED_ERROR) == null) {
            // The message text comes from the caller, unlike the auth error, which uses a fixed
            // string resource.
            IconMessageDialogFragment dialog = IconMessageDialogFragment.newInstance(DIALOG_BATTERY_DEPLETED_ERROR, getString(R.string.dialog_title_error), message, R.drawable.error_circle);
            dialog.setCancelable(false);
            dialog.setListener(this);
            dialog.show(getParentFragmentManager(), DIALOG_BATTERY_DEPLETED_ERROR);
        }
    }

    @Override
    public void showSystemError(String message) {
        if (getParentFragmentManager().findFragmentByTag(DIALOG_SYSTEM_ERROR) == null) {
            IconMessageDialogFragment dialog = IconMessageDialogFragment.newInstance(DIALOG_SYSTEM_ERROR, getString(R.string.dialog_title_error), message, R.drawable.error_circle);
            dialog.setCancelable(false);
            dialog.setListener(this);
            dialog.show(getParentFragmentManager(), DIALOG_SYSTEM_ERROR);
        }
    }

    @Override
    public void onMessageDialogPositive(String dialogTag) {
        if (TextUtils.equals(dialogTag, DIALOG_ALLOW_LOCATION_SETTINGS_IN_APP_SETTINGS)) {
            presenter.handlePositiveButtonClickOfWarningLocationPermissionDialog(true);
        } else if (TextUtils.equals(dialogTag, DIALOG_ALLOW_LOCATION_SETTINGS_IN_APP)) {
            presenter.handlePositiveButtonClickOfWarningLocationPermissionDialog(false);
        } else if (TextUtils.equals(dialogTag, DIALOG_LOCATION_WARNING)) {
            presenter.handlePositiveButtonClickOnLocationEnablingDialog();
        }
    }

    @Override
    public void onMessageDialogNegative(String dialogTag) { }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_connect_to_dosell, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the instructions item is handled here; any other item falls through to the
        // superclass.
        switch (menuItem.getItemId()) {
            case R.id.menu_instructions:
                presenter.openInstructions();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Only cancelling the loading dialog from the base class stops the presenter's work. Every
        // cancel, including that one, is still passed on to the superclass.
        if (dialogInterface == progressDialog) {
            presenter.cancelLoading();
        }
        super.onCancel(dialogInterface);
    }

    @Override
    public void onIconMessageDialogPositive(String tag) {
        // Each error dialog maps to its own presenter confirmation; an unrecognised tag does
        // nothing.
        if (TextUtils.equals(tag, DIALOG_AUTH_ERROR)) {
            presenter.confirmAuthErrorDialog();
        } else if (TextUtils.equals(tag, DIALOG_BATTERY_DEPLETED_ERROR)) {
            presenter.confirmBatteryErrorDialog();
        } else if (TextUtils.equals(tag, DIALOG_SYSTEM_ERROR)) {
            presenter.confirmSystemError();
        }
    }
}
