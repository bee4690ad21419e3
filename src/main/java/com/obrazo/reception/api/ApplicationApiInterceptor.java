/*
 * Wraps each HTTP call in two layers of recovery. retry repeats the request up to the configured
 * retry count; if that still ends in an IOException and a network warning delay is configured,
 * intercept restarts wifi once and runs the whole retry cycle again. The static wifiWasRestarted
 * flag is guarded by WIFI_LOCK and shared by calls on all threads, so only one restart happens
 * until some call completes without an IOException.
 */
package com.obrazo.reception.api;

import android.content.Context;

import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.log.ObrazoLogger;
import com.obrazo.reception.util.NetworkHelper;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class ApplicationApiInterceptor implements Interceptor {
    /**
     * Set after a restart and cleared only when a call ends without an IOException, so repeated
     * failures cannot start a restart loop.
     */
    private static volatile boolean wifiWasRestarted = false;
    private static final long DELAY_AFTER_WIFI_OFF = TimeUnit.SECONDS.toMillis(3);
    private static final long DELAY_AFTER_WIFI_ON = TimeUnit.SECONDS.toMillis(10);

    private static final Object WIFI_LOCK = new Object();

    @Override
    public Response intercept(Chain chain) throws IOException {
        ObrazoLogger LOG = ObrazoLogger.getLogger("ApplicationApiInterceptor");
        IOException ioException = null;
        Response response = null;
        try {
            response = retry(chain, LOG);
        } catch (IOException e) {
            ioException = e;
        }
        Context context = ObrazoCore.getInstance().getContext();
        // The restart path is taken only when getNetworkWarningDelay() is positive; otherwise the
        // IOException is rethrown below unchanged.
        if (ioException != null && BusinessLogicRules.getNetworkWarningDelay() > 0L) {
            // Restart wifi once before trying the request again
            synchronized (WIFI_LOCK) {
                // Checked inside the lock, so threads that waited behind a restart skip a second
                // one but still run their own retry below.
                if (!wifiWasRestarted) {
                    // Wifi is switched off only if it is connected, but it is switched on in every
                    // case.
                    if (NetworkHelper.isWifiConnected(context)) {
                        LOG.trace("turn off wifi, current thread is interrupted:" + Thread.currentThread().isInterrupted());
                        NetworkHelper.turnOnOffWifi(context, false);
                        try {
                            // A 3 s pause after switching wifi off, holding the lock so other
                            // threads wait for this restart; an interrupt is only logged and the
                            // restart continues.
                            Thread.sleep(DELAY_AFTER_WIFI_OFF);
                            LOG.trace("delay after turning off wifi is executed, current thread is interrupted:" + Thread.currentThread().isInterrupted());
                        } catch (InterruptedException e) {
                            LOG.trace("interrupted exception", e);
                        }
                    }
                    LOG.trace("turn on wifi");
                    NetworkHelper.turnOnOffWifi(context, true);
                    try {
                        Thread.sleep(DELAY_AFTER_WIFI_ON);
                        LOG.trace("delay after turning on wifi is executed, current thread is interrupted:" + Thread.currentThread().isInterrupted());
                    } catch (InterruptedException e) {
                        LOG.trace("interrupted exception", e);
                    }
                    wifiWasRestarted = true;
                } else {
                    LOG.trace("wifiWasRestarted is true and wifi is not restarted anymore");
                }
            }
            // A second full retry cycle runs whether or not this thread did the restart; success
            // clears the stored exception.
            try {
                response = retry(chain, LOG);
                ioException = null;
            } catch (IOException e) {
                ioException = e;
            }
        }

        if (ioException != null) {
            throw ioException;
        }

        // Reached for any response, including a non-successful or 403 one, which re-arms the
        // one-time restart.
        synchronized (WIFI_LOCK) {
            wifiWasRestarted = false;
        }
        return response;
    }

    /**
     * Calls chain.proceed until a response is successful or retries run out, closing each
     * discarded response body first. Example: with getNumRetries() at 2, tryCount goes 0, 1, 2 and
     * the third failure breaks, so there are three attempts. An IOException on the last attempt is
     * thrown; a non-successful last response is returned.
     */
    private Response retry(Chain chain, ObrazoLogger LOG) throws IOException {
        Request request = chain.request();
        Response response = null;
        IOException e = null;
        boolean success = false;
        int tryCount = 0;
        while (!success) {
            if (tryCount > 0) {
                LOG.trace("intercept:Request is not successful - "+tryCount+", current thread is interrupted:" + Thread.currentThread().isInterrupted());
            }
            try {
                if (response != null) {
                    response.body().close();
                }
                response = chain.proceed(request);
                e = null;
                success = response.isSuccessful();
                int responseCode = response.code();
                // A 403 ends the loop at once and is returned without retrying.
                if (responseCode == 403) {
                    e = null;
                    break;
                }
            } catch (IOException ex) {
                LOG.trace("IOException in during of network request, current thread is interrupted:" + Thread.currentThread().isInterrupted(), ex);
                e = ex;
            }
            if (!success && tryCount++ >= BusinessLogicRules.getNumRetries()) {
                break;
            }
        }
        if (e != null) {
            throw e;
        }
        return response;
    }
}
