/*
 * Base activity that owns an indexed list of ServerController objects and passes the lifecycle on
 * to each one: create, resume (after onPostResume), pause and state saving. It subscribes to the
 * app bus only between onResume and onPause, so push events reach it only while it is resumed.
 * Push events that end the session cancel the request on controller 0, log the user out and show
 * an error alert. A "message" extra on the launch intent or on a later intent is shown in a
 * dialog. Subclasses can override initServerControllers to add controllers and can turn off the
 * login check through needCheckUserIsLoggedIn.
 */
package com.obrazo.reception.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.obrazo.reception.R;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.business.OperatingMode;
import com.obrazo.reception.core.Bus;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.log.ObrazoLogger;
import com.obrazo.reception.ui.ServerController;
import com.obrazo.reception.ui.dialog.MessageDialogFragment;
import com.obrazo.reception.ui.events.PushEvent;

import commandexecutorservice.ServiceHelper;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

public class BaseServerControllerActivity extends AppCompatActivity
		implements ServiceHelper.OnServiceResultListener, Bus.OnBusEventListener {

	/**
	 * A controller's position in this list is also the postfix given to it in addServerController,
	 * and the id that getServerController expects.
	 */
	private ArrayList<ServerController> serverControllers = new ArrayList<>();

	/**
	 * While true, onResume closes the activity when no user is logged in; a subclass sets it to
	 * false to stay open without a login.
	 */
	protected boolean needCheckUserIsLoggedIn = true;

	/**
	 * Built from getClass(), so log lines carry the runtime subclass name, not this base class.
	 */
	protected ObrazoLogger LOG = ObrazoLogger.getLogger(getClass());
	/**
	 * Cleared on every pause, so subscriptions added to it last only until the activity leaves the
	 * foreground.
	 */
	protected CompositeDisposable disposables = new CompositeDisposable();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LOG.trace("onCreate,savedInstanceState:" + savedInstanceState + ",intent:" + getIntent() + ",this:" + this);
		if (getIntent() != null) {
			LOG.trace("onCreate intent action:" + getIntent().getAction());
		}
		// The controllers have to exist before the loop below forwards onCreate to them.
		initServerControllers(savedInstanceState);
		for (ServerController serverController : serverControllers) {
			serverController.onCreate(savedInstanceState);
		}
		// A recreated activity skips the launch intent, so its message is not shown a second time
		// after a rotation or process restore.
		if (savedInstanceState == null) {
			handleIntent(getIntent());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// clear() disposes the current subscriptions but leaves the container usable, so new
		// subscriptions can be added after the next resume.
		disposables.clear();
		LOG.trace("onPause, isFinishing:" + isFinishing() + ",this:" + this);
		disposables.clear();
		for (ServerController serverController : serverControllers) {
			serverController.onPause();
		}

		// Pairs with addListener in onResume; bus events are not delivered to a paused activity.
		ObrazoCore.getInstance().getBus().removeListener(this);

		// cancelPendingInputEvents needs API 19, so on older devices the queued input is not
		// cancelled.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ViewGroup rootView = findViewById(android.R.id.content);
			if (rootView != null) {
				if (rootView.getChildCount() > 0) {
					// Only the first child of the content root is handled, which drops queued
					// input such as clicks that would otherwise fire after the pause.
					ViewGroup viewGroup = (ViewGroup) rootView.getChildAt(0);
					if (viewGroup != null) {
						viewGroup.cancelPendingInputEvents();// cancel pending input events
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LOG.trace("onDestroy, isFinishing:" + isFinishing() + ",this:" + this);
	}

	@Override
	public void onResume() {
		super.onResume();
		LOG.trace("onResume,this:" + this);
		// The listener is registered before the login check, so an activity that finishes here
		// still undoes the registration in its next onPause.
		ObrazoCore.getInstance().getBus().addListener(this);

		// Example: with the check left true and login off, the activity finishes at once and the
		// user never sees it.
		if (needCheckUserIsLoggedIn && !ObrazoCore.getInstance().getUserSettings().isLoginOn()) {
			finish();
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		LOG.trace("onPostResume,this:" + this);

		// Controllers resume here, after the activity and its fragments have completed their own
		// resume.
		for (ServerController serverController : serverControllers) {
			serverController.onResume();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		LOG.trace("onStart,this:" + this);

		// Every mode other than Normal keeps the screen awake; the flag is not removed anywhere in
		// this class.
		if (BusinessLogicRules.getSupportedOperatingMode() != OperatingMode.Normal) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// keep the screen on
		}

	}

	@Override
	public void onStop() {
		try {
			super.onStop();
		} catch (IllegalStateException e) {
			// An IllegalStateException from the superclass stop is logged so the activity is not
			// taken down during stop.
			LOG.trace("IllegalStateExcepiton in onStop", e);
		}
		LOG.trace("onStop,this:" + this);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LOG.trace("onSaveInstanceState,this:" + this);
		for (ServerController serverController : serverControllers) {
			serverController.onSaveInstanceState(outState);
		}
	}

	/**
	 * The base version only logs the result; subclasses override it to finish their own requests.
	 */
	@Override
	public void onServiceResult(long requestId, Intent requestIntent, int resultCode, Bundle requestResult,
			long requestIdNestedRequest) {
		LOG.trace("onServiceResult,requestId:" + requestId + "requestIntent.action:" + requestIntent.getAction()
				+ ",resultCode:" + resultCode + ",nestedRequestId:" + requestIdNestedRequest + ",this:" + this);
	}

	protected void initServerControllers(Bundle savedInstanceState) {
		// The default setup is a single controller at index 0, which onBusEvent and subclasses use
		// through getServerController(0).
		addServerController(new ServerController(this, ObrazoCore.getInstance().getServiceHelper(),
				getSupportFragmentManager(), 0, this));
	}

	public ServerController getServerController(int id) {
		// An id outside the list size throws IndexOutOfBoundsException.
		return serverControllers.get(id);
	}

	@Override
	public void onBusEvent(Object event) {
		if (event instanceof PushEvent) {
			PushEvent pushEvent = (PushEvent) event;
			// Both session-ending pushes follow the same order: cancel the running request, log
			// out, then show the alert, which is tagged AUTH_ERROR_TAG and passed true.
			if (pushEvent.action == PushEvent.Action.LOGGED_IN_ON_OTHER_DEVICE) {
				LOG.trace("handlePushEvent LOGGED_IN_ON_OTHER_DEVICE");
				Log.d(BaseServerControllerActivity.this.getClass().getSimpleName(),
						"handlePushEvent LOGGED_IN_ON_OTHER_DEVICE");
				getServerController(0).cancelRequest();
				BusinessLogicRules.logout(BaseServerControllerActivity.this);
				getServerController(0).showErrorAlert(getString(R.string.message_logged_in_on_other_device),
						"AUTH_ERROR_TAG", true);
			} else if (pushEvent.action == PushEvent.Action.ACCOUNT_REVOKED) {
				LOG.trace("handlePushEvent ACCOUNT_REVOKED");
				Log.d(BaseServerControllerActivity.this.getClass().getSimpleName(), "handlePushEvent ACCOUNT_REVOKED");
				getServerController(0).cancelRequest();
				BusinessLogicRules.logout(BaseServerControllerActivity.this);
				getServerController(0).showErrorAlert(getString(R.string.message_account_revoked),
						"AUTH_ERROR_TAG", true);
			} else if (pushEvent.action == PushEvent.Action.MESSAGE) {
				LOG.trace("handlePushEvent MESSAGE");
				Log.d(BaseServerControllerActivity.this.getClass().getSimpleName(), "handlePushEvent MESSAGE");
				// Messages are dropped when no user is logged in; pushes of any other type and any
				// other action are ignored.
				if (ObrazoCore.getInstance().getUserSettings().isLoginOn()) {
					showMessage(pushEvent.message);
				} else {
					LOG.trace("handlePushEvent user is not logged in");
				}
			}
		}
	}

	private void showMessage(String message) {
		MessageDialogFragment dialog = MessageDialogFragment.newInstance("message", message, false);
		dialog.show(getSupportFragmentManager(), "message");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LOG.trace("onNewIntent, intent:" + intent);
		// A new intent is handled only when a user is logged in and respondent groups are
		// selected; otherwise its message is never shown.
		if (ObrazoCore.getInstance().getUserSettings().isLoginOn()
				&& ObrazoCore.getInstance().getUserSettings().isSelectedRespondentGroups()) {
			handleIntent(intent);
		} else {
			LOG.trace("onNewIntent, user is not logged in");
		}
	}

	/**
	 * Shows the "message" extra of the intent in a dialog, if present.
	 *
	 * @param intent
	 * @return true if a message was shown
	 */
	private boolean handleIntent(Intent intent) {
		boolean handled = false;
		// containsKey lets a "message" key with a null value through, which then shows a dialog
		// with a null message.
		if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("message")) {
			String message = intent.getExtras().getString("message");
			LOG.trace("handleIntent,message:" + message);
			showMessage(message);
			// getExtras() returns a copy, so the extras are replaced on the intent itself
			intent.replaceExtras(new Bundle());
			// Only the case with a message sets the flag; an intent without one returns false.
			handled = true;
		}
		return handled;
	}

	protected void addServerController(ServerController serverController) {
		serverControllers.add(serverController);
		// The postfix is the controller's index: the first controller gets 0, the second 1, so
		// getServerController(1) returns the second one added.
		serverController.setRequestIdKeyWithPostfix(serverControllers.size() - 1);
	}
}
