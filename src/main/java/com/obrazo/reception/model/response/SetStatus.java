package com.obrazo.reception.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Reply of setavailable, setbusy and setstatus: result is "ok" (any case) on success.
 */
@Root(name = "result", strict = false)
public class SetStatus {

    @Element(name = "result", required = false)
    private String result;

    public SetStatus() {
    }

    public String getResult() {
        return result;
    }
}
