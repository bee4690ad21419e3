/*
 * Stand-in for com.commonsware.cwac:security's TrustManagerBuilder (not served by the registry).
 * Only the members ObrazoApiClient calls: useDefault() and buildArray(), handing on to the JDK's
 * default trust managers.
 */
package com.commonsware.cwac.security.trust;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class TrustManagerBuilder {

    private final List<TrustManager> trustManagers = new ArrayList<>();

    /** Adds the platform's default trust managers (the system's trusted CAs). */
    public TrustManagerBuilder useDefault() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        trustManagers.addAll(Arrays.asList(factory.getTrustManagers()));
        return this;
    }

    public TrustManager[] buildArray() {
        return trustManagers.toArray(new TrustManager[0]);
    }
}
