package com.obrazo.reception.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Reply of setrespondentgroups: result is "ok" (any case) on success.
 */
@Root(name = "result", strict = false)
public class SetRespondentGroups {

    @Element(name = "result", required = false)
    private String result;

    public SetRespondentGroups() {
    }

    public String getResult() {
        return result;
    }
}
