/*
 * Logs a user in through the API's cognitologin method, using the token, user, userpool and
 * adminid query parameters of a URL passed in the intent. The call also sends the device's Android
 * ID, version data, a Twilio capability flag and a device token. prepareParameters builds the
 * extras the constructor reads back, plus a nested command class and its extras. On success the
 * username and auth token are saved, the repository is cleared if the user changed, and the
 * foreground service is started. The whole sequence holds a lock that UpdateBeaconSettingsCommand
 * also takes, so a login and a beacon settings update never overlap.
 */
package com.obrazo.reception.command

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import com.obrazo.reception.BuildConfig
import com.obrazo.reception.R
import com.obrazo.reception.api.ObrazoApiClient
import com.obrazo.reception.command.exception.ParseErrorOfResponseException
import com.obrazo.reception.core.ObrazoCore
import com.obrazo.reception.core.ObrazoForegroundService
import com.obrazo.reception.util.Utils
import commandexecutorservice.Command
import retrofit.RetrofitError

class CognitoLoginCommand(context: Context, intent: Intent) : HttpCommand(context, intent) {
    companion object {
        @JvmField
        val LOCK = Any()
        private const val METHOD = "cognitologin"

        @JvmField
        val EXTRA_PARAM_USERNAME =
                CognitoLoginCommand::class.java.canonicalName + ".extra.PARAM_USERNAME"
        @JvmField
        val EXTRA_PARAM_TELEPHONE_NUMBER =
                CognitoLoginCommand::class.java.canonicalName + ".extra.PARAM_TELEPHONE_NUMBER"
        @JvmField
        val EXTRA_PARAM_COGNITO_URL =
                CognitoLoginCommand::class.java.canonicalName + ".extra.PARAM_COGNITO_URL"

        @JvmStatic
        fun prepareParameters(
                username: String?,
                telephoneNumber: String?,
                deviceToken: String?,
                cognitoUrl: String?,
                nestedCommandClassName: String,
                nestedCommandExtras: Bundle): Bundle {
            val extras = Command.prepareParameters()
            extras.putString(EXTRA_PARAM_USERNAME, username)
            extras.putString(EXTRA_PARAM_TELEPHONE_NUMBER, telephoneNumber)
            // The device token is stored under LoginCommand's two-factor key, and the constructor
            // reads it back from that same key.
            extras.putString(LoginCommand.EXTRA_PARAM_TWO_FACTOR_AUTHENTICATE, deviceToken)
            extras.putString(EXTRA_PARAM_COGNITO_URL, cognitoUrl)
            // The nested command's class name and extras go under fixed string keys rather than
            // constants of this class.
            extras.putString("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_CLASS", nestedCommandClassName)
            extras.putParcelable("com.strikersoft.commandexecutorservice.extra.NESTED_COMMAND_EXTRAS", nestedCommandExtras)
            return extras
        }
    }

    private val username: String? = intent.getStringExtra(EXTRA_PARAM_USERNAME)
    private val telephoneNumber: String? = intent.getStringExtra(EXTRA_PARAM_TELEPHONE_NUMBER)
    private val deviceToken: String? = intent.getStringExtra(
        LoginCommand.EXTRA_PARAM_TWO_FACTOR_AUTHENTICATE)
    private val cognitoUrlString: String? = intent.getStringExtra(EXTRA_PARAM_COGNITO_URL)

    override fun doAndHandleHttpRequest() {
        synchronized(LOCK) {
            val settings = ObrazoCore.getInstance().userSettings
            var authToken: String? = null
            val client = ObrazoApiClient.getRestApiClient(context)
            // The Android ID is sent with the login as the device identifier.
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            try {
                val cognitoUrl = Uri.parse(cognitoUrlString!!)
                val token = cognitoUrl.getQueryParameter("token")!!
                val userName = cognitoUrl.getQueryParameter("user")!!
                val userPool = cognitoUrl.getQueryParameter("userpool")!!
                // Each !! turns a missing URL or query parameter into an exception, which the
                // generic catch below reports as a parse error.
                val adminId = cognitoUrl.getQueryParameter("adminid")!!
                // The two calls differ only in the telephone argument, so an empty or null number
                // is sent as null rather than as an empty string.
                authToken = if (TextUtils.isEmpty(telephoneNumber)) {
                    client.cognitoLogin(
                        METHOD,
                        userName,
                        null,
                        BuildConfig.APPLICATION_ID,
                        BuildConfig.VERSION_NAME,
                        androidId,
                        context.resources.getBoolean(R.bool.twiliocapable),
                        deviceToken,
                        token,
                        userPool,
                        adminId,
                        Utils.getCurrentLocale(context))
                } else {
                    client.cognitoLogin(
                        METHOD,
                        userName,
                        telephoneNumber,
                        BuildConfig.APPLICATION_ID,
                        BuildConfig.VERSION_NAME,
                        androidId,
                        context.resources.getBoolean(R.bool.twiliocapable),
                        deviceToken,
                        token,
                        userPool,
                        adminId,
                        Utils.getCurrentLocale(context))
                }
            } catch (ex: RetrofitError) {
                // A RetrofitError is rethrown unchanged and kept out of the parse-error path
                // below.
                throw ex
            } catch (ex: Exception) {
                ex.printStackTrace()
                throw ParseErrorOfResponseException()
            }
            // A call that returns normally but yields a null or empty token still counts as a
            // failed login.
            if (TextUtils.isEmpty(authToken)) {
                throw ParseErrorOfResponseException()
            }
            val previousUserName = settings.username
            // The check compares the username extra, not the user name from the URL. So switching
            // from one account to another clears data held for the previous one, while a repeated
            // login keeps it.
            if (!TextUtils.equals(username, previousUserName)) {
                repository.clear()
            }
            // Nothing is saved until every check above has passed, so a failed login leaves the
            // previous credentials in place.
            settings.saveUsername(username)
            settings.saveAuthToken(authToken)
            ObrazoForegroundService.start(context)
        }
    }
}
