/*
 * Shows the details of one respondent, identified by a server id, and offers call and SMS buttons
 * for them. onCreate loads the locally stored respondent. onActivityCreated wires up the list,
 * requests a fresh copy from the server and asks for the CALL_PHONE permission. When that request
 * succeeds, onServiceResult reloads the stored record and refreshes the list and the controls.
 * Calls go through the Twilio controller first and fall back to a phone dial intent. Permission
 * dialogs that would appear after state has been saved are deferred with flags and shown in
 * onStart, and the listeners are attached in onStart and detached in onStop.
 */
package com.obrazo.reception.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrazo.reception.R;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.command.GetRespondentCommand;
import com.obrazo.reception.command.SendMessageCommand;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.storage.Repository;
import com.obrazo.reception.storage.database.greeendao.Respondent;
import com.obrazo.reception.twilio.TwilioController;
import com.obrazo.reception.ui.adapter.RespondentDetailsRecyclerAdapter;
import com.obrazo.reception.ui.dialog.MessageDialogFragment;
import com.obrazo.reception.ui.events.ShowMapEvent;
import com.obrazo.reception.ui.view.RecyclerViewDividerItemDecoration;
import com.twilio.voice.Call;
import com.twilio.voice.CallException;

public class RespondentFragment extends BaseServerControllerFragment implements MessageDialogFragment.OnMessageDialogListener, TwilioController.OnTwilioControllerListener
{
    /**
     * Request code for CALL_PHONE. Its string form is also the tag and dialog id of the rationale
     * dialog, which is how onStart, onStop and the dialog callbacks find that dialog.
     */
    private static final int REQUEST_CODE_ASK_CALL_PERMISSIONS = 12;
    private RecyclerView               respondentDetailsRecyclerView;
    private RespondentDetailsRecyclerAdapter respondentDetailsAdapter;
    /**
     * Null when nothing is stored locally for the server id; it is replaced by the record re-read
     * in onServiceResult.
     */
    private Respondent                         respondent;
    private Repository                         repository;
    private String serverRespondentId;
    private ViewGroup                          controlLayout;
    /**
     * True when the respondent's username matches the signed-in user, ignoring case; the call
     * controls are hidden for that case.
     */
    private boolean                            isCurrent;

    /**
     * Set in onSaveInstanceState and cleared in onCreate and onStart; while it is true, dialog
     * fragments are not shown directly.
     */
    private boolean isSaveInstanceStateCalled;
    /**
     * Deferred-dialog flags, set while state is saved and consumed in onStart.
     */
    private boolean needShowPermissionDeniedDialog;
    private boolean needShowYouNeedPermissionDialog;

    public static RespondentFragment newInstance(String respondentId)
    {
        RespondentFragment fragment = new RespondentFragment();
        Bundle args = new Bundle();
        args.putString("respondent_id", respondentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        serverRespondentId = getArguments().getString("respondent_id");
        LOG.trace("onCreate,serverRespondentId:" + serverRespondentId);
        repository = ObrazoCore.getInstance().getRepository();
        respondent = repository.getRespondentByServerId(serverRespondentId);
        if (respondent != null)
        {
            // Both usernames are lowercased before comparing, so "Ann" and "ann" count as the same
            // user.
            isCurrent = TextUtils.equals(
                    respondent.getUsername().toLowerCase(),
                    ObrazoCore.getInstance().getUserSettings().
                            getUsername().toLowerCase());
        }
        else
        {
            LOG.trace("onCreate respondent == null");
        }
        setHasOptionsMenu(true);
        isSaveInstanceStateCalled = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Relies on the host being an AppCompatActivity with a support action bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(getString(R.string.respondent_title));

        // The adapter starts with the respondent loaded in onCreate, which may be null;
        // onServiceResult hands it the refreshed record later.
        respondentDetailsAdapter =
                new RespondentDetailsRecyclerAdapter(getActivity(), respondent);
        respondentDetailsRecyclerView.setAdapter(respondentDetailsAdapter);
        respondentDetailsRecyclerView.getRecycledViewPool().clear();
        respondentDetailsRecyclerView.setItemAnimator(null);
        respondentDetailsRecyclerView.setHasFixedSize(false);
        respondentDetailsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        linearLayoutManager.setSmoothScrollbarEnabled(true);

        respondentDetailsRecyclerView.setLayoutManager(linearLayoutManager);

        RecyclerViewDividerItemDecoration dividerItemDecoration =
                new RecyclerViewDividerItemDecoration(getActivity(), R.drawable.line_divider_alarm_details);

        respondentDetailsRecyclerView.addItemDecoration(dividerItemDecoration);

        // Sets the initial visibility of the call controls from the locally stored data and the
        // current permission state.
        updateControlLayout();
        // The respondent is fetched from the server; onServiceResult shows it once stored.
        ObrazoCore.getInstance().getServiceHelper().getRequest(GetRespondentCommand.class.getName(),
                GetRespondentCommand.prepareParameters(serverRespondentId));

        getView().findViewById(R.id.buttonCallRespondent).setOnClickListener((v) -> {
            LOG.trace("call respondent:" + respondent.getTelephone());
            // A call goes ahead when either a phone number or a Twilio client identity exists;
            // when both are present, the Twilio identity wins.
            if (!TextUtils.isEmpty(respondent.getTelephone()) || !TextUtils.isEmpty(respondent.getTwilioClient()))
            {

                String telephoneNumberOrTwilioIdentity = "";
                if (!TextUtils.isEmpty(respondent.getTwilioClient())) {
                    telephoneNumberOrTwilioIdentity = respondent.getTwilioClient();
                } else {
                    telephoneNumberOrTwilioIdentity = respondent.getTelephone();
                }

                // Before dialling, a "call:<target>" message is sent to the server. For example, a
                // respondent with a client identity gives "call:" followed by that identity, not
                // the number.
                ObrazoCore.getInstance().getServiceHelper().getRequest(SendMessageCommand.class.getName(), SendMessageCommand.prepareParameters(String.format("call:%s", telephoneNumberOrTwilioIdentity)), false,false);
                TwilioController twilioController = ObrazoCore.getInstance().getTwilioController();
                // If the Twilio controller reports that it could not place the call, an
                // ACTION_CALL intent dials the phone number directly, but only when a number
                // exists; a respondent with only a Twilio identity gets no fallback.
                if (!twilioController.makeCall(BusinessLogicRules.getRespondentDisplayName(respondent),telephoneNumberOrTwilioIdentity,null,getContext()))
                {
                    if (!TextUtils.isEmpty(respondent.getTelephone()))
                    {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + respondent.getTelephone()));
                        startActivity(intent);
                    }
                }
            }
        });


        // The call button is disabled while the Twilio controller is busy; onResume and
        // onCallFinished repeat this check.
        getView().findViewById(R.id.buttonCallRespondent).setEnabled(!ObrazoCore.getInstance().getTwilioController().isBusy());

        Button   buttonSendSms   = getView().findViewById(R.id.buttonSendSms);
        // A boolean resource decides whether the SMS button is shown for respondents at all.
        boolean needShowSendSms = getResources().getBoolean(R.bool.showsendsmsforrespondent);
        if (needShowSendSms)
        {
            buttonSendSms.setVisibility(View.VISIBLE);
            buttonSendSms.setOnClickListener((v) -> {
                LOG.trace("sms respondent:" + respondent.getTelephone());
                if (!TextUtils.isEmpty(respondent.getTelephone()))
                {
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                    // Builds an sms: URI with the number as its scheme-specific part; ACTION_VIEW
                    // opens a messaging app rather than sending anything.
                    smsIntent.setData(Uri.fromParts("sms", respondent.getTelephone(), null));
                    startActivity(smsIntent);
                }
            });
        }
        else
        {
            buttonSendSms.setVisibility(View.GONE);
        }

        // Asked each time the view is set up while the permission is missing; the answer arrives
        // in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
        {
            requestPermissions(
                    new String[]{Manifest.permission.CALL_PHONE},
                    REQUEST_CODE_ASK_CALL_PERMISSIONS);
        }

    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if (permissions.length == 0)
        {
            // Request is cancelled
            return;
        }

        switch (requestCode)
        {
            case REQUEST_CODE_ASK_CALL_PERMISSIONS:
            {
                // Only the first result is checked, since only CALL_PHONE is requested under this
                // code.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // permission granted
                    getActivity().invalidateOptionsMenu();
                    // Re-running this after a grant lets the call controls appear without
                    // reopening the screen.
                    updateControlLayout();
                }
                else
                {
                    // If no rationale is due after a denial, only the informational "denied"
                    // dialog is shown. Otherwise a dialog with a positive choice offers to ask
                    // again.
                    boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE);
                    if (!showRationale)
                    {
                        // permission denied and dont show again - disable feature dependent on permission
                        if (!isSaveInstanceStateCalled) {
                            MessageDialogFragment messageDialogFragment =
                                    MessageDialogFragment.newInstance(MessageDialogFragment.class.getName(),
                                            getString(R.string.call_permission_denied), false);
                            messageDialogFragment.setCancelable(false);
                            messageDialogFragment.show(getParentFragmentManager(), MessageDialogFragment.class.getName());
                        } else {
                            // Showing a fragment after state is saved throws, so the dialog is
                            // deferred to onStart.
                            needShowPermissionDeniedDialog = true;
                        }

                    }
                    else
                    {
                        if (!isSaveInstanceStateCalled) {
                            MessageDialogFragment messageDialogFragment =
                                    MessageDialogFragment.newInstance(String.valueOf(REQUEST_CODE_ASK_CALL_PERMISSIONS),
                                            getString(R.string.you_need_access_to_call), true);
                            messageDialogFragment.setCancelable(false);
                            messageDialogFragment.show(getParentFragmentManager(), String.valueOf(REQUEST_CODE_ASK_CALL_PERMISSIONS));
                            // The same listener is re-attached in onStart and cleared in onStop.
                            messageDialogFragment.setMessageDialogListener(this);
                        } else {
                            needShowYouNeedPermissionDialog = true;
                        }
                    }
                }
            }
            break;
            default:
                // Other request codes are passed to the parent class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The controls are shown only when a respondent exists, is not the current user, has a phone
     * number or Twilio identity, and CALL_PHONE is granted; failing any condition hides them.
     * Example: a respondent with only a Twilio identity, but no granted permission, still gets
     * GONE.
     */
    private void updateControlLayout()
    {
        if (respondent == null || isCurrent || (TextUtils.isEmpty(respondent.getTelephone()) && TextUtils.isEmpty(respondent.getTwilioClient())))
        {
            LOG.trace("updateControlLayout gone");
            controlLayout.setVisibility(View.GONE);
        }
        else
        {
            int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
            controlLayout.setVisibility(result == PackageManager.PERMISSION_GRANTED ? View.VISIBLE : View.GONE);
            if (result != PackageManager.PERMISSION_GRANTED)
            {
                LOG.trace("updateControlLayout gone");
            }
            else
            {
                LOG.trace("updateControlLayout visible");
            }
        }
    }


    @Override
    public void onStart()
    {
        super.onStart();
        isSaveInstanceStateCalled = false;
        ObrazoCore.getInstance().getTwilioController().addListener(this);
		// The rationale dialog may have survived recreation, so this fragment is re-attached as
		// its listener to handle its buttons.
		Fragment fragment = getParentFragmentManager().findFragmentByTag(String.valueOf(REQUEST_CODE_ASK_CALL_PERMISSIONS));
        if (fragment != null)
        {
            MessageDialogFragment dialog = (MessageDialogFragment) fragment;
            dialog.setMessageDialogListener(this);
        }
        // Each deferred dialog is shown now and its flag cleared, so it appears only once.
        if (needShowPermissionDeniedDialog) {
            MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(MessageDialogFragment.class.getName(),
                    getString(R.string.call_permission_denied), false);
            messageDialogFragment.setCancelable(false);
            messageDialogFragment.show(getParentFragmentManager(), MessageDialogFragment.class.getName());
            needShowPermissionDeniedDialog = false;
        }

        if (needShowYouNeedPermissionDialog) {
            MessageDialogFragment messageDialogFragment =
                    MessageDialogFragment.newInstance(String.valueOf(REQUEST_CODE_ASK_CALL_PERMISSIONS),
                            getString(R.string.you_need_access_to_call), true);
            messageDialogFragment.setMessageDialogListener(this);
            messageDialogFragment.setCancelable(false);
            messageDialogFragment.show(getParentFragmentManager(), String.valueOf(REQUEST_CODE_ASK_CALL_PERMISSIONS));
            needShowYouNeedPermissionDialog = false;
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Stops Twilio callbacks and detaches the rationale dialog's listener while the fragment
        // is not started.
        ObrazoCore.getInstance().getTwilioController().removeListener(this);
        Fragment fragment = getParentFragmentManager().findFragmentByTag(String.valueOf(REQUEST_CODE_ASK_CALL_PERMISSIONS));
        if (fragment != null)
        {
            MessageDialogFragment dialog = (MessageDialogFragment) fragment;
            dialog.setMessageDialogListener(null);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Refreshes the call button in case a call started or ended while the fragment was paused.
        getView().findViewById(R.id.buttonCallRespondent).setEnabled(!ObrazoCore.getInstance().getTwilioController().isBusy());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_respondent, container, false);
        // These views are kept for onActivityCreated, updateControlLayout and onServiceResult.
        respondentDetailsRecyclerView = rootView.findViewById(R.id.respondentDetailsRecyclerView);
        controlLayout = rootView.findViewById(R.id.controlLayout);
        return rootView;
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_respondent, menu);
        // The map item is removed when there is no respondent or no latitude at the time the menu
        // is created.
        if (respondent == null || respondent.getLatitude() == null)
        {
            menu.removeItem(R.id.menu_show_map);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_show_map:
                // Posts on the shared bus using the local database id, not the server id.
                ObrazoCore.getInstance().getBus().post(new ShowMapEvent(respondent.getId()));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onServiceResult(long requestId, Intent intent, int resultCode, Bundle resultData, long nestedRequestId)
    {
        super.onServiceResult(requestId, intent, resultCode, resultData, nestedRequestId);

        // Only a successful GetRespondentCommand result (resultCode 0) refreshes the screen; any
        // other result is left to the parent call above.
        if (TextUtils.equals(GetRespondentCommand.class.getName(), intent.getAction()) && resultCode == 0)
        {
            LOG.trace("onServiceResult, before updating adapter");
            // Re-reads the record the command stored, then refreshes the list and the controls
            // from it.
            respondent = repository.getRespondentByServerId(serverRespondentId);
            respondentDetailsRecyclerView.getRecycledViewPool().clear();
            respondentDetailsAdapter.notifyDataSetChanged();
            respondentDetailsAdapter.setRespondent(respondent);
            updateControlLayout();
        }

    }

    @Override
    public void onMessageDialogNegative(String dialogId)
    {
        // Declining the rationale dialog leads to the final "permission denied" dialog.
        if (TextUtils.equals(dialogId, String.valueOf(REQUEST_CODE_ASK_CALL_PERMISSIONS)))
        {
            MessageDialogFragment messageDialogFragment =
                    MessageDialogFragment.newInstance(MessageDialogFragment.class.getName(),
                            getString(R.string.call_permission_denied), false);
            messageDialogFragment.setCancelable(false);
            messageDialogFragment.show(getParentFragmentManager(), MessageDialogFragment.class.getName());
        }
    }

    @Override
    public void onMessageDialogPositive(String dialogId)
    {
        // Accepting the rationale repeats the permission request, whose answer comes back through
        // onRequestPermissionsResult.
        if (TextUtils.equals(dialogId, String.valueOf(REQUEST_CODE_ASK_CALL_PERMISSIONS)))
        {
            requestPermissions(
                new String[]{Manifest.permission.CALL_PHONE},
                REQUEST_CODE_ASK_CALL_PERMISSIONS);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // From here until onStart, permission dialogs are deferred through the flags.
        isSaveInstanceStateCalled = true;
    }

    @Override
    public void onCallFinished(Call call, CallException error)
    {
        // Called by the Twilio controller when a call ends; the call button is re-enabled unless
        // the controller is still busy.
        getView().findViewById(R.id.buttonCallRespondent).setEnabled(!ObrazoCore.getInstance().getTwilioController().isBusy());
    }
}
