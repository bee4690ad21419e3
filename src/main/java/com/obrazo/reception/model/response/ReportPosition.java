package com.obrazo.reception.model.response;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Reply of report: the result and when the server last sent a push to this user.
 */
@Root(name = "result", strict = false)
public class ReportPosition {

    @Element(name = "result", required = false)
    private String result;
    @Element(name = "lastpush", required = false)
    private Date lastPush;

    public ReportPosition() {
    }

    public String getResult() {
        return result;
    }

    public Date getLastPush() {
        return lastPush;
    }
}
