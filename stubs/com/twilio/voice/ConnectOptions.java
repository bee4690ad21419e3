/*
 * Stand-in for Twilio Voice's com.twilio.voice.ConnectOptions (voice-android): the access token
 * and the parameters of an outgoing call.
 */
package com.twilio.voice;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ConnectOptions {

    private final String accessToken;
    /**
     * The parameters are kept but never read in this stub, unlike Twilio Voice, whose
     * ConnectOptions returns them from getParams.
     */
    private final Map<String, String> params;

    private ConnectOptions(Builder builder) {
        this.accessToken = builder.accessToken;
        this.params = Collections.unmodifiableMap(new HashMap<>(builder.params));
    }

    public String getAccessToken() {
        return accessToken;
    }

    public static class Builder {

        private final String accessToken;
        private final Map<String, String> params = new HashMap<>();

        public Builder(String accessToken) {
            this.accessToken = accessToken;
        }

        public Builder params(Map<String, String> params) {
            this.params.putAll(params);
            return this;
        }

        public ConnectOptions build() {
            return new ConnectOptions(this);
        }
    }
}
