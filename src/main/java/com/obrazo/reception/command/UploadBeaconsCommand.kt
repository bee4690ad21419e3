/*
 * Gets an upload URL from the API using the stored auth token, then PUTs each beacons JSON file in
 * the app's files directory to that URL and deletes each file that uploads successfully.
 * doAndHandleHttpRequest runs this whole flow while holding the companion LOCK, so runs that lock
 * on it do not overlap. uploadFile sends one file through an OkHttpClient whose network
 * interceptor strips the Content-Type header. prepareParameters builds the command's Bundle with a
 * username.
 */
package com.obrazo.reception.command

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.obrazo.reception.api.ObrazoApiClient
import com.obrazo.reception.command.exception.ParseErrorOfResponseException
import com.obrazo.reception.core.ObrazoCore
import com.obrazo.reception.model.response.UploadBeaconsUrlResponse
import com.obrazo.reception.util.Utils
import com.squareup.okhttp.Interceptor
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.RequestBody
import com.squareup.okhttp.Response

import commandexecutorservice.Command

import java.io.File
import java.io.FileReader
import java.io.IOException

import retrofit.RetrofitError

class UploadBeaconsCommand(context: Context, intent: Intent) : HttpCommand(context, intent) {

    /**
     * Set by the API call; every later read of the link goes through this field, not through the
     * local response.
     */
    private var uploadBeaconsUrlResponse: UploadBeaconsUrlResponse? = null

    override fun doAndHandleHttpRequest() {
        // Read before taking the lock; a null or empty token makes the method return with no
        // request and no exception.
        var authToken = ObrazoCore.getInstance().userSettings.authToken
        synchronized(LOCK) {
            if(!TextUtils.isEmpty(authToken)) {
                val apiClient = ObrazoApiClient.getRestApiClient(context)
                val response = try {
                    apiClient.getUploadBeaconsUrl(METHOD, authToken, Utils.getCurrentLocale(context)).also { uploadBeaconsUrlResponse = it }
                } catch (e: RetrofitError) {
                    // Retrofit errors propagate unchanged, while any other exception becomes
                    // ParseErrorOfResponseException below.
                    throw e
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw ParseErrorOfResponseException()
                }
                // Only a successful response with a link goes on
                if (response != null && response.success && !TextUtils.isEmpty(uploadBeaconsUrlResponse?.link)) {
                    // A missing directory, or listFiles returning null, means nothing is uploaded
                    // and the method ends normally.
                    val filesDir = File(context.getFilesDir().toString() + "/beacons")
                    if (filesDir.exists()) {
                        val fileList = filesDir.listFiles()
                        if (fileList != null) {
                            // A single client is shared by every upload in this run.
                            val client = OkHttpClient()
                            client.networkInterceptors().add(FixContentTypeInterceptor())
                            LOG.trace("beacons files:${fileList.size}")
                            for(file in fileList) {
                                // Both tests are substring matches on the whole absolute path, so
                                // a file named "beacons_1.json.tmp" also passes.
                                if (file.absolutePath.contains(".json") && file.absolutePath.contains("beacons_")) {
                                    try {
                                        // The link was checked non-empty above and the field is
                                        // not reassigned in the loop, so the non-null assertion
                                        // holds.
                                        val link = uploadBeaconsUrlResponse?.link!!
                                        if (uploadFile(file, client, link)) {
                                            LOG.trace("upload file:${file.name} and size:${file.length()} was successfull by link: ${uploadBeaconsUrlResponse?.link}")
                                            // Files are deleted only after a successful upload;
                                            // failed ones stay for a later run.
                                            file.delete()
                                        }
                                        else {
                                            LOG.trace("upload file:${file.name} and size:${file.length()} was failed by link: ${uploadBeaconsUrlResponse?.link}")
                                        }
                                    } catch (ex: IOException) {
                                        // An IOException skips only this file and the loop goes
                                        // on; other exceptions leave the method.
                                        LOG.trace("exception in during of uploading beacons file by link:${uploadBeaconsUrlResponse?.link}")
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // A null, unsuccessful or link-less response is reported as a parse error
                    // rather than as an HTTP failure.
                    throw ParseErrorOfResponseException()
                }
            }
        }
    }

    /**
     * Reads the whole file as text and PUTs it as the body; returns true for a 2xx status and
     * throws IOException on read or network failure.
     */
    fun uploadFile(file: File, client: OkHttpClient, url: String) : Boolean {
        val fr = FileReader(file)
        val fileContent = fr.readText()
        fr.close()
        val mediaType = MediaType.parse("application/json")
        val body = RequestBody.create(mediaType, fileContent)
        val request = Request.Builder()
                .url(url)
                .put(body)
                .addHeader("content-type", "multipart/form-data;")
                .addHeader("cache-control", "no-cache")
                .build()

        val response = client.newCall(request).execute()
        // Only the status is needed, so the body is closed to release the connection.
        response.body().close()
        return response.isSuccessful
    }

    /**
     * Rebuilds each request with every Content-Type header removed, keeping the body and other
     * headers.
     */
    class FixContentTypeInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val original = chain.request()
            return chain.proceed(original.newBuilder().removeHeader("Content-Type").build())
        }
    }

    companion object {
        private const val METHOD: String = "getuploadurl"
        @JvmField
        val LOCK = Object()

        @JvmStatic
        fun prepareParameters(username: String?): Bundle {
            val b = Command.prepareParameters()
            b.putString(CheckLoginCommand.EXTRA_PARAM_USERNAME, username)
            return b
        }
    }
}
