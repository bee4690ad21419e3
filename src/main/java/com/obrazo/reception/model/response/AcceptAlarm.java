package com.obrazo.reception.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Reply of acceptalarm: result is "ok" (any case) on success.
 */
@Root(name = "result", strict = false)
public class AcceptAlarm {

    @Element(name = "result", required = false)
    private String result;

    public AcceptAlarm() {
    }

    public String getResult() {
        return result;
    }
}
