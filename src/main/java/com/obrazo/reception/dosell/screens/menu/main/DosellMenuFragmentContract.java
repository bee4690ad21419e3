/*
 * Defines the menu screen's three roles: the view the fragment implements, the router that turns
 * presenter decisions into navigation, and the presenter that receives the fragment's clicks and
 * dialog answers. Each presenter call matches one menu button or one dialog button, and the router
 * covers the places the menu can lead to.
 */
package com.obrazo.reception.dosell.screens.menu.main;

import com.obrazo.reception.dosell.dto.PatientViewData;
import com.strikersoft.mvp_template.MVPLoadBaseContract;

public interface DosellMenuFragmentContract {
    interface View extends MVPLoadBaseContract.View {
        void showPatientInfo(PatientViewData patientViewData);

        /**
         * level is in percent.
         */
        void showBatteryLevel(String label, int level);

        void showNextDispensingTime(String nextDispensingTime);

        void showLastDispensingDate(String lastDispensingDate);

        /**
         * message already holds the dispenser's time and the phone's time.
         */
        void showWarningDialogAboutCurrentTime(String message);

        void showErrorDialogAboutIllegalTimeZone(String zoneId);

        void showDisconnectConfirmationDialog();
    }

    interface ViewState extends MVPLoadBaseContract.ViewState {
    }

    interface Router extends MVPLoadBaseContract.Router {
        void openFillMedication();

        void openHatch();

        void openConfiguration();

        void openManuals();

        void back();

        void finish();
    }

    /**
     * Generic over the view state so the module can bind it to DosellMenuFragmentViewState.
     */
    interface Presenter<S extends ViewState> extends MVPLoadBaseContract.Presenter<View, S, Router> {
        void disconnectPressed();

        void openFillMedication();

        void unloadStrip();

        void openConfiguration();

        void openManuals();

        void confirmDisconnect();

        void pressedErrorDialogPositiveButton();

        void pressedWarningCurrentTimeDialogPositiveButton();

        void pressedErrorDialogAboutIllegalTimeZoneButton();
    }
}
