package com.obrazo.reception.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Reply of operatorinformation, clearalarm, createusernote, transferalarm and the register calls: result is "ok" (any case) on success.
 */
@Root(name = "result", strict = false)
public class OperatorInformation {

    @Element(name = "result", required = false)
    private String result;

    public OperatorInformation() {
    }

    public String getResult() {
        return result;
    }
}
