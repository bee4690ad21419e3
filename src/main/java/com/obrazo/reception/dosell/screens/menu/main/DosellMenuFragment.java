/*
 * Shows the dispenser menu and passes every user action to the presenter, which fills the screen
 * back through the show methods. Each dialog lives in the parent fragment manager under its own
 * tag, is created only when no dialog with that tag exists, and reports button presses by tag so
 * the tap can be routed to the matching presenter call. Dialog listeners are attached in onStart
 * and cleared in onStop, so a dialog that outlives a fragment instance reaches the current one
 * while it is started and none otherwise.
 */
package com.obrazo.reception.dosell.screens.menu.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obrazo.reception.R;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.core.mvp.DosellLoadBaseFragment;
import com.obrazo.reception.dosell.dto.PatientViewData;
import com.obrazo.reception.dosell.screens.menu.main.di.DosellMenuFragmentModule;
import com.obrazo.reception.ui.dialog.IconMessageDialogFragment;
import com.obrazo.reception.ui.dialog.MessageDialogFragment;

/**
 * The dispenser menu: patient, battery, next and last dispensing, and the ways on. Its dialogs are
 * found again by tag after a restart.
 */
public class DosellMenuFragment extends DosellLoadBaseFragment<DosellMenuFragmentContract.View, DosellMenuFragmentViewState, DosellMenuFragmentContract.Router, DosellMenuFragmentContract.Presenter<DosellMenuFragmentViewState>>
        implements DosellMenuFragmentContract.View, MessageDialogFragment.OnMessageDialogListener {

    /**
     * Tags are prefixed with the canonical class name so they cannot clash with tags other
     * fragments put in the same parent fragment manager; each one also names the dialog in
     * newInstance and comes back as the tag argument of the callbacks.
     */
    private static final String DIALOG_CURRENT_TIME = DosellMenuFragment.class.getCanonicalName() + ".extra.DIALOG_CURRENT_TIME";
    private static final String DIALOG_DISCONNECT = DosellMenuFragment.class.getCanonicalName() + ".extra.DIALOG_DISCONNECT";
    private static final String DIALOG_ILLEGAL_TIME_ZONE = DosellMenuFragment.class.getCanonicalName() + ".extra.DIALOG_ILLEGAL_TIME_ZONE";

    private TextView textViewPatientName;
    private TextView textViewBatteryLevel;
    private ProgressBar progressBarBattery;
    private TextView textViewNextDispensingTime;
    private TextView textViewLastDispensingDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dosell_menu, container, false);
        textViewPatientName = view.findViewById(R.id.textViewPatientName);
        textViewBatteryLevel = view.findViewById(R.id.textViewBatteryLevel);
        progressBarBattery = view.findViewById(R.id.progressBarBattery);
        textViewNextDispensingTime = view.findViewById(R.id.textViewNextDispensingTime);
        textViewLastDispensingDate = view.findViewById(R.id.textViewLastDispensingDate);
        // The buttons hold no logic of their own; each click goes straight to one presenter
        // method.
        view.findViewById(R.id.buttonFillMedication).setOnClickListener(v -> presenter.openFillMedication());
        view.findViewById(R.id.buttonUnloadStrip).setOnClickListener(v -> presenter.unloadStrip());
        view.findViewById(R.id.buttonConfiguration).setOnClickListener(v -> presenter.openConfiguration());
        view.findViewById(R.id.buttonManuals).setOnClickListener(v -> presenter.openManuals());
        view.findViewById(R.id.buttonDisconnect).setOnClickListener(v -> presenter.disconnectPressed());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.dosell_menu_title);
        // A dialog still present from an earlier instance of this fragment is looked up by tag and
        // pointed at this one; new dialogs get their listener when they are created.
        setDialogListeners(this, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the listeners so no dialog callback reaches the fragment while it is stopped.
        setDialogListeners(null, null);
    }

    private void setDialogListeners(MessageDialogFragment.OnMessageDialogListener messageListener,
                                    IconMessageDialogFragment.OnIconMessageDialogListener iconListener) {
        // The current-time and disconnect dialogs are both MessageDialogFragment, so they share
        // one loop; a tag with no dialog yields null, which fails the instanceof check and is
        // skipped.
        for (String tag : new String[]{DIALOG_CURRENT_TIME, DIALOG_DISCONNECT}) {
            Fragment found = getParentFragmentManager().findFragmentByTag(tag);
            if (found instanceof MessageDialogFragment) {
                ((MessageDialogFragment) found).setMessageDialogListener(messageListener);
            }
        }
        // The time-zone error dialog is an IconMessageDialogFragment with a listener type of its
        // own, so it is handled apart from the loop.
        Fragment found = getParentFragmentManager().findFragmentByTag(DIALOG_ILLEGAL_TIME_ZONE);
        if (found instanceof IconMessageDialogFragment) {
            ((IconMessageDialogFragment) found).setListener(iconListener);
        }
    }

    @Override
    public void showPatientInfo(PatientViewData patientViewData) {
        textViewPatientName.setText(patientViewData.getFullName());
    }

    @Override
    public void showBatteryLevel(String label, int level) {
        textViewBatteryLevel.setText(label);
        progressBarBattery.setProgress(level);
    }

    @Override
    public void showNextDispensingTime(String nextDispensingTime) {
        // TextUtils.isEmpty treats null and empty alike, so either one shows the dosell_no_value
        // placeholder instead of a blank field.
        textViewNextDispensingTime.setText(TextUtils.isEmpty(nextDispensingTime) ? getString(R.string.dosell_no_value) : nextDispensingTime);
    }

    @Override
    public void showLastDispensingDate(String lastDispensingDate) {
        textViewLastDispensingDate.setText(TextUtils.isEmpty(lastDispensingDate) ? getString(R.string.dosell_no_value) : lastDispensingDate);
    }

    @Override
    public void showWarningDialogAboutCurrentTime(String message) {
        // Every later emission repeats the warning while the clock is off; one dialog is enough.
        if (getParentFragmentManager().findFragmentByTag(DIALOG_CURRENT_TIME) == null) {
            MessageDialogFragment dialog = MessageDialogFragment.newInstance(DIALOG_CURRENT_TIME, message, false);
            // Not cancelable, so back or a tap outside can't dismiss it without a button press.
            dialog.setCancelable(false);
            dialog.setMessageDialogListener(this);
            dialog.show(getParentFragmentManager(), DIALOG_CURRENT_TIME);
        }
    }

    @Override
    public void showErrorDialogAboutIllegalTimeZone(String zoneId) {
        // Same one-dialog-per-tag guard as the clock warning; the zone id is formatted into the
        // dosell_illegal_time_zone message.
        if (getParentFragmentManager().findFragmentByTag(DIALOG_ILLEGAL_TIME_ZONE) == null) {
            IconMessageDialogFragment dialog = IconMessageDialogFragment.newInstance(DIALOG_ILLEGAL_TIME_ZONE,
                    getString(R.string.dialog_title_error), getString(R.string.dosell_illegal_time_zone, zoneId), R.drawable.error_circle);
            // Not cancelable either; its positive button leads to
            // pressedErrorDialogAboutIllegalTimeZoneButton.
            dialog.setCancelable(false);
            dialog.setListener(this);
            dialog.show(getParentFragmentManager(), DIALOG_ILLEGAL_TIME_ZONE);
        }
    }

    @Override
    public void showDisconnectConfirmationDialog() {
        // Left cancelable: dismissing it, or a negative press, leaves the link untouched, since
        // only the positive button calls confirmDisconnect.
        if (getParentFragmentManager().findFragmentByTag(DIALOG_DISCONNECT) == null) {
            MessageDialogFragment dialog = MessageDialogFragment.newInstance(DIALOG_DISCONNECT,
                    getString(R.string.dosell_disconnect_confirmation), true);
            dialog.setMessageDialogListener(this);
            dialog.show(getParentFragmentManager(), DIALOG_DISCONNECT);
        }
    }

    @Override
    public void onMessageDialogPositive(String tag) {
        // Both message dialogs report here, so the tag decides which presenter call follows; an
        // unknown tag does nothing.
        if (TextUtils.equals(tag, DIALOG_CURRENT_TIME)) {
            presenter.pressedWarningCurrentTimeDialogPositiveButton();
        } else if (TextUtils.equals(tag, DIALOG_DISCONNECT)) {
            presenter.confirmDisconnect();
        }
    }

    /**
     * A negative press on either message dialog needs no action here.
     */
    @Override
    public void onMessageDialogNegative(String tag) {
    }

    @Override
    public void onIconMessageDialogPositive(String tag) {
        // Both the shared error dialog under DIALOG_ERROR and the time-zone dialog report here;
        // any other tag is ignored.
        if (TextUtils.equals(tag, DIALOG_ERROR)) {
            presenter.pressedErrorDialogPositiveButton();
        } else if (TextUtils.equals(tag, DIALOG_ILLEGAL_TIME_ZONE)) {
            presenter.pressedErrorDialogAboutIllegalTimeZoneButton();
        }
    }

    @Override
    protected void initInjections() {
        // Builds the screen's subcomponent from DosellMenuFragmentModule and injects this
        // fragment, including the presenter provided there.
        ObrazoCore.getInstance().getApplicationComponent()
                .plus(new DosellMenuFragmentModule())
                .inject(this);
    }

    @Override
    protected DosellMenuFragmentContract.Router initRouter() {
        // The router works on the hosting activity, so each navigation starts activities from it
        // or swaps fragments in its container.
        return new DosellMenuFragmentRouter(getActivity());
    }
}
