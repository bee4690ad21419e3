/*
 * Maps the deactivation time element of an alarm through the Simple framework; getUtc returns null
 * when the utc child is missing.
 */
package com.obrazo.reception.model.response;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * When an alarm was deactivated.
 */
@Root(name = "deactivationtime", strict = false)
public class DeactivationTime {

    @Element(name = "utc", required = false)
    private Date utc;

    public DeactivationTime() {
    }

    public Date getUtc() {
        return utc;
    }
}
