package com.obrazo.reception.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Reply of callrespondentdelivered: result is "ok" (any case) on success.
 */
@Root(name = "result", strict = false)
public class CallRespondentDelivered {

    @Element(name = "result", required = false)
    private String result;

    public CallRespondentDelivered() {
    }

    public String getResult() {
        return result;
    }
}
