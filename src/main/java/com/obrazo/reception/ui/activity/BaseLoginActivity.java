/*
 * Runs the login screen from the typed username to the hand-off to the next activity. A username
 * first goes through CheckLoginCommand, which either shows the password field or opens a WebView
 * page whose redirect URL drives CognitoLoginCommand. Both login commands chain the app-settings,
 * respondent and respondent-groups requests, and each result comes back through onServiceResult to
 * its own handler. The groups result may start a second chain before launchNextScreen checks
 * permissions and picks the next screen. The error and cognitoUrl fields carry state between
 * dialog callbacks and across recreation.
 */
package com.obrazo.reception.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obrazo.reception.R;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.command.CheckLoginCommand;
import com.obrazo.reception.command.CognitoLoginCommand;
import com.obrazo.reception.command.GetAppSettingsCommand;
import com.obrazo.reception.command.GetMyDetailsCommand;
import com.obrazo.reception.command.GetObjectsCommand;
import com.obrazo.reception.command.GetResourcesCommand;
import com.obrazo.reception.command.GetRespondentCommand;
import com.obrazo.reception.command.GetRespondentGroupsCommand;
import com.obrazo.reception.command.GetResponseCenterMenuCommand;
import com.obrazo.reception.command.HttpCommand;
import com.obrazo.reception.command.LoginCommand;
import com.obrazo.reception.command.SendMessageCommand;
import com.obrazo.reception.command.SetRespondentGroupsCommand;
import com.obrazo.reception.core.MainActivityRouter;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.model.response.CheckLoginResponse;
import com.obrazo.reception.model.response.Error;
import com.obrazo.reception.storage.UserSettings;
import com.obrazo.reception.ui.dialog.InputCodeDialogFragment;
import com.obrazo.reception.ui.dialog.InputPhoneDialogFragment;
import com.obrazo.reception.ui.dialog.MessageDialogFragment;
import com.obrazo.reception.util.PermissionUtils;
import com.obrazo.reception.util.Utils;

import java.io.Serializable;

import javax.inject.Inject;

/**
 * Also serves as the listener for its own phone, code and message dialogs. Dialogs are told apart
 * only by their fragment tag, so each tag constant below must stay unique among the dialogs shown
 * here.
 */
public class BaseLoginActivity extends BaseNFCActivity implements MessageDialogFragment.OnMessageDialogListener
        , InputPhoneDialogFragment.OnPhoneInputDialogListener
        , InputCodeDialogFragment.OnInputCodeDialogListener {

    /**
     * These two strings serve both as dialog fragment tags and as the tags compared in the dialog
     * callbacks; the two EXTRA keys are the intent extras read back in onCreate and initViews.
     */
    protected static final String INPUT_DIALOG_PHONE_NUMBER = "INPUT_DIALOG_PHONE_NUMBER";
    protected static final String WARNING_EMPTY_PHONE_NUMBER = "WARNING_EMPTY_PHONE_NUMBER";
    protected static final String EXTRA_USERNAME = "EXTRA_USERNAME";
    protected static final String EXTRA_PASSWORD = "EXTRA_PASSWORD";

    /**
     * TWO_FACTOR_REQUIRED is compared with the server error's additional field and also tags the
     * code-input dialog; TWO_FACTOR_ERROR tags the wrong-code dialog and is the saved-state key
     * for the error field.
     */
    protected static final String TWO_FACTOR_REQUIRED = "TWO_FACTOR_REQUIRED";
    protected static final String TWO_FACTOR_ERROR = "TWO_FACTOR_ERROR";
    /**
     * Saved-state key under which onSaveInstanceState keeps cognitoUrl so a recreated activity can
     * still finish a pending web login.
     */
    protected static final String COGNITO_URL = "COGNITO_URL";
    /**
     * Used as the permission request code and, through String.valueOf, as the tag of the dialog
     * that explains why the microphone is needed.
     */
    protected static final int REQUEST_CODE_MIC_PERMISSION = 1;
    /**
     * A username equal to this value opens DeveloperActivity instead of logging in; see
     * attemptLogin.
     */
    protected static final String DEVELOPER_MODE_USERNAME = "developermode137";

    protected Button buttonLogin;
    protected Button buttonLoginWithAnotherService;
    protected EditText editTextUsername;
    protected EditText editTextPassword;
    protected TextInputLayout textInputLayoutUsername;
    protected TextInputLayout textInputLayoutPassword;
    protected ViewGroup webViewContainer;
    protected ViewGroup layoutInputs;
    protected ProgressBar progressBar;
    protected WebView webView;
    /**
     * Last server error from a login reply; showTwoAuthCodeDialog reads its two-factor type, so it
     * must be set before that dialog is built.
     */
    protected Error error;
    /**
     * Username that CheckLoginCommand reported as a non-web user, recorded when the password field
     * is revealed.
     */
    protected String userNameIsChecked;
    /**
     * URL of the web-login redirect, kept so the phone dialog, the empty-phone warning and the
     * two-factor code callback can all resume a web login after the original call has returned.
     */
    protected String cognitoUrl;
    protected UserSettings userSettings;
    /**
     * Set in onRequestPermissionsResult and consumed once in onStart, where the matching dialog is
     * shown and the flag cleared.
     */
    protected boolean needShowPermissionDeniedDialog;
    protected boolean needShowYouNeedPermissionDialog;
    /**
     * Records which permission was refused; set to the audio permission when the microphone
     * request is denied.
     */
    protected String requiredPermission;

    /**
     * Supplied by injection before use; launchMainActivity delegates the start of the main screen
     * to it.
     */
    @Inject
    MainActivityRouter mainActivityRouter;

    /**
     * Starts the login screen in a fresh task, with no credentials prefilled.
     */
    public static void start(Context context) {
        context.startActivity(prepareStartIntent(context));
    }

    /**
     * Starts the login screen with credentials prefilled; onCreate tries to log in at once only
     * when both username and password are non-empty.
     */
    public static void start(Context context, String username, String password) {
        context.startActivity(prepareStartIntent(context, username, password));
    }

    /**
     * Builds the intent for LoginActivity rather than this class itself.
     */
    public static Intent prepareStartIntent(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity already in the task, so Back
        // from the login screen cannot return to a screen of the previous session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Adds the credentials to the plain start intent.
     */
    public static Intent prepareStartIntent(Context context, String username, String password) {
        Intent intent = BaseLoginActivity.prepareStartIntent(context);
        intent.putExtra(EXTRA_USERNAME, username);
        // An empty password is left out, so getStringExtra returns null for it and the automatic
        // login in onCreate is skipped.
        if (!TextUtils.isEmpty(password)) {
            intent.putExtra(EXTRA_PASSWORD, password);
        }
        return intent;
    }

    /**
     * Chooses between skipping straight to launchNextScreen for a user who is already logged in,
     * and building the form. The order inside the form branch matters: initViews must run before
     * the saved error and URL are restored and before the automatic login, because that login
     * reads the text fields that initViews fills from the intent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window background depends on whether the device has on-screen navigation keys.
        if (Utils.hasSoftKeys(this)) {
            getWindow().setBackgroundDrawableResource(R.drawable.background_login_wrapper);
        } else {
            getWindow().setBackgroundDrawableResource(R.drawable.background_login);
        }

        // Inherited flag, cleared here before any login state is examined.
        needCheckUserIsLoggedIn = false;

        userSettings = ObrazoCore.getInstance().getUserSettings();

        // Server controller 0 handles every request made by this screen; its progress indicator
        // gets the light color here.
        getServerController(0).setProgressColorRes(R.color.progress_bar_color_light);

        // When login is already on, no layout is set at all: the stored phone number counts as
        // entered and routing continues directly.
        if (userSettings.isLoginOn()) {
            userSettings.setIsPhoneNumberAlreadyInputted(true);
            launchNextScreen();
        } else {
            setContentView(R.layout.activity_login);

            initViews();

            // Restores the server error so that a two-factor dialog rebuilt after recreation can
            // still read the auth type.
            if (savedInstanceState != null && savedInstanceState.containsKey(TWO_FACTOR_ERROR)) {
                error = savedInstanceState.getParcelable(TWO_FACTOR_ERROR);
            }

            // cognitoUrl is reset to null explicitly when nothing was saved, so a new activity
            // never keeps a URL from an earlier run.
            if (savedInstanceState != null && savedInstanceState.containsKey(COGNITO_URL)) {
                cognitoUrl = savedInstanceState.getString(COGNITO_URL);
            } else {
                cognitoUrl = null;
            }

            // The automatic login runs only if Play Services pass the check, and only when both
            // the username and password extras are non-empty; the fields were already filled from
            // those extras by initViews.
            if (ObrazoCore.getInstance().checkPlayServices(this)) {
                if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_USERNAME))
                        && !TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_PASSWORD))) {
                    if (isFieldsValid()) {
                        attemptLogin();
                    }
                }
            }
        }
    }


    /**
     * Handles only the microphone request code; any other code goes to the parent activity. On a
     * grant, routing is retried through launchNextScreen. On a denial, the flags are set, and
     * onStart later shows the matching dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty permissions array means the request was interrupted, so nothing is decided and
        // no flag changes.
        if (permissions.length == 0) {

            return;
        }
        if (requestCode == REQUEST_CODE_MIC_PERMISSION) {
            // An empty grantResults counts as a denial, the same as an explicit refusal.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                requiredPermission = Manifest.permission.RECORD_AUDIO;
                // With no rationale to show, the system treats the permission as permanently
                // refused, so the denied dialog is queued; otherwise the explanatory dialog that
                // can ask again is queued.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                    needShowPermissionDeniedDialog = true;
                    LOG.trace("set audio needShowPermissionDeniedDialog in true");
                } else {
                    needShowYouNeedPermissionDialog = true;
                    LOG.trace("set audio needShowYouNeedPermissionDialog in true");
                }
            } else {
                // A grant clears both pending dialog flags, so onStart will dismiss any leftover
                // permission dialogs instead of showing them.
                needShowPermissionDeniedDialog = false;
                needShowYouNeedPermissionDialog = false;
                launchNextScreen();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shows or hides the password field, hides the alternate-service button, and restores the
     * default login click handler. Whether the password field is visible later decides which
     * command doLogin sends, and whether isFieldsValid checks the password.
     */
    private void updateInputBlock(boolean isPasswordView, boolean isADUser) {
        textInputLayoutPassword.setVisibility(isPasswordView ? View.VISIBLE : View.GONE);
        buttonLoginWithAnotherService.setVisibility(View.GONE);
        // Replaces any handler set earlier, such as the one installed by the alternate-service
        // button.
        buttonLogin.setOnClickListener((view) -> {
            if (isFieldsValid()) {
                attemptLogin();
            }
        });
    }


    /**
     * Looks up every view, fills the username from settings and then from the intent, and wires
     * the listeners. It finally restores the last login mode: a saved web-login URL reopens the
     * WebView, and a saved legacy flag shows the password field.
     */
    protected void initViews() {
        layoutInputs = findViewById(R.id.layout_inputs);

        buttonLoginWithAnotherService = findViewById(R.id.buttonLoginWithOtherService);
        buttonLoginWithAnotherService.setVisibility(View.GONE);

        TextView textViewPrivacyPolicy = findViewById(R.id.textViewPrivacyPolicy);
        // From API 24 on, Html.fromHtml needs a mode flag; older versions use the one-argument
        // form. Linkify and LinkMovementMethod then make the links clickable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textViewPrivacyPolicy.setText(Html.fromHtml(getString(R.string.privacy_policy_label_link)
                    , Html.FROM_HTML_MODE_LEGACY));
        } else {
            textViewPrivacyPolicy.setText(Html.fromHtml(getString(R.string.privacy_policy_label_link)));
        }
        Linkify.addLinks(textViewPrivacyPolicy, Linkify.WEB_URLS);
        textViewPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());

        webView = findViewById(R.id.webView);
        if (webView != null) {
            // The WebView starts on a blank page until showADLogin loads a real URL.
            webView.loadUrl("about:blank");
        }
        webViewContainer = findViewById(R.id.webViewContainer);
        progressBar = findViewById(R.id.progressWheel);
        editTextUsername = findViewById(R.id.editUsername);
        editTextPassword = findViewById(R.id.editPassword);
        textInputLayoutUsername = findViewById(R.id.textInputLayoutUsername);
        textInputLayoutPassword = findViewById(R.id.textInputLayoutPassword);
        // A stored username is shown first; extras from the start intent overwrite it further
        // down.
        editTextUsername.setText(userSettings.getUsername());
        // Places the cursor after any prefilled text.
        if (editTextUsername.getText().length() > 0) {
            editTextUsername.setSelection(editTextUsername.getText().length());
        }

        // Drops the saved web-login URL and the legacy flag, then returns to the plain username
        // form. The login button then skips the phone prompt and, since the password field is
        // hidden, doLogin sends CheckLoginCommand again.
        buttonLoginWithAnotherService.setOnClickListener(view -> {
            userSettings.saveADLoginURL(null);
            userSettings.setIsLegacyLogin(false);
            webViewContainer.setVisibility(View.GONE);
            layoutInputs.setVisibility(View.VISIBLE);
            updateInputBlock(false, true);
            // Set after updateInputBlock on purpose, because updateInputBlock installs the default
            // handler and this call overwrites it with the skip-phone variant.
            buttonLogin.setOnClickListener(v -> {
                if (isFieldsValid()) {
                    attemptLogin(null, true);
                }
            });
        });


        // Editing either field clears the error that isFieldsValid set on it.
        editTextUsername.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                textInputLayoutUsername.setError(null);
                textInputLayoutUsername.setErrorEnabled(false);
            }
        });

        editTextPassword.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                textInputLayoutPassword.setError(null);
                textInputLayoutPassword.setErrorEnabled(false);
            }
        });

        buttonLogin = findViewById(R.id.buttonLogin);
        // Default handler: validate the fields, then start the full login path, including the
        // phone prompt.
        buttonLogin.setOnClickListener(view -> {
            if (isFieldsValid()) {
                attemptLogin();
            }
        });

        getString(R.string.reset_password_link);
        TextView textviewForgotPassword = findViewById(R.id.textviewForgotPassword);
        //hide forgotPassword link button
        textviewForgotPassword.setVisibility(View.GONE);

        // Intent extras win over the stored username, and the password field is filled from the
        // intent only here.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_USERNAME))) {
            editTextUsername.setText(getIntent().getStringExtra(EXTRA_USERNAME));
            editTextPassword.setText(getIntent().getStringExtra(EXTRA_PASSWORD));

        }

        // The web page needs a WebView in the layout; without one, a saved web-login URL is
        // ignored and the form stays in username-only mode.
        if (userSettings.getADLoginUrl() != null && webView != null) {
            showADLogin(userSettings.getADLoginUrl());
            updateInputBlock(false, true);
        } else if (userSettings.isLegacyLogin()) {
            updateInputBlock(true, true);
        }
    }

    /**
     * Opens the given URL with ACTION_VIEW in whichever app handles it.
     */
    private void openUrl(String url, View widget) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        startActivity(browserIntent);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Each command reports back with its class name as the intent action, and this method routes
     * it to the matching handler. LoginCommand and CognitoLoginCommand share onLoginResult because
     * both can ask for a two-factor code. Actions not listed here are handled only by the parent.
     */
    @Override
    public void onServiceResult(long requestId, Intent intent, int resultCode, Bundle data, long serverRequestId) {
        super.onServiceResult(requestId, intent, resultCode, data, serverRequestId);
        if (TextUtils.equals(LoginCommand.class.getName(), intent.getAction())) {
            onLoginResult(resultCode, data, intent, serverRequestId);
        } else if (TextUtils.equals(CognitoLoginCommand.class.getName(), intent.getAction())) {
            onLoginResult(resultCode, data, intent, serverRequestId);
        } else if (TextUtils.equals(CheckLoginCommand.class.getName(), intent.getAction())) {
            onCheckLoginResult(resultCode, data);
        } else if (TextUtils.equals(GetAppSettingsCommand.class.getName(), intent.getAction())) {
            onGetAppSettingsResult(resultCode, data, serverRequestId);
        } else if (TextUtils.equals(GetRespondentGroupsCommand.class.getName(), intent.getAction())) {
            onGetRespondentGroupsResult(resultCode, data, serverRequestId);
        } else if (TextUtils.equals(GetRespondentCommand.class.getName(), intent.getAction())) {
            onGetRespondentResult(resultCode, data, serverRequestId);
        } else if (TextUtils.equals(SetRespondentGroupsCommand.class.getName(), intent.getAction())) {
            onSetRespondentGroupsResult(resultCode, data, serverRequestId);
        } else if (TextUtils.equals(GetResponseCenterMenuCommand.class.getName(), intent.getAction())) {
            onGetResponseCenterMenuResult(resultCode, data, serverRequestId);
        } else if (TextUtils.equals(GetResourcesCommand.class.getName(), intent.getAction())) {
            onGetResourcesResult(resultCode, data, serverRequestId);
        } else if (TextUtils.equals(GetObjectsCommand.class.getName(), intent.getAction())) {
            onGetObjectsResult(resultCode, data, serverRequestId);
        } else if (TextUtils.equals(GetMyDetailsCommand.class.getName(), intent.getAction())) {
            onGetMyDetailsResult(resultCode, data, serverRequestId);
        }
    }

    /**
     * Full login attempt with no phone number supplied and no web URL.
     */
    private void attemptLogin() {
        attemptLogin(null, false, null);
    }

    /**
     * Skips the phone prompt when skipPhoneInput is true, using phoneNumber as given.
     */
    private void attemptLogin(String phoneNumber, boolean skipPhoneInput) {
        attemptLogin(phoneNumber, skipPhoneInput, null);
    }

    /**
     * Decides whether to ask for a phone number before logging in. The developer username
     * short-circuits everything. Otherwise the dialog is shown, or doLogin runs directly, and the
     * web URL travels along in both cases.
     */
    private void attemptLogin(String phoneNumber, boolean skipPhoneInput, String cognitoUrl) {
        String username = editTextUsername.getText().toString();
        // Typing this exact username turns on the developer mode and extended log settings and
        // opens DeveloperActivity; no request is sent.
        if (TextUtils.equals(username, DEVELOPER_MODE_USERNAME)) {
            userSettings.saveDeveloperModeState(true);
            userSettings.saveExtendedLogsState(true);
            DeveloperActivity.start(this);
            return;
        }
        // The stored number is used unless the caller chose to skip the prompt.
        String phoneNumberToUse;
        if (skipPhoneInput) {
            phoneNumberToUse = phoneNumber;
        } else {
            phoneNumberToUse = userSettings.getPhoneNumber();
        }

        // Because && binds tighter than ||, the prompt appears when the stored number is empty, or
        // when the screen was not opened with a username extra and the enterphonenumber resource
        // is true. For example, with a stored number, a username extra and enterphonenumber true,
        // doLogin runs directly.
        if (!skipPhoneInput && (TextUtils.isEmpty(phoneNumberToUse) ||
                (getIntent() == null || TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_USERNAME))) &&
                        getResources().getBoolean(R.bool.enterphonenumber))) {
            // Saved for onPhoneInput and the empty-number warning, which both run after this
            // method has returned.
            this.cognitoUrl = cognitoUrl;
            boolean isPhoneAutoupdateEnable = true;
            // When the editphonenumber resource is false, the number can be edited only until it
            // has been entered once; the dialog message switches to the matching text.
            if (!getResources().getBoolean(R.bool.editphonenumber)) {
                isPhoneAutoupdateEnable = !userSettings.isPhoneNumberAlreadyInputted();
            }
            String message;
            if (isPhoneAutoupdateEnable) {
                message = String.format("%s\n%s", getString(R.string.input_dialog_phone_number_message),
                        getString(R.string.input_dialog_phone_number_message_additional));
            } else {
                message = getString(R.string.input_dialog_phone_number_message_additional_editdisabled);
            }
            InputPhoneDialogFragment inputPhoneDialogFragment = InputPhoneDialogFragment.newInstance(getString(
                    R.string.input_dialog_phone_number_title), message, phoneNumberToUse, INPUT_DIALOG_PHONE_NUMBER,
                    isPhoneAutoupdateEnable, R.style.AppTheme_AlertDialogTheme);
            // The listener is set here and again in onStart, because a recreated dialog fragment
            // does not keep it.
            inputPhoneDialogFragment.setPhoneInputDialogListener(this);
            inputPhoneDialogFragment.show(getSupportFragmentManager(), INPUT_DIALOG_PHONE_NUMBER);
        } else {
            // The number may be null or empty here; doLogin passes it through unchanged.
            doLogin(phoneNumberToUse, cognitoUrl);
        }
    }

    /**
     * Handles replies from both login commands. On the RESULT_OK branch, which carries errors, a
     * bad-parameter error clears the stored phone number so the next attempt asks for it again. A
     * two-factor error opens a code dialog and returns early. Any other reply falls through to the
     * generic error handling.
     */
    protected void onLoginResult(int status, Bundle data, Intent intent, long serverRequestId) {
        switch (status) {
            case Activity.RESULT_OK: {
                // The error type is read only when the bundle holds the TYPE_ERROR key; parse and
                // HTTP errors both carry an Error parcel.
                if (data != null && data.containsKey(HttpCommand.TYPE_ERROR)) {
                    HttpCommand.TypeError typeError = (HttpCommand.TypeError) data.getSerializable(HttpCommand.TYPE_ERROR);
                    switch (typeError) {
                        case ErrorParseServerResponse:
                        case ErrorHttp:
                            error = data.getParcelable(HttpCommand.ERROR);
                            if (error != null) {
                                // The server rejected a parameter, so the stored phone number is
                                // dropped and marked as not entered, which makes attemptLogin show
                                // the phone dialog next time.
                                if (TextUtils.equals(error.getCode(), HttpCommand.ERROR_BADPARAMETER)) {
                                    userSettings.savePhoneNumber(null);
                                    userSettings.setIsPhoneNumberAlreadyInputted(false);
                                } else if (TextUtils.equals(error.getAdditional(), TWO_FACTOR_REQUIRED)) {
                                    if (!TextUtils.isEmpty(intent.getStringExtra(LoginCommand.EXTRA_PARAM_TWO_FACTOR_AUTHENTICATE))) {
                                        MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                                                BaseLoginActivity.TWO_FACTOR_ERROR, getString(R.string.two_factor_authentication_title),
                                                getString(R.string.two_factor_authentication_wrong_code), false);
                                        messageDialogFragment.setMessageDialogListener(this);
                                        messageDialogFragment.show(getSupportFragmentManager(), BaseLoginActivity.TWO_FACTOR_ERROR);
                                        // The request must end here because the generic error path
                                        // below is skipped by the return.
                                        getServerController(0).endRequest();
                                    } else {
                                        showTwoAuthCodeDialog();
                                    }
                                    // Returning skips handleServerError, so no generic failure
                                    // message appears on top of the two-factor dialog.
                                    return;
                                }
                            }
                        default:
                    }
                }

                // Shared path for all other replies: stop progress, then let the controller choose
                // a message from the four login failure strings.
                getServerController(0).endRequest();
                getServerController(0).handleServerError(data,
                        getString(R.string.failure_login_error_code), getString(R.string.failure_login),
                        getString(R.string.failure_parse_login), getString(R.string.failure_storage_login));


                break;
            }
            // Intermediate success while later commands of the chain are still running: the
            // controller gets this server request id instead of ending the request.
            case Activity.RESULT_CANCELED:
                getServerController(0).setRequestId(serverRequestId);
                break;
        }
    }

    /**
     * Ends the request first on every branch. A success tells this screen whether the user logs in
     * through the web page or with a password, and the response chooses the next step.
     */
    protected void onCheckLoginResult(int status, Bundle data) {
        getServerController(0).endRequest();
        switch (status) {
            case Activity.RESULT_OK:
                if (data != null && data.containsKey(HttpCommand.TYPE_ERROR)) {
                    HttpCommand.TypeError typeError = (HttpCommand.TypeError) data.getSerializable(HttpCommand.TYPE_ERROR);
                    switch (typeError) {
                        case ErrorParseServerResponse:
                        case ErrorHttp:
                            error = data.getParcelable(HttpCommand.ERROR);
                            // As in onLoginResult, a bad-parameter error forgets the stored phone
                            // number.
                            if (error != null && TextUtils.equals(error.getCode(), HttpCommand.ERROR_BADPARAMETER)) {
                                userSettings.savePhoneNumber(null);
                                userSettings.setIsPhoneNumberAlreadyInputted(false);
                            }
                            break;
                        default:
                    }
                }

                getServerController(0).handleServerError(data,
                        getString(R.string.failure_login_error_code), getString(R.string.failure_login),
                        getString(R.string.failure_parse_login), getString(R.string.failure_storage_login));
                break;
            // RESULT_CANCELED carries the CheckLoginResponse. A non-web user gets the password
            // field and the legacy flag, so the next press of the login button sends LoginCommand
            // with the password.
            case Activity.RESULT_CANCELED:
                CheckLoginResponse checkLoginResponse = data.getParcelable(CheckLoginCommand.CHECK_LOGIN_RESPONSE);
                if (!checkLoginResponse.getAdUser()) {
                    userNameIsChecked = editTextUsername.getText().toString();
                    updateInputBlock(true, false);
                    userSettings.setIsLegacyLogin(true);
                } else {
                    // Web users need the WebView; when the layout has none, a message dialog
                    // explains this and no page is opened.
                    if (webView != null) {
                        showADLogin(checkLoginResponse.getLink());
                    } else {
                        // This dialog uses the MessageDialogFragment class name as its tag, the
                        // same tag that launchNextScreen and onStart look up for the audio-denied
                        // dialog.
                        MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                                MessageDialogFragment.class.getName(), getString(R.string.webview_not_found), false);
                        messageDialogFragment.setCancelable(true);
                        messageDialogFragment.show(getSupportFragmentManager(), MessageDialogFragment.class.getName());
                    }
                }
                break;
        }
    }

    /**
     * Clears stored web data and cookies, then shows the web-login page. A redirect URL carrying
     * the expected query keys is handed to attemptLogin as the web URL instead of being loaded,
     * which starts the CognitoLoginCommand path.
     */
    private void showADLogin(String url) {
        // Wiping web storage and cookies first means the page starts with no session from an
        // earlier login.
        WebStorage.getInstance().deleteAllData();

        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                }
            });
        } else {
            cookieManager.removeAllCookie();
        }
        // The alternate-service button is pinned to the bottom of its RelativeLayout parent while
        // the web page is visible; the cast assumes the button's parent is a RelativeLayout.
        webViewContainer.setVisibility(View.VISIBLE);
        buttonLoginWithAnotherService.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buttonLoginWithAnotherService.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonLoginWithAnotherService.setLayoutParams(params);
        // JavaScript, DOM storage and the database setting are enabled, as the login page
        // requires.
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The progress bar is visible from each page start to its finish.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LOG.trace("shouldOverrideUrlLoading, url:" + url);
                // A URL is taken as the login result only when it contains all four of userpool=,
                // adminid=, token= and user=. For example, a URL with userpool= and token= but no
                // user= is loaded in the WebView instead.
                if (url.contains("userpool=") && url.contains("adminid=") && url.contains("token=") && url.contains("user=")) {
                    attemptLogin(null, false, url);
                    return true;
                }
                // Any other URL is loaded explicitly in this same WebView.
                view.loadUrl(url);
                return false;
            }

            // Newer WebView versions call this request-based overload; it passes the URL string to
            // the method above so both paths behave the same.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }
        });
        webView.loadUrl(url);
        // Back in the WebView closes the page, blanks it and returns to the username form with the
        // password hidden; other keys are not consumed.
        webView.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    webViewContainer.setVisibility(View.GONE);
                    webView.loadUrl("about:blank");
                    layoutInputs.setVisibility(View.VISIBLE);
                    textInputLayoutPassword.setVisibility(View.GONE);
                    return true;
                }
            }
            return false;
        });

        // The form is hidden last, after the web page has been set up and loaded.
        layoutInputs.setVisibility(View.GONE);
    }

    /**
     * App settings are the first step after a login. An error ends the request; a success leaves
     * it open for the respondent request that is chained next.
     */
    protected void onGetAppSettingsResult(int status, Bundle data, long serverRequestId) {
        switch (status) {
            case Activity.RESULT_OK: {
                getServerController(0).endRequest();
                getServerController(0).handleServerError(data,
                        getString(R.string.failure_get_app_settings_error_code),
                        getString(R.string.failure_get_app_settings),
                        getString(R.string.failure_parse_get_app_settings),
                        getString(R.string.failure_storage_get_app_settings));
                break;
            }
            case Activity.RESULT_CANCELED:
                getServerController(0).setRequestId(serverRequestId);
                break;
        }
    }

    /**
     * Last step of the login chain. On success the user is marked logged in, and the returned
     * count decides what follows: 2 starts the menu-resources-objects chain, 1 first sets the
     * single group by id and then runs the same chain, and any other value opens the next screen
     * at once.
     */
    protected void onGetRespondentGroupsResult(int status, Bundle data, long serverRequestId) {
        switch (status) {
            case Activity.RESULT_OK: {
                getServerController(0).endRequest();
                getServerController(0).handleServerError(data,
                        getString(R.string.failure_get_respondent_groups_error_code),
                        getString(R.string.failure_get_respondent_groups),
                        getString(R.string.failure_parse_get_respondent_groups),
                        getString(R.string.failure_storage_get_respondent_groups));
                break;
            }
            case Activity.RESULT_CANCELED: {
                // The login request ends here; a second chain, if needed, runs as a new request on
                // the same controller.
                getServerController(0).endRequest();

                userSettings.setIsLoginOn(true);
                // 2: load the response center menu, 1: select the single respondent group first
                int respondentGroupsToChange = data.getInt(GetRespondentGroupsCommand.EXTRA_VALUE_RESPONDENT_GROUPS_TO_CHANGE,
                        2);
                // The objects request is followed by GetMyDetailsCommand only when the
                // showmydetails resource is true; onGetObjectsResult depends on the same resource
                // to know whether it is the last step.
                if (respondentGroupsToChange == 2) {
                    getServerController(0).startRequest(() -> {
                        Bundle bundleParams;
                        boolean showMyDetails = getResources().getBoolean(R.bool.showmydetails);
                        if (showMyDetails) {
                            bundleParams = GetObjectsCommand.prepareParameters(GetMyDetailsCommand.class.getName(),
                                    GetMyDetailsCommand.prepareParameters());
                        } else {
                            bundleParams = GetObjectsCommand.prepareParameters();
                        }
                        // Commands are nested inner to outer, so the order sent is response center
                        // menu, then resources, then objects, then my details if enabled.
                        return getServerController(0).getServiceHelper().getRequest(GetResponseCenterMenuCommand.class.getName(),
                                GetResponseCenterMenuCommand.prepareParameters(GetResourcesCommand.class.getName(),
                                        GetResourcesCommand.prepareParameters(GetObjectsCommand.class.getName(),
                                                bundleParams)));
                    });
                } else if (respondentGroupsToChange == 1) {

                    // Same chain as above, preceded by SetRespondentGroupsCommand for the single
                    // group id sent by the server.
                    getServerController(0).startRequest(() -> {
                        Bundle bundleParams;
                        boolean showMyDetails = getResources().getBoolean(R.bool.showmydetails);
                        if (showMyDetails) {
                            bundleParams = GetObjectsCommand.prepareParameters(GetMyDetailsCommand.class.getName(),
                                    GetMyDetailsCommand.prepareParameters());
                        } else {
                            bundleParams = GetObjectsCommand.prepareParameters();
                        }
                        // The id is read when the request is built, from the same bundle passed to
                        // this handler.
                        String respondentGroupsId = data.getString(GetRespondentGroupsCommand.EXTRA_VALUE_ONE_RESPONDENT_GROUPS_ID_TO_CHANGE);
                        return getServerController(0).getServiceHelper().getRequest(SetRespondentGroupsCommand.class.getName(),
                                SetRespondentGroupsCommand.prepareParameters(respondentGroupsId, GetResponseCenterMenuCommand.class.getName(),
                                        GetResponseCenterMenuCommand.prepareParameters(GetResourcesCommand.class.getName(),
                                                GetResourcesCommand.prepareParameters(GetObjectsCommand.class.getName(),
                                                        bundleParams))));
                    });
                } else {
                    // With no groups to change, no further request is made and routing starts at
                    // once.
                    launchNextScreen();
                }
                break;
            }
        }
    }

    /**
     * Respondent step of the login chain.
     */
    protected void onGetRespondentResult(int status, Bundle data, long serverRequestId) {
        switch (status) {
            case Activity.RESULT_OK: {
                getServerController(0).endRequest();
                getServerController(0).handleServerError(data,
                        getString(R.string.failure_get_respondent_error_code),
                        getString(R.string.failure_get_respondent),
                        getString(R.string.failure_parse_get_respondent),
                        getString(R.string.failure_storage_get_respondent));
                break;
            }
            case Activity.RESULT_CANCELED:
                // Crash reports are tagged with the current user's respondent id once that
                // respondent is known.
                FirebaseCrashlytics.getInstance().setUserId(BusinessLogicRules.getCurrentUserRespondentId());
                getServerController(0).setRequestId(serverRequestId);
                break;
        }
    }

    /**
     * Step that selects the single respondent group before the menu chain; a success keeps the
     * request open.
     */
    protected void onSetRespondentGroupsResult(int status, Bundle data, long serverRequestId) {
        switch (status) {
            case Activity.RESULT_OK: {
                getServerController(0).endRequest();
                getServerController(0).handleServerError(data,
                        getString(R.string.failure_login_in_groups_error_code), getString(R.string.failure_login_in_groups),
                        getString(R.string.failure_parse_login_in_groups), getString(R.string.failure_storage_login_in_groups));
                break;
            }
            case Activity.RESULT_CANCELED:
                getServerController(0).setRequestId(serverRequestId);
                break;
        }
    }

    /**
     * Response center menu step of the second chain.
     */
    protected void onGetResponseCenterMenuResult(int status, Bundle data, long serverRequestId) {
        switch (status) {
            case Activity.RESULT_OK: {
                getServerController(0).endRequest();
                getServerController(0).handleServerError(data,
                        getString(R.string.failure_get_response_center_menu_error_code), getString(R.string.failure_get_response_center_menu),
                        getString(R.string.failure_parse_response_center_menu), getString(R.string.failure_storage_response_center_menu));
                break;
            }
            case Activity.RESULT_CANCELED:
                getServerController(0).setRequestId(serverRequestId);
                break;
        }
    }

    /**
     * Resources step of the second chain.
     */
    protected void onGetResourcesResult(int status, Bundle data, long serverRequestId) {
        switch (status) {
            case Activity.RESULT_OK: {
                getServerController(0).endRequest();
                getServerController(0).handleServerError(data,
                        getString(R.string.failure_get_resources_error_code),
                        getString(R.string.failure_get_resources),
                        getString(R.string.failure_parse_resources),
                        getString(R.string.failure_storage_resources));
                break;
            }
            case Activity.RESULT_CANCELED:
                getServerController(0).setRequestId(serverRequestId);
                break;
        }
    }

    /**
     * Final step when showmydetails is true. The request ends before the status is checked, so
     * progress stops in both cases.
     */
    protected void onGetMyDetailsResult(int status, Bundle data, long serverRequestId) {
        // A success marks the groups as selected, so launchNextScreen goes to the main screen
        // instead of group selection.
        getServerController(0).endRequest();
        switch (status) {
            case Activity.RESULT_OK: {
                getServerController(0).handleServerError(data,
                        getString(R.string.failure_get_my_details_error_code),
                        getString(R.string.failure_get_my_details),
                        getString(R.string.failure_parse_my_details),
                        getString(R.string.failure_storage_my_details));
                break;
            }
            case Activity.RESULT_CANCELED:
                userSettings.setIsSelectRespondentGroups(true);
                launchNextScreen();
                break;
        }
    }

    /**
     * Objects step of the second chain.
     */
    protected void onGetObjectsResult(int status, Bundle data, long serverRequestId) {
        switch (status) {
            case Activity.RESULT_OK: {
                getServerController(0).endRequest();
                getServerController(0).handleServerError(data,
                        getString(R.string.failure_get_objects_error_code),
                        getString(R.string.failure_get_objects),
                        getString(R.string.failure_parse_objects),
                        getString(R.string.failure_storage_objects));
                break;
            }
            case Activity.RESULT_CANCELED:
                // Must agree with the chain built in onGetRespondentGroupsResult: without
                // my-details this is the last step, so the request ends and routing starts;
                // otherwise the request stays open for GetMyDetailsCommand.
                boolean showMyDetails = getResources().getBoolean(R.bool.showmydetails);
                if (!showMyDetails) {
                    getServerController(0).endRequest();
                    userSettings.setIsSelectRespondentGroups(true);
                    launchNextScreen();
                } else {
                    getServerController(0).setRequestId(serverRequestId);
                }

                break;
        }
    }

    /**
     * Checks the permissions needed when a Twilio token is present, then routes. It finishes this
     * activity only after routing, and returns without navigating while a permission is still
     * being requested. A permission grant calls this method again, and so does every start while
     * login is on.
     */
    protected void launchNextScreen() {
        boolean hasRecordAudioPermission = true;
        boolean hasDrawOverlayPermission = true;

        // With an empty Twilio token neither permission is checked, so routing goes ahead without
        // them.
        boolean isNeedPermissionRequestAndShowDialog = !TextUtils.isEmpty(ObrazoCore.getInstance().getTwilioController().getTwilioToken())
                && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED;
        // The microphone is checked first. If the user should see a rationale and a dialog with
        // the MessageDialogFragment class-name tag already exists, the denied dialog is shown;
        // otherwise the system permission prompt is raised. Its answer arrives in
        // onRequestPermissionsResult.
        if (isNeedPermissionRequestAndShowDialog) {
            hasRecordAudioPermission = false;
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)
                    && getSupportFragmentManager().findFragmentByTag(MessageDialogFragment.class.getName()) != null) {
                //show permission denied dialog
                MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                        MessageDialogFragment.class.getName(), getString(R.string.record_audio_permission_denied), false);
                messageDialogFragment.setCancelable(false);
                messageDialogFragment.show(getSupportFragmentManager(), MessageDialogFragment.class.getName());
            } else {
                //show system dialog requesting permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_MIC_PERMISSION);
            }
        }
        // The overlay permission is checked only once the microphone is granted, so only one
        // permission flow runs at a time.
        if (hasRecordAudioPermission && !TextUtils.isEmpty(ObrazoCore.getInstance().getTwilioController().getTwilioToken())
                && !PermissionUtils.hasDrawOverlayPermission(this)) {

            hasDrawOverlayPermission = false;
            //request permission
            PermissionUtils.handleDrawOverlayPermissionDenied(this);
        }
        // Both flags stay true when no token is present or both permissions are held.
        boolean hasAllPermissions = hasRecordAudioPermission && hasDrawOverlayPermission;
        if (hasAllPermissions) {
            // Users whose groups are already selected go to the main screen; all others go to
            // group selection.
            if (userSettings.isSelectedRespondentGroups()) {

                // When the intent was delivered with FLAG_ACTIVITY_BROUGHT_TO_FRONT, the activity
                // only closes, sends no message request and starts no new screen.
                if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                    finish();
                    return;
                }

                // A SendMessageCommand request is fired through the core service helper, not
                // through this screen's server controller, just before the main screen opens.
                ObrazoCore.getInstance().getServiceHelper().getRequest(SendMessageCommand.class.getName());

                launchMainActivity();
            } else {
                launchSelectRespondentGroupActivity();
            }
            // The login screen closes after either destination has been started.
            finish();
        }
    }

    /**
     * Overridable hook for opening the main screen.
     */
    protected void launchMainActivity() {
        mainActivityRouter.startMainActivity(this);
    }

    /**
     * Overridable hook for opening group selection.
     */
    protected void launchSelectRespondentGroupActivity() {
        SelectRespondentGroupActivity.start(this);
    }

    /**
     * Checks every field and does not stop at the first failure, so both errors can show at once.
     * The password is required only while its field is visible, which makes username-only
     * check-login requests valid.
     */
    protected boolean isFieldsValid() {
        boolean result = true;
        // An empty username sets an error on its layout; the TextWatcher clears it on the next
        // edit.
        if (editTextUsername.length() < 1) {
            textInputLayoutUsername.setErrorEnabled(true);
            textInputLayoutUsername.setError(getString(R.string.username_can_not_be_empty));
            result = false;
        }
        if (textInputLayoutPassword.getVisibility() == View.VISIBLE) {
            if (editTextPassword.length() < 1) {
                textInputLayoutPassword.setErrorEnabled(true);
                textInputLayoutPassword.setError(getString(R.string.password_can_not_be_empty));
                result = false;
            }
        }
        return result;
    }

    /**
     * Negative buttons: on the empty-phone warning, Back reopens the phone dialog; on the
     * microphone explanation, declining shows the non-cancelable denied dialog.
     */
    @Override
    public void onMessageDialogNegative(String tag) {
        if (TextUtils.equals(tag, WARNING_EMPTY_PHONE_NUMBER)) {
            attemptLogin(null, false, cognitoUrl);
        } else if (TextUtils.equals(tag, String.valueOf(REQUEST_CODE_MIC_PERMISSION))) {
            MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                    MessageDialogFragment.class.getName(), getString(R.string.record_audio_permission_denied), false);
            messageDialogFragment.setCancelable(false);
            messageDialogFragment.show(getSupportFragmentManager(), MessageDialogFragment.class.getName());
        }
    }

    /**
     * Positive buttons: continue the login with no phone number, request the microphone permission
     * again, or, after a wrong two-factor code, reopen the code dialog.
     */
    @Override
    public void onMessageDialogPositive(String tag) {
        if (TextUtils.equals(tag, WARNING_EMPTY_PHONE_NUMBER)) {
            doLogin(null, cognitoUrl);
        } else if (TextUtils.equals(tag, String.valueOf(REQUEST_CODE_MIC_PERMISSION))) {
            //show system dialog requesting permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_MIC_PERMISSION);
        } else if (TextUtils.equals(tag, TWO_FACTOR_ERROR)) {
            showTwoAuthCodeDialog();
        }
    }

    /**
     * Stores whatever was entered and marks it as entered. An empty entry first shows a warning
     * that can continue without a number or go back; a number goes straight to doLogin with the
     * saved web URL.
     */
    @Override
    public void onPhoneInput(String phoneNumber, String tag) {
        if (TextUtils.equals(tag, INPUT_DIALOG_PHONE_NUMBER)) {
            // The number is saved before the empty check, so an empty entry also replaces the
            // stored one.
            userSettings.savePhoneNumber(phoneNumber);
            userSettings.setIsPhoneNumberAlreadyInputted(true);
            if (TextUtils.isEmpty(phoneNumber)) {
                MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(WARNING_EMPTY_PHONE_NUMBER,
                        getString(R.string.empty_phone_number_warning), getString(R.string.button_continue), getString(R.string.back), true);
                messageDialogFragment.setMessageDialogListener(this);
                messageDialogFragment.show(getSupportFragmentManager(), WARNING_EMPTY_PHONE_NUMBER);
            } else {
                doLogin(phoneNumber, cognitoUrl);
            }
        }
    }

    /**
     * Builds the code dialog from error.getTwoFactorAuthType(): "google" and "sms" get a numeric
     * field limited to 6 characters with a placeholder, and any other type gets a text field with
     * no placeholder and a max length of 0. It then ends the current request so progress stops
     * while the user types.
     */
    protected void showTwoAuthCodeDialog() {
        String title = getString(R.string.two_factor_authentication_title);
        String message, placeholder = null;
        int inputType, maxCodeLength = 0;
        // Depends on error being non-null; onLoginResult sets it and onCreate restores it after
        // recreation.
        if (TextUtils.equals(error.getTwoFactorAuthType(), "google")) {
            message = getString(R.string.two_factor_authentication_google);
            placeholder = getString(R.string.two_factor_authentication_digital_placeholder);
            inputType = InputType.TYPE_CLASS_NUMBER;
            maxCodeLength = 6;
        } else if (TextUtils.equals(error.getTwoFactorAuthType(), "sms")) {
            message = getString(R.string.two_factor_authentication_sms);
            placeholder = getString(R.string.two_factor_authentication_digital_placeholder);
            inputType = InputType.TYPE_CLASS_NUMBER;
            maxCodeLength = 6;
        } else {
            message = getString(R.string.two_factor_authentication_alphabetical);
            inputType = InputType.TYPE_CLASS_TEXT;
        }
        // The dialog is tagged TWO_FACTOR_REQUIRED, and onInputCode checks that tag before sending
        // the code.
        InputCodeDialogFragment inputCodeDialogFragment = InputCodeDialogFragment.newInstance(title, message, getString(android.R.string.ok),
                getString(android.R.string.cancel), null, placeholder, TWO_FACTOR_REQUIRED, inputType, maxCodeLength, R.style.AppTheme_AlertDialogTheme);
        inputCodeDialogFragment.setInputCodeDialogListener(this);
        inputCodeDialogFragment.show(getSupportFragmentManager(), TWO_FACTOR_REQUIRED);
        getServerController(0).endRequest();
    }


    /**
     * Chooses the request from the current state. A web URL selects CognitoLoginCommand; a visible
     * password field selects LoginCommand; otherwise only CheckLoginCommand is sent to learn which
     * mode the username needs. Both login commands chain app settings, respondent and respondent
     * groups, and the phone number passes through unchanged.
     */
    protected void doLogin(String phoneNumber, String cognitoUrl) {
        // The URL is stored so that a two-factor reply can resend CognitoLoginCommand with it from
        // onInputCode.
        if (cognitoUrl != null) {
            this.cognitoUrl = cognitoUrl;
            getServerController(0).startRequest(() -> getServerController(0).getServiceHelper()
                    .getRequest(CognitoLoginCommand.class.getName(),
                            CognitoLoginCommand.prepareParameters(editTextUsername.getText().toString().trim(),
                                    phoneNumber, null, cognitoUrl, GetAppSettingsCommand.class.getName(),
                                    GetAppSettingsCommand.prepareParameters(GetRespondentCommand.class.getName(),
                                            GetRespondentCommand.prepareParameters(GetRespondentGroupsCommand.class.getName(),
                                                    GetRespondentGroupsCommand.prepareParameters())))));
        } else if (textInputLayoutPassword.getVisibility() == View.VISIBLE) {
            // The username is trimmed but the password is sent exactly as typed; the null argument
            // is the two-factor code, which is not known yet.
            getServerController(0).startRequest(() -> getServerController(0).getServiceHelper()
                    .getRequest(LoginCommand.class.getName(),
                            LoginCommand.prepareParameters(editTextUsername.getText().toString().trim(),
                                    editTextPassword.getText().toString(), phoneNumber, null,
                                    GetAppSettingsCommand.class.getName(),
                                    GetAppSettingsCommand.prepareParameters(GetRespondentCommand.class.getName(),
                                            GetRespondentCommand.prepareParameters(GetRespondentGroupsCommand.class.getName(),
                                                    GetRespondentGroupsCommand.prepareParameters())))));
        } else {
            // Only the trimmed username is sent; the reply arrives in onCheckLoginResult.
            getServerController(0).startRequest(() -> getServerController(0).getServiceHelper()
                    .getRequest(CheckLoginCommand.class.getName(),
                            CheckLoginCommand.prepareParameters(editTextUsername.getText().toString().trim())));
        }
    }

    /**
     * Resends the login with the code the user typed. The visible password field picks
     * LoginCommand, otherwise CognitoLoginCommand with the stored cognitoUrl, and the command
     * chain is the same as in doLogin.
     */
    @Override
    public void onInputCode(String code, String tag, Serializable requestData) {
        if (TextUtils.equals(tag, TWO_FACTOR_REQUIRED)) {
            String phoneNumber = userSettings.getPhoneNumber();
            // A stored number that is empty or just "+" is sent as null, so a bare prefix counts
            // as no number.
            if (TextUtils.isEmpty(phoneNumber) || TextUtils.equals(phoneNumber, "+")) {
                phoneNumber = null;
            }
            String finalPhoneNumber = phoneNumber;
            if (textInputLayoutPassword.getVisibility() == View.VISIBLE) {
                getServerController(0).startRequest(() -> getServerController(0).getServiceHelper()
                        .getRequest(LoginCommand.class.getName(),
                                LoginCommand.prepareParameters(editTextUsername.getText().toString().trim(),
                                        editTextPassword.getText().toString(), finalPhoneNumber, code,
                                        GetAppSettingsCommand.class.getName(),
                                        GetAppSettingsCommand.prepareParameters(GetRespondentCommand.class.getName(),
                                                GetRespondentCommand.prepareParameters(GetRespondentGroupsCommand.class.getName(),
                                                        GetRespondentGroupsCommand.prepareParameters())))));
            } else {
                getServerController(0).startRequest(() -> getServerController(0).getServiceHelper()
                        .getRequest(CognitoLoginCommand.class.getName(),
                                CognitoLoginCommand.prepareParameters(editTextUsername.getText().toString().trim(),
                                        finalPhoneNumber, code, cognitoUrl,
                                        GetAppSettingsCommand.class.getName(),
                                        GetAppSettingsCommand.prepareParameters(GetRespondentCommand.class.getName(),
                                                GetRespondentCommand.prepareParameters(GetRespondentGroupsCommand.class.getName(),
                                                        GetRespondentGroupsCommand.prepareParameters())))));
            }
        }
    }

    /**
     * Cancelling the code dialog sends nothing and leaves the screen as it is.
     */
    @Override
    public void onCancelInputCode(String tag, Serializable requestData) {

    }

    /**
     * Only non-null values are written, and onCreate checks for each key before reading it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (error != null) {
            outState.putParcelable(TWO_FACTOR_ERROR, error);
        }
        if (cognitoUrl != null) {
            outState.putString(COGNITO_URL, cognitoUrl);
        }
    }

    /**
     * Registers the overlay-permission listener for the visible period. A logged-in user is routed
     * again. Otherwise dialogs restored by tag get this activity back as listener, and any pending
     * permission dialog is shown once.
     */
    @Override
    public void onStart() {
        super.onStart();
        // onStop removes this listener again, so it is registered only while the activity is
        // started.
        PermissionUtils.setDrawOverlayPermissionDeniedListener(this);
        // Running the routing on each start re-checks the permissions after the user returns from
        // a settings or permission screen.
        if (userSettings.isLoginOn()) {
            launchNextScreen();
        } else {
            // Dialog fragments restored by the fragment manager are found by tag and given this
            // activity as listener again; onStop clears them for most of these tags.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(INPUT_DIALOG_PHONE_NUMBER);
            if (fragment != null) {
                ((InputPhoneDialogFragment) fragment).setPhoneInputDialogListener(this);
            }

            fragment = getSupportFragmentManager().findFragmentByTag(WARNING_EMPTY_PHONE_NUMBER);
            if (fragment != null) {
                ((MessageDialogFragment) fragment).setMessageDialogListener(this);
            }

            fragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(REQUEST_CODE_MIC_PERMISSION));
            if (fragment != null) {
                ((MessageDialogFragment) fragment).setMessageDialogListener(this);
            }

            fragment = getSupportFragmentManager().findFragmentByTag(TWO_FACTOR_REQUIRED);
            if (fragment != null) {
                ((InputCodeDialogFragment) fragment).setInputCodeDialogListener(this);
            }

            fragment = getSupportFragmentManager().findFragmentByTag(TWO_FACTOR_ERROR);
            if (fragment != null) {
                ((MessageDialogFragment) fragment).setMessageDialogListener(this);
            }

            LOG.trace("onStart needShowPermissionDeniedDialog:" + needShowPermissionDeniedDialog
                    + ",needShowYouNeedPermissionDialog:" + needShowYouNeedPermissionDialog);
            // A permanent denial shows a dialog with no listener under the class-name tag. A
            // pending rationale shows the non-cancelable explanation dialog tagged "1", whose
            // buttons are handled in the dialog callbacks. Each flag is cleared once used.
            if (needShowPermissionDeniedDialog) {
                MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                        MessageDialogFragment.class.getName(), getString(R.string.record_audio_permission_denied), false);
                messageDialogFragment.show(getSupportFragmentManager(), MessageDialogFragment.class.getName());
                needShowPermissionDeniedDialog = false;
            } else if (needShowYouNeedPermissionDialog) {
                //show dialog explaining why the permission is needed
                MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                        String.valueOf(REQUEST_CODE_MIC_PERMISSION), getString(R.string.you_need_access_to_record_audio), true);
                // Its positive button requests the permission again, and its negative button shows
                // the denied dialog.
                messageDialogFragment.setMessageDialogListener(this);
                messageDialogFragment.setCancelable(false);
                messageDialogFragment.show(getSupportFragmentManager(), String.valueOf(REQUEST_CODE_MIC_PERMISSION));
                needShowYouNeedPermissionDialog = false;
            } else {
                // With nothing pending, any permission dialog left from earlier is dismissed, for
                // example after the permission was granted elsewhere.
                Fragment fragmentRecordAudioDenied = getSupportFragmentManager().findFragmentByTag(MessageDialogFragment.class.getName());
                if (fragmentRecordAudioDenied instanceof MessageDialogFragment) {
                    ((MessageDialogFragment) fragmentRecordAudioDenied).dismiss();
                }

                Fragment fragmentYouNeedAudio = getSupportFragmentManager().findFragmentByTag(String.valueOf(REQUEST_CODE_MIC_PERMISSION));
                if (fragmentYouNeedAudio instanceof MessageDialogFragment) {
                    ((MessageDialogFragment) fragmentYouNeedAudio).dismiss();
                }
            }
        }


    }

    /**
     * Unregisters the overlay listener and clears the listener on restored dialogs, so dialog
     * callbacks do not reach this activity while it is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart.
        PermissionUtils.resetDrawOverlayPermissionDeniedListener(this);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(INPUT_DIALOG_PHONE_NUMBER);
        if (fragment != null) {
            ((InputPhoneDialogFragment) fragment).setPhoneInputDialogListener(null);
        }

        fragment = getSupportFragmentManager().findFragmentByTag(WARNING_EMPTY_PHONE_NUMBER);
        if (fragment != null) {
            ((MessageDialogFragment) fragment).setMessageDialogListener(null);
        }


        fragment = getSupportFragmentManager().findFragmentByTag(TWO_FACTOR_REQUIRED);
        if (fragment != null) {
            ((InputCodeDialogFragment) fragment).setInputCodeDialogListener(null);
        }

        fragment = getSupportFragmentManager().findFragmentByTag(TWO_FACTOR_ERROR);
        if (fragment != null) {
            ((MessageDialogFragment) fragment).setMessageDialogListener(null);
        }

    }
}
