/*
 * Base for fragments that show one alarm: it loads the alarm by the id in its arguments, builds a
 * mark-as-done button and a grid of command buttons into a table, and turns taps, bus events and
 * dialog answers into server requests. Every request is started through getServerController(0)
 * with a lambda that builds the service request, and onServiceResult ends it and then shows an
 * error, a toast, closes the activity or opens the camera screen. Commands that need input first
 * open a date and time picker, a text input dialog or a confirmation dialog, and isDialogShown
 * stops a second dialog from opening until the first is answered or dismissed. Dialog listeners
 * are attached between onStart and onStop, and bus events are received between onResume and
 * onPause.
 */
package com.obrazo.reception.ui.fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obrazo.reception.R;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.command.ClearAlarmCommand;
import com.obrazo.reception.command.GetCameraCareCommand;
import com.obrazo.reception.command.SendCommandCommand;
import com.obrazo.reception.core.Bus;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.model.AlarmCategory;
import com.obrazo.reception.model.response.CameraCare;
import com.obrazo.reception.storage.Repository;
import com.obrazo.reception.storage.database.greeendao.Alarm;
import com.obrazo.reception.storage.database.greeendao.Command;
import com.obrazo.reception.ui.activity.AlarmActivity;
import com.obrazo.reception.ui.activity.CameraCareActivity;
import com.obrazo.reception.ui.dialog.InputDialogFragment;
import com.obrazo.reception.ui.dialog.MessageDialogFragment;
import com.obrazo.reception.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Subclasses call initCommandButtons with their table; the three listener interfaces receive bus
 * events and the answers of the dialogs this class opens.
 */
public class BaseAlarmChildFragment extends BaseServerControllerFragment implements Bus.OnBusEventListener, InputDialogFragment.OnInputDialogListener, MessageDialogFragment.OnMessageDialogListener {
    /**
     * Used as a prefix: the dialog tag is this text followed by the encoded command, so callbacks
     * match with startsWith and decode the command from the rest.
     */
    private static final String TAG_ACTION_BUTTON_COMMAND_MESSAGE = "AlarmChildFragment.ACTION_BUTTON_COMMAND_MESSAGE";
    private static final String TAG_CAMERA_CARE = "AlarmChildFragment.TAG_CAMERA_CARE";
    private static final String TAG_MESSAGE_DIALOG_FRAGMENT = "AlarmChildFragment.TAG_MESSAGE_DIALOG_FRAGMENT";

    protected long alarmInnerId;
    protected Alarm alarm;
    protected Repository repository;

    private TimePickerDialog timePickerDialog;
    private DatePickerDialog datePickerDialog;
    /**
     * True from the moment a command dialog opens until it is answered, cancelled or dismissed;
     * the click listener opens no new dialog while it is set.
     */
    private boolean isDialogShown = false;
    /**
     * Locale.US keeps the digits and separators fixed whatever the device language; values from
     * the pickers always end in seconds of 00.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument gives id 0; getArguments must be non-null, so the fragment has to be
        // created with an arguments bundle.
        alarmInnerId = getArguments().getLong("key_alarm_inner_id", 0);
        repository = ObrazoCore.getInstance().getRepository();
        alarm = repository.getAlarmById(alarmInnerId);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When the lookup found no alarm the host activity is closed with a toast, before any
        // subclass builds views from it.
        if (alarm == null) {
            Toast.makeText(getActivity(), R.string.alarm_does_not_exist, Toast.LENGTH_LONG).show();
            if (!getActivity().isFinishing()) getActivity().finish();
        }
    }

    protected void initCommandButtons(TableLayout table) {
        Button buttonMarkAsDone = table.findViewById(R.id.buttonMarkAsDone);
        // A read-only alarm gets neither the mark-as-done button nor any command buttons, since
        // the loop below sits in the else branch.
        if (BusinessLogicRules.isAlarmReadonly(alarm.getReadonly())) {
            buttonMarkAsDone.setVisibility(View.GONE);
        } else {
            // A null allowClear counts as allowed; only an explicit false hides the button.
            if (alarm.getAllowClear() != null && !alarm.getAllowClear()) {
                buttonMarkAsDone.setVisibility(View.GONE);
            } else {
                buttonMarkAsDone.setVisibility(View.VISIBLE);
                buttonMarkAsDone.setOnClickListener(v -> {
                    LOG.trace("buttonMarkAsDone click");
                    // A tap while the controller is running a request is ignored, so at most one
                    // clear request is started at a time from here.
                    if (!getServerController(0).isRequestExecuting()) {
                        getServerController(0).startRequest(() -> getServerController(0).getServiceHelper()
                                .getRequest(ClearAlarmCommand.class.getName(),
                                        ClearAlarmCommand.prepareParameters(alarm.getServerId())));
                    }
                });
            }

            //make buttons for commands
            List<Command> commandList = repository.getCommandsForAlarm(alarm, "BUTTON");
            // Lays the BUTTON commands out two per row; with an odd count the last one spans both
            // columns. For 5 commands: i=0 and i=2 add pairs, and at i=4 size minus i is 1, so
            // that button spans and the second add is skipped.
            for (int i = 0; i < commandList.size(); i += 2) {
                TableRow tableRow = new TableRow(table.getContext());
                TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams();
                layoutParams.width = TableLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = TableLayout.LayoutParams.MATCH_PARENT;
                boolean hasOnlyOneItemLeft = commandList.size() - i < 2;
                addButton(tableRow, commandList.get(i), hasOnlyOneItemLeft);
                if (commandList.size() - i >= 2)
                    addButton(tableRow, commandList.get(i + 1), false);
                tableRow.setLayoutParams(layoutParams);
                table.addView(tableRow);
            }
        }
    }

    /**
     * The Command is stored as the button's tag so the shared commandButtonClickListener can read
     * it back from the clicked view.
     */
    private void addButton(TableRow tableRow, Command command, boolean isColumnSpannedToOneLine) {
        Button button = new Button(tableRow.getContext());
        button.setText(command.getTriggerIdentifier());
        button.setTextColor(ContextCompat.getColor(getActivity(), R.color.button_text_color));
        button.setTag(command);
        button.setOnClickListener(commandButtonClickListener);
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // A single button spans both columns at full width; paired buttons get width 0 and weight
        // 1 so they split the row equally.
        if (isColumnSpannedToOneLine) {
            layoutParams.span = 2;
            layoutParams.width = TableLayout.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams.width = 0;
            layoutParams.weight = 1;
        }
        button.setLayoutParams(layoutParams);
        tableRow.addView(button);
    }

    @Override
    public void onServiceResult(long id, Intent request, int resultCode, Bundle resultData, long nestedRequestId) {
        super.onServiceResult(id, request, resultCode, resultData, nestedRequestId);
        // Results are told apart by the intent action, which is the command class name used when
        // the request was started; each branch ends the request before looking at the result code.
        if (TextUtils.equals(SendCommandCommand.class.getName(), request.getAction())) {
            getServerController(0).endRequest();
            // A result of -1 hands the error strings to handleServerError; 0 toasts the message
            // the send command returned; any other code only ends the request.
            if (resultCode == -1) {
                getServerController(0).handleServerError(resultData, getString(R.string.failure_send_command_error_code),
                        getString(R.string.failure_send_command), getString(R.string.failure_parse_send_command), "");
            } else if (resultCode == 0) {
                Toast.makeText(getContext(), resultData.getString(SendCommandCommand.EXTRA_VALUE_MESSAGE), Toast.LENGTH_LONG).show();
            }
        } else if (TextUtils.equals(ClearAlarmCommand.class.getName(), request.getAction())) {
            getServerController(0).endRequest();
            if (resultCode == -1) {
                // Only this branch passes a storage failure string; the send branch passes an
                // empty string and the camera branch passes null.
                getServerController(0).handleServerError(resultData, getString(R.string.failure_mark_as_done_error_code),
                        getString(R.string.failure_mark_as_done), getString(R.string.failure_parse_mark_as_done),
                        getString(R.string.failure_storage_mark_as_done));
            } else if (resultCode == 0) {
                // A successful clear closes the alarm screen, as long as the fragment is still
                // attached and the activity is not already finishing.
                if (getActivity() != null && !getActivity().isFinishing())
                    getActivity().finish();
            }
        } else if (TextUtils.equals(GetCameraCareCommand.class.getName(), request.getAction())) {
            getServerController(0).endRequest();
            if (resultCode == -1) {
                getServerController(0).handleServerError(resultData, getString(R.string.failure_get_camera_error_code),
                        getString(R.string.failure_get_camera), getString(R.string.failure_parse_get_camera), null);
            } else if (resultCode == 0) {
                // The class loader must be set so getParcelable can rebuild the CameraCare object
                // from the bundle.
                resultData.setClassLoader(CameraCare.class.getClassLoader());
                CameraCare cameraCare = resultData.getParcelable(GetCameraCareCommand.EXTRA_CAMERA_CARE);
                // The returned CameraCare is checked again: only a permitted one opens the camera
                // screen, themed from the alarm's type, category and presence; otherwise a notice
                // is shown when a fragment transaction is allowed.
                if (cameraCare.isViewingPermitted()) {
                    CameraCareActivity.startSelf(getActivity(), cameraCare, alarm.getServerId(),
                            AlarmActivity.getAlarmTheme(alarm.getType(),
                                    AlarmCategory.fromInteger(alarm.getCategory()),
                                    alarm.getPresence() != null && alarm.getPresence()));
                } else if (canDoFragmentTransaction) {
                    showDialogAboutNotPermittedCameraView();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Dialogs shown through the parent fragment manager can outlive an earlier instance of
        // this fragment, so every input and message dialog found there reports to this one; the
        // callbacks filter by tag prefix.
        FragmentManager fragmentManager = getParentFragmentManager();
        if (fragmentManager != null) {
            for (Fragment fragment : fragmentManager.getFragments()) {
                if (fragment instanceof InputDialogFragment) {
                    ((InputDialogFragment) fragment).setInputDialogListener(this);
                } else if (fragment instanceof MessageDialogFragment) {
                    ((MessageDialogFragment) fragment).setMessageDialogListener(this);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Listeners are cleared here so dialogs do not call into a stopped fragment.
        FragmentManager fragmentManager = getParentFragmentManager();
        if (fragmentManager != null) {
            for (Fragment fragment : fragmentManager.getFragments()) {
                if (fragment instanceof InputDialogFragment) {
                    ((InputDialogFragment) fragment).setInputDialogListener(null);
                } else if (fragment instanceof MessageDialogFragment) {
                    ((MessageDialogFragment) fragment).setMessageDialogListener(null);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Bus events are handled only between onResume and onPause.
        ObrazoCore.getInstance().getBus().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ObrazoCore.getInstance().getBus().addListener(this);
    }

    @Override
    public void onBusEvent(Object object) {
        // A command arriving on the bus is sent at once with its id and trigger arguments and no
        // input value.
        if (object instanceof com.obrazo.reception.model.response.Command) {
            com.obrazo.reception.model.response.Command command = (com.obrazo.reception.model.response.Command) object;
            getServerController(0).startRequest(() -> getServerController(0).getServiceHelper()
                    .getRequest(SendCommandCommand.class.getName(),
                            SendCommandCommand.prepareParameters(alarm.getServerId(), command.getCommandId(),
                                    command.getTriggerArgs())));
        } else if (object instanceof CameraCare) {
            CameraCare cameraCare = (CameraCare) object;
            // A permitted CameraCare from the bus first fetches the camera details;
            // onServiceResult then opens the camera screen.
            if (cameraCare.isViewingPermitted()) {
                getServerController(0).startRequest(() -> getServerController(0).getServiceHelper()
                        .getRequest(GetCameraCareCommand.class.getName(),
                                GetCameraCareCommand.prepareParameters(alarm.getServerId(), cameraCare)));
            } else if (canDoFragmentTransaction) {
                showDialogAboutNotPermittedCameraView();
            }
        }
    }

    /**
     * TAG_CAMERA_CARE does not start with TAG_MESSAGE_DIALOG_FRAGMENT, so answers to this notice
     * never send a command.
     */
    private void showDialogAboutNotPermittedCameraView() {
        MessageDialogFragment.newInstance(TAG_CAMERA_CARE, getString(R.string.camera_care_view_not_permitted), false)
                .show(getParentFragmentManager(), TAG_CAMERA_CARE);
    }

    @Override
    public void onInput(String input, String tag) {
        // The command is decoded from the tag, and the typed text is sent as the extra parameter.
        if (tag.startsWith(TAG_ACTION_BUTTON_COMMAND_MESSAGE)) {
            com.obrazo.reception.model.response.Command command = Utils.decodeCommandFromString(tag, TAG_ACTION_BUTTON_COMMAND_MESSAGE);
            getServerController(0).startRequest(() -> getServerController(0).getServiceHelper()
                    .getRequest(SendCommandCommand.class.getName(),
                            SendCommandCommand.prepareParameters(alarm.getServerId(), command.getCommandId(), command.getTriggerArgs(), input)));
            isDialogShown = false;
        }
    }

    @Override
    public void onCancelInput(String tag) {
        if (tag.startsWith(TAG_ACTION_BUTTON_COMMAND_MESSAGE)) {
            isDialogShown = false;
        }
    }

    @Override
    public void onMessageDialogNegative(String tag) {
        // Cancelling a command confirmation sends nothing and only frees the dialog gate.
        if (tag.startsWith(TAG_MESSAGE_DIALOG_FRAGMENT)) {
            isDialogShown = false;
        }
    }

    @Override
    public void onMessageDialogPositive(String tag) {
        if (tag.startsWith(TAG_MESSAGE_DIALOG_FRAGMENT)) {
            com.obrazo.reception.model.response.Command command = Utils.decodeCommandFromString(tag, TAG_MESSAGE_DIALOG_FRAGMENT);
            getServerController(0).startRequest(() -> getServerController(0).getServiceHelper()
                    .getRequest(SendCommandCommand.class.getName(),
                            SendCommandCommand.prepareParameters(alarm.getServerId(), command.getCommandId(), command.getTriggerArgs(), null)));
        }
        // The flag is cleared for any message dialog answered with positive, not only command
        // confirmations.
        isDialogShown = false;
    }

    /**
     * Handles taps on command buttons. A null or non-positive input type sends at once; types 6 to
     * 9 open the date picker; 2 to 5 open a text input dialog; 1 opens a confirmation dialog.
     * Nothing happens while a request is running or a dialog is already open.
     */
    private View.OnClickListener commandButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Command command = (Command) view.getTag();
            if (!getServerController(0).isRequestExecuting()) {
                if (command.getInputType() != null && command.getInputType() > 0) {
                    if (getActivity() != null && !isDialogShown) {
                        if (command.getInputType() >= 6 && command.getInputType() <= 9) {
                            Calendar calendar = Calendar.getInstance();
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH);
                            int day = calendar.get(Calendar.DAY_OF_MONTH);

                            // The date picker opens on today's date; picking a date opens a
                            // 24-hour time picker preset to the current hour and minute.
                            datePickerDialog = new DatePickerDialog(getActivity(), R.style.DatePicker, (datePicker, pickedYear, pickedMonth, pickedDay) -> {
                                Calendar now = Calendar.getInstance();
                                int hour = now.get(Calendar.HOUR_OF_DAY);
                                int minute = now.get(Calendar.MINUTE);
                                timePickerDialog = new TimePickerDialog(getActivity(), R.style.TimePicker, (timePicker, hourOfDay, pickedMinute) -> {
                                    isDialogShown = false;
                                    // The picker's month is zero-based like Calendar.MONTH, so it
                                    // is set directly; seconds and milliseconds are zeroed before
                                    // formatting with dateFormat.
                                    Calendar pickedTime = Calendar.getInstance(TimeZone.getDefault());
                                    pickedTime.set(Calendar.YEAR, pickedYear);
                                    pickedTime.set(Calendar.MONTH, pickedMonth);
                                    pickedTime.set(Calendar.DAY_OF_MONTH, pickedDay);
                                    pickedTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                    pickedTime.set(Calendar.MINUTE, pickedMinute);
                                    pickedTime.set(Calendar.SECOND, 0);
                                    pickedTime.set(Calendar.MILLISECOND, 0);
                                    String strDate = dateFormat.format(new Date(pickedTime.getTimeInMillis()));
                                    getServerController(0).startRequest(() -> getServerController(0).getServiceHelper()
                                            .getRequest(SendCommandCommand.class.getName(),
                                                    SendCommandCommand.prepareParameters(alarm.getServerId(), command.getCommandId(), command.getTriggerArgs(), strDate)));
                                }, hour, minute, true);
                                // Backing out of the time picker also frees the dialog gate.
                                timePickerDialog.setOnDismissListener(dialog -> isDialogShown = false);
                                timePickerDialog.show();
                            }, year, month, day);
                            // Types 6 and 7 get a Continue button that sends the command with no
                            // date; types 8 and 9 require a date and time.
                            if (command.getInputType() == 6 || command.getInputType() == 7) {
                                datePickerDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, getString(R.string.button_continue), (dialog, which) -> {
                                    isDialogShown = false;
                                    getServerController(0).startRequest(() -> getServerController(0).getServiceHelper()
                                            .getRequest(SendCommandCommand.class.getName(),
                                                    SendCommandCommand.prepareParameters(alarm.getServerId(), command.getCommandId(), command.getTriggerArgs(), null)));
                                });
                            }
                            // This runs whenever the date picker closes, including after a date is
                            // picked.
                            datePickerDialog.setOnDismissListener(dialog -> isDialogShown = false);
                            datePickerDialog.show();
                        } else {
                            if (command.getInputType() > 1) {
                                // The command is packed into the tag so the dialog callback can
                                // rebuild it from the tag alone.
                                String tag = Utils.encodeCommandToString(TAG_ACTION_BUTTON_COMMAND_MESSAGE, command.toResponse());
                                InputDialogFragment dialog = InputDialogFragment.newInstance(command.getTriggerIdentifier(),
                                        null, getString(android.R.string.ok), getString(android.R.string.cancel),
                                        null, tag, R.style.AppTheme_AlertDialogTheme, 1000,
                                        true, command.getInputType() == 3 || command.getInputType() == 5);
                                dialog.setInputDialogListener(BaseAlarmChildFragment.this);
                                dialog.show(getParentFragmentManager(), TAG_ACTION_BUTTON_COMMAND_MESSAGE);
                            } else {
                                String tag = Utils.encodeCommandToString(TAG_MESSAGE_DIALOG_FRAGMENT, command.toResponse());
                                MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(tag, command.getTriggerIdentifier(), null, true);
                                messageDialogFragment.setMessageDialogListener(BaseAlarmChildFragment.this);
                                messageDialogFragment.show(getParentFragmentManager(), TAG_MESSAGE_DIALOG_FRAGMENT);
                            }
                        }
                        // Set after show returns; the dialogs report back only on later UI events,
                        // so their callbacks reset it afterwards.
                        isDialogShown = true;
                    }
                } else {
                    // Commands with no input type or one of 0 or less are sent right away with no
                    // value.
                    getServerController(0).startRequest(() -> getServerController(0).getServiceHelper()
                            .getRequest(SendCommandCommand.class.getName(),
                                    SendCommandCommand.prepareParameters(alarm.getServerId(), command.getCommandId(), command.getTriggerArgs())));
                }
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        // The pickers are plain dialogs, not dialog fragments, so they are dismissed and dropped
        // here rather than left holding the detaching activity.
        if (datePickerDialog != null && datePickerDialog.isShowing()) {
            datePickerDialog.dismiss();
        }
        datePickerDialog = null;

        if (timePickerDialog != null && timePickerDialog.isShowing()) {
            timePickerDialog.dismiss();
        }
        timePickerDialog = null;
    }
}
