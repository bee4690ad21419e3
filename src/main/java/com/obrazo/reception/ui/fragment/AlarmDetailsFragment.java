/*
 * Shows one stored alarm, found by its inner id in the repository. It fills the action bar, the
 * alarm log list and the details recycler. It sizes the controls area and swaps in a child
 * fragment chosen by the alarm's category. When the alarm has a phone-number detail or any
 * contacts, it asks for CALL_PHONE; the dialogs that follow a refusal are flagged in the result
 * callback and shown in onStart. While resumed, it listens on the bus: a push with no action for
 * this alarm, or a successful GetAlarmFormattedCommand result, reloads everything through
 * updateView. The options menu offers calling a contact, navigation and the map, and the activity
 * is finished whenever the alarm can no longer be loaded.
 */
package com.obrazo.reception.ui.fragment;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrazo.reception.R;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.command.GetAlarmFormattedCommand;
import com.obrazo.reception.command.GetRespondentsCommand;
import com.obrazo.reception.command.RegisterActionCommand;
import com.obrazo.reception.command.RegisterReasonCommand;
import com.obrazo.reception.command.SendRegisterCallCommand;
import com.obrazo.reception.command.SendRegisterCameraViewedCommand;
import com.obrazo.reception.core.Bus;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.model.AlarmCategory;
import com.obrazo.reception.model.response.LabelStringElement;
import com.obrazo.reception.storage.Repository;
import com.obrazo.reception.storage.database.greeendao.Alarm;
import com.obrazo.reception.storage.database.greeendao.AlarmDetails;
import com.obrazo.reception.storage.database.greeendao.Contact;
import com.obrazo.reception.storage.database.greeendao.User;
import com.obrazo.reception.ui.ServerController;
import com.obrazo.reception.ui.activity.AlarmActivity;
import com.obrazo.reception.ui.adapter.AlarmLogListViewAdapter;
import com.obrazo.reception.ui.adapter.DetailsRecyclerAdapter;
import com.obrazo.reception.ui.dialog.MessageDialogFragment;
import com.obrazo.reception.ui.dialog.OptionsDialogFragment;
import com.obrazo.reception.ui.events.PushEvent;
import com.obrazo.reception.ui.events.RespondedPressedEvent;
import com.obrazo.reception.ui.events.ShowMapEvent;
import com.obrazo.reception.ui.view.RecyclerViewDividerItemDecoration;
import com.obrazo.reception.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to show alarm details and control buttons
 * Use the {@link AlarmDetailsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AlarmDetailsFragment extends BaseServerControllerFragment implements OptionsDialogFragment.OnOptionsDialogListener, MessageDialogFragment.OnMessageDialogListener, Bus.OnBusEventListener {

    /**
     * Request code for the CALL_PHONE request. Its string form is also the tag of the "you need
     * access to call" dialog, so onStart, onStop and the message dialog callbacks can recognise
     * that dialog.
     */
    private static final int REQUEST_CODE_ASK_CALL_PERMISSIONS= 12;
    /**
     * Tag of the contact chooser dialog, used to find it again after recreation and to route
     * onSelectionOption to makePhoneCall.
     */
    private static final String CALL_OPTIONS_TAG = "call_options_tag";

    /**
     * Loaded by inner id in onCreate, onCreateView and updateView; null when the repository has no
     * alarm for that id.
     */
    private Alarm alarm;
    private Repository repository;
    /**
     * Set once a permission check has actually run, so later refreshes in updateView do not ask
     * again.
     */
    private boolean permissionIsRequestedAlready;
    /**
     * Set in onRequestPermissionsResult, consumed and cleared in onStart, where the matching
     * dialog is shown once.
     */
    private boolean needShowPermissionDeniedDialog;
    private boolean needShowYouNeedPermissionDialog;
    /**
     * Starts as granted so the call item is not hidden before any check has run. It is set to
     * PackageManager.PERMISSION_DENIED once the user refuses.
     */
    private int hasCallPermission = PackageManager.PERMISSION_GRANTED;
    /**
     * Comes from the fragment arguments and is 0 when the argument is absent.
     */
    private long alarmInnerId;
    private DetailsRecyclerAdapter alarmDetailsAdapter;
    private AlarmLogListViewAdapter alarmLogAdapter;
    private RecyclerView alarmDetailsRecyclerView;
    private LinearLayout controlsLayout;
    private ListView alarmLogListView;

    /**
     * Stores the id under "key_alarm_inner_id", which onCreate reads back; onCreate needs
     * arguments, so instances should come from here.
     */
    public static AlarmDetailsFragment newInstance(long alarmInnerId) {
        AlarmDetailsFragment fragment = new AlarmDetailsFragment();
        Bundle args = new Bundle();
        args.putLong("key_alarm_inner_id", alarmInnerId);
        fragment.setArguments(args);
        return fragment;
    }

    public AlarmDetailsFragment() {
    }

    //***********************************************************************************************
    // Overriding methods Fragment
    //***********************************************************************************************
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when the fragment was built by newInstance.
        alarmInnerId = this.getArguments().getLong("key_alarm_inner_id", 0);
        repository = ObrazoCore.getInstance().getRepository();
        alarm = repository.getAlarmById(alarmInnerId);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (alarm == null) {
            LOG.trace("onActivityCreated alam does not exist");
            Toast.makeText(getActivity(), R.string.alarm_does_not_exist, Toast.LENGTH_LONG).show();
            if (!getActivity().isFinishing()) {
                getActivity().finish();
            }
        } else {
            LOG.trace("onActivityCreated alam server id:" + alarm.getServerId() + " alarm id:" + alarm.getId() + " category:" + alarm.getCategory());
            // Every listed category sets the same title, the alarm text; a category outside these
            // five leaves the title unchanged.
            switch (AlarmCategory.fromInteger(alarm.getCategory())) {
                case AlarmMyResponsibility:
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(alarm.getAlarmText());
                    break;
                case AlarmNotResponded:
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(alarm.getAlarmText());
                    break;
                case AlarmResponded:
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(alarm.getAlarmText());
                    break;
                case AlarmDeactivated:
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(alarm.getAlarmText());
                    break;
                case AlarmAssigned:
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(alarm.getAlarmText());
                    break;
            }

            // Deactivated alarms show their deactivation time as subtitle, others the server alarm
            // time; when the chosen time is null no subtitle is set.
            if (AlarmCategory.fromInteger(alarm.getCategory()) == AlarmCategory.AlarmDeactivated) {
                if (alarm.getDeactivatedAlarmTime() != null) {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(BusinessLogicRules.getDateTimeStringByDate(alarm.getDeactivatedAlarmTime()));
                }
            }else {
                if (alarm.getServerAlarmTime() != null) {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(BusinessLogicRules.getDateTimeStringByDate(alarm.getServerAlarmTime()));
                }
            }

            alarmLogAdapter = new AlarmLogListViewAdapter(getActivity(), alarm.getAlarmLogList());
            alarmLogListView.setAdapter(alarmLogAdapter);

            // A null presence value is passed as false.
            alarmDetailsAdapter = new DetailsRecyclerAdapter(getActivity(), alarm.getAlarmDetailsList(),AlarmCategory.fromInteger(alarm.getCategory()),alarm.getPresence()!=null?alarm.getPresence():false, alarm.getServerId(), getActivity().getSupportFragmentManager());
            alarmDetailsRecyclerView.setAdapter(alarmDetailsAdapter);
            alarmDetailsRecyclerView.setHasFixedSize(false);
            alarmDetailsRecyclerView.setItemAnimator(new DefaultItemAnimator());
            // The measured height is still 0 before the first layout, so sizing waits for the
            // first global layout; the listener removes itself, so it runs only once.
            getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    updateAlarmDetailsRecyclerViewHeight(getView());
                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setSmoothScrollbarEnabled(true);
            alarmDetailsRecyclerView.setLayoutManager(layoutManager);
            alarmDetailsRecyclerView.addItemDecoration(new RecyclerViewDividerItemDecoration(getActivity(), R.drawable.line_divider_alarm_details));

            checkAndRequestCallPermission(alarm.getAlarmDetailsList());
        }
    }

    /**
     * Asks only when some detail has style "phonenumber" or the alarm has at least one contact;
     * otherwise hasCallPermission keeps its granted default and permissionIsRequestedAlready stays
     * false.
     */
    private void checkAndRequestCallPermission(List<AlarmDetails> alarmDetailsList) {
        boolean hasPhoneNumber = false;
        for (AlarmDetails details: alarmDetailsList) {
            if (TextUtils.equals(details.getStyle(), "phonenumber")) {
                hasPhoneNumber = true;
            }
        }
        if(hasPhoneNumber || repository.getAlarmContactList(alarm).size() > 0){
            // Marked even when the permission turns out to be granted already, so a granted state
            // also stops further checks from updateView.
            permissionIsRequestedAlready = true;
            hasCallPermission = ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.CALL_PHONE);
            if (hasCallPermission != PackageManager.PERMISSION_GRANTED) {
                // Fragment.requestPermissions routes the answer to this fragment's
                // onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_ASK_CALL_PERMISSIONS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Android delivers empty arrays when the request was interrupted; that case is ignored and
        // leaves all flags as they were.
        if(permissions.length == 0) return;
        switch (requestCode){
            case REQUEST_CODE_ASK_CALL_PERMISSIONS:
                // The menu is rebuilt because onCreateOptionsMenu hides the call item while
                // hasCallPermission is not granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //call permission was granted
                    hasCallPermission = PackageManager.PERMISSION_GRANTED;
                    getActivity().invalidateOptionsMenu();
                }else{
                    // A false rationale after a refusal means the system will not show its dialog
                    // again, so only the final "denied" message is flagged. A true rationale flags
                    // the explanatory dialog, whose positive button asks again.
                    if ( ! shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                        //previously denied permission causes system not to show the permission dialog anymore
                        hasCallPermission = PackageManager.PERMISSION_DENIED;
                        needShowPermissionDeniedDialog = true;
                    } else{
                        //permission was denied, but it can be requested once again
                        hasCallPermission = PackageManager.PERMISSION_DENIED;
                        needShowYouNeedPermissionDialog = true;
                    }
                }
                break;
            default:super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Bus events arrive only between onResume and onPause; pushes posted while paused are not
        // seen here.
        ObrazoCore.getInstance().getBus().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ObrazoCore.getInstance().getBus().addListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Dialogs that survived recreation are reconnected to this instance; onStop disconnects
        // them again.
        Fragment callFragment = getParentFragmentManager().findFragmentByTag(CALL_OPTIONS_TAG);
        if (callFragment instanceof OptionsDialogFragment) {
            ((OptionsDialogFragment) callFragment).setOptionsDialogListener(this);
        }
        Fragment permissionFragment = getParentFragmentManager().findFragmentByTag(String.valueOf(REQUEST_CODE_ASK_CALL_PERMISSIONS));
        if (permissionFragment instanceof MessageDialogFragment) {
            ((MessageDialogFragment)permissionFragment).setMessageDialogListener(this);
        }
        // Each flag is cleared after its dialog is shown, so the dialog appears once per refusal.
        if (needShowPermissionDeniedDialog) {
            MessageDialogFragment fragment = MessageDialogFragment.newInstance(MessageDialogFragment.class.getName(), getString(R.string.call_permission_denied), false);
            fragment.setCancelable(false);
            fragment.show(getParentFragmentManager(),MessageDialogFragment.class.getName());
            needShowPermissionDeniedDialog = false;
        }
        if (needShowYouNeedPermissionDialog) {
            // The tag equals the request code's string form, which onMessageDialogPositive and
            // onMessageDialogNegative compare against.
            MessageDialogFragment fragment = MessageDialogFragment.newInstance( String.valueOf(REQUEST_CODE_ASK_CALL_PERMISSIONS), getString(R.string.you_need_access_to_call), true);
            fragment.setMessageDialogListener(this);
            fragment.setCancelable(false);
            fragment.show(getParentFragmentManager(),String.valueOf(REQUEST_CODE_ASK_CALL_PERMISSIONS));
            needShowYouNeedPermissionDialog = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Listeners are cleared so dialog callbacks never reach this fragment while it is stopped.
        Fragment callFragment = getParentFragmentManager().findFragmentByTag(CALL_OPTIONS_TAG);
        if (callFragment instanceof OptionsDialogFragment) {
            ((OptionsDialogFragment) callFragment).setOptionsDialogListener(null);
        }
        Fragment permissionFragment = getParentFragmentManager().findFragmentByTag(String.valueOf(REQUEST_CODE_ASK_CALL_PERMISSIONS));
        if (permissionFragment instanceof MessageDialogFragment) {
            ((MessageDialogFragment)permissionFragment).setMessageDialogListener(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reloaded so that a recreated view reflects the latest stored state of the alarm.
        alarm = repository.getAlarmById(alarmInnerId);
        if (alarm == null) {
            LOG.trace("onCreateView alam does not exist");
            Toast.makeText(getActivity(), R.string.alarm_does_not_exist, Toast.LENGTH_LONG).show();
            if (!getActivity().isFinishing()) {
                getActivity().finish();
            }
            // With a null view, onActivityCreated sees the null alarm too and repeats the toast,
            // guarded against a second finish by isFinishing.
            return null;
        }else {
            View view;
            // Responded and read-only alarms get the layout without control buttons.
            if (alarm.getCategory() == AlarmCategory.AlarmResponded.getValue() || BusinessLogicRules.isAlarmReadonly(alarm.getReadonly())) {
                view = inflater.inflate(R.layout.fragment_details_without_controls, container, false);
            } else {
                view = inflater.inflate(R.layout.fragment_details_alarm, container, false);
            }
            alarmDetailsRecyclerView = view.findViewById(R.id.alarmDetailsRecyclerView);
            controlsLayout = view.findViewById(R.id.controlsLayout);
            alarmLogListView = view.findViewById(R.id.alarmLogListView);
            // The ListView shows android.R.id.empty instead of the list while the log adapter has
            // no rows.
            alarmLogListView.setEmptyView(view.findViewById(android.R.id.empty));

            // Controls height must be set before the details height is derived from it in
            // updateAlarmDetailsRecyclerViewHeight.
            updateControlButtonsLayoutParams(view);
            updateControlFragment();

            return view;
        }
    }

    /**
     * Gives the details list the remaining height of the root view. Example: a measured height of
     * 1200 px, a 60 px drag view and 300 px of controls leave 840 px; a responded alarm also loses
     * a 48 px button height, leaving 792 px. Before the first layout the measured height is 0 and
     * nothing changes.
     */
    private void updateAlarmDetailsRecyclerViewHeight(View view){
        int h = view.getMeasuredHeight();
        if (h > 0) {
            // This subtracts the drag-view height plus the controls height as one sum.
            h -= getContext().getResources().getDimensionPixelSize(R.dimen.alarm_log_drag_view_height) + controlsLayout.getLayoutParams().height;

            if (alarm.getCategory() == AlarmCategory.AlarmResponded.getValue()) { //reduce height of alarm details view for controls buttons which will be invisible
                h -= getContext().getResources().getDimensionPixelSize(R.dimen.button_height);
            }
            alarmDetailsRecyclerView.getLayoutParams().height = h;
            alarmDetailsRecyclerView.setMinimumHeight(h);
            // Marks the root view so the new height is applied on the next layout pass.
            getView().forceLayout();
        }
    }

    /**
     * Chooses the controls height. An alarm is restricted when it is read-only, or responded with
     * allowClear explicitly false; a null allowClear does not count. With BUTTON commands,
     * restricted alarms get the static height and others the dynamic one. Without them, restricted
     * alarms get the empty height and others the static one.
     */
    private void updateControlButtonsLayoutParams(View view) {
        ViewGroup.LayoutParams params = controlsLayout.getLayoutParams();
        if (repository.getCommandsForAlarm(alarm, "BUTTON").size() > 0) {
            if ((alarm.getCategory() == AlarmCategory.AlarmResponded.getValue() && alarm.getAllowClear() != null && !alarm.getAllowClear()) || BusinessLogicRules.isAlarmReadonly(alarm.getReadonly())) {
                params.height = getContext().getResources().getDimensionPixelSize(R.dimen.alarm_static_controls_layout_height);
            } else {
                params.height = getContext().getResources().getDimensionPixelSize(R.dimen.alarm_dynamic_controls_layout_height);
            }
        } else {
            if ((alarm.getCategory() == AlarmCategory.AlarmResponded.getValue() && alarm.getAllowClear() != null && !alarm.getAllowClear()) || BusinessLogicRules.isAlarmReadonly(alarm.getReadonly())) {
                params.height = getContext().getResources().getDimensionPixelSize(R.dimen.alarm_empty_controls_layout_height);
            } else {
                params.height = getContext().getResources().getDimensionPixelSize(R.dimen.alarm_static_controls_layout_height);
            }
        }
        controlsLayout.setLayoutParams(params);
        updateAlarmDetailsRecyclerViewHeight(view);

        // Only responded alarms show the respondent button, with the respondent's name. Its
        // background is the deactivated style when presence is true and the responded style
        // otherwise.
        Button btnRespondent = view.findViewById(R.id.buttonRespondent);
        if (alarm.getCategory() == AlarmCategory.AlarmResponded.getValue()) {
            if(alarm.getPresence()!= null && alarm.getPresence()){
                btnRespondent.setBackground(ContextCompat.getDrawable(getContext(),
                        ThemeUtils.getDefaultDeactivatedAlarmButton(getContext(), alarm.getType())));
            }else{
                btnRespondent.setBackground(ContextCompat.getDrawable(getContext(),
                        ThemeUtils.getDefaultRespondedAlarmButton(getContext(), alarm.getType())));
            }
            btnRespondent.setVisibility(View.VISIBLE);
            btnRespondent.setText(getString(R.string.responded_by, alarm.getRespondentName()));
            // The click posts the respondent id on the bus for whichever listener handles
            // RespondedPressedEvent.
            btnRespondent.setOnClickListener(v -> ObrazoCore.getInstance().getBus().post(new RespondedPressedEvent(alarm.getRespondentId())));
        } else {
            btnRespondent.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the category's child fragment into layout_controls. A category outside the switch
     * leaves the current child in place.
     */
    private void updateControlFragment() {
        BaseAlarmChildFragment alarmFragment = null;
        switch (AlarmCategory.fromInteger(alarm.getCategory())) {
            case AlarmMyResponsibility:
                alarmFragment = AlarmMyChildFragment.newInstance(alarmInnerId);
                break;
            case AlarmNotResponded:
                alarmFragment = AlarmNotRespondedChildFragment.newInstance(alarmInnerId);
                break;
            case AlarmResponded:
                alarmFragment = AlarmRespondedChildFragment.newInstance(alarmInnerId);
                break;
            case AlarmDeactivated:
                alarmFragment = AlarmDeactivatedChildFragment.newInstance(alarmInnerId);
                break;
            case AlarmAssigned:
                alarmFragment = AlarmAssignedChildFragment.newInstance(alarmInnerId);
                break;
        }
        if ( alarmFragment != null) {
            // commitAllowingStateLoss lets the commit go through even after state was saved, since
            // updateView can run from bus and service callbacks. executePendingTransactions
            // applies the change at once.
            getChildFragmentManager().beginTransaction().replace(R.id.layout_controls, alarmFragment).commitAllowingStateLoss();
            getChildFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Only the formatted-alarm and respondents results are acted on; the other listed actions are
     * accepted and ignored.
     */
    @Override
    public void onServiceResult(long requestId, Intent intent, int resultCode, Bundle resultData, long nestedRequestId) {
        super.onServiceResult(requestId, intent, resultCode, resultData, nestedRequestId);
        if (TextUtils.equals(intent.getAction(), GetAlarmFormattedCommand.class.getName())) {
            handleGetAlarmFormattedRequest(resultCode, resultData);
        } else if (TextUtils.equals(intent.getAction(), GetRespondentsCommand.class.getName())) {
            handleGetRespondentsRequest(resultCode, resultData);
        } else if (TextUtils.equals(intent.getAction(), SendRegisterCallCommand.class.getName())) {
        } else if (TextUtils.equals(intent.getAction(), SendRegisterCameraViewedCommand.class.getName())) {
        } else if (TextUtils.equals(intent.getAction(), RegisterReasonCommand.class.getName())) {
        } else if (TextUtils.equals(intent.getAction(), RegisterActionCommand.class.getName())) {
        }
    }

    // result code 0 means success, -1 means failure
    private void handleGetRespondentsRequest(int resultCode, Bundle resultData) {
        // The request is ended before either outcome. A failure first reports the error, then
        // still posts ShowMapEvent, so the map opens in both cases.
        getServerController(0).endRequest();
        switch (resultCode) {
            case 0:
                ObrazoCore.getInstance().getBus().post(new ShowMapEvent());
                break;
            case -1:
                getServerController(0).handleServerError(resultData,
                        getString(R.string.failure_get_respondents_error_code),

                        getString(R.string.failure_get_respondents),
                        getString(R.string.failure_parse_get_respondents),
                        getString(R.string.failure_storage_get_respondents));
                ObrazoCore.getInstance().getBus().post(new ShowMapEvent());
                break;
        }
    }

    /**
     * Only success is handled: it shows the controls again, which the bus string event had hidden,
     * then reloads the view.
     */
    private void handleGetAlarmFormattedRequest(int resultCode, Bundle resultData){
        switch (resultCode) {
            case 0:
                controlsLayout.setVisibility(View.VISIBLE);
                updateView();
                break;
        }

    }

    /**
     * Reloads the alarm and pushes category, log and details into the existing adapters, so
     * onActivityCreated must have created them first. It then redoes the permission check, menu,
     * controls sizing and child fragment.
     */
    private void updateView() {
        alarm = repository.getAlarmById(alarmInnerId);
        if (alarm == null) {
            LOG.trace("handleGetAlarmFormattedRequest alarm does not exist");
            Toast.makeText(getActivity(), R.string.alarm_does_not_exist, Toast.LENGTH_LONG).show();
            if (!getActivity().isFinishing()) {
                getActivity().finish();
            }
        } else {
            alarmDetailsAdapter.setAlarmCategory(AlarmCategory.fromInteger(alarm.getCategory()));
            alarmLogAdapter.setAlarmLog(repository.getAlarmLog(alarm));
            List<AlarmDetails> alarmDetailsList = repository.getAlarmDetails(alarm);
            alarmDetailsAdapter.setDetailsList(alarmDetailsList);
            // Alarms that had neither phone details nor contacts are checked again on each
            // refresh, since the flag is set only when a request condition held.
            if (!permissionIsRequestedAlready) {
                checkAndRequestCallPermission(alarmDetailsList);
            }
            // The menu depends on category, contacts and the stored location, so it is rebuilt
            // after each reload.
            getActivity().invalidateOptionsMenu();
            updateControlButtonsLayoutParams(getView());
            updateControlFragment();
        }
    }

    @Override
    public void initServerControllers(Bundle bundle) {
        // The only server controller, index 0, used by getServerController(0) in this fragment;
        // its dialogs use the alarm's theme.
        addServerController(new ServerController(getActivity(), ObrazoCore.getInstance().getServiceHelper(), getParentFragmentManager(), AlarmActivity.getAlertDialogTheme(alarm), this) {
            @Override
            public void onErrorDialogDismiss(String dialogTag, com.obrazo.reception.model.response.Error error) {
                super.onErrorDialogDismiss(dialogTag, error);
                // After the dialog for ERROR_ALARMNOTFOUND is dismissed, the screen is closed,
                // provided the activity still exists.
                if (error != null && TextUtils.equals(error.getCode(), "ERROR_ALARMNOTFOUND")) {
                    AlarmDetailsFragment.this.LOG.trace("onErrorDialogDismiss alarm does not exist");
                    if (AlarmDetailsFragment.this.getActivity() != null && !AlarmDetailsFragment.this.getActivity().isFinishing()) {
                        AlarmDetailsFragment.this.getActivity().finish();
                    }
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_details_alarm, menu);
        if (alarm != null) {
            if (AlarmCategory.fromInteger(alarm.getCategory()) == AlarmCategory.AlarmAssigned
                    || AlarmCategory.fromInteger(alarm.getCategory()) == AlarmCategory.AlarmNotResponded
                    || repository.getAlarmContactList(alarm).size() == 0 || hasCallPermission != PackageManager.PERMISSION_GRANTED) {
                LOG.trace("onCreateOptionsMenu remove call menu icon");
                menu.removeItem(R.id.menu_call);
            }
            if (alarm.getLatitude() == null && alarm.getLongitude() == null
                    && (TextUtils.isEmpty(alarm.getAddress()) || alarm.getAddress().trim().length() < 4)) {
                menu.removeItem(R.id.menu_map);
                LOG.trace("onCreateOptionsMenu remove map menu icon");
            }
            User user = alarm.getUser();
            if (user == null || user.getUserDetailsList().size() == 0) {
                menu.removeItem(R.id.menu_user_info);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_call:
                LOG.trace("onOptionsItemSelected press menu call");
                // Each contact becomes a label/value option. With no contacts nothing is shown,
                // but the selection is still reported as handled.
                if (repository.getAlarmContactList(alarm).size() > 0) {
                    ArrayList<LabelStringElement> contacts = new ArrayList<>();
                    for (Contact contact : repository.getAlarmContactList(alarm)) {
                        LabelStringElement phone = new LabelStringElement();
                        phone.setValue(contact.getValue());
                        phone.setLabel(contact.getLabel());
                        contacts.add(phone);
                    }
                    // The tag is both passed in and used to show the dialog, so the selection
                    // callback and onStart can match it.
                    OptionsDialogFragment callFragment = OptionsDialogFragment.newInstanceLabelValues(getString(R.string.choose_contact),
                            contacts, AlarmActivity.getAlertDialogTheme(alarm), CALL_OPTIONS_TAG);
                    callFragment.setOptionsDialogListener(this);
                    callFragment.show(getParentFragmentManager(), CALL_OPTIONS_TAG);
                }
                return true;
            case R.id.menu_start_navigation:
                LOG.trace("onOptionsItemSelected press start navigation");
                // Builds a URI of the form "google.navigation:q=52.1,4.3" from the stored
                // coordinates, or from the address when they are missing.
                String uri = alarm.getLatitude() != null && alarm.getLongitude() != null
                        ? "google.navigation:q=" + alarm.getLatitude() + "," + alarm.getLongitude()
                        : "google.navigation:q=" + Uri.encode(alarm.getAddress());

                // When no app handles the navigation URI, the failure is only logged.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    getActivity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LOG.trace("activity not found in during of start navigation", e);
                }
                return true;

            case R.id.menu_show_map:
                LOG.trace("onOptionsItemSelected press show map");
                // Without a respondent group the map is shown at once; otherwise respondents are
                // fetched first, and handleGetRespondentsRequest posts ShowMapEvent when the
                // result arrives.
                if (TextUtils.isEmpty(alarm.getRespondentGroupId())) {
                    ObrazoCore.getInstance().getBus().post(new ShowMapEvent());
                } else {
                    getServerController(0).startRequest(() -> getServerController(0).getServiceHelper().getRequest(GetRespondentsCommand.class.getName(), GetRespondentsCommand.prepareParameters(alarm.getRespondentGroupId())));
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The call dialog reports through the LabelStringElement overload below; this overload does
     * nothing.
     */
    @Override
    public void onSelectionOption(int optionIndex, String optionName, Object optionData, String dialogTag) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSelectionOption(int optionIndex, LabelStringElement optionData, String dialogTag) {
        // Only selections from the contact chooser start a call; the label travels along with the
        // number.
        if (TextUtils.equals(CALL_OPTIONS_TAG, dialogTag)) {
            makePhoneCall(optionData.getLabel(), optionData.getValue());
        }
    }

    /**
     * Empty numbers are ignored. Values starting with "skype:" are opened as a VIEW URI. Other
     * numbers go to the core's call controller with the alarm's server id, or null without an
     * alarm; when it returns false, the number is dialed directly through ACTION_CALL with a tel:
     * URI.
     */
    private void makePhoneCall(String label, String phoneNumber) {
        LOG.trace("makePhoneCall phoneNumber:" + phoneNumber);
        if (!TextUtils.isEmpty(phoneNumber)) {
            if (phoneNumber.startsWith("skype:")) {
                Uri skypeUri = Uri.parse(phoneNumber);
                Intent skypeIntent = new Intent(Intent.ACTION_VIEW, skypeUri);
                skypeIntent.setData(skypeUri);
                skypeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(skypeIntent);
                } catch (ActivityNotFoundException e) {
                    LOG.trace("activity not found", e);
                }
            } else {
                boolean sendCall = ObrazoCore.getInstance().getTwilioController().makeCall(label, phoneNumber, alarm!=null ? alarm.getServerId() : null, this.getContext());
                if (!sendCall) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LOG.trace("activity not found", e);
                    }
                }
            }
        }
    }

    @Override
    public void onMessageDialogNegative(String dialogTag) {
        // Declining the explanatory dialog shows the final "permission denied" message.
        if (TextUtils.equals(dialogTag, String.valueOf(REQUEST_CODE_ASK_CALL_PERMISSIONS))) {
            MessageDialogFragment fragment = MessageDialogFragment.newInstance(MessageDialogFragment.class.getName(), getString(R.string.call_permission_denied), false);
            fragment.setCancelable(false);
            fragment.show(getParentFragmentManager(), MessageDialogFragment.class.getName());
        }
    }

    @Override
    public void onMessageDialogPositive(String dialogTag) {
        if (TextUtils.equals(dialogTag, String.valueOf(REQUEST_CODE_ASK_CALL_PERMISSIONS))) {
            // Accepting asks again; the answer returns through onRequestPermissionsResult with the
            // same code.
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_ASK_CALL_PERMISSIONS);
        }
    }

    @Override
    public void onBusEvent(Object event) {
        // A PushEvent goes to handlePushEvent. A String equal to GetAlarmFormattedCommand's class
        // name hides the controls until a successful result shows them again. Any other event is
        // ignored.
        LOG.trace("onBusEvent,event:" + event);
        if (event != null) {
            if (event instanceof PushEvent) {
                handlePushEvent((PushEvent)event);
            }else if (event instanceof String){
                if(TextUtils.equals((String)event, GetAlarmFormattedCommand.class.getName())){
                    controlsLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    private void handlePushEvent(PushEvent event) {
        // Matches by server id; only a push with action NONE for this alarm triggers a reload, and
        // other actions are ignored here.
        boolean isAlarmOfPush = (alarm != null) && TextUtils.equals(alarm.getServerId(), event.alarmId);
        if (isAlarmOfPush) {
            if (event.action == PushEvent.Action.NONE) {
                updateView();
            }
        }
    }
}
