package com.obrazo.reception.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Reply of logout: result is "ok" (any case) on success.
 */
@Root(name = "result", strict = false)
public class LogoutResponse {

    @Element(name = "result", required = false)
    private String result;

    public LogoutResponse() {
    }

    public String getResult() {
        return result;
    }
}
