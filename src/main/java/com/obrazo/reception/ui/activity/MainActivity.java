/*
 * Main screen after login: it hosts a navigation drawer, swaps the content fragments, asks for a
 * PIN before some actions, runs the permission, location, battery and do-not-disturb prompts, and
 * reacts to command results from the service helper. onCreate redirects users who are not fully
 * logged in, then builds the drawer in initViews and handles any NFC or alarm intent it was
 * started with. onStart wires the drawer click listeners and re-attaches listeners to dialogs that
 * survived recreation; onStop detaches them. onResume subscribes a loader that reloads drawer
 * items each time loaderSubject emits. onServiceResult dispatches on the intent action to three
 * server controllers, picked by index 0, 1 and 2. The selected menu item is kept across
 * recreation, and isInputCodeDialogShown blocks drawer clicks while the PIN dialog is open.
 */
package com.obrazo.reception.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.obrazo.reception.R;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.business.OperatingMode;
import com.obrazo.reception.business.SleepMode;
import com.obrazo.reception.command.GetAlarmsCommand;
import com.obrazo.reception.command.GetMyDetailsCommand;
import com.obrazo.reception.command.GetObjectsCommand;
import com.obrazo.reception.command.GetResourcesCommand;
import com.obrazo.reception.command.HandleNFCTagCommand;
import com.obrazo.reception.command.LogoutCommand;
import com.obrazo.reception.command.ReportLocationCommand;
import com.obrazo.reception.command.ReportPositionCommand;
import com.obrazo.reception.command.SendCommandCommand;
import com.obrazo.reception.command.SendMessageCommand;
import com.obrazo.reception.command.SetStatusCommand;
import com.obrazo.reception.core.DrawerMenuProvider;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.core.ObrazoForegroundService;
import com.obrazo.reception.model.CancelLockEvent;
import com.obrazo.reception.model.UnlockSetting;
import com.obrazo.reception.notification.AlarmNotificationService;
import com.obrazo.reception.notification.alarmlevel.AlarmLevelFactory;
import com.obrazo.reception.push.RegistrationIntentService;
import com.obrazo.reception.receiver.SleepDisplayReceiver;
import com.obrazo.reception.storage.Repository;
import com.obrazo.reception.storage.UserSettings;
import com.obrazo.reception.storage.database.greeendao.Alarm;
import com.obrazo.reception.storage.database.greeendao.ObjectAction;
import com.obrazo.reception.storage.database.greeendao.Respondent;
import com.obrazo.reception.storage.database.greeendao.ResponseCenterMenu;
import com.obrazo.reception.ui.ServerController;
import com.obrazo.reception.ui.adapter.DrawerExpandableListAdapter;
import com.obrazo.reception.ui.adapter.MenuItems;
import com.obrazo.reception.ui.dialog.ErrorDialogFragment;
import com.obrazo.reception.ui.dialog.InputCodeDialogFragment;
import com.obrazo.reception.ui.dialog.InputDialogFragment;
import com.obrazo.reception.ui.dialog.MessageDialogFragment;
import com.obrazo.reception.ui.fragment.AboutFragment;
import com.obrazo.reception.ui.fragment.AlarmsListFragment;
import com.obrazo.reception.ui.fragment.AlarmsTabsFragment;
import com.obrazo.reception.ui.fragment.CallListFragment;
import com.obrazo.reception.ui.fragment.DeveloperFragment;
import com.obrazo.reception.ui.fragment.ObjectsFragment;
import com.obrazo.reception.ui.fragment.OtherRespondentFragments;
import com.obrazo.reception.ui.fragment.SelectRespondentGroupFragment;
import com.obrazo.reception.ui.fragment.SettingsFragment;
import com.obrazo.reception.util.LockHelper;
import com.obrazo.reception.util.PermissionUtils;
import com.obrazo.reception.util.SchedulerUtil;
import com.obrazo.reception.util.Utils;

import commandexecutorservice.ServiceHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import me.grantland.widget.AutofitTextView;

/**
 * Implements four dialog listener interfaces, and every dialog routes its answer back through
 * them. Callbacks tell dialogs apart only by the tag string passed when the dialog was shown, so
 * each tag below serves both as the fragment-manager tag and as the key in the callback branches.
 */
public class MainActivity extends BaseNFCActivity implements InputDialogFragment.OnInputDialogListener,
		MessageDialogFragment.OnMessageDialogListener, InputCodeDialogFragment.OnInputCodeDialogListener,
		ErrorDialogFragment.OnErrorDialogListener {

	/**
	 * Request code passed to startResolutionForResult in checkLocation and matched in
	 * onActivityResult. A canceled result is remembered in userSettings, and onCreate then skips
	 * checkLocation on later launches.
	 */
	public static final int LOCATION_RESOLUTION_REQUEST = 1000;
	/**
	 * Request code handed to PermissionUtils.accessNotificationPolicy when the user agrees to
	 * grant do-not-disturb access; onActivityResult has no case for it.
	 */
	private static final int REQUEST_ON_DO_NOT_DISTURB_CALLBACK = 2;
	/**
	 * Each MESSAGE_DIALOG_* tag is prefixed with the canonical class name so it cannot clash with
	 * other fragment tags in the same manager. The same string is later looked up with
	 * findFragmentByTag to re-attach or detach the listener.
	 */
	private static final String MESSAGE_DIALOG_IGNORING_BATTERY_OPTIMIZATION = MainActivity.class.getCanonicalName() + ".extras.MESSAGE_DIALOG_IGNORING_BATTERY_OPTIMIZATION";
	private static final String MESSAGE_DIALOG_PREVENT_LOGOUT = MainActivity.class.getCanonicalName() + ".extras.MESSAGE_DIALOG_PREVENT_LOGOUT";
	private static final String MESSAGE_DIALOG_ASK_LOGOUT = MainActivity.class.getCanonicalName() + ".extras.MESSAGE_DIALOG_ASK_LOGOUT";
	private static final String MESSAGE_DIALOG_ACCESS_NOTIFICATION_POLICY = MainActivity.class.getCanonicalName() + ".extras.MESSAGE_DIALOG_ACCESS_NOTIFICATION_POLICY";
	private static final String MESSAGE_DIALOG_ACCESS_BACKGROUND_LOCATION = MainActivity.class.getCanonicalName() + ".extras.MESSAGE_DIALOG_ACCESS_BACKGROUND_LOCATION";
	private static final String MESSAGE_DIALOG_ACCESS_BACKGROUND_LOCATION_FROM_APP_SETTINGS = MainActivity.class.getCanonicalName() + ".extras.MESSAGE_DIALOG_ACCESS_BACKGROUND_LOCATION_FROM_APP_SETTINGS";
	private static final String MESSAGE_DIALOG_ACCESS_LOCATION_PROMINENT_DISCLOSURE = MainActivity.class.getCanonicalName() + ".extras.MESSAGE_DIALOG_ACCESS_LOCATION_PROMINENT_DISCLOSURE";
	/**
	 * Three unlock error tags let onErrorDialogDismiss pick a follow-up. The plain tag (alarm
	 * details) has none, the corridor tag moves to the corridor screen, and the room tag closes
	 * the drawer and opens the lock screen.
	 */
	private static final String UNLOCK_ERROR_DIALOG_TAG = MainActivity.class.getCanonicalName() + ".extras.UNLOCK_ERROR_DIALOG_TAG";
	private static final String UNLOCK_ERROR_DIALOG_TAG_CORRIDOR = MainActivity.class.getCanonicalName() + ".extras.UNLOCK_ERROR_DIALOG_TAG_CORRIDOR";
	private static final String UNLOCK_ERROR_DIALOG_TAG_ROOM = MainActivity.class.getCanonicalName() + ".extras.UNLOCK_ERROR_DIALOG_TAG_ROOM";
	/**
	 * Bundle keys used in onSaveInstanceState and read back in onCreate to restore the drawer
	 * selection and the toolbar title.
	 */
	private static final String SELECTED_MENU_ITEM_TYPE = MainActivity.class.getCanonicalName() + ".extras.selected_menu_item_type";
	private static final String SELECTED_MENU_ITEM_TITLE = MainActivity.class.getCanonicalName() + ".extras.selected_menu_item_title";
	/**
	 * Tag of the PIN InputCodeDialogFragment. onInputCode and onCancelInputCode ignore callbacks
	 * carrying any other tag.
	 */
	private static final String TAG_UNLOCK_DIALOG = MainActivity.class.getCanonicalName() + ".TAG_UNLOCK_DIALOG";
	/**
	 * Tag of the personal message {@link InputDialogFragment}
	 */
	static final String INPUT_DIALOG_PERSONAL_MESSAGE = MainActivity.class.getCanonicalName() + ".extras.INPUT_DIALOG_PERSONAL_MESSAGE";
	/**
	 * Request code for the location permissions request
	 */
	private static final int REQUEST_CODE_ASK_LOCATION_PERMISSIONS = 11;
	/**
	 * Request code for {@link #onRequestPermissionsResult(int, String[], int[])}
	 */
	private static final int REQUEST_CODE_ASK_BACKGROUND_LOCATION_PERMISSIONS = 12;
	/**
	 * Assigned in onCreate from ObrazoCore, not injected.
	 */
	UserSettings userSettings;
	/**
	 * Filled by the component.inject call in onCreate. It must be set before initViews, because
	 * initViews hands it to DrawerExpandableListAdapter.
	 */
	@Inject
	DrawerMenuProvider drawerMenuProvider;
	/**
	 * Status dropdown in the drawer header. Server controller 0 hides it and shows
	 * userStatusProgressBar while a status change is in flight.
	 */
	Spinner spinnerUserStatus;
	/**
	 * Created on the first updateSpinnerUserStatus call and then cleared and refilled on every
	 * later call, so the spinner keeps the same adapter instance.
	 */
	private ArrayAdapter<String> adapterSpinnerUserStatus;
	private ProgressBar userStatusProgressBar;
	private DrawerLayout drawerLayout = null;
	/**
	 * Posts only the delayed position report. Its queue is cleared in both onStart and onStop, so
	 * at most one report is pending.
	 */
	private Handler handler = new Handler();

	private DrawerExpandableListAdapter navigationAdapter;
	/**
	 * Current drawer selection. It is saved in onSaveInstanceState and forced back to the alarms
	 * item by onStart in Room mode and by onBackPressed.
	 */
	private String selectedMenuItemTitle;
	private DrawerExpandableListAdapter.DrawerMenuItemType selectedMenuItemType;

	/**
	 * Each emission triggers one reload of drawer items in the pipeline built in onResume.
	 * onServiceResult emits true after GetResources, GetObjects and GetMyDetails results.
	 */
	private Subject<Boolean> loaderSubject = PublishSubject.create();

	/**
	 * Screen-lock timer used only in Room mode. onStart starts it with the configured timeout,
	 * user interaction and CancelLockEvent reset it, and onStop stops it.
	 */
	private LockHelper lockHelper = new LockHelper();

	private Repository repository;

	private ExpandableListView navigationMenuList;
	/**
	 * True from askUnlockKey, or when onStart finds a restored PIN dialog, until the code is
	 * entered or canceled. While it is true, the drawer group and child click listeners swallow
	 * every click.
	 */
	private boolean isInputCodeDialogShown = false;
	/**
	 * Set when a location denial should be explained. The dialog is deferred to the next onStart,
	 * which shows it and clears the flag.
	 */
	private boolean needShowLocationPermissionDeniedDialog;

	public static void start(Context context) {
		context.startActivity(prepareStartIntent(context));
	}

	/**
	 * Copies the action and extras from src, so an ALARM_ID or NFC payload reaches onCreate.
	 * NEW_TASK with CLEAR_TASK replaces any existing task with a fresh instance and also lets a
	 * non-activity context start it.
	 */
	public static void start(Context context, Intent src) {
		Intent intent = prepareStartIntent(context);
		intent.setAction(src.getAction());
		if (src.getExtras() != null) {
			intent.putExtras(src.getExtras());
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		context.startActivity(intent);
	}

	public static Intent prepareStartIntent(Context context) {
		return new Intent(context, MainActivity.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Injection runs first because initViews, called below, needs drawerMenuProvider.
		ObrazoCore.getInstance().getApplicationComponent().inject(this);
		userSettings = ObrazoCore.getInstance().getUserSettings();

		// Both conditions are required: login on and respondent groups selected. A user who is
		// logged in but has no groups is sent to group selection instead.
		if (userSettings.isLoginOn() && userSettings.isSelectedRespondentGroups()) {
			setContentView(R.layout.activity_main);

			this.repository = ObrazoCore.getInstance().getRepository();

			// Controller 0 is the status-change controller built in initServerControllers.
			getServerController(0).setProgressColorRes(R.color.progress_bar_color_light);

			// Defaults to the alarms item. A saved state overrides both values, and the title is
			// used by initViews for the toolbar and the adapter highlight.
			selectedMenuItemType = DrawerExpandableListAdapter.DrawerMenuItemType.DrawerMenuItemAlarms;
			selectedMenuItemTitle = getString(R.string.drawer_alarms);
			if (savedInstanceState != null) {
				selectedMenuItemType = (DrawerExpandableListAdapter.DrawerMenuItemType) savedInstanceState.getSerializable(SELECTED_MENU_ITEM_TYPE);
				selectedMenuItemTitle = savedInstanceState.getString(SELECTED_MENU_ITEM_TITLE);
			}

			// Must come after repository and the selection are set, since initViews reads both.
			initViews();

			// Fresh launch only. On a restored instance the fragment manager re-creates the
			// previous content fragment, so nothing is replaced here.
			if (savedInstanceState == null) {
				showFragment(DrawerExpandableListAdapter.DrawerMenuItemType.DrawerMenuItemAlarms);
				// Corridor mode with any unlock mode other than None asks for the PIN before the
				// drawer can be used. A cancel or a wrong PIN leads to the corridor screen through
				// onCancelInputCode or onErrorDialogDismiss.
				if (BusinessLogicRules.getUnlockSetting().getMode() != UnlockSetting.UnlockMode.None && BusinessLogicRules.getSupportedOperatingMode() == OperatingMode.Corridor) {
					askUnlockKey(new ActionCanRequireUnlockData(ActionCanRequireUnlock.ShowDrawer, null));
				} else if (BusinessLogicRules.getSupportedOperatingMode() == OperatingMode.Room) {
					// The alarm is opened below if the intent carries a valid alarm id
					boolean canOpenAlarm = false;
					if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(AlarmNotificationService.ALARM_ID)) {
						UnlockSetting unlockSetting = BusinessLogicRules.getUnlockSetting();
						if (getIntent().getLongExtra(AlarmNotificationService.ALARM_ID, -1) != -1 &&
								(unlockSetting.getMode() == UnlockSetting.UnlockMode.None || unlockSetting.getMode() == UnlockSetting.UnlockMode.SharedKey)) {
							canOpenAlarm = true;
						}
					}
					if (!canOpenAlarm) {
						if (BusinessLogicRules.isAutomaticDisplay()) {
							// With automatic display, the sleep screen starts only while the core
							// reports Sleep, and the scheduled SleepDisplayReceiver alarm is
							// canceled first. Without automatic display, the lock screen always
							// opens.
							if (ObrazoCore.getInstance().getSleepMode() == SleepMode.Sleep) {
								SchedulerUtil.unSchedule(this, null, 134097, LOG, SleepDisplayReceiver.class);
								BlackSleepActivity.start(this);
							}
						} else {
							openLockScreen();
						}
					}
				}
				// Corridor mode opens the drawer on a fresh launch. A restored instance instead
				// locks it closed, the same state onDrawerClosed leaves it in.
				if (BusinessLogicRules.getSupportedOperatingMode() == OperatingMode.Corridor) {
					drawerLayout.openDrawer(Gravity.START);
				}
			} else {
				if (BusinessLogicRules.getSupportedOperatingMode() == OperatingMode.Corridor) {
					disableDrawerMenu();
				}

			}

			// Alarms are requested on every creation, restored or not, through controller 0's
			// service helper.
			getServerController(0).getServiceHelper().getRequest(GetAlarmsCommand.class.getName(), GetAlarmsCommand.prepareParameters());

			// Battery-optimization prompt chain on API 23+. If the app is not exempt and the
			// dialog is not already present, the dialog is shown and the do-not-disturb check
			// waits for its negative answer. If the dialog already exists, or the app is exempt,
			// the do-not-disturb check runs now.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				String packageName = getPackageName();
				PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
				if (powerManager != null && !powerManager.isIgnoringBatteryOptimizations(packageName)) {
					if (getSupportFragmentManager().findFragmentByTag(MESSAGE_DIALOG_IGNORING_BATTERY_OPTIMIZATION) == null) {
						MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(MESSAGE_DIALOG_IGNORING_BATTERY_OPTIMIZATION, getString(R.string.ignoring_battery_optimization_message), true);
						messageDialogFragment.setMessageDialogListener(this);
						messageDialogFragment.show(getSupportFragmentManager(), MESSAGE_DIALOG_IGNORING_BATTERY_OPTIMIZATION);
					} else {
						showAccessNotificationPolicyMessageDialogIfNeeded();
					}
				} else {
					showAccessNotificationPolicyMessageDialogIfNeeded();
				}
			}
			// Skipped once the user has canceled the location-settings resolution dialog, as
			// recorded in onActivityResult.
			if (!userSettings.isLocationCancelRemembered()) {
				checkLocation();
			}
			// Shown whenever fine location is not granted. Only its positive answer leads to
			// handleLocationPermission; the negative branch does nothing.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
					PackageManager.PERMISSION_GRANTED) {
				MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(MESSAGE_DIALOG_ACCESS_LOCATION_PROMINENT_DISCLOSURE,
						getString(R.string.background_location_prominent_disclosure),
						true);
				messageDialogFragment.setMessageDialogListener(this);
				messageDialogFragment.show(getSupportFragmentManager(), MESSAGE_DIALOG_ACCESS_LOCATION_PROMINENT_DISCLOSURE);
			}
			ObrazoCore.getInstance().startServices();

			// Fresh launch only. setIntent(null) clears the NFC intent after handling, so later
			// getIntent() calls see nothing to reprocess.
			if (savedInstanceState == null) {
				if (getIntent() != null && Utils.isNFCIntent(getIntent())) {
					handleNfcIntent(getIntent());
					setIntent(null);
				} else if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(AlarmNotificationService.ALARM_ID)) {
					UnlockSetting unlockSetting = BusinessLogicRules.getUnlockSetting();
					long alarmId = getIntent().getLongExtra(AlarmNotificationService.ALARM_ID, -1);
					if (alarmId != -1) {
						if (unlockSetting.getMode() == UnlockSetting.UnlockMode.None) {
							AlarmActivity.start(this, alarmId);
						} else if (unlockSetting.getMode() == UnlockSetting.UnlockMode.SharedKey) {
							askUnlockKey(new ActionCanRequireUnlockData(ActionCanRequireUnlock.OpenAlarmDetails, alarmId));
						}
					}
				}
			}

			// The overlay permission matters only when a Twilio token is present, and
			// PermissionUtils handles the denied case.
			if (!TextUtils.isEmpty(ObrazoCore.getInstance().getTwilioController().getTwilioToken()) &&
					!PermissionUtils.hasDrawOverlayPermission(this)) {
				PermissionUtils.handleDrawOverlayPermissionDenied(this);
			}

		} else {
			handleNotFullyLoggedInState();
		}
	}

	/**
	 * Runs after the prominent disclosure is accepted. Without fine location, API 29 requests
	 * fine, coarse and background together, while every other version requests only fine and
	 * coarse. On API 30+ the background step follows from onRequestPermissionsResult after the
	 * grant. With fine location already granted, API 29 requests background if it is missing and
	 * API 30+ goes through handleBackgroundPermission; API 28 and below stop here.
	 */
	private void handleLocationPermission() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
				PackageManager.PERMISSION_GRANTED) {
			if (Build.VERSION.SDK_INT == 29) {
				String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_BACKGROUND_LOCATION
				};
				ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_ASK_LOCATION_PERMISSIONS);
			} else {
				String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION};
				ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_ASK_LOCATION_PERMISSIONS);
			}
		} else if (Build.VERSION.SDK_INT > 28) {
			if (Build.VERSION.SDK_INT == 29) {
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) !=
						PackageManager.PERMISSION_GRANTED) {
					String[] permissions = new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION};
					ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_ASK_LOCATION_PERMISSIONS);
				}
			} else {
				handleBackgroundPermission();
			}
		}
	}

	private void openLockScreen() {
		LockScreenActivity.start(this);
	}

	/**
	 * Prompts for do-not-disturb policy access only on API 23+, outside Espresso tests, when at
	 * least one alarm level disables DND mode and the NotificationManager reports access not
	 * granted. The positive answer is handled in onMessageDialogPositive.
	 */
	private void showAccessNotificationPolicyMessageDialogIfNeeded() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
				!ObrazoCore.getInstance().isRunningEspressoTest() &&
				new AlarmLevelFactory(this).isThereAlarmLevelWithDisableDNDModeOn()) {
			NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted()) {
				MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(MESSAGE_DIALOG_ACCESS_NOTIFICATION_POLICY,
						getString(R.string.dialog_message_allow_change_dnd_mode, getString(R.string.app_name)), true);
				messageDialogFragment.setMessageDialogListener(this);
				messageDialogFragment.show(getSupportFragmentManager(), MESSAGE_DIALOG_ACCESS_NOTIFICATION_POLICY);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String[] permissions, int[] grantResults) {
		if (permissions.length == 0) {
			return;
		}
		switch (requestCode) {
			case REQUEST_CODE_ASK_LOCATION_PERMISSIONS:
				// If request is cancelled, the result arrays are empty.

				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// permission was granted
					ObrazoForegroundService.start(this);
					if (Build.VERSION.SDK_INT > 29) {
						handleBackgroundPermission();
					}
				} else {

					// permission denied
					if (ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.ACCESS_FINE_LOCATION)) {
						needShowLocationPermissionDeniedDialog = true;
					}
				}
				break;

			case REQUEST_CODE_ASK_BACKGROUND_LOCATION_PERMISSIONS:
				// A denied or interrupted background request shows a dialog whose positive answer
				// opens the app's settings page. The platform's label for the background option is
				// inserted into the message text.
				if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(MESSAGE_DIALOG_ACCESS_BACKGROUND_LOCATION_FROM_APP_SETTINGS,
							getString(R.string.background_location_permission_denied,
									getPackageManager().getBackgroundPermissionOptionLabel()),
							true);
					messageDialogFragment.setMessageDialogListener(this);
					messageDialogFragment.show(getSupportFragmentManager(), MESSAGE_DIALOG_ACCESS_BACKGROUND_LOCATION_FROM_APP_SETTINGS);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	/**
	 * Reached only on API 30+ in this class. If a rationale is due, a dialog is shown first and
	 * its positive answer re-requests the permission; otherwise the permission is requested
	 * straight away under its own request code.
	 */
	private void handleBackgroundPermission() {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) !=
				PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
				// Show an explanation to the user
				MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(MESSAGE_DIALOG_ACCESS_BACKGROUND_LOCATION,
						getString(R.string.background_location_permission_denied, getPackageManager().getBackgroundPermissionOptionLabel()), true);
				messageDialogFragment.setMessageDialogListener(this);
				messageDialogFragment.show(getSupportFragmentManager(), MESSAGE_DIALOG_ACCESS_BACKGROUND_LOCATION);
			} else {
				String[] permissions = new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION};
				ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_ASK_BACKGROUND_LOCATION_PERMISSIONS);
			}
		}
	}

	/**
	 * Builds the drawer, the toolbar and the header. The adapter starts with an empty MenuItems
	 * and gets real items from the loader set up in onResume.
	 */
	public void initViews() {
		drawerLayout = findViewById(R.id.drawer_layout);
		drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {}

			@Override
			public void onDrawerOpened(@NonNull View drawerView) {
				// Update Objects
				ObrazoCore.getInstance().getServiceHelper().getRequest(GetObjectsCommand.class.getName());
				if (getResources().getBoolean(R.bool.showmydetails)) {
					ObrazoCore.getInstance().getServiceHelper().getRequest(GetMyDetailsCommand.class.getName());
				}
				// In Room mode with any unlock mode other than None, every opening of the drawer
				// asks for the PIN again.
				if (BusinessLogicRules.getUnlockSetting().getMode() != UnlockSetting.UnlockMode.None && BusinessLogicRules.getSupportedOperatingMode() == OperatingMode.Room) {
					askUnlockKey(new ActionCanRequireUnlockData(ActionCanRequireUnlock.ShowDrawer, null));
				}
			}

			@Override
			public void onDrawerClosed(@NonNull View drawerView) {
				// In Corridor mode, closing the drawer locks it, so each use needs a fresh unlock
				// path.
				if (BusinessLogicRules.getSupportedOperatingMode() == OperatingMode.Corridor) {
					disableDrawerMenu();
				}
			}

			@Override
			public void onDrawerStateChanged(int newState) {}
		});
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu);
		getSupportActionBar().setHomeButtonEnabled(true);

		getSupportActionBar().setTitle(selectedMenuItemTitle);

		NavigationView navigationView = findViewById(R.id.navigationView);

		navigationMenuList = navigationView.findViewById(R.id.navigationMenuList);
		navigationAdapter = new DrawerExpandableListAdapter(this, new MenuItems(), drawerMenuProvider);
		navigationAdapter.setSelectedMenuItem(selectedMenuItemTitle, selectedMenuItemType);
		navigationMenuList.setAdapter(navigationAdapter);

		LayoutInflater inflater = getLayoutInflater();
		View headerLayout = inflater.inflate(R.layout.drawer_header, navigationView, false);
		navigationView.addHeaderView(headerLayout);

		// Shows the respondent display name when a respondent matches the stored username, and
		// falls back to the raw username otherwise.
		AutofitTextView crewUsernameTextView = headerLayout.findViewById(R.id.textUsername);
		crewUsernameTextView.setMinTextSize(8);
		Respondent respondent = repository.getRespondentByUsername(userSettings.getUsername());
		if (respondent != null) {
			crewUsernameTextView.setText(BusinessLogicRules.getRespondentDisplayName(respondent));
		} else {
			crewUsernameTextView.setText(userSettings.getUsername());
		}
		spinnerUserStatus = headerLayout.findViewById(R.id.spinnerUserStatus);
		// The changeuserstatus resource controls both visibility and whether the status can be
		// changed.
		spinnerUserStatus.setVisibility(!getResources().getBoolean(R.bool.changeuserstatus) ? View.GONE : View.VISIBLE);
		spinnerUserStatus.setEnabled(getResources().getBoolean(R.bool.changeuserstatus));

		userStatusProgressBar = headerLayout.findViewById(R.id.progress_bar_spinner);
		// Starts hidden. Controller 0's showProgress and hideProgress toggle it against the
		// spinner.
		userStatusProgressBar.setVisibility(View.GONE);
	}

	/**
	 * Removes the toolbar drawer button and locks the drawer closed, so it can be neither swiped
	 * nor tapped open.
	 */
	private void disableDrawerMenu() {
		getSupportActionBar().setHomeAsUpIndicator(null);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	private void openMyDetails() {
		String url = userSettings.getMyDetailsUrl();
		ServiceHelper serviceHelper = ObrazoCore.getInstance().getServiceHelper();
		serviceHelper.getRequest(SendMessageCommand.class.getName(), SendMessageCommand.prepareParameters(String.format("web:%s", url)), false, false);
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		LOG.trace("open browser link:" + url);
		if (!TextUtils.isEmpty(url)) {
			BrowserActivity.start(this, getString(R.string.my_details), url, true);
			if (BusinessLogicRules.getSupportedOperatingMode() != OperatingMode.Normal) {
				finish();
			}
		}
	}


	/**
	 * Records the item as current, closes the drawer and moves the adapter highlight. Title and
	 * type must stay paired, since both are saved and restored together.
	 */
	private void setSelectedMenuItem(DrawerExpandableListAdapter.DrawerMenuItem drawerMenuItem) {
		selectedMenuItemType = drawerMenuItem.getDrawerMenuItemType();
		selectedMenuItemTitle = drawerMenuItem.getTitle();
		drawerLayout.closeDrawers();
		navigationAdapter.setSelectedMenuItem(selectedMenuItemTitle, selectedMenuItemType);
	}

	/**
	 * Same open-in-browser flow as openMyDetails, but it uses the object action's URL and the menu
	 * item's title for the browser screen.
	 */
	private void openObjectAction(DrawerExpandableListAdapter.DrawerMenuItem drawerMenuItem, ObjectAction objectAction) {
		String url = objectAction.getUrl();
		ServiceHelper serviceHelper = ObrazoCore.getInstance().getServiceHelper();
		serviceHelper.getRequest(SendMessageCommand.class.getName(), SendMessageCommand.prepareParameters(String.format("web:%s", url)), false, false);
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		LOG.trace("open browser link:" + url);
		if (!TextUtils.isEmpty(url)) {
			BrowserActivity.start(this, drawerMenuItem.getTitle(), url, true);
			if (BusinessLogicRules.getSupportedOperatingMode() != OperatingMode.Normal) {
				finish();
			}
		}
	}

	/**
	 * Picks one target by precedence: androidApp, then internalUrl in the in-app browser, then
	 * externalUrl in the system browser via ACTION_VIEW. Each path first reports an "app:" or
	 * "web:" message. The app string may start with "DIAL:" and names either a package or
	 * package/class. For example, "DIAL:p/c" takes p's launch intent, retargets it to class c and
	 * sets ACTION_DIAL. When no launch intent exists, or the start throws
	 * ActivityNotFoundException, the app's store page is opened instead.
	 */
	private void openResponseCenterMenu(ResponseCenterMenu responseCenterMenuItem) {
		ServiceHelper serviceHelper = ObrazoCore.getInstance().getServiceHelper();
		if (!TextUtils.isEmpty(responseCenterMenuItem.getAndroidApp())) {
			LOG.trace("open response center menu item android app:" + responseCenterMenuItem.getAndroidApp());
			serviceHelper.getRequest(SendMessageCommand.class.getName(), SendMessageCommand.prepareParameters(String.format("app:%s", responseCenterMenuItem.getAndroidApp())), false, false);

			boolean isDial = false;
			String app = responseCenterMenuItem.getAndroidApp().trim();
			if (app.startsWith("DIAL:")) {
				app = app.replace("DIAL:", "");
				isDial = true;
			}

			Intent intent = null;
			if (!app.contains("/")) {
				intent = this.getPackageManager().getLaunchIntentForPackage(app);
			} else {
				String[] apps = app.split("/");
				intent = this.getPackageManager().getLaunchIntentForPackage(apps[0]);
				if (intent != null && !TextUtils.isEmpty(apps[1])) {
					intent.setClassName(apps[0], apps[1]);
					if (isDial) {
						intent.setAction(Intent.ACTION_DIAL);
					}
				}
				// When the package has no launch intent, only the package part is kept, so the
				// store page is looked up by package name.
				if (intent == null) {
					app = apps[0];
				}
			}
			if (intent == null) {
				LOG.trace("launch intent is equals null, open app in google play");
				Utils.openAppInGooglePlay(this, app);
			} else {
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					LOG.trace("open android app in google play", e);
					Utils.openAppInGooglePlay(this, app);
				}
			}
		} else if (!TextUtils.isEmpty(responseCenterMenuItem.getInternalUrl())) {
			LOG.trace("open responseCenterMenuItem.getInternalUrl():" + responseCenterMenuItem.getInternalUrl());
			String url = responseCenterMenuItem.getInternalUrl();
			serviceHelper.getRequest(SendMessageCommand.class.getName(), SendMessageCommand.prepareParameters(String.format("web:%s", url)), false, false);
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}
			LOG.trace("open browser link:" + url);
			if (!TextUtils.isEmpty(url)) {
				BrowserActivity.start(this, responseCenterMenuItem.getTitle(), url, true);
				if (BusinessLogicRules.getSupportedOperatingMode() != OperatingMode.Normal) {
					finish();
				}
			}
		} else if (!TextUtils.isEmpty(responseCenterMenuItem.getExternalUrl())) {
			String url = responseCenterMenuItem.getExternalUrl();
			serviceHelper.getRequest(SendMessageCommand.class.getName(), SendMessageCommand.prepareParameters(String.format("web:%s", url)), false, false);
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}
			LOG.trace("open browser link:" + url);
			if (!TextUtils.isEmpty(url)) {
				// External URLs go to whatever app handles ACTION_VIEW. If none exists, the
				// failure is only logged.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					LOG.trace("activity not found in opening browser link", e);
				}
			}
		}
	}

	/**
	 * Rebuilds the status list from the userstatus string array. Index 2 is the personal-message
	 * slot. When the saved index is 2 and the saved text differs from that slot's label, the saved
	 * text is shown there instead. For example, labels [A, B, C] with saved index 2 and text
	 * "Away" show [A, B, "Away"].
	 */
	private void updateSpinnerUserStatus() {
		if (adapterSpinnerUserStatus == null) {
			adapterSpinnerUserStatus = new ArrayAdapter<>(this, R.layout.navigation_dropdown_spinner_item);
			adapterSpinnerUserStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerUserStatus.setAdapter(adapterSpinnerUserStatus);
		} else {
			adapterSpinnerUserStatus.clear();
		}
		final String[] userStatuses = getResources().getStringArray(R.array.userstatus);
		String[] shownUserStatuses = new String[userStatuses.length];
		System.arraycopy(userStatuses, 0, shownUserStatuses, 0, userStatuses.length);
		int selectedPosition = userSettings.getUserStatusIndex();
		String personalMessage = userSettings.getUserStatus();
		if (selectedPosition == 2 && !TextUtils.equals(userStatuses[selectedPosition], personalMessage)) {
			shownUserStatuses[selectedPosition] = personalMessage;
		}
		adapterSpinnerUserStatus.addAll(shownUserStatuses);

		// Detach the listener so that restoring the selection does not trigger it
		spinnerUserStatus.setOnItemSelectedListener(null);

		if (spinnerUserStatus.getSelectedItemPosition() != selectedPosition) {
			spinnerUserStatus.setSelection(selectedPosition);
		}
		spinnerUserStatus.post(() -> spinnerUserStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override public void onNothingSelected(AdapterView<?> parent) {}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
			                           long id) {
				// Picking slot 2 opens the personal-message dialog, prefilled with the custom
				// text, or empty when the slot still shows its default label. The reply arrives in
				// onInput.
				if (position == 2) {
					String selectedItem = (String) spinnerUserStatus.getSelectedItem();
					String message = TextUtils.equals(selectedItem, userStatuses[2]) ? null : selectedItem;
					InputDialogFragment fragment =
							InputDialogFragment.newInstance(getString(R.string.input_dialog_personal_message_title),
									null,
									getString(android.R.string.ok),
									getString(android.R.string.cancel),
									message,
									INPUT_DIALOG_PERSONAL_MESSAGE, R.style.AppTheme_AlertDialogTheme, 0, false);
					fragment.setInputDialogListener(MainActivity.this);
					fragment.show(getSupportFragmentManager(), INPUT_DIALOG_PERSONAL_MESSAGE);
				} else {
					// Other slots send a status only when the position or the text differs from
					// what userSettings holds, so reselecting the current status sends nothing.
					String userStatus = (String) spinnerUserStatus.getSelectedItem();
					if (position != userSettings.getUserStatusIndex() ||
							!TextUtils.equals(userStatus, userSettings.getUserStatus())) {
						sendUserStatus(userStatus, spinnerUserStatus.getSelectedItemPosition());
					}
				}
			}

		}));
	}

	@Override
	public void onStart() {
		super.onStart();

		if (!ObrazoCore.getInstance().getUserSettings().isLoginOn()) {
			LOG.trace("onStart; user is not logged in return");
			return;
		}

		// In Room mode the lock timer runs only for a positive timeout without automatic display;
		// for example, 30 seconds becomes 30000 ms. The screen is also forced back to the alarms
		// list on every start.
		if (BusinessLogicRules.getSupportedOperatingMode() == OperatingMode.Room) {
			long timeout = BusinessLogicRules.getAlarmListScreenLock();
			if (timeout > 0 && !BusinessLogicRules.isAutomaticDisplay()) {
				lockHelper.start(this, TimeUnit.SECONDS.toMillis(timeout));
			}

			if (selectedMenuItemType != DrawerExpandableListAdapter.DrawerMenuItemType.DrawerMenuItemAlarms) {
				showFragment(DrawerExpandableListAdapter.DrawerMenuItemType.DrawerMenuItemAlarms);
				selectedMenuItemType = DrawerExpandableListAdapter.DrawerMenuItemType.DrawerMenuItemAlarms;
				selectedMenuItemTitle = getString(R.string.drawer_alarms);
				navigationAdapter.setSelectedMenuItem(selectedMenuItemTitle, selectedMenuItemType);
			}
		}

		// Groups with children return false so the list expands them. Leaf groups are handled here
		// by type: response-center items, my details and flavor items open externally, and every
		// other type swaps the content fragment and becomes the selection.
		navigationMenuList.setOnGroupClickListener((parent, v, groupPosition, id) -> {
			if (isInputCodeDialogShown) {
				return true;
			}

			DrawerExpandableListAdapter.DrawerMenuItem drawerMenuItem = (DrawerExpandableListAdapter.DrawerMenuItem) navigationAdapter.getGroup(groupPosition);
			if (drawerMenuItem.getChildren().isEmpty()) {
				if (drawerMenuItem.getDrawerMenuItemType() == DrawerExpandableListAdapter.DrawerMenuItemType.DrawerMenuItemResponseCenterMenu) {
					ResponseCenterMenu responseCenterMenuItem = (ResponseCenterMenu) drawerMenuItem.getObj();
					openResponseCenterMenu(responseCenterMenuItem);
				} else if (drawerMenuItem.getDrawerMenuItemType() == DrawerExpandableListAdapter.DrawerMenuItemType.DrawerMenuItemMyDetails) {
					openMyDetails();
				} else if (drawerMenuItem.getDrawerMenuItemType() == DrawerExpandableListAdapter.DrawerMenuItemType.DrawerMenuItem1Flavor) {
					drawerMenuItem.openReference.open(MainActivity.this);
				} else {
					showFragment(drawerMenuItem.getDrawerMenuItemType());
					setSelectedMenuItem(drawerMenuItem);
				}
				return true;
			} else {
				return false;
			}
		});
		// Only object-action children are handled here. Other child types return false and get the
		// list's default behavior.
		navigationMenuList.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
			if (isInputCodeDialogShown) {
				return true;
			}

			DrawerExpandableListAdapter.DrawerMenuItem childMenuItem = (DrawerExpandableListAdapter.DrawerMenuItem) navigationAdapter.getChild(groupPosition, childPosition);
			if (childMenuItem.getDrawerMenuItemType() == DrawerExpandableListAdapter.DrawerMenuItemType.DrawerMenuItemObjectChild) {
				openObjectAction(childMenuItem, (ObjectAction) childMenuItem.getObj());
				return true;
			}
			return false;
		});

		PermissionUtils.setDrawOverlayPermissionDeniedListener(this);

		// Dialogs re-created by the fragment manager come back without a listener. Re-attaching
		// one here lets its answer reach this activity, and onStop detaches it again. A restored
		// PIN dialog also restores isInputCodeDialogShown so drawer clicks stay blocked.
		FragmentManager fm = getSupportFragmentManager();
		MessageDialogFragment messageDialogFragment;
		InputDialogFragment inputDialogFragment =
				(InputDialogFragment) fm.findFragmentByTag(INPUT_DIALOG_PERSONAL_MESSAGE);
		if (inputDialogFragment != null) {
			inputDialogFragment.setInputDialogListener(this);
		}
		InputCodeDialogFragment inputCodeDialogFragment = (InputCodeDialogFragment) fm.findFragmentByTag(TAG_UNLOCK_DIALOG);
		if (inputCodeDialogFragment != null) {
			inputCodeDialogFragment.setInputCodeDialogListener(this);
			isInputCodeDialogShown = true;
		}
		messageDialogFragment =
				(MessageDialogFragment) fm.findFragmentByTag(String.valueOf(
						REQUEST_CODE_ASK_LOCATION_PERMISSIONS));
		if (messageDialogFragment != null) {
			messageDialogFragment.setMessageDialogListener(this);
		}
		messageDialogFragment =
				(MessageDialogFragment) fm.findFragmentByTag(MESSAGE_DIALOG_ASK_LOGOUT);
		if (messageDialogFragment != null) {
			messageDialogFragment.setMessageDialogListener(this);
		}
		messageDialogFragment =
				(MessageDialogFragment) fm.findFragmentByTag(MESSAGE_DIALOG_ACCESS_BACKGROUND_LOCATION);
		if (messageDialogFragment != null) {
			messageDialogFragment.setMessageDialogListener(this);
		}
		messageDialogFragment =
				(MessageDialogFragment) fm.findFragmentByTag(MESSAGE_DIALOG_ACCESS_BACKGROUND_LOCATION_FROM_APP_SETTINGS);
		if (messageDialogFragment != null) {
			messageDialogFragment.setMessageDialogListener(this);
		}
		messageDialogFragment =
				(MessageDialogFragment) fm.findFragmentByTag(MESSAGE_DIALOG_ACCESS_LOCATION_PROMINENT_DISCLOSURE);
		if (messageDialogFragment != null) {
			messageDialogFragment.setMessageDialogListener(this);
		}
		Fragment errorDialogFragment = getSupportFragmentManager().findFragmentByTag(MainActivity.UNLOCK_ERROR_DIALOG_TAG);
		if (errorDialogFragment instanceof ErrorDialogFragment) {
			((ErrorDialogFragment) errorDialogFragment).setErrorDialogListener(this);
		}

		errorDialogFragment = getSupportFragmentManager().findFragmentByTag(MainActivity.UNLOCK_ERROR_DIALOG_TAG_CORRIDOR);
		if (errorDialogFragment instanceof ErrorDialogFragment) {
			((ErrorDialogFragment) errorDialogFragment).setErrorDialogListener(this);
		}
		errorDialogFragment = getSupportFragmentManager().findFragmentByTag(MainActivity.UNLOCK_ERROR_DIALOG_TAG_ROOM);
		if (errorDialogFragment instanceof ErrorDialogFragment) {
			((ErrorDialogFragment) errorDialogFragment).setErrorDialogListener(this);
		}
		// The do-not-disturb check runs at start unless the battery-optimization or do-not-disturb
		// dialog is already pending, which keeps the two prompts from stacking.
		boolean needCheckNotificationPolicyAccess = true;
		messageDialogFragment =
				(MessageDialogFragment) fm.findFragmentByTag(MESSAGE_DIALOG_IGNORING_BATTERY_OPTIMIZATION);
		if (messageDialogFragment != null) {
			messageDialogFragment.setMessageDialogListener(this);
			needCheckNotificationPolicyAccess = false;
		}
		messageDialogFragment =
				(MessageDialogFragment) fm.findFragmentByTag(MESSAGE_DIALOG_ACCESS_NOTIFICATION_POLICY);
		if (messageDialogFragment != null) {
			messageDialogFragment.setMessageDialogListener(this);
			needCheckNotificationPolicyAccess = false;
		}
		if (needCheckNotificationPolicyAccess) {
			showAccessNotificationPolicyMessageDialogIfNeeded();
		}

		ObrazoCore.getInstance().checkPlayServices(this);

		updateSpinnerUserStatus();

		// Push registration is retried on each start until userSettings records that the device
		// token was sent.
		if (!userSettings.isDeviceTokenIsSent()) {
			RegistrationIntentService.start(this);
		}

		// Clears any earlier pending report so that repeated starts keep a single timer. The
		// report fires 120000 ms after this start unless onStop clears it first.
		handler.removeCallbacksAndMessages(null);

		// Trigger a position report after 2 minutes
		handler.postDelayed(() ->
			ObrazoCore.getInstance().getServiceHelper().getRequest(ReportPositionCommand.class.getName()),
				TimeUnit.MINUTES.toMillis(2));

		// Shows the location-denied explanation deferred from onRequestPermissionsResult. It has
		// no listener, and the flag is cleared so it appears once.
		if (needShowLocationPermissionDeniedDialog) {
			MessageDialogFragment.newInstance(MessageDialogFragment.class.getName(), getString(R.string.location_permission_denied), false).show(getSupportFragmentManager(), MessageDialogFragment.class.getName());
			needShowLocationPermissionDeniedDialog = false;
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if (BusinessLogicRules.getSupportedOperatingMode() == OperatingMode.Room) {
			lockHelper.stop();
		}

		if (navigationMenuList != null) {
			navigationMenuList.setOnGroupClickListener(null);
			navigationMenuList.setOnChildClickListener(null);
		}

		PermissionUtils.resetDrawOverlayPermissionDeniedListener(this);

		FragmentManager fm = getSupportFragmentManager();
		MessageDialogFragment messageDialogFragment;
		InputDialogFragment inputDialogFragment =
				(InputDialogFragment) fm.findFragmentByTag(INPUT_DIALOG_PERSONAL_MESSAGE);
		if (inputDialogFragment != null) {
			inputDialogFragment.setInputDialogListener(null);
		}
		InputCodeDialogFragment inputCodeDialogFragment =
				(InputCodeDialogFragment) fm.findFragmentByTag(TAG_UNLOCK_DIALOG);
		if (inputCodeDialogFragment != null) {
			inputCodeDialogFragment.setInputCodeDialogListener(null);
		}
		messageDialogFragment =
				(MessageDialogFragment) fm.findFragmentByTag(String.valueOf(
						REQUEST_CODE_ASK_LOCATION_PERMISSIONS));
		if (messageDialogFragment != null) {
			messageDialogFragment.setMessageDialogListener(null);
		}
		messageDialogFragment =
				(MessageDialogFragment) fm.findFragmentByTag(MESSAGE_DIALOG_ASK_LOGOUT);
		if (messageDialogFragment != null) {
			messageDialogFragment.setMessageDialogListener(null);
		}
		messageDialogFragment =
				(MessageDialogFragment) fm.findFragmentByTag(MESSAGE_DIALOG_ACCESS_BACKGROUND_LOCATION);
		if (messageDialogFragment != null) {
			messageDialogFragment.setMessageDialogListener(null);
		}
		messageDialogFragment =
				(MessageDialogFragment) fm.findFragmentByTag(MESSAGE_DIALOG_ACCESS_BACKGROUND_LOCATION_FROM_APP_SETTINGS);
		if (messageDialogFragment != null) {
			messageDialogFragment.setMessageDialogListener(null);
		}
		messageDialogFragment =
				(MessageDialogFragment) fm.findFragmentByTag(MESSAGE_DIALOG_IGNORING_BATTERY_OPTIMIZATION);
		if (messageDialogFragment != null) {
			messageDialogFragment.setMessageDialogListener(null);
		}
		messageDialogFragment =
				(MessageDialogFragment) fm.findFragmentByTag(MESSAGE_DIALOG_ACCESS_NOTIFICATION_POLICY);
		if (messageDialogFragment != null) {
			messageDialogFragment.setMessageDialogListener(null);
		}
		messageDialogFragment =
				(MessageDialogFragment) fm.findFragmentByTag(MESSAGE_DIALOG_ACCESS_LOCATION_PROMINENT_DISCLOSURE);
		if (messageDialogFragment != null) {
			messageDialogFragment.setMessageDialogListener(null);
		}

		Fragment errorDialogFragment = getSupportFragmentManager().findFragmentByTag(MainActivity.UNLOCK_ERROR_DIALOG_TAG);
		if (errorDialogFragment instanceof ErrorDialogFragment) {
			((ErrorDialogFragment) errorDialogFragment).setErrorDialogListener(null);
		}

		errorDialogFragment = getSupportFragmentManager().findFragmentByTag(MainActivity.UNLOCK_ERROR_DIALOG_TAG_CORRIDOR);
		if (errorDialogFragment instanceof ErrorDialogFragment) {
			((ErrorDialogFragment) errorDialogFragment).setErrorDialogListener(null);
		}
		errorDialogFragment = getSupportFragmentManager().findFragmentByTag(MainActivity.UNLOCK_ERROR_DIALOG_TAG_ROOM);
		if (errorDialogFragment instanceof ErrorDialogFragment) {
			((ErrorDialogFragment) errorDialogFragment).setErrorDialogListener(null);
		}
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Each onResume adds a new subscription. startWith makes the first load happen right away.
		// Each later loaderSubject.onNext(true) reloads the menu items on the io scheduler, and
		// the results are applied on the main thread.
		if (!isFinishing()) {
			disposables.add(loaderSubject.startWith(Boolean.TRUE).
					observeOn(Schedulers.io()).flatMap(o -> Observable.just(loadMenuItemsFromDb())).
					observeOn(AndroidSchedulers.mainThread()).subscribe(this::onLoadFinished, throwable ->
							LOG.trace("error in during of loading menu items from database", throwable)
											   )
			                );
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (Utils.isNFCIntent(intent)) {
			if (userSettings.isLoginOn() && userSettings.isSelectedRespondentGroups()) {
				handleNfcIntent(intent);
			} else {
				handleNotFullyLoggedInState();
			}
		} else if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey(AlarmNotificationService.ALARM_ID)) {
			UnlockSetting unlockSetting = BusinessLogicRules.getUnlockSetting();
			long alarmId = intent.getLongExtra(AlarmNotificationService.ALARM_ID, -1);
			if (alarmId != -1) {
				if (unlockSetting.getMode() == UnlockSetting.UnlockMode.None) {
					AlarmActivity.start(this, alarmId);
				} else if (unlockSetting.getMode() == UnlockSetting.UnlockMode.SharedKey) {
					askUnlockKey(new ActionCanRequireUnlockData(ActionCanRequireUnlock.OpenAlarmDetails, alarmId));
				}
			}
		}
	}

	/**
	 * Sends a logged-out user to login and a logged-in user without groups to group selection,
	 * then finishes so this screen is not left in the back stack.
	 */
	private void handleNotFullyLoggedInState() {
		if (!userSettings.isLoginOn()) {
			LoginActivity.start(this);
		} else {
			SelectRespondentGroupActivity.start(this);
		}

		finish();
	}

	/**
	 * A null tag id is ignored. Otherwise the tag is sent through controller 2, which shows no
	 * progress, and onServiceResult ends that request when HandleNFCTagCommand returns. Non-NFC
	 * intents are only logged with their extras and action.
	 */
	private void handleNfcIntent(Intent intent) {
		if (intent != null) {
			if (Utils.isNFCIntent(intent)) {
				final String tagId = Utils.getTagIdFromNfcIntent(intent);
				if (tagId != null) {
					LOG.trace("handle intent nfc tag with id: " + tagId);
					getServerController(2).startRequest(
							() -> getServerController(2).getServiceHelper().getRequest(
									HandleNFCTagCommand.class.getName(), HandleNFCTagCommand.prepareParameters(tagId))
					                                                                                   );
				}
			} else {
				LOG.trace("handleNfcIntent, tag is null for intent extras:" + Utils.bundle2string(intent.getExtras()) + ", action:" + intent.getAction());
			}
		}
	}

	@Override
	public void onInputCode(@NonNull String code, String tag, Serializable requestData) {
		if (TextUtils.equals(tag, TAG_UNLOCK_DIALOG)) {
			isInputCodeDialogShown = false;
			ActionCanRequireUnlockData actionCanRequireUnlockData = (ActionCanRequireUnlockData) requestData;
			if (TextUtils.equals(BusinessLogicRules.getUnlockSetting().getPin(), code)) {
				doActionCanRequireUnlock(actionCanRequireUnlockData);
			} else {
				if (actionCanRequireUnlockData.action == ActionCanRequireUnlock.OpenAlarmDetails) {
					ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(UNLOCK_ERROR_DIALOG_TAG, null, getString(R.string.unlock_error_message), null, true);
					errorDialogFragment.setErrorDialogListener(this);
					errorDialogFragment.show(getSupportFragmentManager(), UNLOCK_ERROR_DIALOG_TAG);
				} else {
					if (BusinessLogicRules.getSupportedOperatingMode() == OperatingMode.Corridor) {
						ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(UNLOCK_ERROR_DIALOG_TAG_CORRIDOR, null, getString(R.string.unlock_error_message), null, true);
						errorDialogFragment.setErrorDialogListener(this);
						errorDialogFragment.show(getSupportFragmentManager(), UNLOCK_ERROR_DIALOG_TAG_CORRIDOR);
					} else if (BusinessLogicRules.getSupportedOperatingMode() == OperatingMode.Room) {
						ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(UNLOCK_ERROR_DIALOG_TAG_ROOM, null, getString(R.string.unlock_error_message), null, true);
						errorDialogFragment.setErrorDialogListener(this);
						errorDialogFragment.show(getSupportFragmentManager(), UNLOCK_ERROR_DIALOG_TAG_ROOM);
					}
				}
			}
		}
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		if (BusinessLogicRules.getSupportedOperatingMode() == OperatingMode.Room) {
			if (BusinessLogicRules.getAlarmListScreenLock() > 0 && !BusinessLogicRules.isAutomaticDisplay()) {
				lockHelper.touch();
			}
		}
	}

	@Override
	public void onCancelInput(String tag) {}

	@Override
	public void onCancelInputCode(String tag, Serializable requestData) {
		if (TextUtils.equals(tag, TAG_UNLOCK_DIALOG)) {
			isInputCodeDialogShown = false;
			ActionCanRequireUnlockData actionCanRequireUnlockData = ((ActionCanRequireUnlockData) requestData);
			if (actionCanRequireUnlockData.action == ActionCanRequireUnlock.ShowDrawer) {
				if (BusinessLogicRules.getSupportedOperatingMode() == OperatingMode.Corridor) {
					showFragment(DrawerExpandableListAdapter.DrawerMenuItemType.DrawerMenuItemCorridor);
				} else {
					drawerLayout.closeDrawers();
				}
			}
		}
	}

	@Override
	public void onErrorDialogDismiss(String tag, com.obrazo.reception.model.response.Error error) {
		if (!TextUtils.equals(tag, UNLOCK_ERROR_DIALOG_TAG)) {
			if (TextUtils.equals(tag, UNLOCK_ERROR_DIALOG_TAG_CORRIDOR)) {
				showFragment(DrawerExpandableListAdapter.DrawerMenuItemType.DrawerMenuItemCorridor);
			} else if (TextUtils.equals(tag, UNLOCK_ERROR_DIALOG_TAG_ROOM)) {
				if (!BusinessLogicRules.isAutomaticDisplay()) {
					drawerLayout.closeDrawers();
					openLockScreen();
				}
			}
		}
	}

	private void askUnlockKey(ActionCanRequireUnlockData actionCanRequireUnlockData) {
		// Set before showing so that drawer clicks are blocked at once. The dialog takes a numeric
		// password, cannot be canceled by back or outside taps, and carries the action as
		// Serializable request data. executePendingTransactions commits the show right away, so a
		// following lookup by TAG_UNLOCK_DIALOG finds it.
		isInputCodeDialogShown = true;
		InputCodeDialogFragment inputCodeDialogFragment = InputCodeDialogFragment.newInstance(getString(R.string.title_unlock_dialog),
				null, getString(android.R.string.ok),
				getString(android.R.string.cancel), null, null, TAG_UNLOCK_DIALOG, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, 0, R.style.AppTheme_AlertDialogTheme, actionCanRequireUnlockData);
		inputCodeDialogFragment.setInputCodeDialogListener(this);
		inputCodeDialogFragment.setCancelable(false);
		inputCodeDialogFragment.show(getSupportFragmentManager(), TAG_UNLOCK_DIALOG);
		getSupportFragmentManager().executePendingTransactions();
	}

	/**
	 * Only OpenAlarmDetails needs work after a correct PIN. ShowDrawer lands in the default branch
	 * because the drawer is already open.
	 */
	private void doActionCanRequireUnlock(ActionCanRequireUnlockData actionCanRequireUnlockData) {
		switch (actionCanRequireUnlockData.action) {
			case OpenAlarmDetails:
				AlarmActivity.start(this, actionCanRequireUnlockData.alarmId);
				break;
			default:
				break;
		}
	}

	/**
	 * Content items reuse a fragment found by its class-name tag or create one, replace
	 * content_frame_main and set the toolbar title. commitAllowingStateLoss lets this run from
	 * dialog callbacks or onStart even after state was saved. Corridor starts another activity and
	 * finishes this one. Types without a case, such as my details or response-center items, do
	 * nothing.
	 */
	private void showFragment(DrawerExpandableListAdapter.DrawerMenuItemType menuItemType) {
		switch (menuItemType) {
			case DrawerMenuItemCorridor: {
				LOG.trace("showFragment drawer corridor");
				CorridorAlarmsActivity.startSelf(this);
				finish();
				break;
			}
			case DrawerMenuItemAlarms: {
				// Room mode always uses the single list. Other modes use it only when isSingleList
				// says so, and use the tab fragment otherwise.
				if (BusinessLogicRules.getSupportedOperatingMode() == OperatingMode.Room) {
					LOG.trace("operatingMode:room");
					showSingleAlarmsList();
				} else {
					if (BusinessLogicRules.isSingleList(this)) {
						showSingleAlarmsList();
					} else {
						AlarmsTabsFragment alarmsTabsFragment = (AlarmsTabsFragment) getSupportFragmentManager().findFragmentByTag(AlarmsTabsFragment.class.getName());
						if (alarmsTabsFragment == null) {
							alarmsTabsFragment = AlarmsTabsFragment.newInstance();
						}

						FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
						fragmentTransaction.replace(R.id.content_frame_main, alarmsTabsFragment,
								AlarmsTabsFragment.class.getName());
						getSupportActionBar().setTitle(R.string.drawer_alarms);
						fragmentTransaction.commitAllowingStateLoss();
					}
				}
				break;
			}
			case DrawerMenuItemOtherRespondents: {
				LOG.trace("showFragment other respondents");
				OtherRespondentFragments otherRespondentFragments = (OtherRespondentFragments) getSupportFragmentManager().findFragmentByTag(OtherRespondentFragments.class.getName());
				if (otherRespondentFragments == null) {
					otherRespondentFragments = OtherRespondentFragments.newInstance();
				}
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.content_frame_main, otherRespondentFragments,
						OtherRespondentFragments.class.getName());
				getSupportActionBar().setTitle(R.string.drawer_other_respondents);
				fragmentTransaction.commitAllowingStateLoss();
				break;
			}
			case DrawerMenuItemMyGroups: {
				LOG.trace("showFragment my groups");
				SelectRespondentGroupFragment selectRespondentGroupFragment = (SelectRespondentGroupFragment) getSupportFragmentManager().findFragmentByTag(SelectRespondentGroupFragment.class.getName());
				if (selectRespondentGroupFragment == null) {
					selectRespondentGroupFragment = SelectRespondentGroupFragment.newInstance(false);
				}
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.content_frame_main, selectRespondentGroupFragment,
						SelectRespondentGroupFragment.class.getName());
				getSupportActionBar().setTitle(R.string.my_groups);
				fragmentTransaction.commitAllowingStateLoss();
				break;
			}
			case DrawerMenuItemSettings: {
				SettingsFragment settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag(SettingsFragment.class.getName());
				if (settingsFragment == null) {
					settingsFragment = SettingsFragment.newInstance();
				}
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.content_frame_main, settingsFragment,
						SettingsFragment.class.getName());
				getSupportActionBar().setTitle(R.string.drawer_settings);
				fragmentTransaction.commitAllowingStateLoss();
				break;
			}
			case DrawerMenuItemAbout: {
				LOG.trace("showFragment about");
				AboutFragment aboutFragment = (AboutFragment) getSupportFragmentManager().findFragmentByTag(AboutFragment.class.getName());
				if (aboutFragment == null) {
					aboutFragment = AboutFragment.newInstance();
				}
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.content_frame_main, aboutFragment,
						AboutFragment.class.getName());
				getSupportActionBar().setTitle(R.string.title_about);
				fragmentTransaction.commitAllowingStateLoss();
				break;
			}
			case DrawerMenuItemDeveloper: {
				LOG.trace("showFragment developer");
				DeveloperFragment developerFragment = (DeveloperFragment) getSupportFragmentManager().findFragmentByTag(DeveloperFragment.class.getName());
				if (developerFragment == null) {
					developerFragment = DeveloperFragment.newInstance(true);
				}
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.content_frame_main, developerFragment,
						DeveloperFragment.class.getName());
				getSupportActionBar().setTitle(R.string.title_developer);
				fragmentTransaction.commitAllowingStateLoss();
				break;
			}
			case DrawerMenuItemResources: {
				LOG.trace("show call list");
				CallListFragment callListFragment = (CallListFragment) getSupportFragmentManager().findFragmentByTag(CallListFragment.class.getName());
				if (callListFragment == null) {
					callListFragment = CallListFragment.newInstance();
				}
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.content_frame_main, callListFragment,
						CallListFragment.class.getName());
				getSupportActionBar().setTitle(R.string.drawer_call_list);
				fragmentTransaction.commitAllowingStateLoss();
				break;
			}
			case DrawerMenuItemObject: {
				LOG.trace("show drawer objects");
				ObjectsFragment objectsFragment = (ObjectsFragment) getSupportFragmentManager().findFragmentByTag(ObjectsFragment.class.getName());
				if (objectsFragment == null) {
					objectsFragment = ObjectsFragment.newInstance();
				}
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.content_frame_main, objectsFragment,
						ObjectsFragment.class.getName());
				getSupportActionBar().setTitle(R.string.drawer_objects);
				fragmentTransaction.commitAllowingStateLoss();
				break;
			}
			case DrawerMenuItemLogout: {
				LOG.trace("showFragment logout");
				// Logout is refused while active alarms exist if the rule requires it. The refusal
				// dialog has no listener, so dismissing it triggers nothing.
				if (BusinessLogicRules.needPreventLogoutOnActiveAlarms() && repository.hasActiveAlarms()) {
					String message = getString(R.string.prevent_logout_warning);
					MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(MESSAGE_DIALOG_PREVENT_LOGOUT, message, false);
					dialogFragment.show(getSupportFragmentManager(), MESSAGE_DIALOG_PREVENT_LOGOUT);
				} else {
					String message = getString(R.string.confirm_logout_message);
					MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(MESSAGE_DIALOG_ASK_LOGOUT, message, true);
					dialogFragment.setMessageDialogListener(this);
					dialogFragment.show(getSupportFragmentManager(), MESSAGE_DIALOG_ASK_LOGOUT);
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Shared by both alarm paths. The list fragment is created with a null argument when no tagged
	 * instance exists.
	 */
	private void showSingleAlarmsList() {
		AlarmsListFragment alarmsListFragment = (AlarmsListFragment) getSupportFragmentManager().findFragmentByTag(AlarmsListFragment.class.getName());
		if (alarmsListFragment == null) {
			alarmsListFragment = AlarmsListFragment.newInstance(null);
		}

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.content_frame_main, alarmsListFragment,
				AlarmsListFragment.class.getName());
		getSupportActionBar().setTitle(R.string.drawer_alarms);
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home button opens the drawer. After disableDrawerMenu that button is
		// disabled.
		switch (item.getItemId()) {
			case android.R.id.home:
				drawerLayout.openDrawer(Gravity.START);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override public void onBackPressed() {
		// Corridor mode finishes on back. On the alarms screen the default back runs only when
		// this app is not the current launcher, so back is swallowed while the app serves as the
		// home screen. Other screens return to alarms instead of leaving.
		LOG.trace("onBackPressed");
		if (BusinessLogicRules.getSupportedOperatingMode() == OperatingMode.Corridor) {
			finish();
		} else {
			if (selectedMenuItemType == DrawerExpandableListAdapter.DrawerMenuItemType.DrawerMenuItemAlarms) {
				String launcherPackageName = Utils.readCurrentLauncher(this);
				LOG.trace("current launcher's package name:" + launcherPackageName);
				if (!TextUtils.equals(launcherPackageName, this.getPackageName())) {
					super.onBackPressed();
				}
			} else {
				showFragment(DrawerExpandableListAdapter.DrawerMenuItemType.DrawerMenuItemAlarms);
				selectedMenuItemType = DrawerExpandableListAdapter.DrawerMenuItemType.DrawerMenuItemAlarms;
				selectedMenuItemTitle = getString(R.string.drawer_alarms);
				navigationAdapter.setSelectedMenuItem(selectedMenuItemTitle, selectedMenuItemType);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(SELECTED_MENU_ITEM_TYPE, selectedMenuItemType);
		outState.putString(SELECTED_MENU_ITEM_TITLE, selectedMenuItemTitle);
	}

	@Override
	public void onInput(String text, String tag) {
		String previousText = (String) spinnerUserStatus.getSelectedItem();
		if (!TextUtils.equals(previousText, text)) {
			adapterSpinnerUserStatus.remove(adapterSpinnerUserStatus.getItem(2));
			adapterSpinnerUserStatus.add(text);
			sendUserStatus(text, spinnerUserStatus.getSelectedItemPosition());
		}
	}

	/**
	 * Runs through controller 0, which swaps the spinner for the progress bar. onServiceResult
	 * ends the request and rebuilds the spinner from userSettings, so the displayed status
	 * reflects whatever userSettings holds afterwards.
	 */
	final void sendUserStatus(String userStatus, int position) {
		getServerController(0).startRequest(
				() -> getServerController(0).getServiceHelper().getRequest(
						SetStatusCommand.class.getName(),
						SetStatusCommand.prepareParameters(userStatus, position))
		                                                                                   );
	}

	@Override
	public void onServiceResult(long requestId, Intent intent, int resultCode,
	                            Bundle bundle, long nestedRequestId) {
		super.onServiceResult(requestId, intent, resultCode, bundle, nestedRequestId);
		// Result code -1 signals a failed command, 0 a successful one
		if (TextUtils.equals(SetStatusCommand.class.getName(), intent.getAction())) {
			getServerController(0).endRequest();
			updateSpinnerUserStatus();
			if (resultCode == -1) {
				getServerController(0).handleServerError(
						bundle, getString(R.string.failure_set_status_error_code),
						getString(R.string.failure_set_status),
						getString(R.string.failure_parse_set_status),
						getString(R.string.failure_storage_set_status));
			}
		} else if (TextUtils.equals(LogoutCommand.class.getName(), intent.getAction())) {
			// Acts only on the logout request that controller 1 started, matched by id. It then
			// clears the session, finishes this activity and opens login.
			if (getServerController(1).getRequestId() == requestId) {
				getServerController(1).endRequest();
				BusinessLogicRules.logout(this);
				finish();
				LoginActivity.start(this);
			}
		} else if (TextUtils.equals(ReportLocationCommand.class.getName(), intent.getAction())) {
			if (resultCode == -1) {
				getServerController(2).handleServerError(
						bundle,
						getString(R.string.failure_report_location_error_code),
						getString(R.string.failure_report_location),
						getString(R.string.failure_parse_report_location),
						"");
			} else if (resultCode == 0 && bundle.containsKey(ReportLocationCommand.EXTRA_ALARMS)) {
				// Open the alarm right away if the server returned a single alarm
				ArrayList<String> alarmServerIds = bundle.getStringArrayList(ReportLocationCommand.EXTRA_ALARMS);
				// Opens the alarm directly only when exactly one server id comes back and it
				// matches a local alarm. For example, [id] opens that alarm, while an empty list
				// or two ids open nothing.
				if (alarmServerIds != null && alarmServerIds.size() == 1) {
					Alarm alarm = repository.getAlarmByServerId(alarmServerIds.get(0));
					if (alarm != null) {
						AlarmActivity.start(this, alarm.getId());
					}
				}
			}
		} else if (TextUtils.equals(SendCommandCommand.class.getName(), intent.getAction())) {
			if (resultCode == -1) {
				getServerController(2).handleServerError(
						bundle,
						getString(R.string.failure_send_command_error_code),
						getString(R.string.failure_send_command),
						getString(R.string.failure_parse_send_command),
						"");
			}
		} else if (TextUtils.equals(HandleNFCTagCommand.class.getName(), intent.getAction())) {
			this.getServerController(2).endRequest();
		} else if (TextUtils.equals(GetResourcesCommand.class.getName(), intent.getAction())) {
			// Resource results only trigger a drawer reload. Errors are not reported here.
			if (!this.isFinishing()) {
				this.loaderSubject.onNext(true);
			}
		} else if (TextUtils.equals(GetObjectsCommand.class.getName(), intent.getAction())) {
			if (!this.isFinishing()) {
				if (resultCode == -1) {
					getServerController(2).handleServerError(
							bundle,
							getString(R.string.failure_get_objects_error_code),
							getString(R.string.failure_get_objects),
							getString(R.string.failure_parse_objects),
							getString(R.string.failure_storage_objects));
				}
				this.loaderSubject.onNext(true);
			}
		} else if (TextUtils.equals(GetMyDetailsCommand.class.getName(), intent.getAction())) {
			if (!this.isFinishing()) {
				if (resultCode == -1) {
					getServerController(2).handleServerError(
							bundle,
							getString(R.string.failure_get_my_details_error_code),
							getString(R.string.failure_get_my_details),
							getString(R.string.failure_parse_my_details),
							getString(R.string.failure_storage_my_details));
				}
				this.loaderSubject.onNext(true);
			}
		}
	}

	@Override
	public void initServerControllers(Bundle savedInstanceState) {
		addServerController(new ServerController(this, ObrazoCore.getInstance().getServiceHelper(),
				getSupportFragmentManager(),
				0, this) {
			@Override
			public void hideProgress() {
				spinnerUserStatus.setVisibility(View.VISIBLE);
				userStatusProgressBar.setVisibility(View.GONE);
			}

			@Override
			public void showProgress() {
				spinnerUserStatus.setVisibility(View.INVISIBLE);
				userStatusProgressBar.setVisibility(View.VISIBLE);
			}
		});

		addServerController(new ServerController(this, ObrazoCore.getInstance().getServiceHelper(),
				getSupportFragmentManager(),
				0, this));

		addServerController(new ServerController(this, ObrazoCore.getInstance().getServiceHelper(),
				getSupportFragmentManager(),
				0, this) {
			@Override
			public void hideProgress() {}

			@Override
			public void showProgress() {}
		});
	}

	/**
	 * Checks if location is on otherwise trigger dialog to enable.
	 */
	private void checkLocation() {
		// Asks for high-accuracy settings with a 30000 ms interval and a 5000 ms fastest interval.
		// A resolvable failure opens the system dialog, whose answer arrives in onActivityResult;
		// other failures are only logged. The listener is registered with the activity, so the
		// Tasks API removes it when the activity stops.
		LocationRequest locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(30 * 1000);
		locationRequest.setFastestInterval(5 * 1000);
		LocationSettingsRequest.Builder builder =
				new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
		Task<LocationSettingsResponse> settingsTask =
				LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());
		settingsTask.addOnFailureListener(this, e -> {
			LOG.trace("onFailureListener LocationServices e:", e);
			if (e instanceof ResolvableApiException) {
				try {
					((ResolvableApiException) e).startResolutionForResult(MainActivity.this,
							MainActivity.LOCATION_RESOLUTION_REQUEST);
				} catch (IntentSender.SendIntentException sie) {
					LOG.trace("onFailureListener LocationServices SendIntentException:", sie);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case MainActivity.LOCATION_RESOLUTION_REQUEST:
				if (resultCode == Activity.RESULT_CANCELED) {
					userSettings.rememberLocationCancel(true);
				}
				break;
		}
	}

	@Override
	public void onMessageDialogNegative(String tag) {
		if (TextUtils.equals(tag, String.valueOf(REQUEST_CODE_ASK_LOCATION_PERMISSIONS))) {
			MessageDialogFragment.newInstance(MessageDialogFragment.class.getName(), getString(R.string.location_permission_denied), false).show(getSupportFragmentManager(), MessageDialogFragment.class.getName());
		} else if (TextUtils.equals(tag, MESSAGE_DIALOG_ASK_LOGOUT)) {
			// select the first menu item
			DrawerExpandableListAdapter.DrawerMenuItem previousItem = navigationAdapter.getDrawerMenuItem(0);
			showFragment(previousItem.getDrawerMenuItemType());
			setSelectedMenuItem(previousItem);
		} else if (TextUtils.equals(tag, MESSAGE_DIALOG_IGNORING_BATTERY_OPTIMIZATION)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				showAccessNotificationPolicyMessageDialogIfNeeded();
			}
		} else if (TextUtils.equals(tag, MESSAGE_DIALOG_ACCESS_LOCATION_PROMINENT_DISCLOSURE)) {

		}
	}

	@Override
	public void onMessageDialogPositive(String tag) {
		if (TextUtils.equals(tag, String.valueOf(REQUEST_CODE_ASK_LOCATION_PERMISSIONS))) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					REQUEST_CODE_ASK_LOCATION_PERMISSIONS);
		} else if (TextUtils.equals(tag, MESSAGE_DIALOG_IGNORING_BATTERY_OPTIMIZATION)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Intent intent = new Intent();
				String packageName = this.getPackageName();
				PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
				if (powerManager != null && !powerManager.isIgnoringBatteryOptimizations(packageName)) {
					intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						LOG.trace("start activity ignoring battery optimization settings failed", e);
					}
				}
			}
		} else if (TextUtils.equals(tag, MESSAGE_DIALOG_ASK_LOGOUT)) {
			getServerController(1).startRequest(
					() -> getServerController(1).
							getServiceHelper().getRequest(LogoutCommand.class.getName()));
		} else if (TextUtils.equals(tag, MESSAGE_DIALOG_ACCESS_NOTIFICATION_POLICY)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				AlarmLevelFactory alarmLevelFactory = new AlarmLevelFactory(this);
				if (alarmLevelFactory.isThereAlarmLevelWithDisableDNDModeOn()) {
					// request access dnd
					com.obrazo.reception.util.PermissionUtils.accessNotificationPolicy(
							this, REQUEST_ON_DO_NOT_DISTURB_CALLBACK, LOG);
				}
			}
		} else if (TextUtils.equals(tag, MESSAGE_DIALOG_ACCESS_BACKGROUND_LOCATION)) {
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
						REQUEST_CODE_ASK_BACKGROUND_LOCATION_PERMISSIONS);
			}
		} else if (TextUtils.equals(tag, MESSAGE_DIALOG_ACCESS_BACKGROUND_LOCATION_FROM_APP_SETTINGS)) {
			if (Build.VERSION.SDK_INT > 29) {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// The app details screen is addressed by a "package:" URI plus this app's package
				// name. NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the
				// back stack and the recents list.
				intent.setData(Uri.parse("package:" + getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivity(intent);
			}
		} else if (TextUtils.equals(tag, MESSAGE_DIALOG_ACCESS_LOCATION_PROMINENT_DISCLOSURE)) {
			handleLocationPermission();
		}
	}

	/**
	 * Runs on the main thread and replaces the adapter's items with the freshly loaded set.
	 */
	private void onLoadFinished(MenuItems menuItems) {
		navigationAdapter.setMenuItems(menuItems);
	}

	/**
	 * Runs on the io scheduler from the onResume pipeline. needShowMyGroups is false only when the
	 * what field of the result from checkRespondentGroupsToChange equals 2.
	 */
	private MenuItems loadMenuItemsFromDb() {
		MenuItems menuItems = new MenuItems();
		menuItems.responseCenterMenuItems = repository.getResponseCenterMenuItems();
		menuItems.objects = repository.getObjects();
		menuItems.areThereResources = repository.areThereResources();
		menuItems.needShowMyGroups = repository.checkRespondentGroupsToChange().what != 2;
		return menuItems;
	}

	@Override
	public void onBusEvent(Object event) {
		super.onBusEvent(event);

		if (event instanceof ActionCanRequireUnlockData) {
			askUnlockKey(((ActionCanRequireUnlockData) event));
		} else if (event instanceof CancelLockEvent) {
			lockHelper.touch();
		}
	}

	/**
	 * Actions that can be guarded by the PIN. ShowDrawer carries no alarm id, while
	 * OpenAlarmDetails carries the alarm to open.
	 */
	public enum ActionCanRequireUnlock {
		ShowDrawer,
		OpenAlarmDetails
	}

	/**
	 * Serializable so it can travel as the PIN dialog's request data and come back in onInputCode
	 * or onCancelInputCode. alarmId is null for ShowDrawer.
	 */
	public static class ActionCanRequireUnlockData implements Serializable {

		ActionCanRequireUnlock action;

		Long alarmId;

		public ActionCanRequireUnlockData(ActionCanRequireUnlock action, Long alarmId) {
			this.action = action;
			this.alarmId = alarmId;
		}

		public ActionCanRequireUnlock getAction() {
			return action;
		}

		public Long getAlarmId() {
			return alarmId;
		}
	}
}
