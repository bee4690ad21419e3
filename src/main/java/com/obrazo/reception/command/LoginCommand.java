/*
 * Logs a user in and, on success, stores the returned auth token and starts the foreground
 * service. Username, password, optional telephone number and device token go from
 * prepareParameters through the intent extras into final fields. The request sends them with the
 * application id, the version name, the device's Android ID, a boolean resource flag and the
 * current locale. An empty token counts as a parse error. When the username differs from the
 * stored one, the repository is cleared before the new username and token are saved.
 */
package com.obrazo.reception.command;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.obrazo.reception.BuildConfig;
import com.obrazo.reception.R;
import com.obrazo.reception.api.ObrazoApiClient;
import com.obrazo.reception.api.ObrazoApiService;
import com.obrazo.reception.command.exception.ParseErrorOfResponseException;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.core.ObrazoForegroundService;
import com.obrazo.reception.storage.UserSettings;
import com.obrazo.reception.util.Utils;

import commandexecutorservice.Command;

import retrofit.RetrofitError;

public class LoginCommand extends HttpCommand {

    public static final String EXTRA_PARAM_USERNAME = LoginCommand.class.getCanonicalName() + ".extra.PARAM_USERNAME";
    public static final String EXTRA_PARAM_PASSWORD = LoginCommand.class.getCanonicalName() + ".extra.PARAM_PASSWORD";
    public static final String EXTRA_PARAM_TELEPHONE_NUMBER = LoginCommand.class.getCanonicalName() + ".extra.PARAM_TELEPHONE_NUMBER";
    public static final String EXTRA_PARAM_TWO_FACTOR_AUTHENTICATE = LoginCommand.class.getCanonicalName() + ".extra.PARAM_TWO_FACTOR_AUTHENTICATE";

    private static final String METHOD = "logintoken";
    /**
     * Private to this class, so concurrent logins run one at a time.
     */
    private static final Object LOCK = new Object();

    private final String username;
    private final String password;
    private final String telephoneNumber;
    private final String deviceToken;

    public LoginCommand(Context context, Intent intent) {
        super(context, intent);

        this.username = intent.getStringExtra(EXTRA_PARAM_USERNAME);
        this.password = intent.getStringExtra(EXTRA_PARAM_PASSWORD);
        this.telephoneNumber = intent.getStringExtra(EXTRA_PARAM_TELEPHONE_NUMBER);
        this.deviceToken = intent.getStringExtra(EXTRA_PARAM_TWO_FACTOR_AUTHENTICATE);
    }

    public static Bundle prepareParameters(String username, String password, String telephoneNumber, String deviceToken) {
        Bundle extras = Command.prepareParameters();
        extras.putString(EXTRA_PARAM_USERNAME, username);
        extras.putString(EXTRA_PARAM_PASSWORD, password);
        extras.putString(EXTRA_PARAM_TELEPHONE_NUMBER, telephoneNumber);
        extras.putString(EXTRA_PARAM_TWO_FACTOR_AUTHENTICATE, deviceToken);
        return extras;
    }

    /**
     * Adds the nested-command class name and extras under the command executor's keys. Unlike the
     * push command's overload, it sets no cancel flag.
     */
    public static Bundle prepareParameters(String username, String password, String telephoneNumber, String deviceToken, String nestedCommandName, Bundle nestedCommandExtras) {
        Bundle extras = prepareParameters(username, password, telephoneNumber, deviceToken);
        extras.putString("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_CLASS", nestedCommandName);
        extras.putParcelable("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_EXTRAS", nestedCommandExtras);
        return extras;
    }

    @Override
    protected void doAndHandleHttpRequest() throws Exception {
        synchronized (LoginCommand.LOCK) {
            UserSettings userSettings = ObrazoCore.getInstance().getUserSettings();

            ObrazoApiService api = ObrazoApiClient.getRestApiClient(getContext());

            String androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

            String token;
            try {
                boolean twiliocapable = getContext().getResources().getBoolean(R.bool.twiliocapable);
                // The two calls differ only in the telephone argument: a null or empty number is
                // sent as null.
                if (TextUtils.isEmpty(telephoneNumber)) {
                    token = api.login(METHOD, username, password, null, BuildConfig.APPLICATION_ID, BuildConfig.VERSION_NAME, androidId, twiliocapable, deviceToken, Utils.getCurrentLocale(getContext()));
                } else {
                    token = api.login(METHOD, username, password, telephoneNumber, BuildConfig.APPLICATION_ID, BuildConfig.VERSION_NAME, androidId, twiliocapable, deviceToken, Utils.getCurrentLocale(getContext()));
                }
            } catch (RetrofitError e) {
                // RetrofitError passes through for HttpCommand to classify, and any other failure
                // becomes a parse error.
                throw e;
            } catch (Exception e) {
                e.printStackTrace();

                throw new ParseErrorOfResponseException();
            }

            if (TextUtils.isEmpty(token)) {
                throw new ParseErrorOfResponseException();
            }

            // A first login, with no username stored yet, also counts as different and clears the
            // repository.
            String previousUserName = userSettings.getUsername();
            if (!TextUtils.equals(username, previousUserName)) {
                repository.clear();
            }

            // Username and token are saved only after a non-empty token arrives, so a failed login
            // leaves the stored values as they were.
            userSettings.saveUsername(username);

            ObrazoCore.getInstance().getUserSettings().saveAuthToken(token);


            ObrazoForegroundService.start(getContext());
        }
    }

}
