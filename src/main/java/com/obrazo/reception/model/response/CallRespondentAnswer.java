package com.obrazo.reception.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Reply of callrespondentanswer: result is "ok" (any case) on success.
 */
@Root(name = "result", strict = false)
public class CallRespondentAnswer {

    @Element(name = "result", required = false)
    private String result;

    public CallRespondentAnswer() {
    }

    public String getResult() {
        return result;
    }
}
