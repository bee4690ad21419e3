/*
 * Hosts one AlarmsListFragment, created with a null tab, under a toolbar whose home button shows a
 * menu icon and opens MainActivity. When the bus delivers an OpenAlarmDetails request, a numeric
 * PIN dialog is shown with the event attached. onInputCode compares the entry with the stored
 * unlock PIN and either opens AlarmActivity for the event's alarm id or shows an error dialog.
 * onStart and onStop attach and detach this activity as the dialog's listener, so a recreated
 * dialog reports to the current instance.
 */
package com.obrazo.reception.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.obrazo.reception.R;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.ui.dialog.ErrorDialogFragment;
import com.obrazo.reception.ui.dialog.InputCodeDialogFragment;
import com.obrazo.reception.ui.fragment.AlarmsListFragment;

import java.io.Serializable;

/**
 * The Corridor mode's alarm screen: the alarm list on its own. The menu button leads to the main
 * screen, whose drawer asks for the PIN. With a shared key, opening an alarm asks for the PIN here.
 */
public class CorridorAlarmsActivity extends BaseNFCActivity implements InputCodeDialogFragment.OnInputCodeDialogListener {

	private static final String TAG_UNLOCK_DIALOG = CorridorAlarmsActivity.class.getCanonicalName() + ".TAG_UNLOCK_DIALOG";
	private static final String TAG_UNLOCK_ERROR_DIALOG = CorridorAlarmsActivity.class.getCanonicalName() + ".TAG_UNLOCK_ERROR_DIALOG";

	public static void startSelf(Context context) {
		context.startActivity(new Intent(context, CorridorAlarmsActivity.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(R.string.drawer_corridor);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu);
		// Only on first creation; after recreation the fragment manager restores the list
		// fragment, and replacing it here would discard that instance.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, AlarmsListFragment.newInstance(null), AlarmsListFragment.class.getName())
					.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			MainActivity.start(this);
			// Finishing keeps this corridor screen from staying beneath the main screen.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reattaches the listener to a PIN dialog that survived recreation, so its result reaches
		// this instance.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_UNLOCK_DIALOG);
		if (fragment instanceof InputCodeDialogFragment) {
			((InputCodeDialogFragment) fragment).setInputCodeDialogListener(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Detaching while stopped keeps the dialog from calling into a stopped activity.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_UNLOCK_DIALOG);
		if (fragment instanceof InputCodeDialogFragment) {
			((InputCodeDialogFragment) fragment).setInputCodeDialogListener(null);
		}
	}

	@Override
	public void onBusEvent(Object event) {
		super.onBusEvent(event);
		if (event instanceof MainActivity.ActionCanRequireUnlockData
				&& ((MainActivity.ActionCanRequireUnlockData) event).getAction() == MainActivity.ActionCanRequireUnlock.OpenAlarmDetails) {
			// The event itself is passed as request data and comes back in onInputCode, which
			// reads the alarm id from it; the Serializable cast fails unless the event's class
			// implements it.
			InputCodeDialogFragment dialog = InputCodeDialogFragment.newInstance(getString(R.string.title_unlock_dialog),
					null, getString(android.R.string.ok), getString(android.R.string.cancel), null, null,
					TAG_UNLOCK_DIALOG, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, 0,
					R.style.AppTheme_AlertDialogTheme, (Serializable) event);
			dialog.setInputCodeDialogListener(this);
			// Back and outside taps cannot dismiss the dialog; it ends only through OK or Cancel.
			dialog.setCancelable(false);
			dialog.show(getSupportFragmentManager(), TAG_UNLOCK_DIALOG);
		}
	}

	@Override
	public void onInputCode(String code, String tag, Serializable requestData) {
		if (TextUtils.equals(tag, TAG_UNLOCK_DIALOG)) {
			// Strings are compared, not numbers: with a stored PIN of 1234, typing 01234 shows the
			// error dialog.
			if (TextUtils.equals(BusinessLogicRules.getUnlockSetting().getPin(), code)) {
				AlarmActivity.start(this, ((MainActivity.ActionCanRequireUnlockData) requestData).getAlarmId());
			} else {
				ErrorDialogFragment.newInstance(TAG_UNLOCK_ERROR_DIALOG, null, getString(R.string.unlock_error_message),
						null, true).show(getSupportFragmentManager(), TAG_UNLOCK_ERROR_DIALOG);
			}
		}
	}

	/**
	 * Cancel does nothing, so the alarm stays closed.
	 */
	@Override
	public void onCancelInputCode(String tag, Serializable requestData) {
	}
}
