package com.obrazo.reception.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Reply of msg: result is "ok" (any case) on success.
 */
@Root(name = "result", strict = false)
public class Msg {

    @Element(name = "result", required = false)
    private String result;

    public Msg() {
    }

    public String getResult() {
        return result;
    }
}
