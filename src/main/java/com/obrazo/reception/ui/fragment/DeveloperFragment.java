/*
 * Developer settings screen with a switch for extended logs and a button for choosing the server
 * URL. The switch saves its state, sets the command service's log flag and marks the API client
 * for rebuild. The user can pick a preset from the build's URL list or type a custom URL in an
 * InputDialogFragment, which onInput validates; either choice is stored in newServerUrl.
 * applyChangingServerUrl then runs at once or, when the fragment was created with the logout flag,
 * only after the LogoutCommand result arrives in onServiceResult. Applying opens the login screen,
 * saves the URL and finishes the current activity.
 */
package com.obrazo.reception.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obrazo.reception.BuildConfig;
import com.obrazo.reception.R;
import com.obrazo.reception.api.ObrazoApiClient;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.command.LogoutCommand;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.storage.UserSettings;
import com.obrazo.reception.ui.activity.LoginActivity;
import com.obrazo.reception.ui.dialog.InputDialogFragment;

import commandexecutorservice.CommandExecutorService;

public class DeveloperFragment extends BaseServerControllerFragment implements InputDialogFragment.OnInputDialogListener {
    /**
     * Argument key for the flag read in onCreate; a missing argument counts as true.
     */
    private static final String NEED_LOGOUT_AFTER_CHANGING_SERVER_URL = "NEED_LOGOUT_AFTER_CHANGING_SERVER_URL";
    private static final String HTTPS_STRING = "https://";
    private static final String HTTP_STRING = "http://";
    private static final String INPUT_DIALOG_CUSTOM_SERVER_URL = "INPUT_DIALOG_CUSTOM_SERVER_URL";
    /**
     * A URL must split on dots into at least this many parts, so it needs at least one dot.
     */
    private static final int MINIMUM_NUMBER_OF_PARTS_OF_URL = 2;

    private Button buttonSelectServerUrl;
    private Switch switchExtendedLogs;
    private UserSettings userSettings;
    /**
     * Position of the saved URL in the chooser. It equals URL_ARRAY.length, the custom entry, when
     * the saved URL matches no preset.
     */
    private int selectedIndex;
    /**
     * Holds the URL between choosing it and applying it, because with logout the apply step runs
     * later from onServiceResult.
     */
    private String newServerUrl;
    private boolean needLogoutAfterChangingServerUrl;

    public static DeveloperFragment newInstance(boolean isNeedLogoutAfterChangingServerUrl) {
        DeveloperFragment fragment = new DeveloperFragment();
        Bundle args = new Bundle();
        args.putBoolean(NEED_LOGOUT_AFTER_CHANGING_SERVER_URL, isNeedLogoutAfterChangingServerUrl);
        fragment.setArguments (args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // userSettings must be set here, before onCreateView reads it to fill the switch and the
        // button.
        userSettings = ObrazoCore.getInstance().getUserSettings();
        needLogoutAfterChangingServerUrl = getArguments().getBoolean(NEED_LOGOUT_AFTER_CHANGING_SERVER_URL, true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.title_developer));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_developer, container, false);
        buttonSelectServerUrl = view.findViewById(R.id.buttonSelectServerUrl);
        switchExtendedLogs = view.findViewById(R.id.switchExtendedLogs);
        switchExtendedLogs.setChecked(userSettings.isExtendedLogsEnabled());
        switchExtendedLogs.setOnCheckedChangeListener((buttonView, isChecked) -> {
            userSettings.saveExtendedLogsState(isChecked);
            // Besides being saved, the choice takes effect now: the command service's static log
            // flag changes and the API client is marked for rebuild.
            CommandExecutorService.LOG_ENABLED = isChecked;
            ObrazoApiClient.needRebuildApiClient();
        });

        updateButtonSelectServerUrl();
        buttonSelectServerUrl.setOnClickListener(v -> {
            // The list is the preset names followed by one custom entry, so the custom entry's
            // position equals NAME_URL_ARRAY.length. The chosen position also indexes URL_ARRAY,
            // so the two arrays must be parallel.
            String[] names = new String[BuildConfig.NAME_URL_ARRAY.length + 1];
            int j = 0;
            for (String str: BuildConfig.NAME_URL_ARRAY) {
                names[j++] = str;
            }

            names[BuildConfig.NAME_URL_ARRAY.length] = getString(R.string.custom_server_url);

            new AlertDialog.Builder(getContext(), R.style.AppTheme_AlertDialogTheme)
                    .setTitle(R.string.select_server_url)
                    .setSingleChoiceItems(names, selectedIndex, (dialog, which) -> { })
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        dialog.dismiss();
                        // The choice is read only on OK; the item click listener is empty, so
                        // tapping an item only moves the check mark.
                        int position = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                        if (position == BuildConfig.NAME_URL_ARRAY.length) {
                            String initText;
                            // Fills in the saved URL when a custom one is already in use, and
                            // otherwise only the scheme.
                            if (selectedIndex == BuildConfig.NAME_URL_ARRAY.length) {
                                initText = userSettings.getServerUrl();
                            } else {
                                initText = HTTPS_STRING;
                            }
                            InputDialogFragment dialogFragment = InputDialogFragment.newInstance(getString(R.string.input_custom_server_url_title),
                                    null,
                                    getString(android.R.string.ok),
                                    getString(android.R.string.cancel),
                                    initText,
                                    INPUT_DIALOG_CUSTOM_SERVER_URL,
                                    R.style.AppTheme_AlertDialogTheme,
                                    0,
                                    false);
                            // The listener is also set again in onStart, for a dialog the fragment
                            // manager restores by tag.
                            dialogFragment.setInputDialogListener(this);
                            dialogFragment.show(getParentFragmentManager(), INPUT_DIALOG_CUSTOM_SERVER_URL);
                        }
                        else {
                            // Picking the preset that is already in use does nothing.
                            if (position != selectedIndex) {
                                newServerUrl = BuildConfig.URL_ARRAY[position];

                                if (needLogoutAfterChangingServerUrl) {
                                    // With the logout flag set, the URL is applied only when the
                                    // LogoutCommand result comes back.
                                    getServerController(0).startRequest(() -> getServerController(0).getServiceHelper().getRequest(LogoutCommand.class.getName()));
                                } else {
                                    applyChangingServerUrl();
                                }
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                    .setCancelable(false)
                    .show();
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reattaches this fragment as the listener of an input dialog found by tag, for example
        // one shown before the activity was recreated. onStop detaches it so the dialog does not
        // call into a stopped fragment.
        Fragment fragment = getParentFragmentManager().findFragmentByTag(INPUT_DIALOG_CUSTOM_SERVER_URL);
        if (fragment instanceof InputDialogFragment) {
            ((InputDialogFragment)fragment).setInputDialogListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Fragment fragment = getParentFragmentManager().findFragmentByTag(INPUT_DIALOG_CUSTOM_SERVER_URL);
        if (fragment instanceof InputDialogFragment) {
            ((InputDialogFragment)fragment).setInputDialogListener(null);
        }
    }

    private void updateButtonSelectServerUrl() {
        StringBuilder stringBuilder = new StringBuilder(getString(R.string.select_server_url)).append('\n');

        String url = userSettings.getServerUrl();
        String otherUrlName = getString(R.string.custom_server_url);
        // Starts at the custom position and moves to a preset's index on a match; if preset URLs
        // repeat, the last match wins. Example: with three presets and a saved URL that matches
        // none, selectedIndex stays 3 and the button shows the custom label.
        selectedIndex = BuildConfig.URL_ARRAY.length;
        for (int i = 0; i < BuildConfig.URL_ARRAY.length; i++) {
            if (TextUtils.equals(url, BuildConfig.URL_ARRAY[i])) {
                otherUrlName = BuildConfig.NAME_URL_ARRAY[i];
                selectedIndex = i;
            }
        }

        stringBuilder.append(otherUrlName);
        buttonSelectServerUrl.setText(stringBuilder.toString());
    }

    @Override
    public void onServiceResult(long requestId, Intent requestIntent, int resultCode, Bundle resultData, long nestedRequestId) {
        super.onServiceResult(requestId, requestIntent, resultCode, resultData, nestedRequestId);
        if (TextUtils.equals(LogoutCommand.class.getName(), requestIntent.getAction())) {
            // Only the request started by controller 0 is handled, and the URL is applied whatever
            // the result code.
            if (getServerController(0).getRequestId() == requestId) {
                getServerController(0).endRequest();
                // Skipped while detached, since logging out and applying both need the context and
                // the activity.
                if (getActivity() != null) {
                    BusinessLogicRules.logout(getContext());
                    applyChangingServerUrl();
                }
            }
        }
    }

    @Override
    public void onInput(String input, String tag) {
        // The URL is the last word typed, the one isSelectedUrlValid checks.
        String[] words = input.trim().split("\\s+");
        input = words[words.length - 1];
        // Input made only of whitespace trims to an empty string, whose split yields one empty
        // word, so it ends here.
        if (TextUtils.isEmpty(input)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.url_is_empty), Toast.LENGTH_LONG).show();
            return;
        }

        // Removes one trailing slash: a value ending in a.b/ becomes a.b, and one ending in two
        // slashes keeps one.
        if (input.charAt((input.length() - 1)) == '/') {
            input = input.substring(0, input.length() - 1);
        }

        if (isSelectedUrlValid(input)) {
            newServerUrl = input;

            if (needLogoutAfterChangingServerUrl) {
                getServerController(0).startRequest(() -> getServerController(0).getServiceHelper().getRequest(LogoutCommand.class.getName()));
            } else {
                applyChangingServerUrl();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.url_is_not_valid), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Cancelling leaves the saved URL and newServerUrl unchanged.
     */
    @Override
    public void onCancelInput(String tag) {

    }

    private boolean isSelectedUrlValid(String selectedUrl) {
        String[] parts = selectedUrl.split("\\s+");
        // input made only of whitespace leaves no parts
        if (parts.length == 0) {
            return false;
        }
        String url = parts[parts.length - 1];
        String[] subParts = url.split("\\.");
        if (url.length() > (HTTP_STRING.length() - 1) &&
                url.substring(0, HTTP_STRING.length()).equalsIgnoreCase(HTTP_STRING)) {
            // Dot parts: the scheme followed by a.b gives two non-empty parts and passes. The
            // scheme followed by localhost gives one part, and a..b leaves an empty part, so both
            // fail.
            if (subParts.length < MINIMUM_NUMBER_OF_PARTS_OF_URL || areThereEmptyStringsInUrl(subParts)) {
                return false;
            }
        }
        else if (url.length() <= (HTTPS_STRING.length() - 1) ||
                !url.substring(0, HTTPS_STRING.length()).equalsIgnoreCase(HTTPS_STRING) ||
                subParts.length < MINIMUM_NUMBER_OF_PARTS_OF_URL ||
                areThereEmptyStringsInUrl(subParts)) {
            return false;
        }

        return true;
    }

    private boolean areThereEmptyStringsInUrl(String[] parts) {
        for (String s: parts) {
            if (TextUtils.isEmpty(s)) {
                return true;
            }
        }

        return false;
    }

    private void applyChangingServerUrl() {
        // Opens the login screen, stores the new URL, marks the API client for rebuild and closes
        // the current activity, so the user continues from the login screen.
        LoginActivity.start(getContext());
        userSettings.setServerUrl(newServerUrl);
        ObrazoApiClient.needRebuildApiClient();
        getActivity().finish();
    }
}
