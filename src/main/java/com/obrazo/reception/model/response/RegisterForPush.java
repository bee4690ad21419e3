package com.obrazo.reception.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Reply of registerforpush: result is "ok" (any case) on success.
 */
@Root(name = "result", strict = false)
public class RegisterForPush {

    @Element(name = "result", required = false)
    private String result;

    public RegisterForPush() {
    }

    public String getResult() {
        return result;
    }
}
