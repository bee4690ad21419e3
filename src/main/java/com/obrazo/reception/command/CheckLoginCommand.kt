/*
 * Calls the API's checklogin method for the username carried in the intent, sending the
 * application id and the current locale, and saves the returned link as the AD login URL in user
 * settings. The request and its checks run under a shared lock, so only one check proceeds at a
 * time. A RetrofitError passes through unchanged. Any other exception, a null response, or an AD
 * user without a link becomes ParseErrorOfResponseException. On success the response is posted
 * back as a parcelable under CHECK_LOGIN_RESPONSE with result code 0.
 */
package com.obrazo.reception.command

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.obrazo.reception.BuildConfig
import com.obrazo.reception.api.ObrazoApiClient
import com.obrazo.reception.command.exception.ParseErrorOfResponseException
import com.obrazo.reception.core.ObrazoCore
import com.obrazo.reception.model.response.CheckLoginResponse
import com.obrazo.reception.util.Utils
import commandexecutorservice.Command
import retrofit.RetrofitError

class CheckLoginCommand(context: Context, intent: Intent) : HttpCommand(context, intent) {
    companion object {
        private const val METHOD = "checklogin"
        @JvmField
        val EXTRA_PARAM_USERNAME =
                CheckLoginCommand::class.java.canonicalName + ".extra.PARAM_USERNAME"
        @JvmField
        val CHECK_LOGIN_RESPONSE = CheckLoginResponse::class.java.canonicalName + ".extras.CHECK_LOGIN_RESPONSE"

        @JvmField
        val LOCK = Any()

        @JvmStatic
        fun prepareParameters(username: String?): Bundle {
            val bundle = Command.prepareParameters()
            bundle.putString(EXTRA_PARAM_USERNAME, username)
            return bundle
        }
    }

    /**
     * The !! makes construction fail when the extra is absent or was stored as null, which
     * prepareParameters allows.
     */
    private val username: String = intent.getStringExtra(EXTRA_PARAM_USERNAME)!!
    private var checkLoginResponse: CheckLoginResponse? = null

    override fun doAndHandleHttpRequest() {
        synchronized(LOCK) {
            val restApiClient = ObrazoApiClient.getRestApiClient(context)

            try {
                checkLoginResponse = restApiClient.checkLogin(
                        METHOD,
                        username,
                        BuildConfig.APPLICATION_ID,
                        Utils.getCurrentLocale(context)
                )
            } catch (ex: RetrofitError) {
                // Rethrown as is so network errors stay apart from the catch-all below.
                throw ex
            } catch (ex: Exception) {
                ex.printStackTrace()
                throw ParseErrorOfResponseException()
            }

            checkLoginResponse?.let {
                // Only an AD user must come with a non-empty link. For other users an empty or
                // null link is still saved.
                if (it.adUser && TextUtils.isEmpty(checkLoginResponse!!.link)) {
                    throw ParseErrorOfResponseException()
                }

                ObrazoCore.getInstance().userSettings.saveADLoginURL(checkLoginResponse!!.link)
            } ?: let {
                throw ParseErrorOfResponseException()
            }
        }
    }

    override fun postSuccess() {
        val bundle = Bundle().apply {
            putParcelable(CHECK_LOGIN_RESPONSE, checkLoginResponse)
        }
        postResult(0, bundle)
    }
}
