/*
 * Logs each outgoing request's headers at trace level and passes the request on unchanged; as a
 * network interceptor it sees the headers actually sent.
 */
package com.obrazo.reception.api;

import com.obrazo.reception.log.ObrazoLogger;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

class NetworkApiInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        ObrazoLogger LOG = ObrazoLogger.getLogger(getClass());
        LOG.trace("Headers:"+request.headers());
        return chain.proceed(request);
    }
}
