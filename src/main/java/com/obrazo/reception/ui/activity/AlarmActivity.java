/*
 * Loads the alarm from the repository by the local id in the launch intent and picks the screen
 * theme from its category and presence before any view exists. The details fragment is placed
 * once, on first creation. Every other view (map, user details) replaces it through showFragment
 * on the back stack, so Back and AlarmPressedEvent return to it. Bus events are dispatched in
 * onBusEvent. A take-call row runs through server controller 0, and its result is matched in
 * onServiceResult by request id and command action; other uses of detail rows are sent without
 * tracking.
 */
package com.obrazo.reception.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.obrazo.reception.R;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.command.GetAlarmFormattedCommand;
import com.obrazo.reception.command.SendMessageCommand;
import com.obrazo.reception.command.SendRegisterCallCommand;
import com.obrazo.reception.command.TakeCallCommand;
import com.obrazo.reception.core.MainActivityRouter;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.model.AlarmCategory;
import com.obrazo.reception.storage.database.IDetails;
import com.obrazo.reception.storage.database.greeendao.Alarm;
import com.obrazo.reception.storage.database.greeendao.User;
import com.obrazo.reception.ui.events.AlarmPressedEvent;
import com.obrazo.reception.ui.events.CurrentUserNamePressedEvent;
import com.obrazo.reception.ui.events.PushEvent;
import com.obrazo.reception.ui.events.RespondedPressedEvent;
import com.obrazo.reception.ui.events.ShowMapEvent;
import com.obrazo.reception.ui.fragment.AlarmDetailsFragment;
import com.obrazo.reception.ui.fragment.ObrazoMapFragment;
import com.obrazo.reception.ui.fragment.UserDetailsViewFragment;

import javax.inject.Inject;

/**
 * Shows one alarm: its details, and on request its map, its user's details, notes and images, all
 * in R.id.content_frame. The screen takes the colours of the alarm's state. It also acts on what
 * the details post on the bus: a pressed respondent opens that respondent, a pressed alarm marker
 * returns to the details, a removed alarm closes the screen, and used detail rows are reported to
 * the server.
 */
public class AlarmActivity extends BaseNFCActivity {

	/**
	 * This key holds the alarm's local database id, not its server id.
	 */
	private static final String EXTRA_ALARM_ID = AlarmActivity.class.getCanonicalName() + ".extra.ALARM_ID";

	@Inject
	MainActivityRouter mainActivityRouter;

	/**
	 * The local id comes from the intent and is -1 when missing; the fragments here are built from
	 * it.
	 */
	private long alarmInnerId;
	/**
	 * The stored copy of the alarm is null when not found; it is refreshed in showUserDetails and
	 * used to match removals and detail reports.
	 */
	private Alarm alarm;

	public static void start(Context context, long alarmInnerId) {
		Intent intent = new Intent(context, AlarmActivity.class);
		intent.putExtra(EXTRA_ALARM_ID, alarmInnerId);
		// Outside an activity there is no task to join, so NEW_TASK is required to start the
		// screen.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * The screen theme for an alarm in the given state; its alert dialogs follow it. The type does
	 * not change the theme.
	 */
	public static int getAlarmTheme(String alarmType, AlarmCategory category, boolean presence) {
		// No category gives the base alarm theme. Presence matters for two categories only, e.g.
		// AlarmResponded with presence gives AppTheme_Alarm_RespondedPresence, and without it
		// AppTheme_Alarm_Responded.
		if (category == null) {
			return R.style.AppTheme_Alarm;
		}
		switch (category) {
		case AlarmMyResponsibility:
			return presence ? R.style.AppTheme_Alarm_MyPresence : R.style.AppTheme_Alarm_My;
		case AlarmNotResponded:
			return R.style.AppTheme_Alarm_NotResponded;
		case AlarmResponded:
			return presence ? R.style.AppTheme_Alarm_RespondedPresence : R.style.AppTheme_Alarm_Responded;
		case AlarmDeactivated:
			return R.style.AppTheme_Alarm_Deactivated;
		case AlarmAssigned:
			return R.style.AppTheme_Alarm_Assigned;
		default:
			return R.style.AppTheme_Alarm;
		}
	}

	/**
	 * The alert dialog theme for an alarm in its state; the default one when the alarm is null.
	 */
	public static int getAlertDialogTheme(Alarm alarm) {
		if (alarm == null) {
			return R.style.AppTheme_AlertDialogTheme;
		}
		// An unknown category integer gives no category and so the default dialog theme, as does a
		// null alarm.
		AlarmCategory category = AlarmCategory.fromInteger(alarm.getCategory());
		if (category == null) {
			return R.style.AppTheme_AlertDialogTheme;
		}
		// A missing presence value counts as false.
		boolean presence = alarm.getPresence() != null && alarm.getPresence();
		// These cases mirror getAlarmTheme one for one, so the dialogs match the screen colours.
		switch (category) {
		case AlarmMyResponsibility:
			return presence ? R.style.AppTheme_AlertDialogTheme_MyPresence : R.style.AppTheme_AlertDialogTheme_My;
		case AlarmNotResponded:
			return R.style.AppTheme_AlertDialogTheme_NotResponded;
		case AlarmResponded:
			return presence ? R.style.AppTheme_AlertDialogTheme_RespondedPresence
					: R.style.AppTheme_AlertDialogTheme_Responded;
		case AlarmDeactivated:
			return R.style.AppTheme_AlertDialogTheme_Deactivated;
		case AlarmAssigned:
			return R.style.AppTheme_AlertDialogTheme_Assigned;
		default:
			return R.style.AppTheme_AlertDialogTheme;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		alarmInnerId = getIntent().getLongExtra(EXTRA_ALARM_ID, -1);
		alarm = ObrazoCore.getInstance().getRepository().getAlarmById(alarmInnerId);
		// The theme must be set before the views are made.
		if (alarm != null) {
			setTheme(getAlarmTheme(alarm.getType(), AlarmCategory.fromInteger(alarm.getCategory()),
					alarm.getPresence() != null && alarm.getPresence()));
		} else {
			setTheme(R.style.AppTheme_Alarm);
		}
		super.onCreate(savedInstanceState);
		// Injection comes after super.onCreate; mainActivityRouter is null until then.
		ObrazoCore.getInstance().getApplicationComponent().inject(this);

		setContentView(R.layout.activity_fragment_container);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// The up arrow arrives in onOptionsItemSelected as android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// This runs only on first creation: after recreation the fragment manager restores the
		// details fragment and its back stack, so adding it again would place a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, AlarmDetailsFragment.newInstance(alarmInnerId),
							AlarmDetailsFragment.class.getName())
					.commit();
			// The stored alarm is shown at once; the server's current version replaces it when it
			// comes (AlarmDetailsFragment reloads on its result).
			if (alarm != null) {
				// This request is not tracked by a server controller, so no progress is shown and
				// its errors are not reported by this screen.
				ObrazoCore.getInstance().getServiceHelper().getRequest(GetAlarmFormattedCommand.class.getName(),
						GetAlarmFormattedCommand.prepareParameters(alarm.getServerId()));
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up behaves like Back, including the return to the main screen.
			onBackPressed();
			return true;
		case R.id.menu_user_info:
			showUserDetails();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// Opened on its own (e.g. from a notification), the screen returns to the main screen.
		if (isTaskRoot() && getSupportFragmentManager().getBackStackEntryCount() == 0) {
			// An empty back stack means the details fragment is showing; super.onBackPressed then
			// finishes this screen.
			mainActivityRouter.startMainActivity(this);
		}
		super.onBackPressed();
	}

	private void showUserDetails() {
		// The alarm is reloaded because the server's version may have replaced the stored one
		// since onCreate.
		alarm = ObrazoCore.getInstance().getRepository().getAlarmById(alarmInnerId);
		User user = alarm != null ? alarm.getUser() : null;
		// Nothing opens when the alarm or its user is missing.
		if (user != null) {
			showFragment(UserDetailsViewFragment.newInstance(user.getId(),
					AlarmCategory.fromInteger(alarm.getCategory()),
					alarm.getPresence() != null && alarm.getPresence(), alarm.getServerId()));
		}
	}

	private void showFragment(Fragment fragment) {
		// Each view replaces the content and is pushed on the back stack, so Back returns to the
		// previous one. State loss is allowed so that a call from a bus event after
		// onSaveInstanceState does not throw.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment, fragment.getClass().getName())
				.addToBackStack(null)
				.commitAllowingStateLoss();
	}

	@Override
	public void onBusEvent(Object event) {
		// The base handling runs first for every event.
		super.onBusEvent(event);
		if (event instanceof ShowMapEvent) {
			Long respondentInnerId = ((ShowMapEvent) event).getRespondentInnerId();
			// A respondent id opens the map on that respondent; otherwise the map opens on the
			// alarm.
			showFragment(respondentInnerId != null ? ObrazoMapFragment.newInstanceForRespondent(respondentInnerId)
					: ObrazoMapFragment.newInstance(alarmInnerId));
		} else if (event instanceof RespondedPressedEvent) {
			String respondentServerId = ((RespondedPressedEvent) event).getRespondentServerId();
			// An empty id opens nothing.
			if (!TextUtils.isEmpty(respondentServerId)) {
				RespondentActivity.start(this, respondentServerId);
			}
		} else if (event instanceof CurrentUserNamePressedEvent) {
			String respondentServerId = BusinessLogicRules.getCurrentUserRespondentId();
			if (!TextUtils.isEmpty(respondentServerId)) {
				RespondentActivity.start(this, respondentServerId);
			}
		} else if (event instanceof AlarmPressedEvent) {
			// back to the alarm's details
			getSupportFragmentManager().popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else if (event instanceof PushEvent) {
			PushEvent pushEvent = (PushEvent) event;
			// Only a removal of this alarm closes the screen; removals of other alarms, and any
			// push while no alarm is loaded, are ignored.
			if (pushEvent.action == PushEvent.Action.REMOVE && alarm != null
					&& TextUtils.equals(pushEvent.alarmId, alarm.getServerId())) {
				LOG.trace("alarm removed, serverId:" + pushEvent.alarmId);
				// A silent removal closes the screen without a toast.
				if (!pushEvent.isSilent) {
					Toast.makeText(this, R.string.alarm_removed, Toast.LENGTH_LONG).show();
				}
				finish();
			}
		} else if (event instanceof IDetails) {
			// IDetails is checked last, so an event that also matches one of the types above is
			// handled there instead.
			onDetailsUsed((IDetails) event);
		}
	}

	/**
	 * A detail row was used: a call taken over, a number called, or a link opened. The server is
	 * told.
	 */
	private void onDetailsUsed(IDetails details) {
		// Without a stored alarm there is no server id to report, so nothing is sent.
		if (alarm == null) {
			return;
		}
		String alarmServerId = alarm.getServerId();
		// The code dispatches on the row's style; any style other than the two named ones is sent
		// as a message, e.g. data "abc" gives "web:abc".
		if (TextUtils.equals(details.getStyle(), "takecall")) {
			// Only this request goes through the screen's server controller, so it shows progress
			// and its result is handled in onServiceResult.
			getServerController(0).startRequest(() -> getServerController(0).getServiceHelper()
					.getRequest(TakeCallCommand.class.getName(), TakeCallCommand.prepareParameters(alarmServerId)));
		} else if (TextUtils.equals(details.getStyle(), "phonenumber")) {
			// This reports the number that was called, together with the alarm's server id.
			ObrazoCore.getInstance().getServiceHelper().getRequest(SendRegisterCallCommand.class.getName(),
					SendRegisterCallCommand.prepareParameters(alarmServerId, details.getData()), false, false);
		} else {
			ObrazoCore.getInstance().getServiceHelper().getRequest(SendMessageCommand.class.getName(),
					SendMessageCommand.prepareParameters(String.format("web:%s", details.getData())), false, false);
		}
	}

	@Override
	public void onServiceResult(long requestId, Intent requestIntent, int resultCode, Bundle requestResult,
			long requestIdNestedRequest) {
		super.onServiceResult(requestId, requestIntent, resultCode, requestResult, requestIdNestedRequest);
		// Both the id and the action must match, so results of other requests, including the
		// untracked ones above, are ignored.
		if (requestId == getServerController(0).getRequestId()
				&& TextUtils.equals(TakeCallCommand.class.getName(), requestIntent.getAction())) {
			// Progress ends on success and on failure alike.
			getServerController(0).endRequest();
			if (resultCode == -1) {
				// No storage message is passed, so a storage error shows the network message, as
				// does a result without an error type.
				getServerController(0).handleServerError(requestResult, getString(R.string.failure_take_call_error_code),
						getString(R.string.failure_take_call), getString(R.string.failure_parse_take_call), null);
			}
		}
	}
}
