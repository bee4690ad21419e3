/*
 * Declares the MVP roles of the connect screen. The view checks permissions and shows dialogs, the
 * router moves to settings and other screens, and the presenter reacts to the connect button,
 * permission results and dialog presses. ConnectFragment implements the view, and permission
 * results flow from the view to the presenter and back as dialogs.
 */
package com.obrazo.reception.dosell.screens.connect_to_dosell.connect;

import com.strikersoft.mvp_template.MVPLoadBaseContract;

public interface ConnectFragmentContract {
    /**
     * Request code for the location permission. ConnectFragment shows a permission dialog only for
     * this value.
     */
    int REQUEST_CODE_LOCATION_PERMISSION = 1;

    interface ViewState extends MVPLoadBaseContract.ViewState {
    }

    interface View extends MVPLoadBaseContract.View {
        boolean checkPermissions(String[] permission, int requestCode);

        /**
         * permanentlyDenied chooses between the app-settings dialog (true) and the in-app
         * explanation (false).
         */
        void showPermissionError(int requestCode, boolean permanentlyDenied);

        boolean isLocationEnablingNeeded();
        void showLocationEnablingWarning();
        void showAuthError();
        void showBatteryDepletedError (String message);

        void showSystemError(String message);
    }

    interface Router extends MVPLoadBaseContract.Router {
        void openLocationSettings();

        void openApplicationSettings();

        void openConfigurationDosell();

        void openDosellMenu();

        void back();

        void openInstructions();
    }

    interface Presenter<S extends ViewState> extends MVPLoadBaseContract.Presenter<View,
            S, Router> {
        void connectToDosell();

        void handlePermissionFail(int requestCode, boolean permanentlyDenied);

        void handlePermissionSuccess(int requestCode);

        void handlePositiveButtonClickOnLocationEnablingDialog();

        /**
         * The flag is true when the pressed dialog was the one shown after a permanent denial, and
         * false for the in-app dialog.
         */
        void handlePositiveButtonClickOfWarningLocationPermissionDialog(boolean settings);

        void openInstructions();
        void cancelLoading();

        void confirmAuthErrorDialog();

        void confirmBatteryErrorDialog();

        void confirmSystemError();
    }
}
