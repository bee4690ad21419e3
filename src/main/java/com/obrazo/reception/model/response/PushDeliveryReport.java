package com.obrazo.reception.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Reply of pushdeliveryreport: result is "ok" (any case) on success.
 */
@Root(name = "result", strict = false)
public class PushDeliveryReport {

    @Element(name = "result", required = false)
    private String result;

    public PushDeliveryReport() {
    }

    public String getResult() {
        return result;
    }
}
