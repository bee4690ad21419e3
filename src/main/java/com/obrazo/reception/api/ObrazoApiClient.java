/*
 * Builds and caches the two Retrofit services, the main API and the error report API. Both
 * exchange XML through one shared Simple XML Persister and use an OkHttp client with TLS, timeouts
 * from BusinessLogicRules, and the two interceptors. Each service is created lazily on first use,
 * with double-checked locking on the class. The server URL and log setting are read from
 * UserSettings at that moment. needRebuildApiClient drops the cached services so the next getter
 * call picks up changed settings.
 */
package com.obrazo.reception.api;

import android.content.Context;

import com.commonsware.cwac.security.trust.TrustManagerBuilder;
import com.obrazo.reception.business.BusinessLogicRules;
import com.obrazo.reception.core.ObrazoCore;
import com.obrazo.reception.log.ObrazoLogger;
import com.obrazo.reception.storage.UserSettings;
import com.squareup.okhttp.OkHttpClient;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.stream.Style;
import org.simpleframework.xml.transform.RegistryMatcher;

import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.OkClient;
import retrofit.converter.SimpleXMLConverter;

public class ObrazoApiClient {

    /**
     * Volatile so the unlocked first null check in the getters sees a service fully built by
     * another thread.
     */
    private static volatile ObrazoApiService restApiClient;
    private static volatile ObrazoErrorReportApiService errorReportApiClient;
    private static Serializer serializer;
    /**
     * Set only through setRetrofitClient; while it is null, every service build creates a new
     * OkHttp client.
     */
    private static Client retrofitClient;
    /**
     * Holds the client most recently built by getRetrofitClient; the timeout setters act on this
     * one only.
     */
    private static OkHttpClient okHttpClient;
    private static ObrazoLogger LOG;

    /**
     * Uses the same class lock that the service builders already hold when they call it; the lock
     * is reentrant.
     */
    public static synchronized Serializer getSerializer() {
        if (serializer == null) {
            // Lower-cases every element and attribute name, so a field named UserId maps to the
            // XML tag userid.
            Style style = new Style() {
                @Override
                public String getElement(String name) {
                    return name.toLowerCase();
                }

                @Override
                public String getAttribute(String name) {
                    return name.toLowerCase();
                }
            };
            RegistryMatcher matcher = new RegistryMatcher();
            matcher.bind(Date.class, new DateFormatTransformer());
            Format format = new Format(style);
            serializer = new Persister(matcher, format);
        }
        return serializer;
    }

    /**
     * Clears both services without locking; callers already holding a service keep using the old
     * one.
     */
    public static void needRebuildApiClient() {
        restApiClient = null;
        errorReportApiClient = null;
    }

    public static ObrazoApiService getRestApiClient(Context context) {
        if (restApiClient == null) {
            synchronized (ObrazoApiClient.class) {
                if (restApiClient == null) {
                    LOG = ObrazoLogger.getLogger(ObrazoApiClient.class);
                    final UserSettings userSettings = ObrazoCore.getInstance().getUserSettings();
                    ExecutorService executorService = Executors.newFixedThreadPool(3);
                    // The level is fixed at build time, FULL if extended logs are on then, while
                    // the callback checks the setting on each message, so turning extended logs
                    // off silences output without a rebuild.
                    RestAdapter restAdapter = new RestAdapter.Builder()
                            .setLogLevel(userSettings.isExtendedLogsEnabled() ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.HEADERS_AND_ARGS)
                            .setLog(s -> {
                                if (userSettings.isExtendedLogsEnabled()) {
                                    LOG.trace(s);
                                }
                            }).setConverter(new SimpleXMLConverter(getSerializer()))
                            .setEndpoint(ObrazoCore.getInstance().getUserSettings().getServerUrl())
                            .setExecutors(executorService, null)
                            .setClient(getRetrofitClient())
                            .build();
                    restApiClient = restAdapter.create(ObrazoApiService.class);
                }
            }
        }
        return restApiClient;
    }

    public static ObrazoErrorReportApiService getErrorReportApiClient(Context context) {
        if (errorReportApiClient == null) {
            synchronized (ObrazoApiClient.class) {
                if (errorReportApiClient == null) {
                    LOG = ObrazoLogger.getLogger(ObrazoApiClient.class);
                    ExecutorService executorService = Executors.newFixedThreadPool(1);
                    final UserSettings userSettings = ObrazoCore.getInstance().getUserSettings();
                    // Unlike the main service, the level stays HEADERS_AND_ARGS whatever the
                    // settings.
                    RestAdapter restAdapter = new RestAdapter.Builder()
                            .setLogLevel(RestAdapter.LogLevel.HEADERS_AND_ARGS)
                            .setLog(s -> {
                                if (userSettings.isExtendedLogsEnabled()) {
                                    LOG.trace(s);
                                }
                            }).setConverter(new SimpleXMLConverter(getSerializer()))
                            .setEndpoint(ObrazoCore.getInstance().getUserSettings().getServerUrl())
                            .setExecutors(executorService, null)
                            .setClient(getRetrofitClient())
                            .build();
                    errorReportApiClient = restAdapter.create(ObrazoErrorReportApiService.class);
                }
            }
        }
        return errorReportApiClient;
    }

    /**
     * Returns the client set through setRetrofitClient, if any. Otherwise it builds an OkHttp
     * client with a TLS context from the default TrustManagerBuilder, follows redirects, and
     * applies millisecond timeouts from BusinessLogicRules. If setting up the SSL context throws,
     * it prints the stack trace and returns null.
     */
    private static Client getRetrofitClient() {
        if (retrofitClient != null) {
            return retrofitClient;
        }
        try {
            TrustManagerBuilder tmb=new TrustManagerBuilder().useDefault();
            SSLContext sc=SSLContext.getInstance("TLS");

            sc.init(null, tmb.buildArray(), null);

            okHttpClient=new OkHttpClient();
            okHttpClient.setConnectTimeout(BusinessLogicRules.getConnectionTimeout(), TimeUnit.MILLISECONDS);
            okHttpClient.setFollowRedirects(true);
            okHttpClient.setReadTimeout(BusinessLogicRules.getReadTimeout(), TimeUnit.MILLISECONDS);
            // The network interceptor runs per request sent on the wire; the application
            // interceptor wraps the whole call and may call proceed repeatedly for its retries.
            okHttpClient.networkInterceptors().add(new NetworkApiInterceptor());
            okHttpClient.interceptors().add(new ApplicationApiInterceptor());
            okHttpClient.setSslSocketFactory(sc.getSocketFactory());
            return new OkClient(okHttpClient);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setRetrofitClient(Client retrofitClient) {
        ObrazoApiClient.retrofitClient = retrofitClient;
    }

    /**
     * Does nothing before a client is built, and any later build takes its timeout from
     * BusinessLogicRules again.
     */
    public static void setConnectTimeout(long connectTimeout) {
        if (okHttpClient != null) {
            okHttpClient.setConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        }
    }

    public static void setReadTimeout(long readTimeout) {
        if (okHttpClient != null) {
            okHttpClient.setReadTimeout(readTimeout, TimeUnit.MILLISECONDS);
        }
    }
}
